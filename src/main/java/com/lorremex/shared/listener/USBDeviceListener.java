/*
 * Callback told whenever the USB device's attached state changes.
 */
package com.lorremex.shared.listener;

public interface USBDeviceListener {

    /**
     * Called when the attached state of the USB device changes.
     */
    void attachedToPort(boolean attached);

}
