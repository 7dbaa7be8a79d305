package com.lorremex.dacnet.source;

import com.lorremex.dacnet.instPkg.BaudRate;
import com.lorremex.dacnet.source.filetransfer.FileTransferListener;
import com.lorremex.dacnet.source.filetransfer.FileTransferProtocol;
import com.lorremex.dacnet.source.readers.ReadTelem;
import com.lorremex.dacnet.source.readers.ReceiveFrameData;
import com.lorremex.dacnet.tam.util.LogMessage;
import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.CommTimeoutException;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.InstrumentUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.lang3.ArrayUtils;

import purejavacomm.CommPortIdentifier;
import purejavacomm.NoSuchPortException;
import purejavacomm.PortInUseException;
import purejavacomm.PureJavaIllegalStateException;
import purejavacomm.SerialPort;
import purejavacomm.UnsupportedCommOperationException;

/**
 * Class providing a comm interface for accessing/operating serial ports on Windows/Mac/Linux systems.
 * This code is based on PureJavaComm so that we no longer have to use native drivers unique to
 * each OS.
 *
 */
public class PureJavaSerialSource extends TelemetrySource implements ControlSource {
    
    /**  Current default baud rate is 115200 bits/sec.*/

    final static public BaudRate BAUDRATE_DEF = BaudRate.B115200;
    final static public String CALLOUT_PORT_PREFIX = "cu.";
    final static public String BLUETOOTH_PORT_STR = "Bluetooth";
        
    /** No flow control is the default (for now). */

    final static public int FLOW_CONTROL_DEF = SerialPort.FLOWCONTROL_NONE;
    
    /** Data bits of 8 is the default (for now). */

    final static public int DATABITS_DEF = SerialPort.DATABITS_8;
    
    /** Set stop bits to 1. */

    final static public int STOPBITS_DEF = SerialPort.STOPBITS_1;
    
    /** No parity is the default (for now). */

    final static public int PARITY_DEF = SerialPort.PARITY_NONE;
    
    /** Each byte sent out over serial connection has associated with it 1 start bit. */

    final static public int STARTBITS = 1;

    /** Open port timeout in ms. */

    final static public int OPEN_PORT_TIMEOUT = 3000;
    
    /** Serial port receive timeout in ms. */

    final static public int RECEIVE_TIMEOUT = 2000; 

    /** Maximum number of data bytes to read during a single read call. */

    final static public int MAX_DATA_BYTES = 4096;

    /** Maximum number of characters received during a read call. */

    private static final int MAX_CHARS_READ = 128;
    
    /** List of prompt patterns used to identify valid responses from devices. */
    
    private final List<String> setupPrompts = new ArrayList<String>();
    
    /** Serial port object associated with port name. */

    private SerialPort serialPort;
    
    /** Baud rate to use. */

    private BaudRate baudRate;
    
    /** Port name for PORT. */

    private String portName;
    
    /** Storage for bytes read from serial port. */
    
    private byte[] dataBuffer;

    /** Storage for response bytes.*/

    private byte[] responseBytes;
    
    /** Number of data bits to use (5,6,7,8). */

    private int dataBits;
    
    /** Number of stop bits to use (1,1.5,2). */

    private int stopBits;
    
    /** Parity type (None,Even,Mark,Odd,Space). */

    private int parity;
    
    /** Accumulates bytes received while waiting for a command response. */
    
    private ByteArrayOutputStream byteArrayOutput;
    
    /**Provides a way to send and receive files.  */

    private FileTransferProtocol ftp;

    /**Indicates whether this serial source is opened or not. */

    private boolean isOpen = false;
    
    /** Serial port output stream. */
    
    private OutputStream serialOutput;

    /** Serial port input stream. */
    
    private InputStream serialInput;

    /** Object that reads telemetry in a separate thread.*/

    private ReadTelem readTelem;

    /**Listener that is notified when bytes are read using a read method. */

    private BytesReadListener bytesReadListener = null;

    /**If true, then any data sent to the serial port should be echoed back (because serial devices such as serial modems
     * don't which means the software has to do this itself). */
    
    private boolean doLocalEcho;

    /**
     * Only this constructor turns on local echo. The single-prompt constructor leaves it false.
     */
    public PureJavaSerialSource(String identifier, String portName, List<String> promptList) {
        this(identifier, portName);
        setupPrompts.addAll(promptList);
        doLocalEcho = true;
    }
    
