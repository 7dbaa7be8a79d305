/*
 * Moves a file over an FTDI USB device in $TXF packets, each laid out as header, three big-endian
 * 32-bit fields (packet size, packet number, data size), up to 4096 data bytes and an Adler32
 * checksum over everything before it. sendFile streams every packet from number 1 up to a
 * zero-data end packet, then reads $RESEND n or $RXDONE replies and resends single packets on
 * request. recvFile collects device bytes, locates and checks packets, writes good data at its
 * file position and answers each end packet with a resend request or the done reply. Each device
 * read runs on a short-lived helper thread.
 */
package com.lorremex.dacnet.source.filetransfer;

import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.FTD2xxException;
import com.lorremex.dacnet.tam.util.LogMessage;
import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.EventLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.Adler32;

/**
 * An implementation of the Lorremex simple protocol
 * for file transfer using $TXF packets.
 * 
 * Transmit without expecting ACK from the receiving end.
 * The receiving end relies on Adler32 checksums to determine
 * acceptance of data. If the receiver determines that
 * a packet is not valid, it sends a message indicating
 * the packet to be resent.
 */
public class LorremexUSBFileTransferProtocol implements FileTransferProtocol {
        
    /**
     * The pause after every packet write, also used between polls while recvFile has nothing
     * buffered.
     */
    private static final int SEND_WAIT = 100; // 100 milliseconds
    /**
     * Both transfer loops restart this deadline whenever bytes arrive, so it limits silence rather
     * than total transfer time.
     */
    private static final int TIME_LIMIT = 15000; // 15 seconds
    
    private static final int UINT4_SIZE = 4;
    private static final int HEADER_SIZE = 4;
    private static final int CHKSUM_SIZE = 4;
    
    private static final int MAX_DATA_SIZE = 4096;
    /**
     * 4 + 12 + 4096 + 4 = 4116 bytes, and sendFile always sends packets of exactly this length.
     */
    private static final int MAX_PACKET_SIZE = HEADER_SIZE+ 3*UINT4_SIZE + MAX_DATA_SIZE + CHKSUM_SIZE;
    
    // Constants for file transfer protocol
    private static final byte CMD_START = (byte) '$';
    /**
     * The first four bytes of every packet, copied once into the send buffer and searched for byte
     * by byte on receive.
     */
    private static final byte [] HEADER = {CMD_START, 'T', 'X', 'F'};        
    /**
     * On the wire the resend reply is followed by a space, a decimal packet number and a newline,
     * and the done reply by a newline only.
     */
    private static final byte [] RESEND = {CMD_START, 'R', 'E', 'S', 'E', 'N', 'D'};
    private static final byte [] RXDONE = {CMD_START, 'R', 'X', 'D', 'O', 'N', 'E'};
    
    
    private final Device device;
    /**
     * May be null; every notification checks before calling it.
     */
    private FileTransferListener listener;
    
     /**
      * Performs one blocking device read on its own thread and then interrupts the waiting thread,
      * so the caller can bound how long it waits. The waiting thread reads bytesRead and
      * ioException only after it wakes.
      */
     protected class ReceiveData implements Runnable {
        private final Thread waitThread;
        private final byte [] data;
        private final int rxBytes;
        private int bytesRead;
        protected IOException ioException;
        
        /**
         * Creates a receiver that reads the specified number of bytes from the device.
         * 
         * @param waitThread A {@link Thread} that is interrupted when the read has finished.
         * @param data A buffer to read the data.
         * @param rxBytes The number of bytes to read.
         */
        protected ReceiveData(Thread waitThread, byte [] data, int rxBytes) {
            this.waitThread = waitThread;
            this.data = data;
            this.rxBytes = rxBytes;
            this.bytesRead = 0;
            this.ioException = null;
        }
        
        /**
         * Returns the number of bytes read from the end point.
         * @return The number of bytes read in the last call of {@link ReceiveData#run()}
         */
        public int getBytesRead() {
            return bytesRead;
        }
        
        @Override
        public void run() {
            try {
                // Reads up to rxBytes into the shared buffer, and the count is handed back through
                // getBytesRead.
                bytesRead = device.read(data, 0, rxBytes);
            }
            catch (IOException ioEx) {
                ioException = ioEx;
            }
            
            // The interrupt comes after both success and failure, so the waiting caller wakes
            // early either way.
            waitThread.interrupt();
        }
    }
    
