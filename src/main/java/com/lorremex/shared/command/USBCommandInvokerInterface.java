/*
 * Contract for command invokers that use a USB link: it exposes the USBCommInterface, checks
 * whether a device exists, and opens or closes its port.
 */
package com.lorremex.shared.command;

import com.lorremex.dacnet.source.USBCommInterface;
import com.lorremex.dacnet.util.CommInterfaceException;

public interface USBCommandInvokerInterface
{
  //////////////////////////////////////////

  USBCommInterface getUsbComm();

  //////////////////////////////////////////

  boolean deviceExists(boolean sendDacTriState);

  //////////////////////////////////////////

  void openPort() throws CommInterfaceException;

  //////////////////////////////////////////

  void closePort();
}
