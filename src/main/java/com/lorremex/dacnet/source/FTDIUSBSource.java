/*
 * Drives one FTDI USB device through the FTD2xx library for telemetry reads, command/response
 * exchanges and file transfers. The call order matters: deviceExists must first pick a Device from
 * Service.listDevices using the index stored in user preferences, then open, then readDeviceData,
 * whose cached descriptor answers the USB vendor, product and serial getters. For telemetry,
 * startReadingTelemetry hands a ReceiveFrameData reader to the superclass, and read drains the
 * device queue into the 4096-byte dataBuffer. For commands, sendCommand writes the command, and
 * each recvCommandResponse variant builds a ControlSourceReceiveResponse around this source.
 * getResponse starts a fresh byteArrayOutput, which getCharArray fills so that getResponseBytes
 * can return the raw reply. Every byte read or written is also copied to each stream in
 * getOutputStreams.
 */
package com.lorremex.dacnet.source;

import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.DeviceDescriptor;
import com.ftdichip.ftd2xx.FTD2xxException;
import com.ftdichip.ftd2xx.Service;
import com.lorremex.dacnet.source.filetransfer.FileTransferListener;
import com.lorremex.dacnet.source.filetransfer.FileTransferProtocol;
import com.lorremex.dacnet.source.filetransfer.LorremexUSBFileTransferProtocol;
import com.lorremex.dacnet.source.readers.ReadTelem;
import com.lorremex.dacnet.source.readers.ReceiveFrameData;
import com.lorremex.dacnet.tam.util.LogMessage;
import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.CommTimeoutException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.InstrumentUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Implements I/O for FTDI devices.
 * 
 */