    /**
     * Creates an instance of a {@link LorremexUSBFileTransferProtocol} 
     * associated to a {@link Device} object.
     *
     * @param device The {@link Device} of the device for file transfers.
     */
    public LorremexUSBFileTransferProtocol(Device device) {
        this.device = device;
    }
    
     /**
     * Set the FileTransferListener.
     */
    @Override
    public void setListener(FileTransferListener listener) {
        this.listener = listener;
    }
    
   
    /**
     * Gives the most file bytes one packet carries, which is also the stride between packet
     * positions in the file.
     */
    public static int getMaxDataSize() {
        return MAX_DATA_SIZE;
    }
       
    /**
     * Receive protocol data from the connected device.
     * @param data The data buffer for receiving
     * @param rxBytes The number of bytes we wait for.
     * @return the bytes read
     * @throws IOException
     */
    private int recvProtocolData(byte [] data, int rxBytes) throws IOException, CommInterfaceException {
       
        // The current thread is passed in so the reader can interrupt this thread's sleep below.
        ReceiveData receiver = new ReceiveData(Thread.currentThread(), data, rxBytes);
        Thread rxThread = new Thread (receiver, "FileTransferProtocol");
        rxThread.start();
        
        try {
            // Waits at most 5 seconds, normally cut short by the reader's interrupt once the read
            // returns.
            Thread.sleep(5000);
        }
        catch (InterruptedException intEx) {
            // Clears any interrupt status still pending, so it does not end a later sleep in this
            // thread early.
            Thread.interrupted();
        }
        
        // A read failure on the helper thread is rethrown here, in the caller's thread.
        if (receiver.ioException != null) {
            throw receiver.ioException;
        }
        
        return receiver.getBytesRead();
    }
    
    /**
     * Decodes four bytes big-endian from offset and returns 0 when fewer than four remain. For
     * example 00 00 10 14 gives 0x1014 = 4116.
     */
    private static long bytes4ToUInt32 (byte [] b, int offset) {
        long ret_val = 0;
    
        if ((b.length - offset) >= UINT4_SIZE) {
            for (int i = 0; i < (UINT4_SIZE - 1); i++) {
                ret_val |= (long) (b[offset+i] & 0xFF);
                ret_val <<= 8;
            }
            ret_val |= (long) (b[offset+(UINT4_SIZE-1)] & 0xFF);
        }

        return ret_val;
    }
    
    /**
     * Encodes the low 32 bits big-endian, so 4116 becomes 00 00 10 14, with b[3] holding the
     * lowest byte.
     */
    private static byte[] UInt32To4Bytes (long value) {
        byte[] b = new byte[4];
        for (int i = (UINT4_SIZE - 1), shiftBy = 0; i >= 0; i--, shiftBy += 8) {
            b[i] = ( byte )( ( value >>> shiftBy ) & 0xffL );
        }
        return b;
    }
    
    private static long calcAdler32Checksum(int offset, int len, byte [] buffer) {
        Adler32 adler32 = new Adler32();
        adler32.update(buffer, offset, len);
        return adler32.getValue();
    }
    
