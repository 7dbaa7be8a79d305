/*
 * Reads telemetry frames and runs command/response exchanges over one serial port through the RXTX
 * library. A caller builds the source with a port name and prompt text, then calls open() to claim
 * and configure the port. It then either starts a ReceiveFrameData reader that pulls raw bytes
 * through read() and getData(), or sends commands with sendCommand() and collects replies with
 * recvCommandResponse(). Each recvCommandResponse hands this object to a
 * ControlSourceReceiveResponse, and received text is mirrored to the attached output streams,
 * counted by an optional listener and captured for getResponseBytes(). Static helpers list the
 * serial ports and probe which of them can be opened.
 */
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

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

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

/**
 * Telemetry and control source for a serial port, using the RXTX library.
 */
public class RxtxSerialSource extends TelemetrySource 
                              implements ControlSource {

  /**
   * Default line speed set by the constructors; open() uses whatever baudRate holds at the moment
   * it runs.
   */
  public static final BaudRate BAUDRATE_DEF =   BaudRate.B115200;
  /**
   * Ports are left out of the name listings when the name starts with this prefix or contains the
   * Bluetooth text, e.g. "/dev/cu.usbserial" is dropped while "/dev/tty.usbserial" is kept.
   */
  public static final String CALLOUT_PORT_PREFIX = "/dev/cu.";
  public static final String BLUETOOTH_PORT_STR = "Bluetooth";


  /**
   * Line framing defaults are 8 data bits, 1 stop bit, no parity and no flow control; STARTBITS is
   * used only when counting bits per byte.
   */
  public static final int FLOW_CONTROL_DEF =   SerialPort.FLOWCONTROL_NONE;
  public static final int DATABITS_DEF     =   SerialPort.DATABITS_8;
  public static final int STOPBITS_DEF     =   SerialPort.STOPBITS_1;
  public static final int PARITY_DEF       =   SerialPort.PARITY_NONE;
  public static final int STARTBITS        =   1;
  /**
   * Milliseconds given to CommPortIdentifier.open and enableReceiveTimeout; MAX_DATA_BYTES sizes
   * dataBuffer and caps each read().
   */
  public static final int OPEN_PORT_TIMEOUT = 3000;
  public static final int RECEIVE_TIMEOUT  =  2000;
  public static final int MAX_DATA_BYTES   =  4096;

  /**
   * Size of responseBytes, so one readText call returns at most 128 characters.
   */
  private static final int MAX_CHARS_READ =  128;
  
  /**
   * Prompt strings passed to each ControlSourceReceiveResponse built by the first three
   * recvCommandResponse overloads.
   */
  private final List<String> setupPrompts  = new ArrayList<String>();

  private SerialPort serialPort;
  private BaudRate baudRate;
  private String portName;
  /**
   * Holds the bytes of the latest read(); getData returns its whole length, so only the first
   * bytes counted by read() are new.
   */
  private byte[] dataBuffer;
  /**
   * Scratch buffer for readText; getCharArray converts and records its first rcvNum bytes.
   */
  private byte[] responseBytes;
  private int dataBits;
  private int stopBits;
  private int parity;
  /**
   * Replaced by a fresh stream at the start of each getResponse, so it gathers only the bytes of
   * the current reply as getCharArray appends them.
   */
  private ByteArrayOutputStream byteArrayOutput;
  /**
   * Null until setFileTransferProtocol is called; sendFile, recvFile and abortFileTransfer throw
   * without it.
   */
  private FileTransferProtocol ftp;
      
  /**
   * Taken from the port in open() and null before that.
   */
  private OutputStream serialOutput;
  private InputStream serialInput;

  private ReadTelem readTelem;

  private boolean isOpen = false;
  
  /**
   * Optional callback told how many bytes each readText call received; null means no notification.
   */
  private BytesReadListener bytesReadListener = null;
  
  /**
   * When true, sendCommand copies each outgoing command to the attached output streams; only the
   * prompt-list constructor sets it, and the single-prompt constructor leaves the default false.
   */
  private boolean doLocalEcho;

  /**
   * Builds a source that waits on several prompts with local echo on; the port is not touched
   * until open().
   */
  public RxtxSerialSource(String identifier, 
                          String portName,
                          List<String> promptList) {
    this(identifier, portName);
    setupPrompts.addAll(promptList);
    doLocalEcho = true;
  }

  public RxtxSerialSource(String identifier,
                          String portName, 
                          String prompt) {
    this(identifier, portName);
    setupPrompts.add(prompt);
  }

  /**
   * Shared constructor that sets the line defaults and allocates the 4096-byte data buffer and the
   * 128-byte response buffer.
   */
  private RxtxSerialSource(String identifier,
                           String portName) {
    super(identifier);
    this.portName = portName;
    this.baudRate = BAUDRATE_DEF;
    this.dataBits = DATABITS_DEF;
    this.stopBits = STOPBITS_DEF;
    this.parity =   PARITY_DEF;
    this.ftp = null;
    this.serialPort = null;
    this.dataBuffer = new byte[MAX_DATA_BYTES];
    this.responseBytes = new byte[MAX_CHARS_READ];
  }
  
  public void setBytesReadListener(BytesReadListener bytesReadListener) {
    this.bytesReadListener = bytesReadListener;
  }

  @Override
  public synchronized void setFileTransferProtocol(FileTransferProtocol protocol) {
    this.ftp = protocol;
  }

  @Override
  public InputStream getInputStream() {
    return this.serialInput;
  }

  @Override
  public OutputStream getOutputStream() {
    return this.serialOutput;
  }

  /**
   * Returns the bytes captured since the last getResponse call started a new capture stream.
   */
  @Override
  public byte[] getResponseBytes() {
    return this.byteArrayOutput.toByteArray();
  }
  
  /*
   * Get the number of bits sent per byte.
   */
  public int getBitsPerByte() {
    // With the defaults this is 1 + 8 + 1 = 10 bits, so each byte costs ten bit times on the line.
    return (STARTBITS + this.dataBits + this.stopBits);
  }

  /**
   * @return the isOpen
   */
  public boolean isOpen() {
    return isOpen;
  }
  
  @Override
  public synchronized void startReadingTelemetry() {
    EventLog.instance().debug("Entering startReadingTelemetry: ", getIdentifier());
    // A new ReceiveFrameData reader is built on every start and kept, so stopReadingTelemetry
    // stops that same instance.
    this.readTelem = new ReceiveFrameData(this);
    super.startReadingTelemetry(readTelem);
  }
  
  
  @Override
  public synchronized void stopReadingTelemetry() {
    super.stopReadingTelemetry(this.readTelem);
  }
  
  /**
   * Opens the serial port and configures its parameters, receive timeout
   * and streams.
   * @throws CommInterfaceException 
   * if the port is in use, does not exist or cannot be configured.
   */
  @Override
  public synchronized void open() throws CommInterfaceException {
    CommPortIdentifier commPortId = null;
    
    try {
      // The probe opens and closes the port first, so a port held by another owner is reported
      // with its name before anything is kept open.
      checkPortInUse(this.portName);
    } catch (DacnetException ex) {
      Object[] extraInfo = new Object[1];
      extraInfo[0] = this.portName;
      throw new CommInterfaceException(LogMessage.M6811, extraInfo, ex);
    }

    try {
      // The identifier is looked up again for the open that this source keeps.
      commPortId = CommPortIdentifier.getPortIdentifier (portName);
    } catch (NoSuchPortException nspEx) {
      throw new CommInterfaceException(LogMessage.M6800, nspEx);
    }

    try {
      // Waits up to OPEN_PORT_TIMEOUT ms for another owner to release the port; isOpen is set as
      // soon as the open succeeds, before the port is configured.
      serialPort = (SerialPort) commPortId.open (this.identifier,
                                     OPEN_PORT_TIMEOUT);
      this.isOpen = true;
    } catch (PortInUseException piuEx) {
        throw new CommInterfaceException(LogMessage.M6811, piuEx);
    }
    
    try {
      // Line settings come from the fields, so a setBaudRate call before open() chooses the speed
      // used here.
      serialPort.setSerialPortParams (this.baudRate.getBaudRate(),
                                      this.dataBits,
                                      this.stopBits,
                                      this.parity);
      serialPort.setFlowControlMode(FLOW_CONTROL_DEF);
    } catch (UnsupportedCommOperationException  ucoEx) {
      throw new CommInterfaceException(LogMessage.M6800, ucoEx);
    }
    
    try {
      // With a receive timeout, a blocking read on the input stream returns after at most
      // RECEIVE_TIMEOUT ms instead of waiting indefinitely.
      serialPort.enableReceiveTimeout(RECEIVE_TIMEOUT);
    }  catch (UnsupportedCommOperationException  ucoEx) {
      throw new CommInterfaceException(LogMessage.M6800, ucoEx);
    }
    
    try {
      // The streams are fetched last; read, readText, readChar, skip and sendCommand all use them.
      serialInput = serialPort.getInputStream();
      serialOutput = serialPort.getOutputStream();
    } catch (IOException  ioEx) {
      throw new CommInterfaceException(LogMessage.M6800, ioEx);
    }
  }

  /**
   * Throws away whatever is already buffered and returns how many bytes were dropped; it does not
   * wait for more to arrive.
   */
  public synchronized long skip() throws CommInterfaceException {
    long skipBytes = 0;
    try {
      int availBytes = this.serialInput.available();
      if (availBytes > 0) {
        skipBytes = this.serialInput.skip(availBytes);
      }
    } catch (IOException ioEx) {
      throw new CommInterfaceException(LogMessage.M6801, ioEx);
    }
    return skipBytes;
  }
  
  @Override
  public synchronized int read() throws java.io.IOException {
    int bytesRead = 0;
    // Only bytes already available are read, so an idle line makes the call return 0 without
    // blocking.
    int rxBytes = serialInput.available();
    if (rxBytes > 0) {
      // Caps one read at the buffer size: with 6000 bytes waiting, 4096 are read now and the other
      // 1904 are left for the next call.
      if (rxBytes > MAX_DATA_BYTES) {
        rxBytes = MAX_DATA_BYTES;
      }
      bytesRead = serialInput.read(dataBuffer, 0, rxBytes);
      // The hex dump is built only when tracing is on, which avoids the copy and string work
      // otherwise.
      if (EventLog.instance().isTraceEnabled()) {
        String msg = "Frame Data Bytes(" + bytesRead + "):" + 
                   InstrumentUtil.bytesToHexString(ArrayUtils.subarray(dataBuffer, 0, bytesRead));
        EventLog.instance().trace(msg, getIdentifier());
      }
    }
    return bytesRead;
  }
  
  @Override
  public byte[] getData() {
    // Returns a copy of all 4096 bytes, so the caller must use the count from read() to know how
    // many are fresh.
    return Arrays.copyOf(dataBuffer, dataBuffer.length);
  }
  
  @Override
  public synchronized void close() {
    // A second close does nothing because the port reference is cleared after the first.
    if (this.serialPort != null) {
      this.serialPort.close();
      this.serialPort = null;
      this.isOpen = false;
    }
  }
  
  /**
   * Enabling or disabling has no effect on a serial source.
   */
  @Override
  public synchronized void toggleSource (boolean enable) {
  }


  /**
   * @param doLocalEcho set to true if sent characters should be echoed to any 
   * attached output streams.
   */
  public synchronized void setDoLocalEcho(boolean doLocalEcho) {
    this.doLocalEcho = doLocalEcho;
  }
  
  /**
   * 
   * @param newBaudRate new baud rate to change the serial port to
   * @throws com.lorremex.dacnet.util.CommInterfaceException 
   * if there's an error when changing the baud rate.
   */
  public synchronized void changeBaudRate(BaudRate newBaudRate) 
                           throws CommInterfaceException {
    try {
      // Applies the new speed to the open port and keeps the other settings; baudRate changes only
      // if the port accepts the value, unlike setBaudRate, which only stores it for the next
      // open().
      serialPort.setSerialPortParams(newBaudRate.getBaudRate(), 
                                     this.dataBits, 
                                     this.stopBits, 
                                     this.parity);
      this.baudRate = newBaudRate;
    } catch (UnsupportedCommOperationException ucoEx) {
      throw new CommInterfaceException(LogMessage.M6802, ucoEx);
    }
  }
  
  /**
   * Only records the speed; it takes effect at the next open().
   */
  public synchronized void setBaudRate (BaudRate baudRate) {
    this.baudRate = baudRate;
  }
  
  public synchronized BaudRate getBaudRate() {
    return this.baudRate;
  }

  
  /**
   * The new name is used by the next open().
   */
  public synchronized void setPortName (String newPortName) {
    this.portName = newPortName;
  }
  
  public synchronized String getPortName() {
    return this.portName;
  }

  
  /**
   * This routine does not change the state of the serial port.  That is, if 
   * it's open, it stays open.  If it's closed, it stays closed.  But if it's
   * determined that the port is open, then an exception is returned but the 
   * application can attempt to open it again, if desired.
   * @param commPortName serial port to check
   * @throws com.lorremex.dacnet.util.DacnetException raised if the port is open
   */
  @SuppressWarnings("SleepWhileHoldingLock")
  public synchronized void checkPortInUse (String commPortName) 
                           throws DacnetException {
    CommPortIdentifier commPortId = null;
    
    try {
      commPortId = CommPortIdentifier.getPortIdentifier (commPortName);
    } catch (NoSuchPortException ex) {
      throw new DacnetException(LogMessage.M6800, ex);
    }

    try {
      // The open succeeds only when no one else owns the port; the probe reuses the serialPort
      // field, closes the port at once and clears isOpen.
      this.serialPort = (SerialPort) commPortId.open (this.identifier,
                                     OPEN_PORT_TIMEOUT);
      this.isOpen = true;
      //The above call will fail if the port is already in use.  If it succeeds,
      // then close this instance of the Serial Port
      this.serialPort.close();
      this.isOpen = false;
    } catch (PortInUseException piuEx) {
      Object[] msgParams = new Object[1];
      msgParams[0] = commPortName;
      // The port name goes in as a message parameter so the log names the busy port.
      throw new DacnetException(LogMessage.M6811, msgParams, piuEx);
    }

  }
  
  @Override
  public char readChar() throws IOException {
    
    char rcvChar = 0;
    
    // Non-blocking: returns char 0 when nothing is waiting.
    int rxBytes = serialInput.available();
    if (rxBytes > 0) {
      rcvChar = (char) serialInput.read();
      // Each received character is echoed to every attached output stream.
      for (OutputStream otherStream : getOutputStreams()) {
        otherStream.write(rcvChar);
      }
    }
    return rcvChar;
  }
  
  /**
   * Widens each of the first rcvNum bytes to a char one by one, with no charset decoding, and
   * appends the same bytes to the response capture when one exists.
   */
  private char[] getCharArray(int rcvNum) throws IOException {
    char[] rcvText = new char[rcvNum];
    if (this.byteArrayOutput != null) {
      this.byteArrayOutput.write(responseBytes, 0, rcvNum);
    }
    for (int i = 0; i < rcvNum; i++) {
      rcvText[i] = (char) responseBytes[i];
    }
    return rcvText;
  }
    
  @Override
  public char[] readText() throws IOException {
    char[] rcvText = new char[0];
    
    

    // Checking availability first lets the call return an empty array at once instead of blocking.
    int rxAvail = serialInput.available();
    
    if (rxAvail > 0) {
      // Reads at most 128 bytes, the size of responseBytes.
      int rcvNum = (char) serialInput.read(responseBytes);
      if (rcvNum >  0 ) {
        rcvText = getCharArray(rcvNum);
        // Received bytes go to the capture, then the attached streams, then the listener.
        for (OutputStream otherStream : getOutputStreams()) {
          otherStream.write(responseBytes, 0, rcvNum);
        }
        if (bytesReadListener != null) {
          bytesReadListener.bytesRead(rcvNum);
        }
      }
    }
    return rcvText;
  }
    
  @Override
  public char[] readText(long timeout) throws IOException, 
                                              CommTimeoutException {
    char[] rcvText = new char[0];
    // Polls availability in a loop until data arrives, the abort flag is raised, or more than
    // timeout ms pass; e.g. with timeout 500 the exception comes on the first check after 500 ms
    // with nothing received.
    long startTime = System.currentTimeMillis();
    long curTime;
    
    while (serialInput.available() <= 0) {
      curTime = System.currentTimeMillis();
      if ((curTime - startTime) > timeout) {
        throw new CommTimeoutException(LogMessage.M6804);
      }
      /*
       * Check the doAbortRead flag.  This way the Read can be terminated even
       * if the waitTime has not expired and the application wants to send
       * another command.
       */
      if (this.doAbortRead) {
        // Records that the read ended by abort and returns an empty array instead of throwing a
        // timeout.
        this.readAborted = true;
        return rcvText;
      }
    }
    
    // Once bytes are waiting, one read takes up to 128 of them and leaves the rest for the next
    // call.
    int rcvNum = (char) serialInput.read(responseBytes);
    if (rcvNum > 0) {
      rcvText = getCharArray(rcvNum);
      for (OutputStream otherStream : getOutputStreams()) {
        otherStream.write(responseBytes, 0, rcvNum);
      }
      if (bytesReadListener != null) {
        bytesReadListener.bytesRead(rcvNum);
      }
    }

    return rcvText;
  }
  
  @Override
  public synchronized void sendCommand (String command) throws IOException {
    // The command is sent as UTF-8 bytes with nothing added, so any line terminator must be part
    // of the command string.
    serialOutput.write(command.getBytes(StandardCharsets.UTF_8));
    if (this.doLocalEcho) {
      for (OutputStream otherStream : getOutputStreams()) {
        otherStream.write(command.getBytes(StandardCharsets.UTF_8));
      }
    }
  }

  /**
   * Clears the abort flags and starts a fresh capture before the receiver reads, so flags and
   * bytes from an earlier exchange don't carry over; this form also passes maxRetryTime to the
   * receiver.
   */
  private String getResponse(ControlSourceReceiveResponse receiver,
                             long                         timeout,
                             long                         maxRetryTime) 
                                        throws IOException, 
                                               CommInterfaceException {
    doAbortRead = false;
    readAborted = false;
    byteArrayOutput = new ByteArrayOutputStream();
    receiver.recvResponse(timeout, maxRetryTime);
    String response = receiver.getTrimmedResponse();
    if (EventLog.instance().isTraceEnabled()) {
      EventLog.instance().trace ("Response: " + response, 
                                  getIdentifier());
    }
    return response;
  }
  
  private String getResponse(ControlSourceReceiveResponse receiver,
                             long                         timeout) 
                                        throws IOException, 
                                               CommInterfaceException {
    doAbortRead = false;
    readAborted = false;
    byteArrayOutput = new ByteArrayOutputStream();
    receiver.recvResponse(timeout);
    String response = receiver.getTrimmedResponse();
    if (EventLog.instance().isTraceEnabled()) {
      EventLog.instance().trace ("Response: " + response, 
                                 getIdentifier());
    }
    return response;
  }

  @Override
  public synchronized String recvCommandResponse(long waitTime)
                                  throws IOException, 
                                         CommInterfaceException {
    
    // A new receiver is built for each call around the constructor's prompts.
    receiver = new ControlSourceReceiveResponse (this, setupPrompts);
    
    String response = getResponse(receiver, waitTime);
  
    // An aborted read is not treated as a timeout; otherwise a reply the receiver did not find
    // raises CommTimeoutException carrying the text received so far.
    if (!isReadAborted()) {
      if (!receiver.isResponseFound()) {
        Object[] params= {response};
        throw new CommTimeoutException(LogMessage.M6803, params);
      }
    }
    
    return response;
  }

  @Override
  public String recvCommandResponse(long waitTime, 
                                    boolean isTerminator)
                                    throws IOException, 
                                           CommInterfaceException {
    

    receiver = new ControlSourceReceiveResponse (this, setupPrompts);
    receiver.setIsTerminator(isTerminator);
    
    String response = getResponse(receiver, waitTime);

    if (!isReadAborted()) {
      if (!receiver.isResponseFound()) {
        Object[] params= {response};
        throw new CommTimeoutException(LogMessage.M6803, params);
      }
    }

    return response;
  }
  
  @Override
  public synchronized 
  String recvCommandResponse(long waitTime, 
                             List<String> termList) 
                                 throws IOException, 
                                        CommInterfaceException {

    // The caller's terminator strings are given alongside the stored prompts.
    receiver = new ControlSourceReceiveResponse (this, setupPrompts, termList);
    
    String response = getResponse(receiver, waitTime);
    
    if (!isReadAborted()) {
      if (!receiver.isResponseFound()) {
        Object[] params= {response};
        throw new CommTimeoutException(LogMessage.M6803, params);
      }
    }

    return response;
  }
  
  @Override
  public 
  String recvCommandResponse(long waitTime, 
                             String respText,
                             boolean isTerminator) 
                             throws IOException, 
                                    CommInterfaceException {
    // A single expected text replaces the stored prompts.
    receiver = new ControlSourceReceiveResponse (this, respText, isTerminator);
    
    String response = getResponse(receiver, waitTime);

    if (!isReadAborted()) {
      if (!receiver.isResponseFound()) {
        Object[] params= {response};
        throw new CommTimeoutException(LogMessage.M6803, params);
      }
    }
    
    return response;
  }

  @Override
  public 
  String recvCommandResponse(List<String> respList, 
                             long waitTime, 
                             long maxRetryTime,
                             boolean isTerminator) 
                             throws IOException, 
                                    CommInterfaceException {
    
    // The caller's list replaces the stored prompts, and maxRetryTime reaches the receiver through
    // the three-argument getResponse.
    receiver = new ControlSourceReceiveResponse (this, respList);
    receiver.setIsTerminator(isTerminator);

    String response = getResponse(receiver, waitTime, maxRetryTime);

    if (!isReadAborted()) {
      if (!receiver.isResponseFound()) {
        Object[] params= {response};
        throw new CommTimeoutException(LogMessage.M6803, params);
      }
    }
    
    return response;
  }

  @Override
  public String recvTimeLimitedResponse(long waitTime)  throws IOException, CommInterfaceException {
    // An empty prompt list is used and the call bypasses getResponse, so the abort flags and
    // capture are not reset and no not-found check is made here.
    List<String> promptList = new ArrayList<String>();
    
    receiver = new ControlSourceReceiveResponse (this, promptList);
    
    String response = receiver.recvTimeLimitedResponse(waitTime);

    return response;
    
  }
  
  private static boolean isOSXPortToIgnore(CommPortIdentifier port) {
    return isOSXPortToIgnore(port.getName());
  }
  
  private static boolean isOSXPortToIgnore(String portName) {
    
    boolean calloutPort = portName.startsWith(CALLOUT_PORT_PREFIX);
    boolean blueToothPort = portName.contains(BLUETOOTH_PORT_STR);
    return (calloutPort || blueToothPort);
    
  }
 
 /**
   * Method to retrieve a list of port names on the system, and 
   * an indication if the port is available to open from this application
   * @return a TreeMap listing the ports and true if available and false if in use.
   */
  public static TreeMap<String, Boolean> getAllSerialPortNamesAndAvailability() {
    
    // Each port is probed by opening it under the owner name "TestIfOpen" and closing it at once:
    // true means the open succeeded, false means PortInUseException; ignored ports are absent from
    // the map.
    TreeMap<String, Boolean> portInfo = new TreeMap<String, Boolean>();
    TreeMap<String, CommPortIdentifier> ports = getAllSerialPorts();
    for (CommPortIdentifier port : ports.values()) {
      if (!isOSXPortToIgnore(port)) {
        try {
          SerialPort serPort = (SerialPort) port.open("TestIfOpen", 
                                         OPEN_PORT_TIMEOUT);
          serPort.close();
          portInfo.put(port.getName(), true);
        } catch (PortInUseException piuEx) {
          portInfo.put(port.getName(), false);
        }
      }
    }
    
    return portInfo;
  }
  
  /**
   * Retrieves a list of serial port identifiers on the system.
   * @return a TreeMap of all serial port identifiers found on the system.
   */
  public static TreeMap<String, CommPortIdentifier> getAllSerialPorts() {
    // Keyed by port name, so results come back sorted by name; ports of any type other than serial
    // are skipped.
    TreeMap<String, CommPortIdentifier> serialPorts = 
                                        new TreeMap<String, CommPortIdentifier>();
    
    @SuppressWarnings("unchecked")
    Enumeration<CommPortIdentifier> commPorts = 
                                    CommPortIdentifier.getPortIdentifiers();
    while (commPorts.hasMoreElements()) {
      CommPortIdentifier portId = commPorts.nextElement();
      if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
        serialPorts.put(portId.getName(), portId);
      }
    }
    return serialPorts;
  }
  
  /**
   * Method to retrieve a list of port names on the system, ports open or not.
   * @return list of port names on the system
   */
  public static Collection<String> getAllSerialPortNames() {
    // Names come back in sorted order without probing, so ports in use are included.
    Collection<String> serialPortNames = new ArrayList<String>();
    TreeMap<String, CommPortIdentifier> serialPorts = getAllSerialPorts();
    Collection<String> allPortNames = serialPorts.keySet();
    for (String comPort : allPortNames) {
      if (!isOSXPortToIgnore(comPort)) {
        serialPortNames.add(comPort);
      }
    }
    return serialPortNames;
  }
  
  /**
   * Method to retrieve a list of serial ports that are available.  It attempts
   * to open each port, and if successful, will close it.
   * 
   * @return list of ports on the system that are available
   */
  public static Collection<String> getAllAvailableSerialPortNames() {
    Collection<String> availablePortNames = new ArrayList<String>();
    TreeMap<String, CommPortIdentifier> ports = getAllSerialPorts();
    
    // Same probe as getAllSerialPortNamesAndAvailability, but busy ports are simply left out.
    for (CommPortIdentifier port : ports.values()) {
      if (!isOSXPortToIgnore(port)) {
        try {
          SerialPort serPort = (SerialPort) port.open("TestIfOpen", 
                                         OPEN_PORT_TIMEOUT);
          serPort.close();
          availablePortNames.add(port.getName());
  
        } catch (PortInUseException piuEx) {
        }
      }
    }
      
    return availablePortNames;
  }
  
  /**
   * @param dataBuffer the dataBuffer to set
   */
  public void setDataBuffer(byte[] dataBuffer) {
    // Stores a copy, so later changes to the caller's array don't reach the buffer that read()
    // fills.
    this.dataBuffer = Arrays.copyOf(dataBuffer, dataBuffer.length);
  }
  
  @Override
  public void sendFile(FileTransferListener listener, 
                       File localFile) throws IOException, 
                                              CommInterfaceException {
    // File transfers need a protocol set through setFileTransferProtocol first.
    if (this.ftp == null) {
      throw new CommInterfaceException(LogMessage.M6201);
    }
    // The listener is set on the protocol before each transfer and replaces any earlier one.
    this.ftp.setListener(listener);
    this.ftp.sendFile(localFile);
  }
  

  @Override
  public void recvFile(FileTransferListener listener,
                       File localFile) throws IOException, 
                                              CommInterfaceException {
    if (this.ftp == null) {
      throw new CommInterfaceException(LogMessage.M6201);
    }
    this.ftp.setListener(listener);
    this.ftp.recvFile(localFile);
  }
  

  public boolean abortFileTransfer() throws IOException, 
                                            CommInterfaceException {
    if (this.ftp == null) {
      throw new CommInterfaceException(LogMessage.M6201);
    }
    return this.ftp.abortFileTransfer();
  }
  
}
