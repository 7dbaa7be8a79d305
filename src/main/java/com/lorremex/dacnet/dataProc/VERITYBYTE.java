/*
 * Computes and checks a one-byte checksum: getCheckSum gives the verity byte of a byte run, and
 * calculate compares the byte covering a header plus the frame's leading bytes with the value read
 * from the frame. The fit has no coefficients and cannot calibrate.
 */
package com.lorremex.dacnet.dataProc;

import java.io.Serializable;

/**
 * Checksum fit of a frame's CHECK sensor. The verity byte of a run of bytes is the byte that
 * brings their sum to zero modulo 256: (256 - (sum of the bytes, each taken unsigned 0..255) mod
 * 256) mod 256. A frame's verity byte covers its header and its bytes up to the checksum field
 * (for ASCII frames, up to and including the delimiter before it); an ASCII frame writes it as a
 * decimal number.
 */
public class VERITYBYTE extends AbstractFit implements CheckSumFitType, Serializable {

    private static final long serialVersionUID = -2398874137450317040L;

    /**
     * @param bytes the bytes to check.
     * @param length the number of bytes, from the start, to cover.
     * @return the verity byte, 0 to 255.
     */
    public static long getCheckSum(byte[] bytes, int length) {
        // Masking the negated sum keeps its low 8 bits, which matches the modular formula: bytes
        // 0x10 and 0xF5 sum to 261, -261 & 0xFF is 251, and 261+251 = 512, a multiple of 256.
        return (-sum(bytes, length)) & 0xFF;
    }

    private static long sum(byte[] bytes, int length) {
        long sum = 0;
        for (int i = 0; i < length; i++) {
            // & 0xFF reads each signed byte as 0..255, so -11 counts as 245; length must not
            // exceed bytes.length, or the loop throws ArrayIndexOutOfBoundsException.
            sum += bytes[i] & 0xFF;
        }
        return sum;
    }

    /**
     * @return the verity byte of the header and the first dataLength bytes of the frame, less the
     * raw value: 0 when the frame's checksum matches.
     */
    @Override
    public Long calculate(Object rawValue, byte[] header, byte[] frame, int dataLength) throws Exception {
        if (!(rawValue instanceof Number)) {
            throw new Exception(getClass().getName() + " unable to cast data object: " + rawValue);
        }
        // Adding the two sums equals summing header and frame as one run, without copying them
        // together.
        long checkSum = (-(sum(header, header.length) + sum(frame, dataLength))) & 0xFF;
        // A raw value outside 0..255 never gives 0: raw 507 against a checksum of 251 gives -256.
        return checkSum - ((Number) rawValue).longValue();
    }

    @Override
    public Object calibrate(Object data) throws Exception {
        // This fit only checks the frame, so calibrate always throws; callers must use calculate.
        throw new Exception(getClass().getName() + " calibrate method is invalid for this class. ");
    }

    @Override
    public int getMaxCoefficients() {
        return 0;
    }

    @Override
    public void validateParams() throws Exception {
        // nothing to validate, see calculate method
    }
}
