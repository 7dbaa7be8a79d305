package com.lorremex.shared.listener;

import com.lorremex.dacnet.instPkg.BaudRate;
import com.lorremex.dacnet.source.PureJavaSerialSource;
import com.lorremex.shared.response.Response;

/**
 * attemptConnect is overloaded. A null argument needs a cast to choose between the BaudRate and
 * PureJavaSerialSource versions.
 */
public interface SerialDeviceListener extends DeviceListener {

    /**
     * Called when we suspect an instrument is trying to connect.
     *
     * @param baudRate the suspected baud rate of the instrument
     */
    void attemptConnect(BaudRate baudRate);

    /**
     * Called when we suspect an instrument is trying to connect.
     *
     * @param prevSourceType the previous serial source
     */
    void attemptConnect(PureJavaSerialSource prevSourceType);

    /**
     * Called when we successfully connect to a serial device
     * @param deviceSource the instrument source we connected to
     * @param response the CommInterface response
     * @param quietConnect true if silent connect is valid
     */
    void connectedToPort(PureJavaSerialSource deviceSource,
        Response response, boolean quietConnect);

}