    /**
     * The caller must already have put HEADER in packet[0..3]. This method fills the size, number
     * and data-size fields at offsets 4, 8 and 12, puts the data at 16 and stores the checksum in
     * the last four bytes.
     */
    private void sendPacket (int packet_size, int used_packet_num, int used_data_size, byte [] data, byte [] packet) 
            throws FTD2xxException {

        byte [] bps = UInt32To4Bytes(packet_size);
        byte [] bpn = UInt32To4Bytes(used_packet_num);
        byte [] bds = UInt32To4Bytes(used_data_size);

        System.arraycopy(bps, 0, packet, 4, UINT4_SIZE);
        System.arraycopy(bpn, 0, packet, 8, UINT4_SIZE);
        System.arraycopy(bds, 0, packet, 12, UINT4_SIZE);

        System.arraycopy(data, 0, packet, 16, used_data_size);

        // The checksum covers header, fields, data and any filler bytes up to packet_size - 4.
        // Filler bytes past a short chunk keep whatever the buffer held before, and the receiver
        // checks them too.
        long adler32 = calcAdler32Checksum(0, (packet_size - CHKSUM_SIZE), packet);

        byte [] bad = UInt32To4Bytes(adler32);

        System.arraycopy(bad, 0, packet, (packet_size - CHKSUM_SIZE), CHKSUM_SIZE);

        EventLog.instance().debug(" PS " + packet_size + " PN " + used_packet_num + " DS " + used_data_size + " Adler32 " + Long.toHexString(adler32), 
                "DataAcquisition");

        if (EventLog.instance().isTraceEnabled()) {
            String msg = "Sending-->" + new String(packet, StandardCharsets.UTF_8) + "<--";
            EventLog.instance().trace(msg, "DataAcquisition");
        }
        
        // The whole buffer is written, so packet_size must equal packet.length; both callers pass
        // MAX_PACKET_SIZE.
        device.write(packet, 0, packet.length);
      
        try {
            Thread.sleep(SEND_WAIT);
        }
        catch (InterruptedException e) {
            // Ignore
        }
    }
 
    private static void validatePacket(int packet_number, int data_size, int buffer_size, int packet_size, int packet_start, byte [] buffer, boolean [] packet_valid, int [] packet_data_size) {
        // The stored checksum is read from the packet's last four bytes.
        long adler32 = bytes4ToUInt32(buffer, packet_start + (packet_size - CHKSUM_SIZE));

        EventLog.instance().debug(" PS " + packet_size + " PN " + packet_number + " DS " + data_size + " Adler32 " + Long.toHexString(adler32), "DataAcquisition");

        // The packet is marked invalid unless a packet with the declared data size would fit
        // inside the bytes buffered so far.
        if ((HEADER_SIZE + (3 * UINT4_SIZE) + data_size + CHKSUM_SIZE) <= buffer_size) {
            long adler32calc = calcAdler32Checksum(packet_start, (packet_size - CHKSUM_SIZE), buffer);
            // The slot for packet_number records a pass or fail, and a data size is stored only on
            // a pass.
            packet_valid[packet_number] = (adler32 == adler32calc);
            if (false == packet_valid[packet_number]) {
                EventLog.instance().debug("Adler32: " + Long.toHexString(adler32) + " " + Long.toHexString(adler32calc), "DataAcquisition");
            }
            if (packet_valid[packet_number]) {
                packet_data_size[packet_number] = data_size;
            }
        }
        else {
            packet_valid[packet_number] = false;
        }
    }
    
    /**
     * Append mode writes packets in arrival order with no seeking, while seek mode puts each
     * packet at its fixed offset for resends that arrive out of order.
     */
    private void writePacketData(RandomAccessFile outputFile, boolean doAppend, int wrt_packet_num, int packet_num, int packet_start, int data_size, byte [] buffer) 
            throws IOException {
        
        if (doAppend) {
            byte[] blank_data = new byte[MAX_DATA_SIZE];
            // Fills skipped packets with zero blocks. With wrt_packet_num 2 and packet_num 5,
            // blocks for packets 3 and 4 are written before 5's data.
            for (int i = wrt_packet_num; i < (packet_num-1); i++) {
                outputFile.write(blank_data, 0, MAX_DATA_SIZE);
            }
            outputFile.write(buffer, packet_start + HEADER_SIZE + (3 * UINT4_SIZE), data_size);
        }
        else {
            // Write the data
            long file_offset = ((packet_num-1) * MAX_DATA_SIZE);
            // Packet n starts at (n - 1) * 4096, so packet 3 goes to offset 8192.
            outputFile.seek(file_offset);
            outputFile.write(buffer, packet_start + HEADER_SIZE + (3 * UINT4_SIZE), data_size);
        }
    }
    
    /**
     * True if the reply, which starts with CMD_START, holds the command's name after it.
     */
    private static boolean isCommand(byte [] reply, byte [] command) {
        // Byte 0 is skipped because callers first align the reply to CMD_START. The reply must be
        // at least command.length bytes long or the range comparison throws, which is why callers
        // check the size first.
        return Arrays.equals(reply, 1, command.length, command, 1, command.length);
    }
    
