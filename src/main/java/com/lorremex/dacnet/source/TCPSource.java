/*
 * Streams telemetry from a TCP endpoint over a SocketChannel. The host is resolved once at
 * construction, and open() connects using the configured blocking mode. startReadingTelemetry
 * hands this source to a ReadTCPTelem reader that calls read() and then getData() on one shared
 * 2048-byte buffer. toggleSource drops or remakes the connection while a read thread exists, and
 * portEnabled records the last requested state.
 */
package com.lorremex.dacnet.source;

import com.lorremex.dacnet.source.readers.ReadTCPTelem;
import com.lorremex.dacnet.source.readers.ReadTelem;
import com.lorremex.dacnet.tam.util.LogMessage;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * This class implements a TCP Socket Channel interface to a telemetry streaming 
 * source.
 */
public class TCPSource extends TelemetrySource {
  
  private String  host; 
  private int     port;
  private InetSocketAddress socketAddress;
  private SocketChannel     socketChannel;
  private InetAddress       inetAddress;
  /**
   * One 2048-byte buffer reused by every read; getData exposes its backing array directly.
   */
  private final ByteBuffer  readBuffer;
  
  private ReadTelem       readTelem;
  
  private boolean         portEnabled;
  /**
   * A boolean field starts false, so open() connects non-blocking unless setIsBlocking(true) is
   * called first.
   */
  private boolean         isBlocking;
  
  public TCPSource (String identifier,
                    String nodeID,
                    String host,
                    int port) throws DacnetException {
    super(identifier, nodeID);
    this.host = host;
    this.port = port;
    try {
      // Resolving here makes an unknown host fail at construction with a DacnetException rather
      // than at connect time.
      this.inetAddress = InetAddress.getByName(host);
    } catch (UnknownHostException uhEx) {
      String reason = "Unable to set TCP socket inet address for " + host + 
                      ":" + port;
      throw new DacnetException(LogMessage.M6266, new Object[] {reason}, uhEx);
    }
    this.socketChannel = null;
    this.portEnabled = true;
    this.readBuffer = ByteBuffer.allocate(2048);
  }
  
  @Override
  public synchronized void startReadingTelemetry() {
    this.readTelem = new ReadTCPTelem(this);
    super.startReadingTelemetry(this.readTelem);
  }
  
  @Override
  public synchronized void stopReadingTelemetry() {
    super.stopReadingTelemetry(this.readTelem);
  }
  
  
  @Override
  public void open() {
    // Connection failures are logged with host and port rather than thrown, so the caller gets no
    // exception.
    try {
      /*
       * This opens the telemetry socket, using the configured blocking mode.
       */
      openSocket(isIsBlocking());
    } catch (DacnetException dacEx) {
      Object[] extraInfo = new Object[2];
      extraInfo[0] = this.getHost();
      extraInfo[1] = this.getPort();
      EventLog.instance().error(LogMessage.M6253, this.getNodeID(), extraInfo, dacEx);
    }    
  }

  @Override
  public int read() throws IOException {
    // Clearing resets the position, so each read fills from index 0 over the previous data; the
    // result is the byte count, 0 when a non-blocking channel has nothing, or -1 at end of stream.
    this.readBuffer.clear();
    int numBytes = this.socketChannel.read(this.readBuffer);
    return numBytes;
  }

  @Override
  public byte[] getData() {
    // Returns the live backing array, not a copy; only the first bytes counted by the last read()
    // are valid, and the next read overwrites them.
    return readBuffer.array();
  }

  @Override
  public void close() {
    try {
      closeSocket();
    } catch (IOException ioEx) {
      EventLog.instance().error(LogMessage.M6256, this.getNodeID(), ioEx);
    }
  }

  @Override
  public synchronized void toggleSource (boolean enable) {
    // The socket is opened or closed only while a read thread exists, and re-enabling always
    // connects in blocking mode whatever isBlocking holds; portEnabled and the log entry are
    // updated either way.
    if (this.getReadThread() != null) {
      if (enable) {
        try {
          openSocket(true);
        } catch (DacnetException dacEx) {
          EventLog.instance().error(LogMessage.M6253, this.getNodeID(), dacEx);
        }
      } else {
        try {
          closeSocket();
        } catch (IOException ioEx) {
          EventLog.instance().error(LogMessage.M6256, this.getNodeID(), ioEx);
        }
      }
    }
    setPortEnabled(enable);
    LogMessage enableMsg;
    if (enable) {
      enableMsg = LogMessage.M221;
    } else {
      enableMsg = LogMessage.M222;
    }
    EventLog.instance().info(enableMsg, this.getNodeID());
  }


  
  private void openSocket (boolean isBlocking) throws DacnetException {
    // SocketChannel.open with an address connects before returning, so the blocking mode is set on
    // a channel that is already connected.
    this.socketAddress = new InetSocketAddress(inetAddress, port);
        try {
          socketChannel = SocketChannel.open(socketAddress);
        } catch (IOException ioEx) {
          Object[] params = {host, port};
          throw new DacnetException(LogMessage.M6253, params, ioEx);
        }
        
        try {
          socketChannel.configureBlocking(isBlocking);
        } catch (IOException ioEx) {
          String reason = "Error setting socketChannel blocking mode.";
          Object[] params = {host, port, reason};
          throw new DacnetException(LogMessage.M6253, params, ioEx);
        }
        
        try {
          // TCP_NODELAY turns off Nagle batching, so small writes go out at once.
          socketChannel.socket().setTcpNoDelay(true);
        } catch (SocketException socEx) {
          String reason = "Unable to set the socketChannel TCP_NODELAY value.";
          Object[] params = {host, port, reason};
          throw new DacnetException(LogMessage.M6253, params, socEx);
        }
        String arg = host + ":" + port;
        EventLog.instance().info(LogMessage.M220, getNodeID(), arg);
  }
  
  private void closeSocket() throws IOException {
    // Clearing the channel after closing makes repeated calls do nothing and log the disconnect
    // only once.
    if (socketChannel != null) {
      socketChannel.close();
      String arg = host + ":" + port;
      EventLog.instance().info(LogMessage.M223, getNodeID(), arg);
      socketChannel = null;
    }
  }


  /**
   * @return the host
   */
  public String getHost() {
    return host;
  }

  /**
   * @return the port
   */
  public int getPort() {
    return port;
  }

  /**
   * @return the portEnabled
   */
  public synchronized boolean getPortEnabled() {
    return portEnabled;
  }
  
  /**
   * 
   * @param portEnabled set to true if the port should be enabled
   */
  public synchronized void setPortEnabled(boolean portEnabled) {
    this.portEnabled = portEnabled;
  }

  /**
   * @return the socketChannel
   */
  public SocketChannel getSocketChannel() {
    return socketChannel;
  }

  /**
   * @return the isBlocking
   */
  public boolean isIsBlocking() {
    return isBlocking;
  }

  /**
   * @param isBlocking the isBlocking to set
   */
  public void setIsBlocking(boolean isBlocking) {
    this.isBlocking = isBlocking;
  }


}
