package com.lorremex.shared.serial;

import com.lorremex.dacnet.instPkg.BaudRate;

/**
 * Implemented by components that start a serial connection attempt for a baud rate and a port
 * alias.
 */
public interface SerialPortConnecter {
     /**
     * Attempt to connect to a serial port
     *
     * @param baudRate the baud rate for serial port connections
     * @param portAlias the alias for the serial port
     * @param connectOnStartup true if the attempt is made on startup
     */
    void doConnectAttempt(BaudRate baudRate, String portAlias,
            boolean connectOnStartup);
}
