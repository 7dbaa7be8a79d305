/*
 * Polls for a USB device once a second on its own thread and tells the listener only when the
 * attached state changes. When a device appears, the port is opened and its vendor and product IDs
 * are checked against the expected pair. A mismatch closes the port again and leaves the state
 * unchanged. The stop flag is shared with callers of stop() under the object's lock.
 */
package com.lorremex.shared.listener;

import com.lorremex.dacnet.source.USBCommInterface;
import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.command.USBCommandInvokerInterface;
import com.lorremex.shared.util.LogMessage;

public class DeviceMonitor implements Runnable, USBMonitor {

    /* Constants */
    private final static String NOT_AVAILABLE = "N/A";
    /**
     * Expected IDs for the two-argument constructor; the four-argument constructor overrides them.
     */
    private final static int DEFAULT_VENDOR_ID = 0x403;
    private final static int DEFAULT_PRODUCT_ID = 0x6001;

    /* Fields */
    private USBDeviceListener listener;
    private USBCommandInvokerInterface invoker;
    private int validVendorId;
    private int validProductId;
    private String manufacturer;
    private String description;
    private String serialNumber;
    /**
     * Last state reported to the listener, written only by the polling loop after a change is
     * accepted.
     */
    private boolean attached;
    private boolean stop;

    public DeviceMonitor(USBCommandInvokerInterface invoker, USBDeviceListener listener,
            int vendorId, int productId) {
        this(invoker, listener);
        this.validVendorId = vendorId;
        this.validProductId = productId;
    }

    public DeviceMonitor(USBCommandInvokerInterface invoker, USBDeviceListener listener) {
        this.invoker = invoker;
        this.listener = listener;
        this.validVendorId = DEFAULT_VENDOR_ID;
        this.validProductId = DEFAULT_PRODUCT_ID;
        this.manufacturer = NOT_AVAILABLE;
        this.description = NOT_AVAILABLE;
        this.serialNumber = NOT_AVAILABLE;
        this.attached = false;
        this.stop = false;
    }

    public String getDeviceManufacturer() {
        return manufacturer;
    }

    public String getDeviceDescription() {
        return description;
    }

    public String getDeviceSerialNumber() {
        return serialNumber;
    }

    /**
     * When detached, all three strings are reset to N/A, so values from an earlier device are
     * never returned.
     */
    public void retrieveDeviceInformation() throws CommInterfaceException {
        if (attached) {
            USBCommInterface usbComm = invoker.getUsbComm();
            usbComm.readDeviceData();
            manufacturer = usbComm.getDeviceManufacturer();
            description = usbComm.getDeviceDescription();
            serialNumber = usbComm.getDeviceSerialNumber();
        } else {
            manufacturer = NOT_AVAILABLE;
            description = NOT_AVAILABLE;
            serialNumber = NOT_AVAILABLE;
        }
    }

    @Override
    public void start() {
        new Thread(this, "DeviceMonitor").start();
    }

    @Override
    public synchronized void stop() {
        stop = true;
    }

    /**
     * Synchronized like stop(), so the polling thread sees a flag set from another thread.
     */
    private synchronized boolean getStop() {
        return stop;
    }

    private boolean validVendorIdAndProductId() throws CommInterfaceException {
        boolean isValid = false;

        // The port must already be open; run() opens it just before calling this.
        USBCommInterface usbComm = invoker.getUsbComm();
        usbComm.readDeviceData();
        int vendorId = usbComm.getDeviceVendorID();
        int productId = usbComm.getDeviceProductID();
        if (vendorId == validVendorId && productId == validProductId) {
            isValid = true;
        } else {
            Object[] params = new Object[2];
            // IDs are logged in hex, so a vendor ID of 255 appears as ff.
            params[0] = Integer.toHexString(vendorId);
            params[1] = Integer.toHexString(productId);
            EventLog.instance().warn(LogMessage.M6645, "SharedLib", params);
        }
        return isValid;
    }  

    @Override
    public void run() {
        while (!getStop()) {
            boolean exists = false;
            try {
                // An interrupt only shortens this wait; the loop keeps running until stop() is
                // called.
                Thread.sleep(1000);
            } catch (InterruptedException iEx) {
                // Fall through.
            }
            try {
                exists = invoker.deviceExists(attached);
            } catch (LinkageError leEx) {
                // The native USB library could not be linked, so polling ends for good without
                // notifying the listener.
                EventLog.instance().debug("USB native library not installed.", "SharedLib", leEx);
                // Stop!
                return;
            }
            if (exists != attached) {
                if (exists) {
                    try {
                        invoker.openPort();
                    } catch (CommInterfaceException ciEx) {
                        EventLog.instance().error(LogMessage.M6643, "SharedLib", ciEx);
                        // attached stays false, so the next poll sees the same change and retries
                        // the open.
                        continue;
                    }
                    try {
                        if (!validVendorIdAndProductId()) {
                            invoker.closePort();
                            // A wrong device keeps attached false, so no attach event is sent, and
                            // the warning repeats on each poll while it stays plugged in.
                            continue;
                        }
                    } catch (CommInterfaceException ciEx) {
                        EventLog.instance().error(LogMessage.M6644, "SharedLib", ciEx);
                        continue;
                    }                    
                } else {
                    invoker.closePort();
                }
                attached = exists;
                listener.attachedToPort(attached);
            }
        }
    }
}