    /**
     * Slot 0 is never checked, because it receives packets that failed their checksum in recvFile.
     */
    private boolean allPacketsValid(int max_packet_num, boolean [] packet_valid) 
            throws FTD2xxException {
        boolean all_packets_valid = true;
        char linesep = '\n';
        for (int i = 1; i <= max_packet_num; i++) {
            if (!packet_valid[i]) {
                all_packets_valid = false;
                break;
            }
        }
        if (!all_packets_valid) {
            // Only the lowest invalid packet is requested. The sender replies with that packet and
            // then the end packet again, which brings the next call here and the next request.
            for (int i = 1; i <= max_packet_num; i++) {
                if (!packet_valid[i]) {
                    String msg = new String(RESEND, StandardCharsets.UTF_8) + " " + i + linesep;
                    EventLog.instance().debug("Sending '$RESEND " + i + "'", "DataAcquisition");
                    device.write(msg.getBytes(StandardCharsets.UTF_8));
                    break;
                }
            }
        }
        else {
            EventLog.instance().debug("Sending '" +"$RXDONE'", "DataAcquisition");
            String command = new String(RXDONE, StandardCharsets.UTF_8) + linesep;
            device.write(command.getBytes(StandardCharsets.UTF_8));
        }
        
        return all_packets_valid;
    }
    
    private byte [] readDataBytes(byte [] data, int data_size, int rx) 
            throws IOException, CommInterfaceException {

        // The result is either the fresh buffer of rx bytes when nothing is held yet, or a copy of
        // data extended by the bytes actually read.
        byte [] got = new byte [rx];
        int have = recvProtocolData(got, rx);
        if (data_size == 0) {
            data = got;
        }
        else {
            byte[] new_data = new byte[data_size + have];
            System.arraycopy(data, 0, new_data, 0, data_size);
            System.arraycopy(got, 0, new_data, data_size, have);
            data = new_data;
        }
        return data;
    }
    