    /**
     * Constructor.
     * 
     * @param portName  name of port to use (e.g., COM3)
     * @param prompt    prompt to search for (may be null)
     */
    
    public PureJavaSerialSource(String identifier, String portName, String prompt) {
    	this(identifier, portName);
        // The prompt is added even when it is null, so the prompt list then holds a null entry.
        setupPrompts.add(prompt);
     }

    /**
     * The buffers are sized here once. The port itself is not touched until open().
     */
    private PureJavaSerialSource(String identifier, String portName) {
    	super(identifier);
        this.portName = portName;
        baudRate = BAUDRATE_DEF;
        dataBits = DATABITS_DEF;
        stopBits = STOPBITS_DEF;
        parity   = PARITY_DEF;
        ftp = null;
        serialPort = null;
        dataBuffer = new byte[MAX_DATA_BYTES];
        responseBytes = new byte[MAX_CHARS_READ];
    }

    /**
     * Sets the given BytesReadListener to be notified through its bytesRead() method when bytes are obtained
     * from one of the read methods.
     * 
     * @param bytesReadListener  given bytes read listener
     */
    
    public void setBytesReadListener(BytesReadListener bytesReadListener) {
        // This is not synchronized. The listener is called from both readText methods each time
        // bytes arrive.
        this.bytesReadListener = bytesReadListener;
    }

    /**
     * Sets the File Transfer Protocol.
     */

    @Override
    public synchronized void setFileTransferProtocol(FileTransferProtocol ftp) {
        this.ftp = ftp;
    }
    
    /**
     * Gets the serial port's input stream.
     * @return  the port's input stream
     */
    
    @Override
    public InputStream getInputStream(){
        return serialInput;
    }
    
    /**
     * Gets the serial port's output stream.
     * @return  the port's output stream
     */
    
    @Override
    public OutputStream getOutputStream(){
        return serialOutput;
    }
    
    /**
     * Gets all of the response bytes.
     *
     * @return  the bytes accumulated while receiving the last command response
     * 
     */

    @Override
    public byte[] getResponseBytes() {
        // This returns a copy, and only after a command-response receive has created the buffer.
        return byteArrayOutput.toByteArray();
    }
    
    /**
     * Gets the number of bits per byte is determined by port parameters
     *  in this order:
     * (start bit) + dataBits + stopBits +(Maybe parity)
     * According to the doc PureJavaComm doesn't specify if parity is another
     * bit or not.  I'm going to assume that parity is part of dataBits
     * @return This returns the number of bits per byte being used.
     */
    
    public int getBitsPerByte(){
        // With the defaults this is 1 + 8 + 1 = 10 bits per byte. At 115200 baud that is 11520
        // bytes per second.
        return (STARTBITS + dataBits + stopBits);
    }

    /**
     * Returns true if this serial port is currently open.
     * @return True if this serial port is currently open.
     */
    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Start a thread to read telemetry, so that getData() will get the data read from the serial port.
     */
    
    @Override
    public synchronized void startReadingTelemetry() {
        EventLog.instance().debug("Entering startReadingTelemetry: ", getIdentifier());
        // Each call creates a new reader and replaces the previous reference. stopReadingTelemetry
        // acts only on the most recent one.
        this.readTelem = new ReceiveFrameData(this);
        super.startReadingTelemetry(this.readTelem);
    }

    /**
     * Stops reading telemetry in the reading thread.  If this method is not called, the reading thread
     * will continue until close() is called.
     */

    @Override
    public synchronized void stopReadingTelemetry() {
        super.stopReadingTelemetry(this.readTelem);
    }
    
    /** Attempts to open the serial port with the given name.
     * 
     * @throws CommInterfaceException   if couldn't open the serial port or change its operating parameters
     */
    
