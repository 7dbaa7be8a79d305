/*
 * Hands telemetry frames from producer threads to the frame parsers on one consumer thread.
 * addFrame enqueues into a non-blocking queue and notifies queueSynch; run waits on that monitor
 * for up to one second, then drains the queue, giving each frame to the parser registered for its
 * frame definition. The doDispatch flag, read and written under the instance lock, ends the loop
 * after stopDispatch. waitForQueueToEmpty polls until the queue is empty, nudging the consumer on
 * every pass.
 */
package com.lorremex.dacnet.tam;

import com.lorremex.dacnet.destination.parser.FrameParser;
import com.lorremex.dacnet.util.EventLog;

import java.util.concurrent.ConcurrentLinkedQueue;

public class DispatchQueue implements Runnable {
	/**
	 * Used only for wait and notify between producers and run; the queue itself needs no lock.
	 */
	private final Object queueSynch;

	private long debugAddCounter = 0;
	private long debugFramePollCounter = 0;
	private final ConcurrentLinkedQueue<TelemetryFrame> frameQueue;
	private final FrameParserManager frameParserManager;
	private boolean doDispatch;

	public DispatchQueue(FrameParserManager parserManager) {
		this.frameParserManager = parserManager;
		frameQueue = new ConcurrentLinkedQueue<TelemetryFrame>(); 
		
		queueSynch = new Object();
	}
	
	public synchronized void stopDispatch() {
		// The flag is cleared before notifying, so the woken loop finishes its current drain and
		// then exits.
		setDoDispatch(false);
		synchronized(queueSynch) {
			queueSynch.notify();
		}
        EventLog.instance().debug("Dispatch flag set and notified", "DataAcquisition");
	}
	
	private synchronized void setDoDispatch(boolean doDispatch) {
        EventLog.instance().debug("Setting dispatch to " + doDispatch, "DataAcquisition");
		this.doDispatch = doDispatch;
	}
	
	private synchronized boolean getDoDispatch() {
		return doDispatch;
	}
	
	public synchronized void addFrame(TelemetryFrame frame) {
        EventLog.instance().debug("Calling addFrame to DispathcQueue = " + debugAddCounter++, "DataAcquisition");
        boolean offerResult = frameQueue.offer(frame);
        if (offerResult == false) {
            EventLog.instance().debug("DispatchQueue rejected frame " + debugAddCounter, "DataAcquisition");
        }
        EventLog.instance().debug("Frame Added to DispatchQueue = " + debugAddCounter, "DataAcquisition");
		synchronized(queueSynch) {
			queueSynch.notify();
		}
	}
	
	public void waitForQueueToEmpty() {
		long sleepTime = 1;
		// Because run removes a frame only after acceptFrame returns, an empty queue here means
		// the last frame has been handled too.
		while ((frameQueue.isEmpty() == false)) {
        	String logMsg = "In waitForQueueToEmpty of DispatchQueue, frameQueue size = " + frameQueue.size(); 
            EventLog.instance().debug(logMsg, "DataAcquisition");
			try 
			{	Thread.sleep(sleepTime);
			} catch (InterruptedException intEx) {
	            EventLog.instance().debug("dispatch Queue sleep() from waitForQueueToEmpty() interrupted", "DataAcquisition", intEx);
			}
			// A notify on each pass wakes a consumer sitting in its one-second wait, so the drain
			// starts sooner.
			synchronized(queueSynch) {
				queueSynch.notify();
			}
		}
	}
	
	@Override
	public void run() {
		TelemetryFrame telemFrame;
		FrameParser frameParser;
		
		setDoDispatch(true);
		while (getDoDispatch()) {
            EventLog.instance().trace("DispatchQueue entering wait(), debugFramePollCounter=" + debugFramePollCounter, "DataAcquisition");
			try {
				synchronized(queueSynch) {
					// The timeout means a notify sent while the consumer is busy draining is not
					// lost for more than one second.
					queueSynch.wait(1000L);
				}
			} catch(InterruptedException ex) {
       			EventLog.instance().debug("dispatch Queue wait() from run() interrupted", "DataAcquisition", ex);
				// Interruption ends dispatch; frames still queued stay unprocessed.
				setDoDispatch(false);
			}
        	EventLog.instance().trace("DispatchQueue notify detected, debugFramePollCounter=" + debugFramePollCounter, "DataAcquisition");

        	// Peek, then handle, then poll: the frame stays in the queue while it is parsed, which
        	// is what waitForQueueToEmpty relies on.
        	telemFrame = frameQueue.peek();
        	while (telemFrame != null) {
        		debugFramePollCounter++;
				frameParser = frameParserManager.getFrameParser(telemFrame.getFrameDefn());
				if (frameParser != null) {
					frameParser.acceptFrame(telemFrame);	
				} else {
		            // A frame with no parser is logged and dropped, and still removed from the
		            // queue below.
		            EventLog.instance().debug("Expected Frame Parser does not exist, discarding frame" + telemFrame.toString(), "DataAcquisition");
				}
				frameQueue.poll();		// Return and remove the head of the queue 
				telemFrame = frameQueue.peek();
			} 
			EventLog.instance().trace("Dispatch Queue was emptied, debugFramePollCounter = " + debugFramePollCounter, "DataAcquisition");	
		}
		EventLog.instance().debug("DispatchQueue was shutdown by TAM", "DataAcquisition");
	}	
	
	@Override
	protected void finalize() {
		
		EventLog.instance().debug("Dispatch Queue finalized", "DataAcquisition");
	}
}
