/*
 * Gets progress callbacks from a file transfer protocol: the byte count of each packet sent or
 * received, which can be zero for an end packet, plus abort notice.
 */
package com.lorremex.dacnet.source.filetransfer;

public interface FileTransferListener {

    /**
     * Reports bytes uploaded.
     * 
     * @param size the bytes uploaded.
     */
    public void uploadFileData(int size);

    /**
     * Reports bytes downloaded.
     * 
     * @param size the bytes downloaded.
     */
    public void downloadFileData(int size);
    
    /**
     * Interface method for notification that the file transfer has been aborted.
     */
    public void transferAborted();
}