    @Override
    public synchronized void open()  throws CommInterfaceException {
        CommPortIdentifier commPortId = null;
    	try {
    		// The port is first opened and closed as a test, so a port held by another process is
    		// reported with its name (M6811) before the real open is tried.
    		checkPortInUse(this.portName);
    	} catch (DacnetException ex) {
    		Object[] extraInfo = new Object[1];
    		extraInfo[0] = this.portName;
    		throw new CommInterfaceException(LogMessage.M6811, extraInfo, ex);
    	}
        try {
            commPortId = CommPortIdentifier.getPortIdentifier(portName);
        } catch (NoSuchPortException nspEx) {
            throw new CommInterfaceException(LogMessage.M6800, nspEx);
        }
        try{
            // From here on the port is held and isOpen is true. If a later step throws, the port
            // stays open until close() is called.
            serialPort = (SerialPort) commPortId.open(this.identifier, OPEN_PORT_TIMEOUT);
            this.isOpen = true;
        } catch (PortInUseException piuEx) {
            throw new CommInterfaceException(LogMessage.M6811, piuEx);
        }
        try {
        	// Line parameters must be set before the streams are fetched, so nothing is exchanged
        	// at the wrong baud rate or framing.
        	serialPort.setSerialPortParams(baudRate.getBaudRate(),dataBits,stopBits,parity);
        	serialPort.setFlowControlMode(FLOW_CONTROL_DEF);
		} catch (UnsupportedCommOperationException ucoEx) {
			throw new CommInterfaceException(LogMessage.M6800, ucoEx);
		}
        try {
			// This bounds how long a blocking read on the port's input stream can wait, to 2000
			// ms.
			serialPort.enableReceiveTimeout(RECEIVE_TIMEOUT);
		} catch (UnsupportedCommOperationException ucoEx) {
            throw new CommInterfaceException(LogMessage.M6800, ucoEx);
		}
        try {
			// The streams are fetched last, so getInputStream and getOutputStream return null
			// until open() completes.
			serialInput = serialPort.getInputStream();
			serialOutput = serialPort.getOutputStream();
		} catch (IOException ioEx) {
			throw new CommInterfaceException(LogMessage.M6800, ioEx);
		}
    }
    
    /**
     * Skips all bytes that are currently available on the serial port.
     * 
     * @return  number of bytes skipped
     */
    
    public synchronized long skip() throws CommInterfaceException {
        long skipBytes = 0;
        try {
            // Only bytes already buffered are discarded, so this does not wait for more. skip()
            // may discard fewer than were available, and the actual count is returned.
            int availBytes = this.serialInput.available();
            if (availBytes > 0) {
                skipBytes = this.serialInput.skip(availBytes);
            }
        } catch (IOException | PureJavaIllegalStateException ioEx) {
            throw new CommInterfaceException(LogMessage.M6801, ioEx);
        }
        return skipBytes; 
    }

    /**
     * Reads available bytes into the byte array returned by getData()
     * 
     * @return  number of bytes put in the buffer
     */
    
    @Override
    public synchronized int read() throws IOException {
        int bytesRead = 0;
        try {
            // Only bytes already buffered are read, so this never waits for data. When nothing is
            // available it returns 0 and dataBuffer is left untouched.
            int rxBytes = this.serialInput.available();
            if (rxBytes > 0) {
                // This cap keeps the read within dataBuffer. For example, with 5000 bytes
                // available, 4096 are read now and the other 904 stay queued for the next call.
                if (rxBytes > MAX_DATA_BYTES) {
                    rxBytes = MAX_DATA_BYTES;   
                }
                bytesRead = this.serialInput.read(dataBuffer, 0, rxBytes);
                if (EventLog.instance().isTraceEnabled()) {
                    // The hex string is built only when tracing is on, so the copy and formatting
                    // cost nothing otherwise.
                    String msg = "Frame Data Bytes(" + bytesRead + "):" + InstrumentUtil.bytesToHexString(ArrayUtils.subarray(dataBuffer, 0, bytesRead));
                    EventLog.instance().trace(msg, this.getIdentifier());
                }
            }
        } catch (PureJavaIllegalStateException isEx) {
            throw new IOException(isEx);
        }
        return bytesRead;
        
    }

    /**
     * Returns the bytes stored during the previous read call, or the initial bytes stored when this object was
     * constructed (they will be all zeros).  The length of the array will be MAX_DATA_BYTES.
     * 
     * @return byte array with the bytes stored during the previous read call (copied to avoid conflicts)
     */
    
    @Override
    public byte[] getData() {
        // The copy is always the full buffer length, whatever the last read returned. Bytes past
        // that count are left over from earlier reads, so callers must use read()'s return value.
        return Arrays.copyOf(this.dataBuffer, dataBuffer.length);
    }

    /** Close the serial port, if it is open.
     */
    
    @Override
    public synchronized void close() {
        // After this, serialPort is null, so repeated calls do nothing.
        if (serialPort != null){
        	serialPort.close();
        	serialPort = null;
            this.isOpen = false;
        }
    }
    
    /** Does nothing for a serial source. */

	@Override
	public synchronized void toggleSource(boolean s) {
		
	}

    /**
     * Sets whether local echo should be performed when sending commands (if there is no local echo feature such as in
     * serial modems then the software has to echo its own commands when the given flag is true).
     */
    
