/*
 * Holds the acquisition counters for one telemetry frame definition: frames read, frames valid and
 * five error categories. Callers set each counter directly. The error counters are summed into one
 * total on demand. reset zeroes all seven counters but keeps the frame definition and the ordinal.
 */
package com.lorremex.shared.ui.acquisition;

import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;

public class FrameStats {
	private final TelemetryFrameDefn frameDefn;
	private final int ordinal;
	private int framesRead = 0;
	private int framesValid = 0;
	private int checksumErrors = 0;
	private int counterErrors = 0;
	private int fittingErrors = 0;
	private int statusErrors = 0;
	private int rangeErrors = 0;

	
	/**
	 * The frame definition is kept rather than its identifier, so getFrameId reads the identifier
	 * from it on every call.
	 */
	public FrameStats(TelemetryFrameDefn frameDefn, int ordinal) {
		this.frameDefn = frameDefn;
		this.ordinal = ordinal;
	}
	
	public String getFrameId() {
		return frameDefn.getIdentifier();
	}
	
	public int getOrdinal() {
		return ordinal;
	}
	
	public int getFramesRead() {
		return framesRead;
	}

	public void setFramesRead(int framesRead) {
		this.framesRead = framesRead;
	}

	public int getFramesValid() {
		return framesValid;
	}

	public void setFramesValid(int framesValid) {
		this.framesValid = framesValid; 
	}

	public int getChecksumErrors() {
		return checksumErrors;
	}

	public void setChecksumErrors(int checksumErrors) {
		this.checksumErrors = checksumErrors;
	}

	public int getCounterErrors() {
		return counterErrors;
	}

	public void setCounterErrors(int counterErrors) {
		this.counterErrors = counterErrors;
	}

	public int getStatusErrors() {
		return statusErrors;
	}

	public void setStatusErrors(int statusErrors) {
		this.statusErrors = statusErrors;
	}

	public int getFittingErrors() {
		return fittingErrors;
	}

	public void setFittingErrors(int fittingErrors) {
		this.fittingErrors = fittingErrors;
	}

	public int getRangeErrors() {
		return rangeErrors;
	}

	public void setRangeErrors(int rangeErrors) {
		this.rangeErrors = rangeErrors;
	}
	
	/**
	 * Sums only the five error counters; framesRead and framesValid are not part of it. For
	 * example, 2 checksum errors and 1 range error give 3.
	 */
	public int getTotalFrameErrors() {
		return (checksumErrors + counterErrors + statusErrors +
		        fittingErrors + rangeErrors);
	}
	
	public void reset() {
		framesRead = 0;
		framesValid = 0;
		checksumErrors = 0;
		counterErrors = 0;
		fittingErrors = 0;
		statusErrors = 0;
		rangeErrors = 0;
	}
	
}
