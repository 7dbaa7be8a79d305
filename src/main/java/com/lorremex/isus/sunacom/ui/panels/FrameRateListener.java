/*
 * Callback contract with one method for reporting a frame-rate change.
 */
package com.lorremex.isus.sunacom.ui.panels;

public interface FrameRateListener {
    public void updateFrameRate();
}