    public synchronized void setDoLocalEcho(boolean doLocalEcho) {
        this.doLocalEcho = doLocalEcho;
    }

    /** Change the serial port's baud rate.
     * 
     * @param newBaudRate   the new baud rate
     * 
     * @throws CommInterfaceException   if couldn't open the serial port or change its operating parameters
     */
    
    public synchronized void changeBaudRate(BaudRate newBaudRate) throws CommInterfaceException {
        try{
	       // The stored baudRate changes only if the port accepts the new rate. The port must
	       // already be open, because serialPort is used directly.
	       serialPort.setSerialPortParams(newBaudRate.getBaudRate(),dataBits,stopBits,parity);
	       baudRate = newBaudRate;
	    } catch (UnsupportedCommOperationException ucoEx) {
            throw new CommInterfaceException(LogMessage.M6802, ucoEx);
        }
    }
    
    /** Set the serial port's baud rate.
     * 
     * @param baudRate  baud rate to use
     */
    
    public synchronized void setBaudRate(BaudRate baudRate) {
        // This only stores the value. It takes effect at the next open(), and changeBaudRate is
        // needed for a port that is already open.
        this.baudRate = baudRate;
    }
    
    /**
     * Gets the serial port's baud rate.
     * @return the baud rate.
     */
    public synchronized BaudRate getBaudRate() {
        return this.baudRate;
    }
    
    /** Set the serial port's name.
     * 
     * @param newPortName  name of port to use (e.g., COM3)
     */
    
    public synchronized void setPortName(String newPortName) {
    	// The new name is used at the next open() and does not affect a port that is already open.
    	this.portName = newPortName;
    }
   
    /**
     * Gets the serial port's name.
     * @return The serial port being used.
     */
    public synchronized String getPortName() {
    	return this.portName;
    }

    /**
     * Check whether the given port is in use.  If it isn't, open it and close it.
     * 
     * @param commPortName  the name of the port to test
     * 
     * @throws DacnetException   if the port can't be found or opened, which may be because another process is using it
     */
    public synchronized void checkPortInUse(String commPortName) throws DacnetException {
        CommPortIdentifier commPortId = null;
        try {
            commPortId = CommPortIdentifier.getPortIdentifier(commPortName);
        } catch (NoSuchPortException nspEx) {
            throw new DacnetException(LogMessage.M6800, nspEx);
        }
        try{ 
            // The port is closed right away, so isOpen ends false. open() replaces this serialPort
            // reference after the check.
            this.serialPort = (SerialPort) commPortId.open(this.identifier, OPEN_PORT_TIMEOUT);
            this.isOpen = true;
            this.serialPort.close();
            this.isOpen = false;
        } catch (PortInUseException piuEx) {
            Object[] msgParams = new Object[1];
            msgParams[0] = commPortName;
            throw new DacnetException(LogMessage.M6811, msgParams, piuEx);
        }        
    }
    
    /**  Reads one character from the serial port.  Writes any characters to any specified output buffer.  If a telemetry recorder
     * is connected, saves characters for the recorder too.
     * @return 0 if no characters are still available, character otherwise
     * 
     * @throws IOException  if failed to read from the serial port
     */
    
    @Override
    public char readChar() throws IOException {
        // A return of 0 also means nothing was available, so a received NUL byte cannot be told
        // apart from no data.
        char rcvChar = 0;
        try {
            int rxBytes = this.serialInput.available();
            if (rxBytes > 0) {
                rcvChar = (char)this.serialInput.read();    
                for (OutputStream otherStream : this.getOutputStreams()) {
                    // Each received character is copied to every attached output stream, such as a
                    // telemetry recorder, before it is returned.
                    otherStream.write(rcvChar);
                }
            }
        }catch (PureJavaIllegalStateException isEx) {
            throw new IOException(isEx);
        }
        return rcvChar;        
    }
    
    /**
     * Returns the first bytes of the response buffer as a character array.
     *
     * @param  rcvNum number of bytes to convert
     * @return character array containing as many characters as were in the byte array
     * @throws IOException
     */

    private char[] getCharArray (int rcvNum) throws IOException{
        char[] rcvText = new char[rcvNum];
        // Bytes are accumulated only after getResponse has created the buffer. Reads made before
        // any command response are not kept for getResponseBytes().
        if (byteArrayOutput!=null) {
            byteArrayOutput.write(responseBytes, 0, rcvNum);
        }
        for (int i=0; i<rcvNum; i++) {
            rcvText[i] = (char)responseBytes[i];
        }
        return rcvText;
    }
    
