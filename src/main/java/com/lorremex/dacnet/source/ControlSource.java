package com.lorremex.dacnet.source;

import com.lorremex.dacnet.source.filetransfer.FileTransferListener;
import com.lorremex.dacnet.source.filetransfer.FileTransferProtocol;
import com.lorremex.dacnet.util.CommInterfaceException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The ControlSource interface represents a source of data that can be
 * controlled and can respond back with information about itself. The
 * ControlSource interface defines methods for connecting and disconnecting from
 * the source, as well as direct input/output access to the source input/output
 * streams.
 */
public interface ControlSource extends Source {

    /**
     * Get access to the output stream
     * 
     * @return the OutputStream to the ControlSource
     */
    OutputStream getOutputStream();

    /**
     * Get access to the input stream
     * 
     * @return the InputStream from the ControlSource
     */
    InputStream getInputStream();

    /**
     * Return the bytes received from the connection 
     * 
     * @return an array of bytes received
     */
    byte[] getResponseBytes();

    /**
     * Specify the FileTransferProtocol used used with this ControlSource.
     * 
     * @param fileTransferProtocol The FileTransferProtocol used to send
     *                             and receive files
     */
    void setFileTransferProtocol(FileTransferProtocol fileTransferProtocol);
    
    /**
     * Send a file to the ControlSource.
     * 
     * @param fileTransferListener The listener used to notify listeners
     *                             about transfer progress
     * @param file The file to send
     * @throws IOException If an IO error occurs during transport or the
     *                     file could not be opened
     * @throws CommInterfaceException If a server error occurred while sending
     *                                or receiving data from the card
     */
    void sendFile(FileTransferListener fileTransferListener, File file) 
            throws IOException, CommInterfaceException;
    
    /**
     * Retrieve a file from the ControlSource.
     * 
     * @param fileTransferListener The listener used to notify listeners
     *                             about transfer progress
     * @param file The file to send
     * @throws IOException If an IO error occurs during transport or the
     *                     file could not be opened
     * @throws CommInterfaceException If a server error occurred while sending
     *                                or receiving data from the card
     */
    void recvFile(FileTransferListener fileTransferListener, File file) 
            throws IOException, CommInterfaceException;

    /**
     * Send a command string to the ControlSource
     * 
     * @param command the command to be sent
     * @throws java.io.IOException if communication was lost with the source
     */
    void sendCommand(String command) throws IOException;

    /**
     * Receive a command response from the ControlSource. The requested number
     * of bytes is read from the ControlSource connection and converted to a
     * string which is returned.
     * 
     * @param numberOfBytes the number of bytes to read
     * @return String the converted byte data as a string
     * @throws java.io.IOException if communication was lost with the source
     * @throws CommInterfaceException If a server error occurred while sending
     *                                or receiving data from the card
     */
    String recvCommandResponse(long numberOfBytes) throws IOException,
            CommInterfaceException;

    /**
     * Receive a command response from the ControlSource.
     * 
     * @param waitTime Number of ms to wait for a response from the ControlSource
     * @param terminatorFlag boolean flag that indicate if the expected
     *                       responses are terminators or embedded strings
     * @return String the converted byte data as string 
     * @throws java.io.IOException if communication was lost with the source
     * @throws CommInterfaceException If a server error occurred while sending
     *                                or receiving data from the card
     */
    String recvCommandResponse(long waitTime, boolean terminatorFlag)
            throws IOException, CommInterfaceException;

    /**
     * Receive a command response from the ControlSource. The number of bytes
     * returned from the source is determined by reading until the expected
     * response is encountered, or the terminator in the response is reached.
     * 
     * @param waitTime Number of ms to wait for a response from the ControlSource
     * @param expectedResponse The expected response from the ControlSource
     * @param terminatorFlag boolean flag that indicate if the string is a
     *                       terminator or an embedded string
     * @return String the converted byte data as string 
     * @throws java.io.IOException if communication was lost with the source
     * @throws CommInterfaceException If a server error occurred while sending
     *                                or receiving data from the card
     */
    String recvCommandResponse(long waitTime, String expectedResponse, boolean terminatorFlag)
            throws IOException, CommInterfaceException;
    
    /**
     * Receive a command response from the ControlSource. The number of bytes
     * returned from the source is determined by reading until the expected
     * response is encountered, or the terminator in the response is reached.
     * 
     * @param expectedResponseList The expected responses from the ControlSource
     * @param waitTime Number of ms to wait for a response from the ControlSource
     * @param maxRetryTime the maximum time to keep reading for a response
     * @param terminatorFlag if true expectedResponseList contains terminators
     * @return String the converted byte data as string 
     * @throws java.io.IOException if communication was lost with the source
     * @throws CommInterfaceException If a server error occurred while sending
     *                                or receiving data from the card
     */
    String recvCommandResponse(List<String> expectedResponseList, long waitTime,
            long maxRetryTime, boolean terminatorFlag)
            throws IOException, CommInterfaceException;
    
    /**
     * Receive a command response from the ControlSource. The number of bytes
     * returned from the source is determined by reading until one of the given terminators is found 
     * @param waitTime
     * @param terminatorList
     * @return String
     * @throws java.io.IOException if communication was lost with the source
     * @throws CommInterfaceException If a server error occurred while sending
     *                                or receiving data from the card
     */
    String recvCommandResponse(long waitTime, List<String> terminatorList) 
            throws IOException, CommInterfaceException;    

    /**
     * Get the response from a command and do not look for any terminator string
     *
     * @param waitTime the number of ms to wait for a response from the source
     * @return String the raw response from the command
     * @throws java.io.IOException if communication was lost with the source
     * @throws CommInterfaceException If a server error occurred while sending
     *                                or receiving data from the card
     */
    String recvTimeLimitedResponse(long waitTime) throws IOException,
            CommInterfaceException;

    /**
     * Read and return the top character of the received response
     *
     * @return char the character read
     * @throws java.io.IOException if communication was lost with the source
     */
    char readChar() throws IOException;

    /**
     * Read text on the ControlSource line and return it as string
     *
     * @return char[] the characters read
     * @throws java.io.IOException if communication was lost with the source
     */
    @Deprecated
    char[] readText() throws IOException;
    
    /**
     * Read text on the ControlSource line and return it as string.
     * 
     * @param timeout the time to wait for text
     * @return a character array of the characters read
     * @throws IOException If there was a problem reading data from the source
     * @throws CommInterfaceException If a server error occurred while sending
     *                                or receiving data from the card
     */
    char[] readText(long timeout) throws IOException, CommInterfaceException;
    
    /**
     * Interrupt any pending read input actions
     */
    void abortReadText();
    
    /**
     * Check to see if the ControlSource is in a state where reading from
     * the socket/serial has been aborted.
     * 
     * @return True if reading has been aborted, false otherwise
     */
    public boolean isReadAborted();
}
