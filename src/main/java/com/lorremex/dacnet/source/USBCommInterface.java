/*
 * Declares what a USB device link offers: identifying IDs and strings, plus a data read that can
 * fail.
 */
package com.lorremex.dacnet.source;

import com.lorremex.dacnet.util.CommInterfaceException;

public interface USBCommInterface {

	public int getDeviceVendorID();
	public int getDeviceProductID();
	public String getDeviceDescription();
	public String getDeviceManufacturer();
	public String getDeviceSerialNumber();
	public void readDeviceData() throws CommInterfaceException;
}
