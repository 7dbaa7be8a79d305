package com.lorremex.dacnet.instPkg.frame;

import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.InstrumentUtil;
import com.lorremex.dacnet.util.LogMessage;

import javax.persistence.MappedSuperclass;

/**
 * Base for variable frame definitions that carry terminator bytes.
 */
@MappedSuperclass
public abstract class VariableFrameDefn extends TelemetryFrameDefn {

    private static final long serialVersionUID = -298345866320695154L;
    private byte[] terminator;

    public VariableFrameDefn() {
    }

    /**
     * Sets the terminator bytes; a copy of the given array is stored.
     */
    public void setTerminator(byte[] terminator) {
        // The array is copied so later changes by the caller do not alter the stored terminator; a
        // null array fails here.
        this.terminator = terminator.clone();
    }

    /**
     * Returns a copy of the terminator bytes, or null if not set.
     */
    public byte[] getTerminator() {
        // Null when never set; otherwise a copy, so callers cannot change the stored bytes.
        return terminator == null ? this.terminator : this.terminator.clone();
    }

    /**
     * sets the terminator, takes in a string and attempts to process it into a
     * byte array for internal storage.
     *
     * @throws DacnetException if the string cannot be converted.
     */
    public void setTerminator(String terminator) throws DacnetException {
        byte convertedTerminator[];
        try {
            convertedTerminator = InstrumentUtil.convertEscapedBytesToArray(terminator);
        } catch (DacnetException ex) {
            // Rewraps the conversion failure with this frame's identifier, keeping the original as
            // cause; nothing is stored on failure.
            throw new DacnetException(LogMessage.M6030, new Object[]{this.getIdentifier()}, ex);
        }
        setTerminator(convertedTerminator);
    }
}
