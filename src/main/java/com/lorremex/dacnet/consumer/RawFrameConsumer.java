package com.lorremex.dacnet.consumer;

import com.lorremex.dacnet.tam.TelemetryFrame;
import com.lorremex.dacnet.util.Message;

/**
 * Receives raw telemetry frames and error conditions raised while processing them.
 */
public interface RawFrameConsumer 
{

	/**
	 * Accept a raw telemetry frame
	 * @param frame
	 */
	public void acceptFrame(TelemetryFrame frame);
	
	/**
	 * Notification of exception condition encountered during processing
	 * @param message
	 * @param type
	 * @param args
	 */
	public void pushErrorCondition(String message, Message type, Object[] args);
}
