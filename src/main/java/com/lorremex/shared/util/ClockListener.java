/*
 * Callback that receives each clock time already formatted as text.
 */
package com.lorremex.shared.util;

public interface ClockListener {

    void setClockTime(String formattedTime);

}
