/*
 * Adds an optional byte delimiter to BaseSensor and folds it into hashCode and equals, so two
 * sensors match only when their base fields and delimiters agree.
 */
package com.lorremex.dacnet.instPkg.frame.sensor;

import java.io.Serializable;

import javax.persistence.Entity;

/**
 * Class VarAsciiSensor is a sensor whose values are separated by a delimiter.
 */
@Entity
public class VarAsciiSensor extends BaseSensor implements Serializable, Cloneable {

    private static final long serialVersionUID = -377220594974417212L;

    /**
     * Nullable; a null delimiter counts as equal only to another null.
     */
    private Byte delimiter;

    public Byte getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(Byte delimiter) {
		this.delimiter = delimiter;
	}

    @Override
    public VarAsciiSensor clone() throws CloneNotSupportedException {
        return (VarAsciiSensor) super.clone();
    }

	@Override
	public int hashCode() {
		int hash = super.hashCode();
		// Mixes the delimiter into the base hash with 83 as multiplier; a null delimiter
		// contributes 0, consistent with how equals treats null.
		hash = 83 * hash + (this.delimiter != null ? this.delimiter.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Exact class comparison means a VarAsciiDateTime never equals a VarAsciiSensor, even with
		// identical fields.
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}
		final VarAsciiSensor other = (VarAsciiSensor) obj;
		return this.delimiter != null ? this.delimiter.equals(other.delimiter) : other.delimiter == null;
	}
}
