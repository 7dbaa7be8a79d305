/*
 * Connects a ZModem serial transfer library to the FileTransferProtocol interface. sendFile and
 * recvFile each build a new ZModemPort over the control source's input and output streams,
 * register this object as its listener and start the transfer. The port then calls transferBegin,
 * transferData and transferDone. These log progress and pass the per-call byte delta to the
 * FileTransferListener as an upload or a download, depending on isSend.
 */
package com.lorremex.dacnet.source.filetransfer;

import Serialio.zmodem.ZModemListener;
import Serialio.zmodem.ZModemPort;

import com.lorremex.dacnet.source.ControlSource;
import com.lorremex.dacnet.util.EventLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ZModemFileTransferProtocol implements ZModemListener,
        FileTransferProtocol {

    private ZModemPort zmPort;
    private FileTransferListener listener;
    /**
     * Cumulative byte count from the previous transferData call. It is reset to 0 at the start of
     * each transfer so the first delta counts from zero.
     */
    private long previousBytes;
    /**
     * Set by sendFile or recvFile to pick uploadFileData or downloadFileData in transferData.
     */
    private boolean isSend;
    private long begTime;
    private final ControlSource serialSource;

    public ZModemFileTransferProtocol(ControlSource serialSource) {
        this.previousBytes = 0;
        this.begTime = 0;
        this.serialSource = serialSource;
    }

    @Override
    public void setListener(FileTransferListener listener) {
        this.listener = listener;
    }

    @Override
    public void sendFile(File file) throws IOException {

        this.previousBytes = 0;
        this.isSend = true;
        InputStream input = this.serialSource.getInputStream();
        OutputStream output = this.serialSource.getOutputStream();

        // A new port is built for each transfer and replaces the old one, so abortFileTransfer
        // acts on the most recently started transfer.
        this.zmPort = new ZModemPort(output, input);
        this.zmPort.addZModemListener(this);
        this.zmPort.send(file);
    }

    @Override
    public void recvFile(File dstFPath) throws IOException {
        this.previousBytes = 0;
        this.isSend = false;

        InputStream input = this.serialSource.getInputStream();
        OutputStream output = this.serialSource.getOutputStream();
        this.zmPort = new ZModemPort(output, input);
        this.zmPort.addZModemListener(this);
        final long timeout = 10000;

        this.zmPort.receive(dstFPath, timeout);
        EventLog.instance().debug("Receiving file to " + dstFPath.getAbsolutePath(), "DataAcquisition");
    }

    @Override
    public boolean abortFileTransfer() throws IOException {
        // Returns false only if no transfer was ever started on this object; once a port exists it
        // returns true, even if that transfer has already finished.
        boolean aborted = false;
        if (this.zmPort != null) {
            this.zmPort.abort();
            aborted = true;
        }
        return aborted;
    }

    @Override
    public void transferBegin(String fname, long size) {
        EventLog.instance().debug("Transfering " + fname + ", size: " + size, "DataAcquisition");
        this.begTime = System.currentTimeMillis();
    }

    @Override
    public void transferData(long currentBytes) {
        EventLog.instance().debug("Bytes transfered: " + currentBytes, "DataAcquisition");
        // previousBytes is still updated when no listener is set, so a listener added mid-transfer
        // gets correct deltas.
        if (this.listener != null) {
            // Converts the cumulative count into an increment, e.g. calls with 128 then 384 bytes
            // report 128 and then 256.
            final int dataSize = (int) (currentBytes - this.previousBytes);
            if (this.isSend) {
                this.listener.uploadFileData(dataSize);
            } else {
                this.listener.downloadFileData(dataSize);
            }
        }
        this.previousBytes = currentBytes;
    }

    @Override
    public synchronized void transferDone() {
        final long endTime = System.currentTimeMillis();
        // If transferBegin never ran, begTime is still 0 and the logged time is the raw clock
        // value.
        final long totTime = endTime - this.begTime;
        EventLog.instance().debug("Transfer Time: " + totTime, "DataAcquisition");
        this.notify();
    }
}
