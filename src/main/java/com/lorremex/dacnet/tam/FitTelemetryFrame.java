package com.lorremex.dacnet.tam;

import com.lorremex.dacnet.consumer.FitSensorData;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiSensor;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Contains an array of decoded values for the sensors of the associated frame.
 */

public class FitTelemetryFrame implements TelemetryFrame {
	private static final String TERMINATOR = "\r\n";
	
	private SortedMap<Integer, FitSensorData> frameData;
	private TelemetryFrameDefn telemetryFrameDefn;
	
	/**
	 * The timestamp of this frame. Use with care, Date is mutable...
	 */
	private Date timeStamp;
	
	// The data source identifier
	private String sourceId;
	
	private byte[] header;
	private boolean isAscii;
	private int length;
	
	/**
	 * Creates a container for the decoded data of frame.
	 * @param frameDefn The definition of the frame.
	 */
	public FitTelemetryFrame(byte[] header, boolean isAscii, TelemetryFrameDefn frameDefn) {
		this(header, isAscii, "", frameDefn);
	}
	
	/**
	 * Creates a container for the decoded data of frame with the data source
	 * identifier specified.
	 * @param sourceId The data source identifier.
	 * @param frameDefn The definition of the frame.
	 */
	public FitTelemetryFrame(byte[] header, boolean isAscii, String sourceId, TelemetryFrameDefn frameDefn) {
		// The header is copied here and in getHeader, so neither the caller's array nor the
		// returned one can change this frame.
		this.header = header.clone();
		this.isAscii = isAscii;
		this.sourceId = sourceId;
		this.telemetryFrameDefn = frameDefn;
		
        SortedMap<Integer, Sensor> definition = telemetryFrameDefn.getSensorSeqenceMap();
    	this.frameData = new TreeMap<Integer, FitSensorData>();
    	// Every sequence number in the definition gets an entry with a null value. updateSensor
    	// therefore works for any defined sequence before any value is set.
    	for (Map.Entry<Integer, Sensor> entry: definition.entrySet()) {
    		frameData.put(entry.getKey(), new FitSensorData(entry.getValue(), null));
    	}
	}
	
	/**
	 * Update the decoded value of a sensor in the frame. 
	 * @param sequence The sequence number of the sensor in the frame.
	 * @param data The decoded value.
	 */
	public void updateSensor(int sequence, Object data) {
		// The sequence must be one from the frame definition; for any other, sensorHistData is
		// null.
		FitSensorData sensorHistData = frameData.get(sequence);
		sensorHistData.setValue(data);
	}
	
	@Override
	public String getTelemSource() {
		return sourceId;
	}
	
	/**
	 * Set the received time stamp of this frame.
	 * @param timeStamp The received time stamp of this frame. 
	 */
	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = null;
		
		if (timeStamp != null) {
			// Copies are made on the way in and out, so callers cannot change the stored time
			// stamp. Passing null clears it.
			this.timeStamp = (Date) timeStamp.clone();
		}
	}
	
	@Override
	public Date getTimeStamp() {
		if (timeStamp != null) {
			return (Date) timeStamp.clone();
		}
		
		return null;
	}
	
	@Override
	public byte[] getHeader() {
		return header.clone();
	}
	
	@Override
	public int getHeaderLength() {
		return header.length;
	}
	
	@Override
	public int getFrameLength() {
		return length;
	}
	
	@Override
	public int getTotalLength() {
		int length = getHeaderLength() + getFrameLength();
		return length;
	}
	
	public boolean isAscii() {
		return isAscii;
	}
	
	@Override
	public TelemetryFrameDefn getFrameDefn() {
		return telemetryFrameDefn;
	}

	@Override
	public byte[] getFrame() {
		// toString() decodes the header as UTF-8. Encoding as US-ASCII then replaces any non-ASCII
		// character with '?'.
		return this.toString().getBytes(StandardCharsets.US_ASCII);
	}
	
	/**
	 * @return the frameData
	 */
	public SortedMap<Integer, FitSensorData> getFrameData() {
		// Returns the live map, not a copy. Changes made through it show in toString() and
		// getFrame().
		return frameData;
	}

	/**
	 * @param frameData the frameData to set
	 */
	public void setFrameData(SortedMap<Integer, FitSensorData> frameData) {
		this.frameData = frameData;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder frameStr = new StringBuilder();
		frameStr.append(new String(header, StandardCharsets.UTF_8));
		// Values come out in ascending sequence order. A variable ASCII sensor's delimiter is
		// written before its value even when the value is null, so field positions are kept.
		for (FitSensorData data: frameData.values()) {
			if (data != null) {
				Sensor sensor = data.getSensor();

				if (sensor instanceof VarAsciiSensor) {
					byte delimiter = ((VarAsciiSensor)sensor).getDelimiter();
					frameStr.append((char)delimiter);
				}

				if (data.getValue() != null) {
					frameStr.append(data.getValue().toString());
				}
			}
		}
		// Every rendered frame ends with CR LF.
		frameStr.append(TERMINATOR);
		return frameStr.toString();
	}
}