    /**  Reads one array of text from the serial port.  Writes any characters to any specified output buffer.  If a telemetry recorder
     * is connected, saves characters for the recorder too.
     * @return Empty array if no characters are available, returns an array of up to MAX_CHARS_READ characters otherwise.
     * 
     * @throws IOException  if failed to read from the serial port
     */
    
    @Override
    public char[] readText() throws IOException {
        // This never waits. It returns an empty array when nothing is buffered, and otherwise at
        // most MAX_CHARS_READ (128) characters, the size of responseBytes.
        char[] rcvText = new char[0];
        int rcvNum, rxAvail = 0;
        try {
            rxAvail = this.serialInput.available();
            if (rxAvail > 0) {
                rcvNum = (char)this.serialInput.read(responseBytes);
                if (rcvNum > 0) {
                    rcvText = getCharArray (rcvNum);
                    for (OutputStream otherStream : this.getOutputStreams()) {
                        otherStream.write(responseBytes, 0, rcvNum);
                    }
                    // The listener is notified only after the bytes have reached the other output
                    // streams, and only when at least one byte was read.
                    if (bytesReadListener != null) {
                        bytesReadListener.bytesRead(rcvNum);
                    }
                }
            }
        }catch (PureJavaIllegalStateException isEx) {
            throw new IOException(isEx);
        }
        return rcvText;        
    }
    
    /** Reads one array of text from the serial port.  Writes any characters to any specified output buffer.  If a telemetry recorder
     * is connected, saves characters for the recorder too.
     * @param timeout  the maximum amount of time to wait to read the serial port
     * @return Empty array if no characters are still available, returns an array of up to MAX_CHARS_READ characters otherwise.
     * 
     * @throws IOException  if failed to read from the serial port
     * @throws CommTimeoutException if the read timed out
     */
    
    @Override
    public char[] readText(long timeout) throws IOException, CommTimeoutException {
        // This polls available() without sleeping until data arrives, the timeout passes, or
        // doAbortRead is set. For example, with a timeout of 500 it throws only once more than 500
        // ms have passed, so at 500 ms exactly it keeps polling.
        char[] rcvText = new char[0];
        int rcvNum;
        long startTime = System.currentTimeMillis();
        try {
            do {
                if (this.serialInput.available() > 0) {
                    rcvNum = (char)this.serialInput.read(responseBytes);
                    if (rcvNum > 0) {
                        rcvText = getCharArray (rcvNum);
                        for (OutputStream otherStream : this.getOutputStreams()) {
                            otherStream.write(responseBytes, 0, rcvNum);
                        }
                        if (bytesReadListener != null) {
                        	bytesReadListener.bytesRead(rcvNum);    
                        }
                    }
                    // This returns after the first chunk that arrives. Callers that need a whole
                    // response call it repeatedly.
                    return rcvText;                 //if this is empty then no characters were read
                } else {
                    long curTime = System.currentTimeMillis();
                    if ((curTime - startTime) > timeout) {
                        throw new CommTimeoutException(LogMessage.M6804);
                    }
                }
            } while (!this.doAbortRead);
            // This is reached only when doAbortRead ended the loop. It records the abort so the
            // recvCommandResponse methods skip their timeout exception, and an empty array is
            // returned.
            this.readAborted = true;
        }catch (PureJavaIllegalStateException isEx) {
            throw new IOException(isEx);
        }
        return rcvText;        
    }
    
    /** Write string to stream, given by serial port.  If a telemetry recorder is attached, it also gets the characters
     * that are written.
     * 
     * @param command  command to send to serial instrument
     * 
     * @throws IOException  if string couln't be written to the serial stream
     */

    @Override
    public synchronized void sendCommand (String command) throws IOException {
        // Commands are sent as UTF-8, so a non-ASCII character becomes several bytes on the wire.
        byte[] cmdBytes = command.getBytes(StandardCharsets.UTF_8);
        try {
            this.serialOutput.write(cmdBytes);
        } catch (PureJavaIllegalStateException isEx) {
            throw new IOException(isEx);
        }
        // The echo is written only after the port write succeeds. It sends the same bytes, because
        // the device will not echo them itself.
        if (doLocalEcho) {
            for (OutputStream otherStream : this.getOutputStreams()) {
                otherStream.write(cmdBytes);
            }
        }
    }
    