    @Override
    public void sendFile(File sourceFile)  
            throws IOException, CommInterfaceException {                

        // One send buffer serves every packet, with the header bytes written once before the loop.
        byte [] packet = new byte [MAX_PACKET_SIZE];
        byte [] data = new byte [MAX_DATA_SIZE];
        char linesep = '\n';
        
        int packet_num = 1;
        int numBytesRead;
        int used_data_size;
        int used_packet_num;
        int eof_packet_num = 0;
                
        // The 'Z' fill sets the filler bytes of the first packet, while later packets keep
        // whatever earlier chunks left past their data.
        Arrays.fill(packet, (byte)'Z');
        System.arraycopy(HEADER, 0, packet, 0, HEADER_SIZE);

        RandomAccessFile inputFile = new RandomAccessFile(sourceFile, "r");
        do {
            EventLog.instance().debug("Sending packet " + packet_num + ".", "DataAcquisition");
            // Returns -1 at end of file, which makes the next packet an end packet with data size
            // 0. A 10000-byte file gives packets 1 (4096), 2 (4096), 3 (1808) and end packet 4.
            numBytesRead = inputFile.read(data);
            used_data_size = 0;
            used_packet_num = packet_num;
            if (numBytesRead > 0) {
                used_data_size = numBytesRead;
            }
            else {
                // The end packet's number is kept so it can be sent again after every resend.
                eof_packet_num = used_packet_num;
            }
            sendPacket(MAX_PACKET_SIZE, used_packet_num, used_data_size, data, packet);
            if(listener != null)
                listener.uploadFileData(used_data_size);
            packet_num++;
        } 
        while (used_data_size > 0);
        inputFile.close();

        int reply_size = 0;
        byte [] reply = null;

        EventLog.instance().debug("LorremexUSBFileTransferProtocol sendFile: Looking for rsend or rxdone response", "DataAcquisition");
        // After all packets are sent, replies are read until RXDONE arrives or 15 seconds pass
        // with no new bytes.
        long timeout = System.currentTimeMillis() + TIME_LIMIT;
        boolean done = false;
        
        while (!done && System.currentTimeMillis()  < timeout) {
            
            int rx = (int) device.getReceiveQueueStatus();
            
            if (rx > 0) {
                // New bytes are added to any unparsed reply left from earlier passes.
                reply = readDataBytes(reply, reply_size, rx);
                reply_size = reply.length;
                timeout = System.currentTimeMillis() + TIME_LIMIT;
                
                if (EventLog.instance().isTraceEnabled()) {
                    String replyStr =  new String(reply, StandardCharsets.UTF_8);
                    EventLog.instance().trace("LorremexUSBFTP sendFile: Bytes read-->" + replyStr + "<--", "DataAcquisition");
                }
            }
            else {
                try {
                    int sleepTime = 100;
                    EventLog.instance().trace("LorremexUSBFTP sendFile: No data so sleeping for " + sleepTime, "DataAcquisition");
                    Thread.sleep(sleepTime);
                }
                catch (InterruptedException e) {
                    // Ignore
                }
            }

            if (reply_size > 0) {
                int cmd_pos;
                // Bytes before the first '$' are dropped so every reply check starts at CMD_START.
                for (cmd_pos = 0; cmd_pos < reply_size; cmd_pos++) {
                    if (CMD_START == reply[cmd_pos]) {
                        break;
                    }
                }
                if (cmd_pos > 0) {
                    int new_reply_size = reply_size - cmd_pos;
                    byte[] new_reply = new byte[new_reply_size];
                    System.arraycopy(reply, cmd_pos, new_reply, 0, new_reply_size);
                    reply_size = new_reply_size;
                    reply = new_reply;
                }
            }
            
            // 10 bytes is the shortest complete resend reply, as in "$RESEND 3\n".
            if (reply_size >= 10) {
                if (isCommand(reply, RESEND)
                		&& (reply[reply_size - 1] == linesep)) {
                    // The number runs from index 8 up to the newline, so "$RESEND 3\n" (10 bytes)
                    // gives the one-byte string "3".
                    byte [] num_reply = new byte [reply_size - 9];
                    System.arraycopy(reply, 8, num_reply, 0, reply_size - 9);
                    packet_num = Integer.parseInt(new String(num_reply, StandardCharsets.UTF_8));
                    EventLog.instance().debug("Must resend packet " + packet_num, "DataAcquisition");
                    
                    // The file is reopened here because the streaming pass already closed it.
                    inputFile = new RandomAccessFile(sourceFile, "r");
                    long file_offset = ((packet_num-1) * MAX_DATA_SIZE);
                    inputFile.seek(file_offset);
                    numBytesRead = inputFile.read(data);
                    inputFile.close();
                    
                    used_packet_num = packet_num;
                    if (numBytesRead > 0) {
                        used_data_size = numBytesRead;
                        sendPacket(MAX_PACKET_SIZE, used_packet_num, used_data_size, data, packet);
                        if(listener != null)
                            listener.uploadFileData(used_data_size);
                    }
                    used_data_size = 0;
                    // The end packet follows each resend so the receiver runs its completeness
                    // check again.
                    sendPacket(MAX_PACKET_SIZE, eof_packet_num, used_data_size, data, packet);
                    
                    reply = null;
                    reply_size = 0;
                }
                else if (!isCommand(reply, RESEND)) {
                    // Dropping the leading '$' makes the next pass search for the next one. A
                    // resend reply still waiting for its newline is left alone until more bytes
                    // come.
                    byte[] new_reply = new byte [reply_size - 1];
                    System.arraycopy(reply, 1, new_reply, 0, reply_size - 1);
                    reply = new_reply;
                    reply_size -= 1;
                }
            }
            else if (reply_size >= 7) {
                if (isCommand(reply, RXDONE)) {
                    EventLog.instance().debug("Match RXDONE.", "DataAcquisition");
                    
                    done = true;
                }
                else if (!isCommand(reply, RESEND)) {
                    EventLog.instance().debug("Not match RXDONE.", "DataAcquisition");
                    
                    byte[] new_reply = new byte [reply_size - 1];
                    System.arraycopy(reply, 1, new_reply, 0, reply_size - 1);
                    reply = new_reply;
                    reply_size -= 1;
                }
            }

        }
        if (!done) {
            // A timeout is only logged, and sendFile still returns normally.
            EventLog.instance().error(LogMessage.M6203, "DataAcquisition");
        }
    }
    
