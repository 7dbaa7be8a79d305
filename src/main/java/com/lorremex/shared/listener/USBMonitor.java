/*
 * Monitor of a USB device that is started and stopped on request.
 */
package com.lorremex.shared.listener;

public interface USBMonitor {

    void start();

    void stop();

}