public class FTDIUSBSource extends TelemetrySource 
                           implements ControlSource, USBCommInterface {
    
    /** Default logger for FTD2xx messages. */
    private static final Logger LOGGER = Logger.getLogger(Device.class.getName());
    
    /**
     * Preference string for storing USB device index;
     */
    public static final String USB_DEVICE_IDX = "usb_device_idx";
    
    /** Maximum number of characters to read from the source. */
    private static final int MAX_CHARS_READ = 128;
    
    /** Maximum number of data bytes that can be handled. */
    public static final int MAX_DATA_BYTES = 4096;
    
    /** USB device index into the device list. */
    public int usbDeviceIdx = Preferences.userNodeForPackage(getClass()).
                                    getInt(USB_DEVICE_IDX, 0);   
    
    /** The byte array output stream. */
    private ByteArrayOutputStream byteArrayOutput;
    
    /** The file transfer protocol in use. */
    private FileTransferProtocol ftp;
    
    /** Device description data from the USB port. */
    private DeviceDescriptor deviceData;
    
    /** Thread for reading telemetry data from the source. */
    private ReadTelem readTelem;
    
    /** FTDI device instance. */
    private Device device;
    
    /** The prompt to send for a response. */
    private final String prompt;    
    
    /** Response bytes area. */
    private final byte[] responseBytes;    
    
    /** Data buffer that holds the read telemetry data. */
    private byte[] dataBuffer;    

    /**
     * Creates an FTDI USB source.
     *
     * @param identifier Identifier used to differentiate device from others
     * @param prompt the prompt
     */
    public FTDIUSBSource(final String identifier, final String prompt) {
        super(identifier);
        this.prompt = prompt;        
        this.device = null;
        this.deviceData = null;     
        // The buffer is sized to MAX_DATA_BYTES so that the clamp in read always keeps device.read
        // within bounds.
        this.dataBuffer = new byte[MAX_DATA_BYTES];
        // readText and the timed readText read into this 128-byte area, and getCharArray copies
        // from it.
        this.responseBytes = new byte[MAX_CHARS_READ];
        
        /* Limit FTD2xx package logging to warnings and above. */        
        LOGGER.setLevel(Level.WARNING);
    }  
    
    // ************************ Begin InstInterface Section *************************
    
    /**
     * {@inheritDoc} 
     */
    @Override
    public synchronized void startReadingTelemetry() {
        EventLog.instance().debug("Entering startReadingTelemetry on FTDIUSBSource: ", getIdentifier());
        // A new reader is built on every start and kept in readTelem so that stopReadingTelemetry
        // stops the same instance.
        readTelem = new ReceiveFrameData(this);
        super.startReadingTelemetry(readTelem);
    }
    
    /**
     * {@inheritDoc} 
     */
    @Override
    public synchronized void stopReadingTelemetry() { 
        super.stopReadingTelemetry(readTelem); 
    }

    /**
     * Checks whether the device is open.
     *
     * @return true if the device is open
     */
    public synchronized boolean portOpen() {
        // device stays null until deviceExists has selected one, so that call must come first.
        return this.device.isOpen();
    }
    
    /**
     * {@inheritDoc} 
     */
    @Override
    public synchronized void open() throws CommInterfaceException { 
        try {
            this.device.open();
        } catch (FTD2xxException ftdEx) {
            // The library exception is kept as the cause, and the source identifier is the message
            // parameter.
            throw new CommInterfaceException(LogMessage.M6262, new Object [] {getIdentifier()}, ftdEx);
        }        
    }
    
    /**
     * {@inheritDoc} 
     */
    @Override    
    public synchronized void readDeviceData() throws CommInterfaceException { 
        try {
            // The descriptor is cached, and the five USBCommInterface getters at the end of the
            // class read from it rather than from the device.
            this.deviceData = this.device.getDeviceDescriptor();
        } catch (FTD2xxException ftdEx) {
            throw new CommInterfaceException(LogMessage.M6263, new Object [] {getIdentifier()}, ftdEx);
        }
    }
    
    /**
     * {@inheritDoc} 
     */
    @Override    
    public synchronized int read() throws IOException {
        int rxBytes;
        int bytesRead = 0;
        // Checking the queue count first means the method returns 0 at once, without blocking,
        // when nothing has arrived.
        rxBytes = (int) this.device.getReceiveQueueStatus();
        if (rxBytes > 0) {
            EventLog.instance().debug("Frame Data Available Bytes: " + rxBytes, getIdentifier());
            // For example, 6000 queued bytes give a read of 4096; the other 1904 stay queued for
            // the next call.
            if (rxBytes > MAX_DATA_BYTES) {
                rxBytes = MAX_DATA_BYTES;
            }
            // New data always starts at index 0, and bytes past bytesRead are left over from
            // earlier reads, so callers must use the returned count.
            bytesRead = this.device.read(this.dataBuffer, 0, rxBytes);
            if (EventLog.instance().isTraceEnabled()) {
                // Only the first bytesRead bytes are hex-dumped, and only when trace logging is
                // on, so the dump costs nothing otherwise.
                String msg = "Frame Data Bytes(" + bytesRead + "):" + InstrumentUtil.bytesToHexString(ArrayUtils.subarray(this.dataBuffer, 0, bytesRead));
                EventLog.instance().trace(msg, getIdentifier());
            }
        }        
        return bytesRead;
    }   
    
    /**
     * {@inheritDoc} 
     */
    @Override    
    public byte[] getResponseBytes() {
        // byteArrayOutput is first assigned in getResponse, so this returns the bytes gathered
        // since the most recent response receive.
        return this.byteArrayOutput.toByteArray();
    }
    
    /**
     * {@inheritDoc} 
     */
    @Override    
    public byte[] getData() {
        // The full 4096-byte buffer is copied whatever the last read count was; the copy keeps
        // callers from changing the internal buffer.
        return Arrays.copyOf(this.dataBuffer, this.dataBuffer.length);
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    public synchronized void close() {
        try {
            if (this.device != null) {
                // Closing is skipped when no device was ever selected, and a close failure is
                // logged rather than thrown, so shutdown goes on.
                this.device.close();
            }
        } catch (FTD2xxException ftdEx) {            
            EventLog.instance().error(LogMessage.M6264, 
                    "DataAcquisition", getIdentifier(), ftdEx);
        }
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    public synchronized void toggleSource(final boolean enable) {
        // Nothing to do for this source
    }
    
    // ************************ End InstInterface Section *************************
    
    // ************************ Begin I/O Section *************************
    
    /**
     * {@inheritDoc} 
     */
    @Override
    public synchronized InputStream getInputStream() {
        return this.device.getInputStream();
    }
    
    /**
     * {@inheritDoc} 
     */
    @Override
    public synchronized OutputStream getOutputStream() {
        return this.device.getOutputStream();
    }  

    /**
     * {@inheritDoc} 
     */
    @Override
    public char readChar() throws IOException {
        int rxBytes;
        char rcvChar = '\0';
        
        try {
            // When the queue is empty the method returns '\0' without blocking, which callers
            // cannot tell apart from a received zero byte.
            rxBytes = (int) this.device.getReceiveQueueStatus();            
            if (rxBytes > 0) {
                // Exactly one byte is taken and echoed to every registered output stream before it
                // is returned.
                rcvChar = (char) this.device.read();
                for (OutputStream otherStream : this.getOutputStreams()) {
                    otherStream.write(rcvChar);
                }
            }
            return rcvChar;
        } catch (FTD2xxException ex) {
            String sourceID = "ID: " + this.getIdentifier();
            // The message parameter here is prefixed with "ID: ", unlike the other readers, which
            // pass the bare identifier.
            String exMsg = MessageFormat.format(LogMessage.M6263.getText(), sourceID);            
            throw new IOException(exMsg, ex);            
        }
    } 

    /**
     * Copies the received response bytes into a character array, also
     * recording them in the response byte stream if one is active.
     *
     * @param rcvNum the number of bytes received
     * @return the char array
     * @throws IOException 
     */
    private char[] getCharArray (int rcvNum) throws IOException {
        char[] rcvText = new char[rcvNum];
        if (byteArrayOutput != null) {
            // Bytes are recorded only after getResponse has created the stream, so reads made
            // outside a response receive are not captured.
            byteArrayOutput.write(this.responseBytes, 0, rcvNum);
        }
        for (int i = 0; i < rcvNum; i++) {
            rcvText[i] = (char) this.responseBytes[i];
        }
        return rcvText;
    }
    
    /**
     * {@inheritDoc} 
     */
    @Override
    public char[] readText() throws IOException {
        int rcvNum;
        int rxAvail;
        char[] rcvText = new char[0];
        
        try {
            // This is the non-blocking variant: with nothing queued it returns an empty array at
            // once.
            rxAvail = (int) this.device.getReceiveQueueStatus();            
            if (rxAvail > 0) {
                // The read fills the shared 128-byte responseBytes area, and the count decides how
                // many bytes are converted and echoed.
                rcvNum = (char) this.device.read(this.responseBytes);
                if (rcvNum > 0) {
                    rcvText = getCharArray(rcvNum);
                    for (OutputStream otherStream : this.getOutputStreams()) {
                        otherStream.write(this.responseBytes, 0, rcvNum);
                    }
                }
            }
            return rcvText;   
        } catch (FTD2xxException ftdEx) {
            String exMsg = MessageFormat.format(LogMessage.M6263.getText(), getIdentifier());            
            throw new IOException(exMsg, ftdEx);
        }
    }    

    /**
     * {@inheritDoc} 
     */
    @Override
    public char[] readText(final long timeout) throws IOException,
                                                      CommTimeoutException {
        int rcvNum;
        char[] rcvText = new char[0];   
        long startTime = System.currentTimeMillis();
        
        try {
            // This busy-polls with no sleep until bytes are queued. For example, with timeout 500
            // and a start at time 1000, a check at 1501 throws CommTimeoutException, while a check
            // at 1500 keeps waiting.
            while (this.device.getReceiveQueueStatus() <= 0) {
                long curTime = System.currentTimeMillis();
                if (curTime - startTime > timeout) {              
                    throw new CommTimeoutException(LogMessage.M6804);   
                }    
            }
            // Only a single read follows the wait, so the result may hold just the first part of a
            // longer reply.
            rcvNum = (char) this.device.read(this.responseBytes);
            if (rcvNum > 0) {
                rcvText = getCharArray(rcvNum);
                for (OutputStream otherStream : this.getOutputStreams()) {
                    otherStream.write(this.responseBytes, 0, rcvNum);
                }
            } 
            return rcvText;
        } catch (FTD2xxException ftdEx) {
            String exMsg = MessageFormat.format(LogMessage.M6263.getText(), getIdentifier());            
            throw new IOException(exMsg, ftdEx);
        }
    }

    // ************************ End I/O Section *************************
    
    // ************************ Begin ControlSource Section *************************
    
    /**
     * {@inheritDoc} 
     */
    @Override
    public synchronized void sendCommand(final String command) throws IOException {
        // Stale input is discarded before writing, so leftover bytes are not mistaken for the
        // reply to this command.
        this.device.purgeReceiveBuffer();
        this.device.write(command.getBytes(StandardCharsets.UTF_8));
        for (OutputStream otherStream : this.getOutputStreams()) {
            // The same UTF-8 bytes sent to the device are echoed to each registered output stream.
            otherStream.write(command.getBytes(StandardCharsets.UTF_8));
        }        
    }
    
    /**
     * Get the response from the source.
     * @param receiver the specified control source received response.
     * @param timeout the timeout 
     * @return the response 
     * @throws IOException
     * @throws CommInterfaceException
     */
    private String getResponse(ControlSourceReceiveResponse receiver, long timeout) throws IOException, 
                                                                                           CommInterfaceException {
        String response;
        // A fresh stream per receive makes getResponseBytes return only the bytes of this reply.
        this.byteArrayOutput = new ByteArrayOutputStream();
        receiver.recvResponse(timeout);
        response = receiver.getTrimmedResponse();
        if (EventLog.instance().isTraceEnabled()) {
            EventLog.instance().trace("Response: " + response, getIdentifier());
        }   
        return response;
    }
    
    /**
     * {@inheritDoc} 
     */
    @Override
    public synchronized String recvCommandResponse(final long waitTime) throws IOException, 
                                                                               CommInterfaceException {        
        String response;    
        // The receiver waits for the prompt given at construction, with its boolean flag set to
        // true.
        ControlSourceReceiveResponse srcReceiver = new ControlSourceReceiveResponse(this, this.prompt, true);
        response = getResponse(srcReceiver, waitTime);
        
        // If the receiver did not find the expected end, whatever partial text it gathered is put
        // into the timeout exception.
        if (!srcReceiver.isResponseFound()) {
            Object [] params = {response};
            throw new CommTimeoutException(LogMessage.M6803, params);            
        }  

        return response;
    }
    
    /**
     * {@inheritDoc} 
     */
    @Override    
    public String recvCommandResponse(final long waitTime, boolean isTerminator)  
            throws IOException, CommInterfaceException {        
        String response;    
        ControlSourceReceiveResponse srcReceiver = 
                new ControlSourceReceiveResponse(this, this.prompt, true);
        // Unlike the synchronized variant above, this one passes isTerminator on to the receiver.
        srcReceiver.setIsTerminator(isTerminator);
        response = getResponse(srcReceiver, waitTime);
        
        // When the read was aborted, the partial response is returned without raising a timeout.
        if (!isReadAborted() && !srcReceiver.isResponseFound()) {
            Object [] params = {response};
            throw new CommTimeoutException(LogMessage.M6803, params);            
        }  

        return response;
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    public synchronized String recvCommandResponse(
                    final long waitTime, final List<String> termList) 
                           throws IOException, CommInterfaceException {
        String response;    
        // The receiver is given the caller's list of terminators along with the prompt.
        ControlSourceReceiveResponse srcReceiver = new ControlSourceReceiveResponse(this, prompt, termList);
        
        response = getResponse(srcReceiver, waitTime);
        
        if (!srcReceiver.isResponseFound()) {
            Object [] params = {response};
            throw new CommTimeoutException(LogMessage.M6803, params);            
        }  

        return response;
    }   
    

    @Override
    public String recvCommandResponse(final long waitTime, final String respText, boolean isTerminator) throws IOException, CommInterfaceException {
        String response;
            // The caller's respText is matched instead of the stored prompt.
            ControlSourceReceiveResponse srcReceiver = new ControlSourceReceiveResponse(this, respText, isTerminator);

            response = getResponse(srcReceiver, waitTime);
            if (!srcReceiver.isResponseFound()) {
            Object[] params = {response};
            throw new CommTimeoutException(LogMessage.M6803, params);
        }

        return response;
    }

    @Override
    public String recvCommandResponse(List<String> respList, long waitTime, long maxTime, boolean isTerminator) throws IOException, CommInterfaceException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    

    @Override
    public String recvTimeLimitedResponse(final long waitTime) throws IOException,
                                                                      CommInterfaceException {
        List<String> promptList = new ArrayList<>();
        // The receiver gets an empty prompt list and is kept in the receiver field, and it
        // collects for the given waitTime.
        receiver = new ControlSourceReceiveResponse(this, promptList);
        String response = receiver.recvTimeLimitedResponse(waitTime);
        return response;
    }
    
    /**
     * Sets the data buffer.
     *
     * @param dataBuffer the new data buffer
     */
    public void setDataBuffer(byte[] dataBuffer) {
        // A copy is stored, so later changes to the caller's array do not reach read or getData.
        this.dataBuffer = Arrays.copyOf(dataBuffer, dataBuffer.length);
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override
    public synchronized void sendFile(FileTransferListener listener, File file) throws IOException, CommInterfaceException {
        // A new protocol object bound to the current device is created for each transfer,
        // replacing the one in ftp.
        this.ftp = new LorremexUSBFileTransferProtocol(device);
        this.ftp.setListener(listener);
        this.ftp.sendFile(file);
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public synchronized void recvFile(FileTransferListener listener, File file) throws IOException, CommInterfaceException {
        // recvFile uses the same per-call protocol setup as sendFile.
        this.ftp = new LorremexUSBFileTransferProtocol(device);
        this.ftp.setListener(listener);
        this.ftp.recvFile(file);
    }
    
    /**
     * The supplied protocol is ignored; sendFile and recvFile always build their own.
     */
    @Override
    public void setFileTransferProtocol(FileTransferProtocol ftp) {
        // Do nothing for this source
    }
    
    
    // ************************ End ControlSource Section *************************
   
    /**
     * Looks up the device at the configured USB device index in the FTD2xx
     * device list and selects it. This should be called before open.
     *
     * @param attached the value returned if the device list cannot be read
     *
     * @return true if a device was found at the configured index
     */    
    public synchronized boolean deviceExists(final boolean attached) {
        // attached is what the method returns if listing the devices throws, because the catch
        // block leaves exists unchanged.
        boolean exists = attached;
        try
        {   
            Device[] devices = Service.listDevices();

            // For example, with two devices and index 1 the second one is chosen. An index of 5
            // throws ArrayIndexOutOfBoundsException, which the catch logs, so the method returns
            // attached and device keeps its old value.
            if (devices.length > 0)
            {   
                this.device = devices[this.usbDeviceIdx];
                exists = (this.device != null);
            } else {
                // With no devices listed the result is false, and any previously selected device
                // is left in place.
                exists = false;
            }
        } catch (Exception genEx) {
            EventLog.instance().trace("FTD2XX listDevices failure.", 
                   "DataAcquisition", getIdentifier(), genEx);
        }
        return exists;
    }
    
    public USBCommInterface getUSBCommInterface() {
        return this;
    }
    
    // ************************ Begin USBCommInterface Section *************************
    
     @Override
    public int getDeviceVendorID() {
        // This and the four getters below read the descriptor cached by readDeviceData, so that
        // call must come first.
        return this.deviceData.getVendorID();
    }

    @Override
    public int getDeviceProductID() {
        return this.deviceData.getProductID();
    }

    @Override
    public String getDeviceManufacturer() {
        return this.deviceData.getManufacturer();
    }

    @Override
    public String getDeviceDescription() {
        return this.deviceData.getProductDescription();
    }

    @Override
    public String getDeviceSerialNumber() {
        return this.deviceData.getSerialNumber();
    }
    
    // ************************ End USBCommInterface Section *************************
}
