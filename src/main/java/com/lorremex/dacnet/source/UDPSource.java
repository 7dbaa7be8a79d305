/*
 * Telemetry source bound to one host, with a UDP port and a TCP port. Construction resolves the
 * host once. joinGroup opens a multicast socket on the UDP port and joins the host's group;
 * receivePacket then blocks for one datagram into a reused packet whose array getData returns.
 * open connects a TCP channel to the command port, read fills readBuffer from it, and close shuts
 * that channel. Reading is started and stopped through the base class, with a new ReadUDPTelem
 * reader created on each start.
 */
package com.lorremex.dacnet.source;

import com.lorremex.dacnet.source.readers.ReadTelem;
import com.lorremex.dacnet.source.readers.ReadUDPTelem;
import com.lorremex.dacnet.tam.util.LogMessage;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UDPSource extends TelemetrySource {

 /**
  * Message text of the SocketException treated as harmless, so a unicast host can still be used
  * with joinGroup and leaveGroup.
  */
 private static final String OK_EXCEPT_MSG = "Not a multicast address";
 private String host;
 private int port, tcpPort;
 private InetAddress inetAddress;
 private InetSocketAddress socketAddress;
 private MulticastSocket multicastSocket;
 private DatagramPacket recvPacket;
 private SocketChannel socketChannel;
 private final ByteBuffer readBuffer;
 private ReadTelem readTelem;

 public UDPSource(String identifier, String nodeID, String host, int port,
     int tcpPort) throws DacnetException {

   super(identifier, nodeID);
   this.host = host;
   this.port = port;
   this.tcpPort = tcpPort;

   // The packet and its array are reused for every datagram; bytes past the received length remain
   // from earlier ones.
   recvPacket = new DatagramPacket(new byte[READ_BUFFER_SIZE], READ_BUFFER_SIZE);
   try {
     inetAddress = InetAddress.getByName(host);
   } catch (UnknownHostException uhEx) {
     String reason = "Unable to set UDP socket inet address for "
         + host + ":" + port;
     throw new DacnetException(LogMessage.M6266, new Object[]{reason},
         uhEx);
   }
   multicastSocket = null;
   readBuffer = ByteBuffer.allocate(READ_BUFFER_SIZE);   
 }

 @Override
 public synchronized void startReadingTelemetry() {

   // A fresh reader is made per start and kept so that stop signals the same one.
   readTelem = new ReadUDPTelem(this);
   super.startReadingTelemetry(readTelem);
 }

 @Override
 public synchronized void stopReadingTelemetry() {

   super.stopReadingTelemetry(readTelem);
 }

 @Override
 public void open() {

   socketAddress = new InetSocketAddress(inetAddress, tcpPort);
   try {
     socketChannel = SocketChannel.open(socketAddress);
   } catch (IOException ex) {
     Logger.getLogger(UDPSource.class.getName()).log(Level.SEVERE, null, ex);
   }
 }

 @Override
 public int read() throws IOException {

   // clear resets position and limit so each read fills from the start; the result is the byte
   // count, or -1 at end of stream.
   readBuffer.clear();
   int numBytes = socketChannel.read(readBuffer);

   return numBytes;
 }

 @Override
 public byte[] getData() {

   byte []data = null;
   if (recvPacket != null) {
     data = recvPacket.getData();
   }
   return data;
 }

 @Override
 public void close() {

   if (socketChannel != null) {
     try {
       socketChannel.close();
     } catch (IOException ex) {
       Logger.getLogger(UDPSource.class.getName()).log(Level.SEVERE, null, ex);
     }
   }
 }

 @Override
 public synchronized void toggleSource(boolean enable) {
 }

 public String getHost() {

   return this.host;
 }

 public int getPort() {

   return this.port;
 }

 public int getCommandPort() {

   return this.tcpPort;
 }

 public void joinGroup() throws DacnetException {

   // Any earlier socket is closed first so repeated joins do not leave sockets open.
   if (multicastSocket != null) {
     multicastSocket.close();
   }
   try {
     multicastSocket = new MulticastSocket(port);
   } catch (IOException ioEx) {
     String reason = "Multicast socket creation error.";
     Object []params = new Object[2];
     params[0] = getNodeID();
     params[1] = reason;
     throw new DacnetException(LogMessage.M6257, params, ioEx);
   }

   try {
     multicastSocket.joinGroup(inetAddress);
     
   } catch (SocketException sktEx) {

     //Suppress exception for non multicast address usage
     if (!(sktEx.getMessage().equals(OK_EXCEPT_MSG))) {
       throw new DacnetException(
           LogMessage.M6257, new Object[]{getNodeID()}, sktEx);
     }
   } catch (IOException ioEx) {
     throw new DacnetException(
         LogMessage.M6257, new Object[]{getNodeID()}, ioEx);
   }

   String arg = host + ":" + port;
   EventLog.instance().info(LogMessage.M225, getNodeID(), arg);
 }

 public int receivePacket() throws IOException {

   // Blocks until a datagram arrives; the returned count must be used with getData, whose array is
   // full size.
   multicastSocket.receive(recvPacket);
   int numBytes = recvPacket.getLength();
   return numBytes;
 }

 public void leaveGroup() throws IOException {

   // Does nothing when no group was joined; if the suppressed exception occurs, the socket is left
   // open.
   if (multicastSocket != null) {
     try {
       multicastSocket.leaveGroup(inetAddress);

       String arg = host + ":" + port;
       EventLog.instance().info(LogMessage.M226, getNodeID(), arg);
       multicastSocket.close();
       multicastSocket = null;

     } catch (SocketException sktEx) {

       //Suppress exception for non multicast address usage, re-throw otherwise
       if (!(sktEx.getMessage().equals(OK_EXCEPT_MSG))) {
         throw sktEx;
       }
     }
   }
 }

 public MulticastSocket getMulticastSocket() {

   return multicastSocket;
 }
}
