/*
 * Stand-in for the XModem engine of the Serial I/O package (Serialio.xmodem), which no registry
 * serves: only the members this program calls. It moves files in binary XModem with 128-byte
 * blocks and the 8-bit checksum. Sending is handed on to JXmodem, which does that when the
 * receiver asks with NAK, given whole blocks padded with 0x1A; receiving is done here, because
 * JXmodem asks for CRC first.
 */
package Serialio.xmodem;

import io.github.neonSonOfXenon.JXmodem.JXmodem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One XModem transfer at a time over the given streams. {@link #send} and {@link #receive} return
 * when the transfer is over; the listeners' transferDone comes before that in every case. A read
 * that returns nothing is taken as a timeout, not as the end of the stream.
 */
public class XModemPort {

    private static final int SOH = 0x01;
    private static final int STX = 0x02;
    private static final int EOT = 0x04;
    private static final int ACK = 0x06;
    private static final int NAK = 0x15;
    private static final int CAN = 0x18;
    private static final byte PAD = 0x1A;
    private static final int BLOCK_SIZE = 128;
    private static final int LONG_BLOCK_SIZE = 1024;
    /** Waits for the sender's first block, then for each byte of a block (ms). */
    private static final long START_WAIT = 3000;
    private static final long BYTE_WAIT = 1000;
    private static final int MAX_ERRORS = 10;

    private final OutputStream out;
    private final InputStream in;
    private final List<XModemListener> listeners = new CopyOnWriteArrayList<>();
    private boolean closeOnCancel = true;
    private String fileName;
    private volatile boolean cancelled;
    private volatile boolean sendCanCan;

    public XModemPort(OutputStream out, InputStream in) {
        this.out = out;
        this.in = in;
    }

    public void setCloseOnCancel(boolean closeOnCancel) {
        this.closeOnCancel = closeOnCancel;
    }

    public void addXModemListener(XModemListener listener) {
        listeners.add(listener);
    }

    /** Only binary transfers ('b') are done here. */
    public void setTransferMode(char mode) {
        if (mode != 'b') {
            throw new IllegalArgumentException("Only binary XModem is done here");
        }
    }

    /** Only 128-byte blocks are done here. */
    public void setLongPack(boolean longPack) {
        // True gives 1024-byte blocks in Serialio's XModem engine, while this stub throws.
        if (longPack) {
            throw new IllegalArgumentException("Only 128-byte blocks are done here");
        }
    }

    /** Only the checksum, not CRC-16, is done here. */
    public void setMCRCMode(boolean crcMode) {
        // True gives CRC-16 in Serialio's XModem engine, while this stub throws.
        if (crcMode) {
            throw new IllegalArgumentException("Only checksum XModem is done here");
        }
    }

    /** Only plain XModem, not YModem batch, is done here. */
    public void setYmodemBat(boolean ymodemBatch) {
        // True gives YModem batch transfers in Serialio's XModem engine, while this stub throws.
        if (ymodemBatch) {
            throw new IllegalArgumentException("Only plain XModem is done here");
        }
    }

    /** The name under which {@link #receive} stores the file. */
    public void setXModemFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Sends the file. A failed transfer throws; a cancelled one returns.
     */
    public void send(File file) throws IOException {
        cancelled = false;
        byte[] data = Files.readAllBytes(file.toPath());
        listeners.forEach(l -> l.transferBegin(file.getName(), data.length));
        // whole blocks only, padded with 0x1A as receivers strip it (JXmodem would pad with zeros)
        byte[] blocks = Arrays.copyOf(data, (data.length + BLOCK_SIZE - 1) / BLOCK_SIZE * BLOCK_SIZE);
        Arrays.fill(blocks, data.length, blocks.length, PAD);
        try {
            ProgressStreams streams = new ProgressStreams(data.length);
            if (!new JXmodem(streams.input, streams.output).send(blocks) && !cancelled) {
                throw new IOException("XModem send of " + file.getName() + " failed");
            }
        } catch (IOException ex) {
            if (!cancelled) {
                throw ex;
            }
        } finally {
            finish();
        }
    }

    /**
     * Receives a file into the given directory, under the name set with setXModemFileName. The
     * padding of the last block is kept. A failed transfer throws; a cancelled one returns.
     */
    public void receive(File dir) throws IOException {
        cancelled = false;
        listeners.forEach(l -> l.transferBegin(fileName, 0));
        try (OutputStream dst = new FileOutputStream(new File(dir, fileName))) {
            receiveBlocks(dst);
        } finally {
            finish();
        }
    }

    /**
     * Stops the running transfer from another thread; the transfer itself then sends CAN CAN
     * when asked to, and returns.
     */
    public void cancel(boolean sendCanCan) throws IOException {
        this.sendCanCan = sendCanCan;
        this.cancelled = true;
    }

    private void receiveBlocks(OutputStream dst) throws IOException {
        int expected = 1;
        long total = 0;
        int errors = 0;
        boolean started = false;
        long startDeadline = 0;
        while (!cancelled) {
            if (!started && System.currentTimeMillis() >= startDeadline) {
                if (errors++ > MAX_ERRORS) {
                    throw failure("no XModem sender answered");
                }
                write(NAK);
                startDeadline = System.currentTimeMillis() + START_WAIT;
            }
            int c = readByte(started ? START_WAIT : 50);
            if (c == SOH) {
                started = true;
                byte[] block = readBlock();
                if (block == null) {
                    if (++errors > MAX_ERRORS) {
                        throw failure("too many bad blocks");
                    }
                    purge();
                    write(NAK);
                } else if (block[0] == (byte) expected) {
                    dst.write(block, 2, BLOCK_SIZE);
                    total += BLOCK_SIZE;
                    final long count = total;
                    listeners.forEach(l -> l.transferData(count));
                    expected++;
                    errors = 0;
                    write(ACK);
                } else if (block[0] == (byte) (expected - 1)) {
                    write(ACK);
                } else {
                    throw failure("block out of sequence");
                }
            } else if (c == EOT && started) {
                write(ACK);
                return;
            } else if (c == CAN && readByte(BYTE_WAIT) == CAN) {
                throw new IOException("XModem transfer cancelled by the sender");
            } else if (c < 0 && started) {
                if (++errors > MAX_ERRORS) {
                    throw failure("the sender stopped");
                }
                write(NAK);
            }
        }
    }

    /** Block number, its complement and data, or null when bytes are missing or do not check. */
    private byte[] readBlock() throws IOException {
        byte[] block = new byte[BLOCK_SIZE + 2];
        int sum = 0;
        for (int i = 0; i < block.length; i++) {
            int c = readByte(BYTE_WAIT);
            if (c < 0) {
                return null;
            }
            block[i] = (byte) c;
            sum += i >= 2 ? c : 0;
        }
        boolean valid = (block[0] & 0xFF) == (~block[1] & 0xFF) && readByte(BYTE_WAIT) == (sum & 0xFF);
        return valid ? block : null;
    }

    private IOException failure(String reason) throws IOException {
        write(CAN);
        write(CAN);
        return new IOException("XModem receive of " + fileName + " failed: " + reason);
    }

    /** Waits for one byte; -1 after the timeout or a cancel. */
    private int readByte(long timeout) throws IOException {
        long deadline = System.currentTimeMillis() + timeout;
        while (!cancelled) {
            if (in.available() > 0) {
                int c = in.read();
                if (c >= 0) {
                    return c;
                }
            } else if (System.currentTimeMillis() >= deadline) {
                return -1;
            } else {
                pause();
            }
        }
        return -1;
    }

    private void purge() throws IOException {
        while (readByte(BYTE_WAIT) >= 0) {
            // drop the rest of a bad block
        }
    }

    private void write(int b) throws IOException {
        out.write(b);
        out.flush();
    }

    private void finish() throws IOException {
        try {
            if (cancelled) {
                if (sendCanCan) {
                    write(CAN);
                    write(CAN);
                }
                if (closeOnCancel) {
                    in.close();
                    out.close();
                }
            }
        } finally {
            listeners.forEach(XModemListener::transferDone);
        }
    }

    private static void pause() {
        try {
            Thread.sleep(2);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The port's streams as JXmodem sees them: a block counts as moved when the receiver's ACK
     * for it is read, and a cancel ends JXmodem's next read.
     */
    private class ProgressStreams {

        private final long size;
        private long total;
        private int pending;
        private boolean packetStart = true;

        final OutputStream output = new FilterOutputStream(out) {
            @Override
            public void write(int b) throws IOException {
                // JXmodem flushes after each block but not after a lone EOT or CAN
                boolean control = packetStart && b != SOH && b != STX;
                if (packetStart) {
                    pending = b == SOH ? BLOCK_SIZE : b == STX ? LONG_BLOCK_SIZE : 0;
                    packetStart = control;
                }
                out.write(b);
                if (control) {
                    out.flush();
                }
            }

            @Override
            public void flush() throws IOException {
                out.flush();
                packetStart = true;
            }
        };

        final InputStream input = new FilterInputStream(in) {
            @Override
            public int available() throws IOException {
                checkCancel();
                return in.available();
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                checkCancel();
                if (len == 0) {
                    pause();
                    return 0;
                }
                int n = in.read(b, off, len);
                for (int i = 0; i < n; i++) {
                    if (b[off + i] == ACK && pending > 0) {
                        total = Math.min(size, total + pending);
                        pending = 0;
                        listeners.forEach(l -> l.transferData(total));
                    }
                }
                return n;
            }
        };

        ProgressStreams(long size) {
            this.size = size;
        }

        private void checkCancel() throws IOException {
            if (cancelled) {
                throw new IOException("XModem transfer cancelled");
            }
        }
    }
}
