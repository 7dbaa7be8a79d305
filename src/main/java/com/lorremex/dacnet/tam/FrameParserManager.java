/*
 * Builds one FrameParser per frame definition of an instrument package, choosing a fixed, variable
 * ASCII or variable binary parser from the definition's class. Each parser is stored under its
 * frame identifier and also added as a destination for its frame in the DestinationManager, so
 * frames routed to that frame's destinations reach the parser. Checksum, counter and immersion
 * flags are copied from the TelemetryManager at creation, and the enable methods later change them
 * on every parser already built. DispatchQueue finds parsers here by frame identifier.
 */
package com.lorremex.dacnet.tam;

import com.lorremex.dacnet.destination.parser.FixedFrameParser;
import com.lorremex.dacnet.destination.parser.FrameParser;
import com.lorremex.dacnet.destination.parser.VarAsciiFrameParser;
import com.lorremex.dacnet.destination.parser.VarBinaryFrameParser;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.FixedFrameDefn;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.VarAsciiFrameDefn;
import com.lorremex.dacnet.instPkg.frame.VarBinaryFrameDefn;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FrameParserManager {
	/**
	 * Keyed by frame identifier; a second definition with the same identifier replaces the earlier
	 * parser here, though both remain registered destinations. The concurrent map lets lookups
	 * from the dispatch thread run alongside creation and the enable loops.
	 */
	private final Map<String, FrameParser> parserMap = new ConcurrentHashMap<String, FrameParser>();

	protected void createFrameParsers(TelemetryManager tam, DestinationManager destinManager, InstrumentPackage instrPackage) {
		for (Instrument instrument: instrPackage.getInstruments()) {
			createFrameParsers(tam, destinManager, instrument);
		}
	}

	private void createFrameParsers(TelemetryManager tam, DestinationManager destinManager, Instrument instrument) {
		Collection<TelemetryFrameDefn> frameDefns = instrument.getFrameDefns();
		
		for (TelemetryFrameDefn frameDefn: frameDefns) {
			createFrameParser(tam, destinManager, frameDefn);
		}
	}
	
	protected FrameParser createFrameParser(TelemetryManager tam, DestinationManager destinManager, TelemetryFrameDefn frameDefn) {
		// The frame parser verification and immersion options are always
		// set based on the TelemetryManager verify options
		boolean verifyCheckSum = tam.getVerifyFrameCheckSum();
		boolean verifyCounter = tam.getVerifyFrameCounter();
		boolean applyImmersion = tam.getApplyOpticImmersion();
		
		// Any definition that is neither fixed nor variable ASCII is cast to VarBinaryFrameDefn;
		// any other type throws ClassCastException.
		if (frameDefn instanceof FixedFrameDefn) {
			return createFrameParser(destinManager, (FixedFrameDefn)frameDefn, verifyCheckSum, verifyCounter, applyImmersion);
		} else if (frameDefn instanceof VarAsciiFrameDefn) {
			return createFrameParser(destinManager, (VarAsciiFrameDefn)frameDefn, verifyCheckSum, verifyCounter, applyImmersion);
		} else {
			return createFrameParser(destinManager, (VarBinaryFrameDefn)frameDefn, verifyCheckSum, verifyCounter, applyImmersion);
		}
	}
	
	private FrameParser createFrameParser(DestinationManager destinationManager, FixedFrameDefn frameDefn, boolean verifyCheckSum, boolean verifyCounter, boolean applyImmersion) {
		FrameParser frameParser = new FixedFrameParser(frameDefn, verifyCheckSum, verifyCounter, applyImmersion);
		// Storing the parser and registering it as a destination go together, so a parser that
		// receives frames can also be found by identifier.
		parserMap.put(frameDefn.getIdentifier(), frameParser);
		destinationManager.addDestination(frameDefn, frameParser);
		return frameParser;
	}
	
	private FrameParser createFrameParser(DestinationManager destinManager, VarAsciiFrameDefn frameDefn, boolean verifyCheckSum, boolean verifyCounter, boolean applyImmersion) {
		FrameParser frameParser = new VarAsciiFrameParser(frameDefn, verifyCheckSum, verifyCounter, applyImmersion);
		parserMap.put(frameDefn.getIdentifier(), frameParser);
		destinManager.addDestination(frameDefn, frameParser);
		return frameParser;
	}

	private FrameParser createFrameParser(DestinationManager destinManager, VarBinaryFrameDefn frameDefn, boolean verifyCheckSum, boolean verifyCounter, boolean applyImmersion) {
		FrameParser frameParser = new VarBinaryFrameParser(frameDefn, verifyCheckSum, verifyCounter, applyImmersion);
		parserMap.put(frameDefn.getIdentifier(), frameParser);
		destinManager.addDestination(frameDefn, frameParser);
		return frameParser;
	}
	
	public Collection<FrameParser> getFrameParsers() {
		// A live view of the map's values, so later creations show up in it.
		return parserMap.values();
	}
	
	public FrameParser getFrameParser(String frameID) {
		return parserMap.get(frameID);
	}

	public FrameParser getFrameParser(TelemetryFrameDefn frameDefn) {
		// Lookup is by identifier, so any definition object with the same identifier finds the
		// same parser.
		return getFrameParser(frameDefn.getIdentifier());
	}

	public void enableApplyOpticImmersion(boolean enableImmersion) {
		// Only parsers already built are changed; parsers created later read the
		// TelemetryManager's current settings instead.
		for (FrameParser parser: parserMap.values()) {
			parser.setApplyOpticImmersion(enableImmersion);
		}		
	}

	public void enableVerifyCheckSum(boolean enableVerify) {
		for (FrameParser parser: parserMap.values()) {
			parser.setVerifyCheckSum(enableVerify);
		}		
	}

	public void enableVerifyFrameCounter(boolean enableVerify) {
		for (FrameParser parser: parserMap.values()) {
			parser.setVerifyFrameCounter(enableVerify);
		}
	}
}
