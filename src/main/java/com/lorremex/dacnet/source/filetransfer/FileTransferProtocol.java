package com.lorremex.dacnet.source.filetransfer;

import com.lorremex.dacnet.util.CommInterfaceException;

import java.io.File;
import java.io.IOException;

/**
 * Interface for a file transfer protocol.
 */
public interface FileTransferProtocol {

    /**
     * Set the FileTransferListener.
     */
    public void setListener(FileTransferListener listener);
    
    /**
     * Receive a file from the remote end.
     * 
     * @param destinFile the file the received data is written to.
     */
    public void recvFile(File destinFile) 
            throws IOException, CommInterfaceException;
    
    /**
     * Send a file to the remote end.
     * 
     * @param sourceFile the file to be sent.
     */
    public void sendFile(File sourceFile)
            throws IOException, CommInterfaceException;
    
     /**
     * Instruction to the sending server file transfer to abort.
     */
    public boolean abortFileTransfer()  throws IOException;
}
