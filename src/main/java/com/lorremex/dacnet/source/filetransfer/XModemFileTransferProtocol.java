package com.lorremex.dacnet.source.filetransfer;

import Serialio.xmodem.XModemListener;
import Serialio.xmodem.XModemPort;

import com.lorremex.dacnet.source.ControlSource;
import com.lorremex.dacnet.util.EventLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * XModemTransferProtocol is an implementation of the FileTransferProtocol
 * that uses the XModem implementation from the Serial I/O package.
 *
 *
 */
public class XModemFileTransferProtocol implements XModemListener, FileTransferProtocol {

    /*
     * XModemPort is the class from Serial I/O package that implements
     * the XModem Protocol.
     */
    private XModemPort xmPort;
    /*
     * Manages the progress of the file transfer.
     */
    private FileTransferListener listener;
    /*
     * Keeps track whether file is being sent of received, true=send.
     */
    private boolean isSend;
    /*
     * Flag to indicate whether the file transfer was aborted.
     */
    private boolean isAbort;
    /*
     * Synchronization object and value for blocking methods sendFile and
     * recvFile
     */
    private boolean isDone;
    /**
     * Monitor that sendFile and recvFile wait on. transferDone sets isDone and notifies through
     * it.
     */
    private final Object ftpSynch;
    /*
     * Used to determine how much data was transfered in the previous callback
     */
    private long previousBytes;
    /**
     * Set in transferBegin. transferDone logs the elapsed time measured from this value.
     */
    private long begTime;
    /**
     * Decides what abortFileTransfer does: cancel the port while a transfer runs, otherwise report
     * the abort straight to the listener.
     */
    private boolean fileTransferActive;
    private final ControlSource serialSource;

    /**
     *
     * @param serialSource the source providing the serial input and output
     *        streams used for the transfer
     */
    public XModemFileTransferProtocol(ControlSource serialSource) {
        this.previousBytes = 0;
        this.begTime = 0;
        this.fileTransferActive = false;
        this.serialSource = serialSource;
        this.ftpSynch = new Object();
    }

    /**
     * These accessors lock this object because the flags are written by the transfer callbacks and
     * read by the thread waiting in sendFile or recvFile.
     */
    private synchronized boolean isFileTransferActive() {
        return this.fileTransferActive;
    }

    private synchronized void setFileTransferActive(boolean fileTransferActive) {
        this.fileTransferActive = fileTransferActive;
    }

    private synchronized boolean isIsDone() {
        return this.isDone;
    }

    private synchronized void setIsDone(boolean isDone) {
        this.isDone = isDone;
    }

    /**
     * Shares the listener with the client class. The same listener is used
     * to indicate progress if sending or receiving a file, through the
     * FileTransferListener methods.
     *
     * @param listener
     */
    @Override
    public void setListener(FileTransferListener listener) {
        this.listener = listener;
    }

    /**
     * Private method that sends a file for the sendFile method.
     *
     * @param xmPort The instance of the XModemPort from the Serial I/O package.
     * @param fname The file to be transfered.
     * @param transMode The mode of file transfer, text or binary.
     * @param longPackets
     * @param useCRC
     * @throws IOException
     */
    private void put(XModemPort xmPort, String fname, char transMode,
            boolean longPackets, boolean useCRC) throws IOException {


        File file = new File(fname);

        // YModem batch mode is turned off so the port moves exactly this one file.
        xmPort.setTransferMode(transMode);
        xmPort.setLongPack(longPackets);
        xmPort.setMCRCMode(useCRC);
        xmPort.setYmodemBat(false);
        // Reset so the first transferData delta for this file counts from zero, not from the
        // previous transfer's total.
        this.previousBytes = 0;

        xmPort.send(file);
    }

    /**
     * sendFile will upload a file to the instrument in binary mode, without
     * long packets and without CRC, and blocks until the transfer is done.
     */
    @Override
    public void sendFile(File file) throws IOException {

        final char transferMode = 'b';
        final boolean longPackets = false;
        final boolean useCRC = false;
        this.isSend = true;
        this.isAbort = false;
        this.setIsDone(false);

        InputStream input = this.serialSource.getInputStream();
        OutputStream output = this.serialSource.getOutputStream();

        this.xmPort = new XModemPort(output, input);
        // Cancelling must not close the port; the serial streams belong to serialSource and are
        // still used after an abort.
        this.xmPort.setCloseOnCancel(false);
        // Registered before the transfer starts so transferBegin, transferData and transferDone
        // reach this object.
        this.xmPort.addXModemListener(this);
        // Set before put so that an abort during the transfer cancels the port instead of only
        // notifying the listener.
        this.setFileTransferActive(true);
        this.put(this.xmPort, file.getAbsolutePath(), transferMode, longPackets, useCRC);
        /*
         * Block here until the transferDone() method is called and isDone is
         * set to true.
         */
        synchronized (this.ftpSynch) {
            // isDone is checked under ftpSynch, so a notify sent before the wait starts is not
            // lost. Interrupts are ignored, and the call returns only after transferDone.
            while (!this.isIsDone()) {
                try {
                    this.ftpSynch.wait(500);
                } catch (InterruptedException ex) {
                }
            }
        }

        // Cleared only after transferDone. An abort up to that point still goes through the port.
        this.setFileTransferActive(false);
    }