    @Override
    public void recvFile(File destinFile) throws IOException, CommInterfaceException {
        
        // Both arrays are indexed by packet number, with slot 0 for packets that failed their
        // checksum. They double in size when a larger number arrives.
        boolean [] packet_valid = new boolean [64];
        int [] packet_data_size = new int [64];
        byte [] buffer = null;
        
        boolean doAppend = true;
        int buffer_size = 0;
        int wrt_packet_num = 0;
        // Starts at -1 so the first packet number seen raises it.
        int max_packet_num = -1;
        // -1 means no header has been located in the buffer yet.
        int packet_start = -1;
        boolean complete = false;
        
        Arrays.fill(packet_valid, false);
        // The old file is deleted because opening in "rws" mode does not truncate, so stale bytes
        // past the new data would otherwise remain.
        if (destinFile.exists()) {
            if (destinFile.delete()) {
                EventLog.instance().debug("[File Transfer] Deleted File: " + destinFile, "DataAcquisition");
            }
        }
        // In "rws" mode each write is synchronised to storage, content and metadata alike.
        RandomAccessFile outputFile = new RandomAccessFile(destinFile, "rws");
        EventLog.instance().debug("[File Transfer] Opened File: " + destinFile, "DataAcquisition");

        long timeout = System.currentTimeMillis() + TIME_LIMIT;
        while (System.currentTimeMillis() < timeout) {

            int rx = (int) device.getReceiveQueueStatus();           
            // All queued bytes are drained before parsing, and each chunk pushes the deadline
            // back.
            while (rx > 0) { // Read all avaliable data
                buffer = readDataBytes(buffer, buffer_size, rx);
                buffer_size = buffer.length;
                timeout = System.currentTimeMillis() + TIME_LIMIT;
                
                rx = (int) device.getReceiveQueueStatus();
            }
            
             // No data available, so wait before polling again.
            if (buffer_size == 0) {
                try {
                    long sleepTime = SEND_WAIT;
                    EventLog.instance().trace("LorremexUSBFTP recvFile: No data avaliable -- sleeping for " + sleepTime, "DataAcquisition");
                    Thread.sleep(sleepTime);
                } 
                catch (InterruptedException e) {
                    // Ignore exception
                }
            }           
            
            if ((buffer_size > 0) && (packet_start == -1)) {
                int try_header = 0;
                boolean found_header = false;
                // The search stops 12 bytes short of the end, so a 20-byte buffer tries starts 0
                // to 7. A header nearer the end is found on a later pass once more bytes arrive.
                while (!found_header && (try_header < (buffer_size - HEADER_SIZE - (2 * UINT4_SIZE)))) {
                    if ((HEADER[0] == buffer[try_header])
                            && (HEADER[1] == buffer[try_header + 1])
                            && (HEADER[2] == buffer[try_header + 2])
                            && (HEADER[3] == buffer[try_header + 3])) {
                        
                        found_header = true;
                        packet_start = try_header;
                    }
                    else
                        try_header++;
                }
                
                EventLog.instance().debug("[File Transfer] Packet Header found: " + found_header, "DataAcquisition");
            }
            // Parsing starts only once the packet-size field lies inside the buffer.
            if ((buffer_size > 0) && (packet_start >= 0) && ((packet_start + HEADER_SIZE + UINT4_SIZE) < buffer_size)) {
                int packet_size = (int) bytes4ToUInt32(buffer, packet_start + HEADER_SIZE);
                // Sizes outside 20 to 4116 bytes are rejected as corrupt.
                if ((((HEADER_SIZE + (3 * UINT4_SIZE)) + CHKSUM_SIZE) <= packet_size) && (packet_size <= MAX_PACKET_SIZE)) {
                    // An incomplete packet stays in the buffer untouched until more bytes arrive.
                    if ((packet_start + packet_size) <= buffer_size) {
                        int packet_num = (int) bytes4ToUInt32(buffer, packet_start + HEADER_SIZE + UINT4_SIZE);
                        int data_size = (int) bytes4ToUInt32(buffer, packet_start + HEADER_SIZE + (2 * UINT4_SIZE));
                        
                        String msg = "[File Transfer] Received Data Packet: " + packet_num;
                        EventLog.instance().debug(msg, "DataAcquisition");
                        
                        if (bytes4ToUInt32(buffer, packet_start + (packet_size - CHKSUM_SIZE))
                                != calcAdler32Checksum(packet_start, (packet_size - CHKSUM_SIZE), buffer)) {
                            // On a checksum mismatch the packet is filed under number 0 and its
                            // claimed slot stays invalid, so the end-packet check will request it
                            // again.
                            packet_num = 0;
                        }
                        if (packet_num > max_packet_num) {
                            max_packet_num = packet_num;
                        }
                        // A packet number of 64 grows the arrays from 64 to 128 entries.
                        while (packet_num >= packet_valid.length) {
                            boolean [] new_packet_valid = new boolean [2 * packet_valid.length];
                            System.arraycopy(packet_valid, 0, new_packet_valid, 0, packet_valid.length);
                            packet_valid = new_packet_valid;

                            int [] new_packet_data_size = new int [2 * packet_data_size.length];
                            System.arraycopy(packet_data_size, 0, new_packet_data_size, 0, packet_data_size.length);
                            packet_data_size = new_packet_data_size;
                        }
                        // Checks the checksum again and sets the slot for packet_num.
                        validatePacket(packet_num, data_size, buffer_size, packet_size, packet_start, buffer, packet_valid, packet_data_size);
                        if (data_size > 0) {
                            if (packet_valid[packet_num]) {
                                // Write the data
                               if(listener != null)
                                   listener.downloadFileData(data_size);
                                
                                String logMsg = "[File Transfer] Writing Valid Packet: " + packet_num;
                                EventLog.instance().debug(logMsg , "DataAcquisition");
                                writePacketData(outputFile, doAppend, wrt_packet_num, packet_num, packet_start, data_size, buffer);
                                // Remembers the last packet written, which append mode uses to
                                // fill any gap.
                                wrt_packet_num = packet_num;
                            }
                        }
                        else {
                            String logMsg = "[File Transfer] Received EOF Packet: " + packet_num;
                            EventLog.instance().debug(logMsg, "DataAcquisition");
                            // An end packet sends either RXDONE, which ends the transfer, or one
                            // RESEND request. Resent packets then arrive out of order, so writing
                            // switches to seek mode.
                            if (allPacketsValid(max_packet_num, packet_valid)) {
                                complete = true;
                                // Leaves the main loop directly, and any bytes still buffered are
                                // ignored.
                                break;
                            }
                            else {
                                doAppend = false;
                            }
                        }
                        // The consumed packet is removed so the next header search starts after
                        // it.
                        int new_buffer_size = buffer_size - (packet_start + packet_size);
                        if (new_buffer_size > 0) {
                            byte[] new_buffer = new byte[new_buffer_size];
                            System.arraycopy(buffer, packet_start + packet_size, new_buffer, 0, new_buffer_size);
                            buffer = new_buffer;
                        }
                        else {
                            buffer = null;
                        }
                        buffer_size = new_buffer_size;
                        packet_start = -1;
                    }
                }
                else {
                    // A bad size drops the bytes through the header, so the search resumes just
                    // past this false start.
                    int new_buffer_size = buffer_size - (packet_start + HEADER_SIZE);
                    if (new_buffer_size > 0) {
                        byte[] new_buffer = new byte[new_buffer_size];
                        System.arraycopy(buffer, packet_start + HEADER_SIZE, new_buffer, 0, new_buffer_size);
                        buffer = new_buffer;
                    }
                    else {
                        buffer = null;
                    }
                    buffer_size = new_buffer_size;
                    packet_start = -1;
                    EventLog.instance().warn(LogMessage.M6202, "DataAcquisition", Integer.valueOf(packet_size));
                }
            }
            
        }
        String logMsg = "[File Transfer] Closing File: " + destinFile ;
        EventLog.instance().debug(logMsg, "DataAcquisition");
        outputFile.close();
        // After 15 silent seconds without a valid end packet the file is closed and an IOException
        // is thrown, leaving the partial file on disk.
        if (!complete) {
            throw new IOException("[File Transfer] Incomplete file: " + destinFile);
        }
    }
    
    @Override
    public boolean abortFileTransfer()  throws  IOException {
        // Callers get an unchecked exception here rather than the declared IOException.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
