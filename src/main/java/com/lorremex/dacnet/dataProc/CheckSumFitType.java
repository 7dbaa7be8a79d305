package com.lorremex.dacnet.dataProc;

/**
 * A fit that checks a frame's checksum instead of calibrating a value.
 */
public interface CheckSumFitType extends FitType {

    /**
     * Checks the checksum read from a frame against the frame's bytes.
     *
     * @param rawValue the checksum value read from the frame.
     * @param header the frame's header bytes.
     * @param frame the frame's bytes after the header.
     * @param dataLength the number of bytes of frame, counted from its start, that the checksum
     * covers.
     * @return 0 when the checksum matches, another number when it does not.
     * @throws Exception if the raw value is of a type the fit cannot use.
     */
    Long calculate(Object rawValue, byte[] header, byte[] frame, int dataLength) throws Exception;
}