    /**
     * Trolls the data source to see if a response to a command has been received.
     * @param receiver the receiver that looks for the response
     * @param waitTime The number of milliseconds to wait for the response.
     * @return the trimmed response
     * @throws IOException
     * @throws CommInterfaceException
     */
    private String getResponse(ControlSourceReceiveResponse receiver, long waitTime) throws IOException, CommInterfaceException {
        // Abort flags and the accumulation buffer are reset before every receive. This way
        // getResponseBytes() returns only this response's bytes, and an abort left over from an
        // earlier call cannot end this one.
        this.doAbortRead = false;
        this.readAborted = false;
        this.byteArrayOutput = new ByteArrayOutputStream();
        receiver.recvResponse(waitTime);
        String response = receiver.getTrimmedResponse();
        if (EventLog.instance().isTraceEnabled()) {
            EventLog.instance().trace("Response: " + response, this.getIdentifier());
        }
        return response;
    }

    /**
     * Same as above, but also passes the maximum time of a single receive attempt to the receiver.
     */
    private String getResponse(ControlSourceReceiveResponse receiver, long timeout, long maxRetryTime) throws IOException, CommInterfaceException {
        this.doAbortRead = false;
        this.readAborted = false;
        this.byteArrayOutput = new ByteArrayOutputStream();
        receiver.recvResponse(timeout, maxRetryTime);
        String response = receiver.getTrimmedResponse();
        if (EventLog.instance().isTraceEnabled()) {
            EventLog.instance().trace("Response: " + response, this.getIdentifier());
        }
        return response;
    }

    /**
     * Respond to the command prompt.  Wait for prompt to be found.
     * 
     * @param waitTime  maximum amount of time to wait for the response to occur
     * @return the response.
     * @throws IOException if cannot read or write to port
     * @throws CommTimeoutException if the response didn't arrive by the end of waitTime
     */
    @Override
    public synchronized String recvCommandResponse(long waitTime) throws IOException, CommInterfaceException {
        this.receiver = new ControlSourceReceiveResponse(this, setupPrompts);
        String response = getResponse(receiver, waitTime);
        // A timeout is raised only when the read was not aborted and no prompt was found. An
        // aborted receive returns whatever partial response was gathered.
        if (!this.isReadAborted() && !receiver.isResponseFound()) {
            Object[] params = {response};
            throw new CommTimeoutException(LogMessage.M6803, params);
        }
        return response;
    }
    
    /**
     * Respond to the command prompt.  Wait for terminator response if request.
     * @param waitTime maximum amount of time to wait for the response to occur 
     * @param isTerminator if true look for a command terminator in the response.
     * @return the response.
     * @throws IOException if the communication stops or the terminator can't be found
     * @throws CommInterfaceException if there is a communication error
     */
    @Override
    public String recvCommandResponse(long waitTime, boolean isTerminator) throws IOException, CommInterfaceException {
        this.receiver = new ControlSourceReceiveResponse(this, this.setupPrompts);
        receiver.setIsTerminator(isTerminator);
        String response = getResponse(receiver, waitTime);
        if (!this.isReadAborted() && !receiver.isResponseFound()) {
            Object[] params = {response};
            throw new CommTimeoutException(LogMessage.M6803, params);
        }
        return response;
    }

    /**
     * Wait for response.  The response found should contain matching terminations.
     * @param waitTime Timeout time in milliseconds
     * @param termList List of allowable terminators
     * @return returns the response when a matching terminator is found
     * @throws IOException if the communication stops or the terminator can't be found
     * @throws CommInterfaceException if there is a communication error
     */
    @Override
    public synchronized String recvCommandResponse(long waitTime, List<String> termList) throws IOException, CommInterfaceException {
        this.receiver = new ControlSourceReceiveResponse(this, this.setupPrompts, termList);
        String response = getResponse(receiver, waitTime);
        if (!this.isReadAborted() && !receiver.isResponseFound()) {
            Object[] params = {response};
            throw new CommTimeoutException(LogMessage.M6803, params);
        }
        return response;
    }