    /**
     * Gets a file object, prepares the port, then receives the file into the
     * file's parent directory.
     *
     * @param xmPort The instance of the XModemPort from the Serial I/O package.
     * @param fname The file to be transfered.
     * @param transMode The mode of file transfer, text or binary.
     * @param longPackets
     * @param useCRC
     * @throws IOException
     */
    private void get(XModemPort xmPort, String fname, char transMode,
            boolean longPackets, boolean useCRC) throws IOException {

        File file = new File(fname);
        this.previousBytes = 0;
        // The port gets only the bare file name here and the parent directory at receive. Together
        // they form the destination path.
        xmPort.setXModemFileName(file.getName());
        xmPort.setTransferMode(transMode);
        xmPort.setLongPack(longPackets);
        xmPort.setMCRCMode(useCRC);
        xmPort.setYmodemBat(false);

        EventLog.instance().debug("Receiving file to " + file.getAbsolutePath(), "DataAcquisition");

        xmPort.receive(file.getParentFile());

    }

    @Override
    public void recvFile(File dstFPath) throws IOException {
        final char transferMode = 'b';
        final boolean longPackets = false;
        final boolean useCRC = false;
        this.isSend = false;
        this.isAbort = false;
        this.setIsDone(false);

        InputStream input = this.serialSource.getInputStream();
        OutputStream output = this.serialSource.getOutputStream();

        this.xmPort = new XModemPort(output, input);
        this.xmPort.setCloseOnCancel(false);
        this.xmPort.addXModemListener(this);
        this.setFileTransferActive(true);
        this.get(xmPort, dstFPath.getAbsolutePath(), transferMode, longPackets, useCRC);
        /*
         * Block here until the transferDone() method is called and isDone is
         * set to true.
         */
        synchronized (this.ftpSynch) {
            while (!this.isIsDone()) {
                try {
                    this.ftpSynch.wait(500);
                } catch (InterruptedException ex) {
                }
            }
        }

        this.setFileTransferActive(false);
    }

    /**
     * This method will abort a file transfer that is currently underway.
     *
     * @return abort is a flag to indicate whether file transfer was aborted.
     */
    @Override
    public boolean abortFileTransfer() throws IOException {

        // Always returns true, whether or not a cancel was sent.
        boolean abort = true;
        // With no active transfer the listener is told directly, so setListener must have been
        // called first.
        if (this.isFileTransferActive()) {
            if (this.xmPort != null) {
                EventLog.instance().debug("Aborting File Transfer", "DataAcquisition");
                // Set before cancel so that the transferDone that follows reports transferAborted
                // instead of logging a time.
                this.isAbort = true;
                final boolean sendCanCan = true;
                this.xmPort.cancel(sendCanCan);
            }
        } else {
            this.listener.transferAborted();
        }
        return abort;
    }

    /**
     * XModem callback method called after a file transfer starts successfully.
     */
    @Override
    public void transferBegin(String fname, long size) {
        String msg = "Transfering " + fname + ", size: " + size;
        EventLog.instance().debug(msg, "DataAcquisition");
        this.begTime = System.currentTimeMillis();
    }

    /**
     * XModem callback method called during file transfer with amount of data
     * transfered since last call.
     */
    @Override
    public void transferData(long currentBytes) {
        String msg = "Bytes transfered: " + currentBytes;
        EventLog.instance().debug(msg, "DataAcquisition");
        if (this.listener != null) {
            // The count passed in is treated as a running total. For example, 3072 after 2048
            // reports 1024 to the listener.
            final int dataSize = (int) (currentBytes - this.previousBytes);

            if (this.isSend) {
                this.listener.uploadFileData(dataSize);
            } else {
                this.listener.downloadFileData(dataSize);
            }
        }
        // Updated even without a listener, so deltas stay right if one is set during the transfer.
        this.previousBytes = currentBytes;
    }

    /**
     * XModem callback method called after file transfer is complete and wakes
     * up the thread that called the sendFile or recvFile method.
     */
    @Override
    public void transferDone() {

        synchronized (this.ftpSynch) {
            // Set inside the monitor before notify so the waiting thread sees true when it wakes.
            this.setIsDone(true);
            this.ftpSynch.notify();
        }

        /*
         * Call the appropriate callback for whether the file transfer was
         * successful or not.
         */
        if (this.isAbort) {
            // On abort the listener must be set, as it is dereferenced without a null check.
            this.listener.transferAborted();
        } else {
            final long endTime = System.currentTimeMillis();
            final long totTime = endTime - this.begTime;

            String msg = "Transfer Time: " + totTime;
            EventLog.instance().debug(msg, "DataAcquisition");
        }


    }
}
