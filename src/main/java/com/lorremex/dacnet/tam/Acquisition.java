/*
 * Runs one acquisition session for an instrument package on its own thread. start() launches
 * run(), which turns on the telemetry source and blocks until stop() sets a flag under a shared
 * monitor. It then stops reading, passes the elapsed whole seconds to every frame definition, and
 * waits for the telemetry manager's dispatch queue to drain before reporting the stop. Destination
 * registration is handed to the telemetry manager one frame definition at a time.
 */
package com.lorremex.dacnet.tam;

import com.lorremex.dacnet.consumer.RawFrameConsumer;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.source.TelemetrySource;
import com.lorremex.dacnet.util.EventLog;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

public class Acquisition implements Runnable {
	private final InstrumentPackage instrPackage;
	private final TelemetryManager telemMan;
	private final Collection<TelemetryFrameDefn> frameDefnList;
	private final TelemetrySource telemSource;
	/**
	 * Monitor shared by stop() and run(), so setting the flag and notifying cannot slip between
	 * run's flag check and its wait.
	 */
	private final Object eventSynch;
	private boolean stopRequested;
	
	public Acquisition(InstrumentPackage instrPackage, TelemetryManager telemMan) {
		this.instrPackage = instrPackage;
		this.telemMan = telemMan;
		
		this.telemSource = telemMan.getTelemSource(instrPackage);
		this.eventSynch = new Object();
    	
		frameDefnList = instrPackage.getTelemetryFrameDefns();
	}
	
	/**
	 * True registers and false unregisters the consumer, for this one frame definition only.
	 */
	public void updateFrameDestination(RawFrameConsumer telemDestin, TelemetryFrameDefn frameDefn, boolean doRegister) {
		if (doRegister) {
			telemMan.registerDestination(frameDefn, telemDestin);
		} else {
			telemMan.unregisterDestination(frameDefn, telemDestin);
		}
	}
	
	public void updateDestination(RawFrameConsumer telemDestin, boolean doRegister) {
		for (TelemetryFrameDefn frameDefn: frameDefnList) {
			updateFrameDestination(telemDestin, frameDefn, doRegister);
		}
	}
	
    private void updateFrameCounts(long actDuration) {
		for (TelemetryFrameDefn frameDefn: frameDefnList) {
			frameDefn.setExpectedFrameCount(actDuration);
		}
    }

	public void start() {
    	// Same name toString() returns, "ACQ_" plus the package identifier.
    	String threadID = "ACQ_" + instrPackage.getIdentifier();
		new Thread(this, threadID).start();
 	}

	public void stop() {
        EventLog.instance().debug("calling stop() on Acquisition", "DataAcquisition");

		synchronized(eventSynch) {
			stopRequested = true;
			eventSynch.notifyAll();
		}
		
        EventLog.instance().debug("Leaving stop() on Acquisition", "DataAcquisition");
	}

	@Override
	public void run() {
		Date startTime = Calendar.getInstance().getTime();
    	
		telemSource.enableLostBytesLogging(telemMan.isLoggingLostBytes());
		telemSource.startReadingTelemetry();
    	
		try {
			synchronized(eventSynch) {
				while (!stopRequested) eventSynch.wait();
			}
		} catch (InterruptedException e) { ; }
		
		telemSource.stopReadingTelemetry();
		
		Date stopTime = Calendar.getInstance().getTime();

		// Elapsed milliseconds rounded to the nearest second, e.g. 2499 ms gives 2 and 2500 ms
		// gives 3.
		long actDuration = Math.round((double)(stopTime.getTime() - startTime.getTime()) / 1000); 
		
		updateFrameCounts(actDuration);
		
		// Frames already queued are dispatched before acquireStopped reports the duration.
		telemMan.waitForDispatchQueue();
		
		telemMan.acquireStopped(instrPackage, actDuration);
	}

	@Override
	public String toString() {
		return "ACQ_" + instrPackage.getIdentifier();
	}

}