    /**
     * Respond to the supplied command response list. Wait for terminator if
     * requested.
     * @param respList List of expected responses
     * @param waitTime Total amount of maximum time to spin waiting for a response
     * @param maxRetryTime Maximum amount of time to spin in any single receive attempt
     * @param isTerminator if true look for a command terminator in the response
     * @return the response
     * @throws IOException if cannot read or write to port
     * @throws CommInterfaceException if there is a communication error
     */
    @Override
    public String recvCommandResponse(List<String> respList, long waitTime, long maxRetryTime, boolean isTerminator)
            throws IOException, CommInterfaceException {
        // This overload matches against the caller's respList instead of the setup prompts.
        this.receiver = new ControlSourceReceiveResponse(this, respList);
        receiver.setIsTerminator(isTerminator);
        String response = getResponse(receiver, waitTime, maxRetryTime);
        if (!this.isReadAborted() && !receiver.isResponseFound()) {
            Object[] params = {response};
            throw new CommTimeoutException(LogMessage.M6803, params);
        }
        return response;
    }

    /**
     * Respond to a response, wait for a terminator if requested.
     * @param waitTime maximum amount of time to wait for the response to occur
     * @param respText expected response text
     * @param isTerminator if true look for a command terminator in the response
     * @return the response
     * @throws IOException if cannot read or write to port
     * @throws CommInterfaceException if there is a communication error
     */
    @Override
    public String recvCommandResponse(long waitTime, String respText, boolean isTerminator) throws IOException, CommInterfaceException {
        this.receiver = new ControlSourceReceiveResponse(this, respText, isTerminator);
        String response = getResponse(receiver, waitTime);
        if (!this.isReadAborted() && !receiver.isResponseFound()) {
            Object[] params = {response};
            throw new CommTimeoutException(LogMessage.M6803, params);
        }
        return response;
    }

    /**
     * Obtain a received response within a specified amount of time.
     * @param waitTime number of milliseconds to obtain the response in
     * @return the received response
     * @throws CommTimeoutException if waitTime milliseconds has elapsed without a response being found
     */
    @Override
    public String recvTimeLimitedResponse(long waitTime) throws IOException, CommInterfaceException {
        // An empty prompt list means no prompt match ends the wait early. Unlike the other receive
        // methods, this one does not go through getResponse, so the abort flags and the
        // response-byte buffer stay as the previous receive left them.
        List<String> promptList = new ArrayList<String>();
        this.receiver = new ControlSourceReceiveResponse(this, promptList);
        String response = receiver.recvTimeLimitedResponse(waitTime);
        return response;
    }

    /**
     * On OSX, there are usually two ports with the same address, one prefaced with "cu." and one prefaced with "tty.".
     * This method returns true if the portName should be ignored (i.e. if it is the prefaced with "cu.").
     * 
     * @param port a given CommPortIdentifier
     * @return true if the given serial port should be ignored on OSX
     */
    
    private static boolean isOSXPortToIgnore(CommPortIdentifier port) {
    	return isOSXPortToIgnore(port.getName());
    }
    
    /**
     * On OSX, there are usually two ports with the same address, one prefaced with "cu." and one prefaced with 
     * "tty.".  This method returns true if the portName should be ignored (i.e. if it is the prefaced with "cu.").
     * Accepts the port name rather than the port identifier as per the method above.
     * 
     * @param portName
     * @return true if the given serial port should be ignored on OSX
     */
    
    private static boolean isOSXPortToIgnore (String portName) {
        // Only the "cu." prefix is tested, so "tty." devices and names without a prefix, such as
        // COM3 or /dev/ttyS0, are always kept.
        boolean calloutPort = portName.startsWith(CALLOUT_PORT_PREFIX);
        return calloutPort;
    }
   
    /**
     * This method returns all of the com port names available on a system and whether they are available for opening 
     * since the port enumeration will return ports that are already opened and otherwise in use.
     * @return List of com port names and a boolean on if they are currently available for opening
     */  
    
    public static TreeMap<String, Boolean> getAllSerialPortNamesAndAvailability(){
    	// TreeMap keeps the result sorted by port name. Each port is tried with a test open under
    	// the owner name "TestIfOpen", and the open timeout applies to each port in turn.
    	TreeMap<String, Boolean> portInfo = new TreeMap<String, Boolean>();
    	TreeMap<String, CommPortIdentifier> ports = getAllSerialPorts();
    	for (CommPortIdentifier port : ports.values()) {    		
    		if(isOSXPortToIgnore(port)) {
    			continue;
    		}
    		
    		SerialPort serPort;
			try {
				serPort = (SerialPort) port.open("TestIfOpen", OPEN_PORT_TIMEOUT);
	    		serPort.close();
	    		// The port counts as available only if the test open succeeded. It is closed again
	    		// at once so the caller can open it.
	    		portInfo.put(port.getName(), true);
			} catch (PortInUseException piuEx) {
				portInfo.put(port.getName(), false);
			}
    	}
    	return portInfo;
    }

