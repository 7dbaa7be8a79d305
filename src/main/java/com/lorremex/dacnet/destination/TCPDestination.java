package com.lorremex.dacnet.destination;

import com.lorremex.dacnet.tam.TelemetryFrame;
import com.lorremex.dacnet.tam.util.LogMessage;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.Message;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * TCPDestination establishes a single server socket channel that will be
 * receptive to multiple Client Sockets. When a frame is accepted for the
 * destination, it will write the frame to all connected sockets.
 */
public class TCPDestination extends TelemetryDestination implements Runnable
{
    /**
     * Size of the one shared write buffer. A header or a frame longer than this makes put throw
     * BufferOverflowException.
     */
    public static final int CHANNEL_BUFFER_SIZE = 8192;

    private int port;
    private InetSocketAddress serverAddress;
    private ServerSocketChannel serverChannel;
    /**
     * Filled by the accept thread in run(), and read by writeFrame and close on the caller's
     * thread.
     */
    private List<SocketChannel> clientChannels = new CopyOnWriteArrayList<SocketChannel>();
    /**
     * One buffer is reused for every client and for both parts of a frame, so it is cleared before
     * each put.
     */
    private ByteBuffer writeBuffer = ByteBuffer.allocate(CHANNEL_BUFFER_SIZE);

    private Thread acceptThread;
    /**
     * Read and written only through the synchronized accessors, so the false set by close() is
     * seen by the accept thread.
     */
    private boolean doAccept;

    /**
     * Construct an TCPDestination for writing telemetry frame data to a TCP
     * socket.
     * 
     * @param identifier
     *            used by RouterManager to uniquely identify the destination
     */
    public TCPDestination(String identifier)
    {
        super(identifier);
    }

    /**
     * Set the port that the destination will listen for connections on.
     * 
     * @param port
     *            the port number to listen for connections on
     */
    public void setPort(int port)
    {
        this.port = port;
        // InetSocketAddress(port) listens on all local addresses and throws
        // IllegalArgumentException outside 0 to 65535. With port 0 the system picks the port, and
        // getPort still returns 0.
        serverAddress = new InetSocketAddress(port);
    }

    /**
     * Get the current port number.
     * 
     * @return the port number
     */
    public int getPort()
    {
        return port;
    }

    private synchronized void setDoAccept(boolean doAccept)
    {
        this.doAccept = doAccept;
    }

    private synchronized boolean getDoAccept()
    {
        return doAccept;
    }

    /**
     * The TCPDestination creates a Server Socket to listen for connections from
     * clients. Once the socket is bound to a port, if begins to process client
     * connections in a new thread.
     */
    @Override
    public boolean open()
    {
        try
        {
            // Open server socket channel
            serverChannel = ServerSocketChannel.open();

            // Bind to the port
            serverChannel.socket().bind(serverAddress);

            // Start processing accepted client connections in a new thread
            setDoAccept(true);
            acceptThread = new Thread(this);
            // The channel is bound before the thread starts, because accept on an unbound server
            // channel throws NotYetBoundException.
            acceptThread.start();

            return true;
        }
        catch (IOException ioEx)
        {
            final String nodeID = "DataAcquisition";
            EventLog.instance().error(LogMessage.M6359, nodeID, getIdentifier(), ioEx);
            // No accept thread is started when open fails.
            return false;
        }
    }

    /**
     * The close method will halt the client connection processing thread. Close
     * all the connected client sockets and the destination server socket.
     */
    @Override
    public boolean close()
    {
        // This is cleared before the server channel is closed. Closing makes the blocked accept
        // throw, and the loop then reads false and ends.
        setDoAccept(false);

        // Close all the client channels
        Iterator<SocketChannel> clientIterator = clientChannels.iterator();
        while (clientIterator.hasNext())
        {
            SocketChannel clientChannel = clientIterator.next();
            if (clientChannel != null)
            {
                try
                {
                    clientChannel.close();
                }
                catch (IOException ioEx)
                {
                    EventLog.instance().debug("Error closing a client channel", "DataAcquisition", ioEx);
                }
            }
        }
        clientChannels.clear();

        // Close the server socket channel
        try
        {
            // serverChannel is assigned only in open(). Closing it wakes the accept call in run().
            serverChannel.close();
            return true;
        }
        catch (IOException ioEx)
        {
            final String nodeID = "DataAcquisition";
            EventLog.instance().error(LogMessage.M6360, nodeID, getIdentifier());
            return false;
        }
    }

    /**
     * Writes the header and frame bytes provided to all connected client
     * channels. Clients that fail to be written to are dropped.
     * 
     * @param hdrBytes
     *            the frame header bytes
     * @param frameBytes
     *            the frame bytes
     * @param frameLength
     *            the number of frame bytes to write
     */
    private void writeFrame(byte[] hdrBytes, byte[] frameBytes, int frameLength)
    {
        for (SocketChannel clientChannel : clientChannels)
        {
            try
            {
                // Accepted channels are in blocking mode, so each write returns only after every
                // remaining byte is sent. One slow client delays the clients after it.
                writeBuffer.clear();
                writeBuffer.put(hdrBytes); // Write the header bytes
                writeBuffer.flip();
                clientChannel.write(writeBuffer);

                writeBuffer.clear();
                // Only the first frameLength bytes are sent, so frameLength must lie between 0 and
                // frameBytes.length.
                writeBuffer.put(frameBytes, 0, frameLength); // Write all bytes
                                                             // of frame
                writeBuffer.flip();
                clientChannel.write(writeBuffer);
            }
            catch (IOException ioEx)
            {
                // The loop walks a snapshot of the list, so removing here keeps it valid, and the
                // failed client gets no further frames.
                clientChannels.remove(clientChannel);

                final String nodeID = "DataAcquisition";
                EventLog.instance().error(LogMessage.M6361, nodeID, getIdentifier(), ioEx);
            }
        }
    }

    @Override
    public void acceptFrame(TelemetryFrame telemFrame)
    {
        // Logging starts disabled, so clients receive nothing until setLoggingEnabled(true) is
        // called.
        if (loggingIsEnabled())
        {
            byte[] hdrBytes = telemFrame.getHeader();
            byte[] frameBytes = telemFrame.getFrame();
            writeFrame(hdrBytes, frameBytes, telemFrame.getFrameLength());
        }
    }

    @Override
    public void pushErrorCondition(String frameID, Message message, Object[] extraInfo)
    {
        // Error conditions are only logged at debug level and are not sent to clients.
        EventLog.instance().debug(message, "DataAcquisition", extraInfo);
    }

    /**
     * Run method waits for new connections from clients and stores them for
     * writing telemetry to.
     */
    @Override
    public void run()
    {
        // doAccept is set in open() before this thread starts.

        while (getDoAccept())
        {
            try
            {
                // Blocks until a client connects. In blocking mode the returned channel is never
                // null.
                SocketChannel clientChannel = serverChannel.accept();
                clientChannels.add(clientChannel);
            }
            catch (IOException ioEx)
            {
                final String nodeID = "DataAcquisition";
                // After close(), this catch gets the exception from the closed channel and logs
                // it, and then the loop exits.
                EventLog.instance().error(LogMessage.M6359, nodeID, getIdentifier(), ioEx);
            }

        }

    }
}
