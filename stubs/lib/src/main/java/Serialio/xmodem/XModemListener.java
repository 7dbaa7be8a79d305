/*
 * Stand-in for the XModem engine of the Serial I/O package (Serialio.xmodem), which no registry
 * serves: only the members this program calls.
 */
package Serialio.xmodem;

/**
 * Told of the progress of one transfer by {@link XModemPort}.
 */
public interface XModemListener {

    /** Called once, when the transfer starts; size is 0 when receiving (XModem sends no size). */
    void transferBegin(String fname, long size);

    /** Called after each block, with the running total of data bytes moved so far. */
    void transferData(long currentBytes);

    /** Called exactly once at the end of every transfer, whether it succeeded, failed or was cancelled. */
    void transferDone();
}