    /**
     * Returns all of the serial ports available.
     * @return serial port identifiers keyed by port name
     */
   
    public static TreeMap<String, CommPortIdentifier> getAllSerialPorts() { 	
    	TreeMap<String, CommPortIdentifier> serialPorts = new TreeMap<String, CommPortIdentifier>();
    	Enumeration<CommPortIdentifier> commPorts = CommPortIdentifier.getPortIdentifiers();
    	while (commPorts.hasMoreElements()) {
    		CommPortIdentifier portId = commPorts.nextElement();
    		// Only serial ports are kept. Since the map is keyed by name, a repeated name keeps
    		// the last identifier found.
    		if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL ) {
    			serialPorts.put(portId.getName(), portId);
    		}
    	}
    	return serialPorts;
    }
    
    /**
     * Gets all of the serial port names (e.g. "COM1", "/dev/ttym", etc).
     * 
     * @return  collection of port names
     */
    
    public static Collection<String> getAllSerialPortNames() {
        Collection<String> serialPortNames = new ArrayList<>();

        TreeMap<String, CommPortIdentifier> serialPorts = getAllSerialPorts();
        Collection<String> allPortNames = serialPorts.keySet();

        // The names come from a sorted key set, so the returned collection is in name order.
        for (String comPort : allPortNames) {
            if (!isOSXPortToIgnore(comPort)) {
                serialPortNames.add(comPort);
            }
        }

        return serialPortNames;
    }

    /**
     * Returns all of serial port names which are available for opening.
     * @return collection of port names that could be opened
     */
   
    public static Collection<String> getAllAvailableSerialPortNames(){
        Collection<String> availablePortNames = new ArrayList<>();
        
        TreeMap<String, CommPortIdentifier> ports = getAllSerialPorts();
    	for (CommPortIdentifier port : ports.values()) {

    		if(isOSXPortToIgnore(port)) {
    			continue;
    		}

    		SerialPort serPort;
			try {
				serPort = (SerialPort) port.open("TestIfOpen", OPEN_PORT_TIMEOUT);
	    		serPort.close();
                availablePortNames.add(port.getName());
			} catch (PortInUseException e) {
				// port is in use, so it is not listed
			}
    	}
    	return availablePortNames;
    }
    
    /**
     * Set the dataBuffer (normally you would want to clear it beforehand).
     * @param  dataBuffer    input buffer to copy to the internal buffer
     */
    
    public void setDataBuffer (byte[] dataBuffer) {
        // The caller's array is copied, so later changes to it do not reach the internal buffer.
        // The internal buffer takes the length of the given array.
        this.dataBuffer = Arrays.copyOf(dataBuffer,dataBuffer.length); 
    }

	 /**
     * Send a file to the instrument.
     *
     * @param listener gets transfer status messages
     * @param   fileToSend  the file that will be sent
     * 
     * @throws IOException if the transfer fails
     * @throws CommInterfaceException If there is no file transfer protocol
     */
    
    @Override
    public void sendFile(FileTransferListener listener, File fileToSend) throws IOException, CommInterfaceException {
        // setFileTransferProtocol must be called before any transfer, or M6201 is thrown.
        if (this.ftp == null) {
            throw new CommInterfaceException(LogMessage.M6201);
        }
        // The listener is set again for each transfer, replacing whatever the protocol held
        // before.
        this.ftp.setListener(listener);
        this.ftp.sendFile(fileToSend);
    }
    
    /**
     * Receive a file from the instrument.
     *
     * @param listener gets transfer status messages
     * @param   fileToRecv  the destination file for the received file
     * 
     * @throws IOException if the transfer fails
     * @throws CommInterfaceException If there is no file transfer protocol
     */
    
    @Override
    public void recvFile(FileTransferListener listener, File fileToRecv) throws IOException, CommInterfaceException {
        if (this.ftp == null) {
            throw new CommInterfaceException(LogMessage.M6201);
        }
        this.ftp.setListener(listener);
        this.ftp.recvFile(fileToRecv);
    }
    
    /**
     * Aborts the current file transfer.
     *
     * @return the result reported by the file transfer protocol's abort
     * @throws CommInterfaceException If there is no file transfer protocol
     */

    public boolean abortFileTransfer() throws IOException, CommInterfaceException {
        if (this.ftp == null) {
            throw new CommInterfaceException(LogMessage.M6201);
        }
        return this.ftp.abortFileTransfer();
    }
}
