/*
 * Keeps, for each telemetry frame definition, the list of destinations that receive its frames,
 * plus an index of destinations by identifier. Instrument-level attach and detach expand to
 * per-frame add and remove over the instrument's frame definitions. Opening and closing are
 * synchronized on the manager; a file destination is named from the given time, locked, optionally
 * given a header once, then opened, and is unlocked after closing. Logging is switched on or off
 * by changing each Acquisition's registrations.
 */
package com.lorremex.dacnet.tam;

import com.lorremex.dacnet.destination.FileDestination;
import com.lorremex.dacnet.destination.TelemetryDestination;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DestinationManager {
	// Mappings between frame definitions and destination lists
	private final Map<TelemetryFrameDefn, Collection<TelemetryDestination>> frameDestMap;
	/**
	 * A later destination with the same identifier replaces the earlier one here, and removing a
	 * destination from any single frame drops its identifier even if other frames still list it.
	 */
	private final Map<String, TelemetryDestination> destinations;
	
	public DestinationManager() {
		frameDestMap = new HashMap<TelemetryFrameDefn, Collection<TelemetryDestination>>();
		destinations = new HashMap<String, TelemetryDestination>();
	}	
	
	/**
	 * An unknown instrument ID, for which getInstrument returns null, is ignored.
	 */
	public void attachDestination(InstrumentPackage pkg, String instrID, TelemetryDestination telemDestin) {
		Instrument instrument = pkg.getInstrument(instrID);
		if (instrument != null) {
			attachDestination(instrument, telemDestin);
		}
	}

	public void detachDestination(InstrumentPackage pkg, String instrID, TelemetryDestination telemDestin) {
		Instrument instrument = pkg.getInstrument(instrID);
		if (instrument != null) {
			detachDestination(instrument, telemDestin);
		}
	}
	
	public void attachDestination(Instrument instrument, TelemetryDestination telemDestin) {
		for (TelemetryFrameDefn frameDefn: instrument.getFrameDefns()) {
			addDestination(frameDefn, telemDestin);
		}
	}
	
	public void detachDestination(Instrument instrument, TelemetryDestination telemDestin) {
		for (TelemetryFrameDefn frameDefn: instrument.getFrameDefns()) {
			removeDestination(frameDefn, telemDestin);
		}
	}
	
	/**
	 * Returns the live list, or null for a frame that has never had a destination added.
	 */
	public final Collection<TelemetryDestination> getDestinationList(TelemetryFrameDefn frameDefn) {
		return frameDestMap.get(frameDefn);
	}
	
	public final void addDestination(TelemetryFrameDefn frameDefn, TelemetryDestination telemDestin) {

       Collection<TelemetryDestination> destList = frameDestMap.get(frameDefn);
    	if (destList == null) {
    		// Lists are created on first use; the synchronized wrapper makes each add and remove
    		// lock the list, while iterating it still needs the caller to hold that lock.
    		destList = Collections.synchronizedCollection(new ArrayList<TelemetryDestination>());
    	}
    	// Duplicates are kept: adding the same destination twice lists it twice, and one remove
    	// takes out one occurrence.
    	destList.add(telemDestin);
    	frameDestMap.put(frameDefn, destList);
    	destinations.put(telemDestin.getIdentifier(), telemDestin);
	}
	
	public final void removeDestination(TelemetryFrameDefn frameDefn, TelemetryDestination telemDestin) {
		String logMsg = "Removing destination " + telemDestin.getIdentifier() + " for frameID " + frameDefn.getIdentifier();
		EventLog.instance().debug(logMsg, "DataAcquisition");
		
		Collection<TelemetryDestination> destList = frameDestMap.get(frameDefn);
		destList.remove(telemDestin);
		destinations.remove(telemDestin.getIdentifier());
	}
	
	
	public synchronized void openTelemDestin(TelemetryDestination telemDestin) throws DacnetException {
		telemDestin.open();
	}

	public synchronized void openTelemDestin(FileDestination logFile, Date curTime, FrontEndListener frontEndListener) throws DacnetException {
		logFile.setFileName(curTime);
		logFile.lock();
		logFile.open(frontEndListener);
	}

	public synchronized void openTelemDestin(FileDestination logFile, Date curTime, 
			InstrumentPackage instrPackage, List<String> instrIdentList, FrontEndListener frontEndListener) throws DacnetException {
		logFile.setFileName(curTime);
		logFile.lock();
		
		// The header flag stays set on the FileDestination, so later reopens of the same file skip
		// the header.
		if (!logFile.headerWrote()) {
			frontEndListener.writeLogFileHeader(logFile, curTime, instrPackage, instrIdentList);						
			logFile.setWroteHeader(true);
		}
		logFile.open(frontEndListener);
	}

	public void enableTelemLogging(Collection<Acquisition> acquisitions, TelemetryDestination telemDestin, 
			TelemetryFrameDefn frameDefn, boolean enable) {
		// Disabling turns logging off before unregistering, and enabling turns it on only after
		// every acquisition has registered it, so the flag is never on while registrations are
		// partial.
		if (!enable) {
			telemDestin.setLoggingEnabled(enable);
		}
		
		for (Acquisition acquisition: acquisitions) {
			acquisition.updateFrameDestination(telemDestin, frameDefn, enable);
		}		

		if (enable) {
			telemDestin.setLoggingEnabled(enable);
		}
	}
	
	public void enableTelemLogging(Collection<Acquisition> acquisitions, TelemetryDestination telemDestin, boolean enable) {
		if (!enable) {
			telemDestin.setLoggingEnabled(enable);
		}
		
		for (Acquisition acquisition: acquisitions) {
			acquisition.updateDestination(telemDestin, enable);
		}
		
		if (enable) {
			telemDestin.setLoggingEnabled(enable);
		}
	}
	
	public synchronized void closeTelemDestin(TelemetryDestination telemDestin) throws DacnetException {
		// Null is a no-op; file destinations are unlocked after closing, pairing with the lock
		// taken when opened.
		if (telemDestin != null) {
			telemDestin.close();
			if (telemDestin instanceof FileDestination) {
				FileDestination logFile = (FileDestination) telemDestin;
				logFile.unlock();				
			}
		}
	}

	public void printStatus() {
		// The whole map is walked only when debug logging is on.
		if (EventLog.instance().isDebugEnabled()) {
			Iterator<Entry<TelemetryFrameDefn, Collection<TelemetryDestination>>> mapIter;
			mapIter = frameDestMap.entrySet().iterator();
			while (mapIter.hasNext()) {
				Entry<TelemetryFrameDefn, Collection<TelemetryDestination>> pairs = mapIter.next();
				Collection<TelemetryDestination> destinationList = pairs.getValue();
				TelemetryFrameDefn frameDefn = pairs.getKey();
				Iterator<TelemetryDestination> destIter;
				destIter = destinationList.iterator();
				while (destIter.hasNext()) {
					TelemetryDestination dest = destIter.next();
					String logMsg = "Destination = " + dest.getIdentifier() + "  connected to frame " + frameDefn.getIdentifier();
					EventLog.instance().debug(logMsg, "DataAcquisition");
				}
			}		
		}
	}
}
