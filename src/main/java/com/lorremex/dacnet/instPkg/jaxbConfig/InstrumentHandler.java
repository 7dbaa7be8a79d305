/*
 * Turns the JAXB-bound instrument configuration into a runtime Instrument with its telemetry frame
 * definitions, and can also amend that configuration in place by adding time-stamp elements.
 * createInstrument copies the instrument attributes, then walks the frame list in document order
 * and hands each element, by its class, to one of three frame builders. Each builder assembles
 * header parts, sensor groups (built by SensorHandler), an optional time stamp and optional
 * virtual groups into a frame definition. The builders read time-stamp elements from the
 * configuration, so addLorremexTimeStampFields or addDefaultTimeStampFields affect the result only
 * when run before createInstrument.
 */
package com.lorremex.dacnet.instPkg.jaxbConfig;

import com.lorremex.dacnet.config.xmlBind.instrument.ArraySensorGroupCfg;
import com.lorremex.dacnet.config.xmlBind.instrument.AsciiTimeStampField;
import com.lorremex.dacnet.config.xmlBind.instrument.BaseFrame;
import com.lorremex.dacnet.config.xmlBind.instrument.BinaryTimeStampField;
import com.lorremex.dacnet.config.xmlBind.instrument.BinaryTimeType;
import com.lorremex.dacnet.config.xmlBind.instrument.FixedFrame;
import com.lorremex.dacnet.config.xmlBind.instrument.FixedSensorGroupCfg;
import com.lorremex.dacnet.config.xmlBind.instrument.HeaderType;
import com.lorremex.dacnet.config.xmlBind.instrument.InstrumentCfg;
import com.lorremex.dacnet.config.xmlBind.instrument.VarAsciiFrame;
import com.lorremex.dacnet.config.xmlBind.instrument.VarAsciiSensorGroupCfg;
import com.lorremex.dacnet.config.xmlBind.instrument.VarBinaryFrame;
import com.lorremex.dacnet.config.xmlBind.instrument.VirtualSensorGroupCfg;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.frame.FixedFrameDefn;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.VarAsciiFrameDefn;
import com.lorremex.dacnet.instPkg.frame.VarBinaryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.ArraySensorGroup;
import com.lorremex.dacnet.instPkg.frame.sensor.FixedSensorGroup;
import com.lorremex.dacnet.instPkg.frame.sensor.Group;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiSensorGroup;
import com.lorremex.dacnet.instPkg.frame.sensor.VirtualGroup;
import com.lorremex.dacnet.instPkg.frame.sensor.VirtualSensorGroup;
import com.lorremex.dacnet.instPkg.frame.timestamp.AsciiTimeStamp;
import com.lorremex.dacnet.instPkg.frame.timestamp.BinaryTimeStamp;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.InstrumentUtil;
import com.lorremex.dacnet.util.LogMessage;

import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Holds only static methods, and the private constructor keeps it from being instantiated.
 */
public final class InstrumentHandler {

	private InstrumentHandler() {
		// private constructor
	}

    /**
     * Creates a Dacnet Instrument object from the jaxb InstrumentCfg composition.
     * 
     * @param instrCfg Jaxb composition object with instrument data obtained from the instrument
     * developers xml configuration file.
     *
     * @return The Dacnet Instrument representation for use by the Dacnet application.
     */
    public static Instrument createInstrument(InstrumentCfg instrCfg) throws DacnetException {

        // Declared outside the loop, so it keeps its last value across iterations. For a list
        // element of none of the three handled classes it still holds the previous frame's
        // definition, which is then validated again. It is null only before the first handled
        // frame.
        TelemetryFrameDefn telemFrameDefn = null;
        Instrument instrument = new Instrument();

        instrument.setIdentifier(instrCfg.getIdentifier());
        instrument.setInstrumentType(instrCfg.getType());
        instrument.setDescription(instrCfg.getDescription());
        instrument.setModel(instrCfg.getModel());
        instrument.setSerialNumber(instrCfg.getSerialNumber());
        instrument.setManufacturer(instrCfg.getManufacturer());
        instrument.setVersion(instrCfg.getVersion());
        // The flag comes from whether the Immersed element is present, not from any value inside
        // it.
        instrument.setImmersed(instrCfg.isSetImmersed());
        
        // Deployed depth and reference pressure are optional. When absent, their setters are not
        // called and the Instrument keeps whatever default it has.
        BigDecimal depth = instrCfg.getDeployedDepth();
        if (depth != null) {
        	instrument.setDeployedDepth(depth.doubleValue());
        }
        
        // Unlike depth and pressure there is no null check here, so a configuration without a
        // power-up time fails with NullPointerException. intValue narrows the value to an int.
        instrument.setPowerUpTime(instrCfg.getPowerUpTime().intValue());
        
        BigDecimal pressure = instrCfg.getReferencePressure();
        if (pressure != null) {
        	instrument.setReferencePressure(pressure.doubleValue());
        }

        // Frames are added to the instrument in the order this list returns them.
        List<BaseFrame> frameDefns = instrCfg.getFixedFrameOrVarAsciiFrameOrVarBinaryFrame();

        for (int i=0; i < frameDefns.size(); i++) {
            Object frameDefn = frameDefns.get(i);

            if (frameDefn instanceof FixedFrame) {
            	FixedFrame fixedFrame = (FixedFrame)frameDefn;
                telemFrameDefn = createFixedFrameDefn(fixedFrame);

                // Write out info about the frame.
                Object[] params = new Object[2];
                // The cast holds because telemFrameDefn was just assigned from
                // createFixedFrameDefn. The frame length and identifier become the two log message
                // parameters.
                params[0] = ((FixedFrameDefn)telemFrameDefn).getFrameLength();
                params[1] = telemFrameDefn.getIdentifier();
                
                EventLog log = EventLog.instance();
                // Logging is skipped when the EventLog singleton is absent or not yet initialised,
                // so a configuration can be loaded before logging is set up.
                if ((log != null) && log.isInitComplete()) {
                	log.info(LogMessage.M1000, "InstrConfig", params);
                }
                instrument.addFrameDefn(telemFrameDefn);

            } else if (frameDefn instanceof VarAsciiFrame) {
                VarAsciiFrame asciiFrame = (VarAsciiFrame)frameDefn;
                telemFrameDefn = createVarAsciiFrameDefn(asciiFrame);
                instrument.addFrameDefn(telemFrameDefn);

            } else if (frameDefn instanceof VarBinaryFrame) {
                VarBinaryFrame binaryFrame = (VarBinaryFrame)frameDefn;
                // Only the variable binary builder receives the instrument identifier, which it
                // stores in the frame definition.
                telemFrameDefn = createVarBinaryFrameDefn(instrCfg.getIdentifier(), binaryFrame);
                instrument.addFrameDefn(telemFrameDefn);
            }

            // The check runs after addFrameDefn, so the frame is already part of the instrument
            // when it is validated.
            if (telemFrameDefn != null) {
            	// make sure there are not missing sequences.
            	telemFrameDefn.validateNoMissingSequence();
            }
        }
        return instrument;
    }
    
    /**
     * Builds the pseudo-instrument for Lorremex file headers. It carries both the V1 fixed-length
     * header frame and the V2 variable ASCII header frame.
     */
    public static Instrument createLorremexFileHeaderInstrument() 
    		throws DacnetException {
        Instrument instrument = new Instrument();
        // Fixed identity values mark this as the file-header pseudo-instrument rather than one
        // read from a configuration file.
        instrument.setIdentifier("SAT_HEADER");
        instrument.setInstrumentType("FILE-HEADER");
        instrument.setVersion("2.X");  
        instrument.setSerialNumber("0001");
        
        FixedFrameDefn v1FrameDefn = FrameHandler.createLorremexHeaderV1FrameDefn();
        // V1 is added before V2, so the instrument holds the two header frames in that order.
        instrument.addFrameDefn(v1FrameDefn);
        
        VarAsciiFrameDefn v2FrameDefn = FrameHandler.createLorremexHeaderV2FrameDefn();
        instrument.addFrameDefn(v2FrameDefn);
        
        return instrument;
    }

    
    /**
     * Builds a variable ASCII frame definition. The header is split into base and postfix (both
     * escape-converted) and the serial (taken as is). The field delimiter is escape-converted and
     * reduced to its first UTF-8 byte. Sensor groups, an optional time stamp and optional virtual
     * groups are then attached.
     */
    public static VarAsciiFrameDefn createVarAsciiFrameDefn(VarAsciiFrame varFrame) 
    		throws DacnetException {
        String headerBase = InstrumentHandler.getBase(varFrame.getHeader());
        String headerSerial = InstrumentHandler.getSerialNumber(varFrame.getHeader());
        String headerPostfix = InstrumentHandler.getPostfix(varFrame.getHeader());
        String fieldDelimiter = InstrumentUtil.convertEscapedBytes(varFrame.getFieldDelimiter());
    	// Only delimiter[0] is kept. For ",", the value stored is byte 0x2C. A delimiter that
    	// encodes to several bytes keeps just its lead byte, and an empty delimiter throws
    	// ArrayIndexOutOfBoundsException.
    	byte[] delimiter = fieldDelimiter.getBytes(StandardCharsets.UTF_8);
        String terminator = varFrame.getTerminator();

        VarAsciiFrameDefn frameDefn = new VarAsciiFrameDefn();

        frameDefn.setIdentifier(varFrame.getIdentifier());
        frameDefn.setFrameType(varFrame.getType());
        // Frame rate has no null check, and doubleValue converts it to a double.
        frameDefn.setFrameRate(varFrame.getFrameRate().doubleValue());
        frameDefn.setDescription(varFrame.getDescription());
        frameDefn.setHeaderBase(headerBase);
        frameDefn.setHeaderSerial(headerSerial);
        frameDefn.setHeaderPostfix(headerPostfix);
        frameDefn.setFieldDelimiter(delimiter[0]);
        frameDefn.setTerminator(terminator);

        if (varFrame.isSetSpectrumType()) {
        	String spectrumType = varFrame.getSpectrumType().value();
        	frameDefn.setSpectrumType(spectrumType);
        }
        
        List<VarAsciiSensorGroupCfg> sensorList = varFrame.getSensorList();
        // A TreeMap keyed by group name means groups iterate in name order, not configuration
        // order. Two groups with the same name leave only the later one in the map.
        SortedMap<String, Group> groupMap = new TreeMap<String, Group>();

        for (int i=0; i < sensorList.size(); i++) {
            VarAsciiSensorGroupCfg sensorGroupCfg = sensorList.get(i);
            // The whole frame is passed along with the group config, unlike the fixed-frame path.
            VarAsciiSensorGroup sensorGroup = SensorHandler.createVarAsciiSensorGroup(varFrame,sensorGroupCfg);

            groupMap.put(sensorGroup.getName(), sensorGroup);
        }

        frameDefn.setSensorGroupMap(groupMap);

        // Is there a timestamp field?
        if (varFrame.isSetBinaryTimeStamp()) {
        	// The binary stamp is tested first, so when both kinds are set the ASCII stamp is
        	// ignored.
        	BinaryTimeStampField stampField = varFrame.getBinaryTimeStamp();
        	BinaryTimeType stampType = stampField.getData();
        	// The binary time type is passed on as its enum toString text.
        	BinaryTimeStamp timeStamp = new BinaryTimeStamp(stampField.getName(), stampType.toString());
            frameDefn.setTimeStampDefn(timeStamp);
        	
        } else if (varFrame.isSetAsciiTimeStamp()) {
        	AsciiTimeStampField stampField = varFrame.getAsciiTimeStamp();
        	// Escape sequences in this delimiter are converted as for the field delimiter, and only
        	// its first UTF-8 byte is used. An empty string throws ArrayIndexOutOfBoundsException.
        	fieldDelimiter = InstrumentUtil.convertEscapedBytes(stampField.getDelimiter());
        	delimiter = fieldDelimiter.getBytes(StandardCharsets.UTF_8);
        	AsciiTimeStamp timeStamp = new AsciiTimeStamp(stampField.getName(), stampField.getFormat(), delimiter[0]);
            frameDefn.setTimeStampDefn(timeStamp);
        }
        
        // Virtual Group List.
        if (varFrame.isSetVirtualGroupList()) {
        	
       		// Virtual groups are keyed by name in the same way, so a duplicate name keeps the last
       		// one. The map is set only when the list element exists; otherwise the setter is never
       		// called.
       		List<VirtualSensorGroupCfg> virtualGroupList = varFrame.getVirtualGroupList().getVirtualSensorGroup();
        	SortedMap<String, VirtualGroup> virtualGroupMap = new TreeMap<String, VirtualGroup>();
        	
            for (int i=0; i < virtualGroupList.size(); i++) {
                VirtualSensorGroupCfg virtualGroupCfg = virtualGroupList.get(i);
                VirtualSensorGroup virtualGroup = SensorHandler.createVirtualSensorGroup(virtualGroupCfg);
                virtualGroupMap.put(virtualGroup.getName(), virtualGroup);
            }

            frameDefn.setVirtualSensorGroupMap(virtualGroupMap);
        }
        
        return frameDefn;
    }


    /**
     * Builds a fixed frame definition the same way as the variable ASCII builder, minus the field
     * delimiter and terminator. It keeps the same name-ordered group map, the binary-over-ASCII
     * time-stamp precedence and the optional virtual groups.
     */
    public static FixedFrameDefn createFixedFrameDefn(FixedFrame fixedFrame)
    		throws DacnetException {
        String headerBase = InstrumentHandler.getBase(fixedFrame.getHeader());
        String headerSerial = InstrumentHandler.getSerialNumber(fixedFrame.getHeader());
        String headerPostfix = InstrumentHandler.getPostfix(fixedFrame.getHeader());

        FixedFrameDefn frameDefn = new FixedFrameDefn();

        frameDefn.setIdentifier(fixedFrame.getIdentifier());
        frameDefn.setFrameType(fixedFrame.getType());
        frameDefn.setFrameRate(fixedFrame.getFrameRate().doubleValue());
        frameDefn.setDescription(fixedFrame.getDescription());
        frameDefn.setHeaderBase(headerBase);
        frameDefn.setHeaderSerial(headerSerial);
        frameDefn.setHeaderPostfix(headerPostfix);

        if (fixedFrame.isSetSpectrumType()) {
        	String spectrumType = fixedFrame.getSpectrumType().value();
        	frameDefn.setSpectrumType(spectrumType);
        }
        
        List<FixedSensorGroupCfg> sensorList = fixedFrame.getSensorList();
        SortedMap<String, Group> groupMap = new TreeMap<String, Group>();

        for (int i=0; i < sensorList.size(); i++) {
            FixedSensorGroupCfg sensorGroupCfg = sensorList.get(i);
            FixedSensorGroup sensorGroup = SensorHandler.createFixedSensorGroup(sensorGroupCfg);

            groupMap.put(sensorGroup.getName(), sensorGroup);
        }

        frameDefn.setSensorGroupMap(groupMap);

        // Is there a timestamp field?
        if (fixedFrame.isSetBinaryTimeStamp()) {
        	BinaryTimeStampField stampField = fixedFrame.getBinaryTimeStamp();
        	BinaryTimeType stampType = stampField.getData();
        	BinaryTimeStamp timeStamp = new BinaryTimeStamp(stampField.getName(), stampType.toString());
            frameDefn.setTimeStampDefn(timeStamp);
        	
        } else if (fixedFrame.isSetAsciiTimeStamp()) {
        	AsciiTimeStampField stampField = fixedFrame.getAsciiTimeStamp();
        	// Here the delimiter is used as configured, without escape conversion. Only its first
        	// UTF-8 byte is kept, and an empty string throws ArrayIndexOutOfBoundsException at
        	// delimiter[0].
        	String fieldDelimiter = stampField.getDelimiter();
        	byte[] delimiter = fieldDelimiter.getBytes(StandardCharsets.UTF_8);
        	AsciiTimeStamp timeStamp = new AsciiTimeStamp(stampField.getName(), stampField.getFormat(), delimiter[0]);
            frameDefn.setTimeStampDefn(timeStamp);
        }
        
        // Virtual Group List.
        if (fixedFrame.isSetVirtualGroupList()) {
        	
       		List<VirtualSensorGroupCfg> virtualGroupList = fixedFrame.getVirtualGroupList().getVirtualSensorGroup();
        	SortedMap<String, VirtualGroup> virtualGroupMap = new TreeMap<String, VirtualGroup>();
        	
            for (int i=0; i < virtualGroupList.size(); i++) {
                VirtualSensorGroupCfg virtualGroupCfg = virtualGroupList.get(i);
                VirtualSensorGroup virtualGroup = SensorHandler.createVirtualSensorGroup(virtualGroupCfg);
                virtualGroupMap.put(virtualGroup.getName(), virtualGroup);
            }

            frameDefn.setVirtualSensorGroupMap(virtualGroupMap);
        }
        
        return frameDefn;
    }


    /**
     * Builds a variable binary frame definition. The sensor list mixes group kinds, so it is
     * scanned twice: once for fixed groups and once for array groups, each pass filling its own
     * name-keyed map. Only a binary time stamp is read for this frame type.
     */
    private static VarBinaryFrameDefn createVarBinaryFrameDefn(String instrumentID, VarBinaryFrame varFrame)
    		throws DacnetException {

        String headerBase = InstrumentHandler.getBase(varFrame.getHeader());
        String headerSerial = InstrumentHandler.getSerialNumber(varFrame.getHeader());
        String headerPostfix = InstrumentHandler.getPostfix(varFrame.getHeader());
        String terminator = varFrame.getTerminator();

        List<Serializable> sensorList = varFrame.getSensorList();
        SortedMap<String, FixedSensorGroup> fixedGroupMap = new TreeMap<String, FixedSensorGroup>();

        for (int i=0; i < sensorList.size(); i++) {

        	Object sensorField = sensorList.get(i);

        	// Elements that are neither fixed nor array group configs are skipped without error by
        	// both passes.
        	if (sensorField instanceof FixedSensorGroupCfg) {
        		FixedSensorGroupCfg sensorGroupCfg = (FixedSensorGroupCfg)sensorField;
        		FixedSensorGroup sensorGroup = SensorHandler.createFixedSensorGroup(sensorGroupCfg);
        		fixedGroupMap.put(sensorGroup.getName(), sensorGroup);
        	}
        }

        // Array groups go in a separate TreeMap, so a fixed group and an array group may share a
        // name without replacing each other.
        SortedMap<String, ArraySensorGroup> arrayGroupMap = new TreeMap<String, ArraySensorGroup>();

        for (int i=0; i < sensorList.size(); i++) {

        	Object sensorField = sensorList.get(i);

        	if (sensorField instanceof ArraySensorGroupCfg) {
        		ArraySensorGroupCfg sensorGroupCfg = (ArraySensorGroupCfg)sensorField;
        		ArraySensorGroup sensorGroup = SensorHandler.createArraySensorGroup(sensorGroupCfg);
        		arrayGroupMap.put(sensorGroup.getName(), sensorGroup);
        	}
        }

        VarBinaryFrameDefn frameDefn = new VarBinaryFrameDefn();

        frameDefn.setInstrumentID(instrumentID);
        frameDefn.setIdentifier(varFrame.getIdentifier());
        frameDefn.setFrameType(varFrame.getType());
        frameDefn.setHeaderBase(headerBase);
        frameDefn.setHeaderSerial(headerSerial);
        frameDefn.setHeaderPostfix(headerPostfix);
        frameDefn.setFixedSensorGroupMap(fixedGroupMap);
        frameDefn.setArraySensorGroupMap(arrayGroupMap);
        frameDefn.setTerminator(terminator);
        // Frame rate has no null check here either.
        frameDefn.setFrameRate(varFrame.getFrameRate().doubleValue());

        if (varFrame.isSetSpectrumType()) {
        	String spectrumType = varFrame.getSpectrumType().value();
        	frameDefn.setSpectrumType(spectrumType);
        }
        
    	if (varFrame.isSetBinaryTimeStamp()) {
    		BinaryTimeStampField stampField = varFrame.getBinaryTimeStamp();
    		BinaryTimeType stampType = stampField.getData();
    		BinaryTimeStamp timeStamp = new BinaryTimeStamp(stampField.getName(), stampType.toString());
    		frameDefn.setTimeStampDefn(timeStamp);
    	}
    	
        return frameDefn;
    }
    
    
    /**
     * Returns true if all sensor fields are of type ASCII (all sensors contain
     * <code>ASCIIData</code> elements instead of <code>Data</code> elements in the
     * <FixedFrame>SensorList element).  This is to qualify Fixed Frames that may
     * contain entirely ASCII fields for the creation of an Ascii Time Stamp field.
     * 
     * @param fixedFrame The fixed frame (telemetry string) to qualify.
     */
    private static boolean allSensorsASCII(FixedFrame fixedFrame) {
    	// An empty sensor list makes the loop do nothing and returns true. So a fixed frame with
    	// no sensors counts as all-ASCII and gets an ASCII time stamp from
    	// addDefaultTimeStampFields.
    	List<FixedSensorGroupCfg> sensorList = fixedFrame.getSensorList();
        // iterate over the sensor groups belonging to this frame.
    	// return false if we find a sensor that is NOT "ASCIIData"
        for (FixedSensorGroupCfg sensorGroup : sensorList) {
        	if (!sensorGroup.isSetASCIIData()) {
        		return false;
        	}
        }
        return true;
    }
    
    /**
     * Adds the Lorremex binary time stamp element to every frame
     * of the instrument configuration, for all frame types.
     * 
     * @param instrCfg composition of the InstrumentCfg xml element.
     */
    protected static void addLorremexTimeStampFields(InstrumentCfg instrCfg) {
    	
    	// A single BinaryTimeStampField instance is created and set on every frame, so all frames
    	// share the same object. A later change to it through one frame shows in every frame.
    	BinaryTimeStampField binTimeStamp = FrameHandler.createLorremexTimeStamp();
    	List<BaseFrame> frameDefns = instrCfg.getFixedFrameOrVarAsciiFrameOrVarBinaryFrame(); 
    	
    	for (int i=0; i < frameDefns.size(); i++) {
    		Object frameDefn = frameDefns.get(i);   		
    		
    		if (frameDefn instanceof FixedFrame) {
    			FixedFrame fixedFrame = (FixedFrame) frameDefn;
    			// The frame builders test the binary stamp first, so this stamp takes precedence
    			// over any ASCII stamp the frame already had.
    			fixedFrame.setBinaryTimeStamp(binTimeStamp);
    			
    		} else if (frameDefn instanceof VarAsciiFrame) {
    			VarAsciiFrame asciiFrame = (VarAsciiFrame)frameDefn;
    			asciiFrame.setBinaryTimeStamp(binTimeStamp);
    			
    		} else if (frameDefn instanceof VarBinaryFrame) {
    			VarBinaryFrame binaryFrame = (VarBinaryFrame) frameDefn;
    			binaryFrame.setBinaryTimeStamp(binTimeStamp);
    		}
    	}
    }

    
    /**
     * Adds a default time stamp element to each frame, with the time stamp
     * type derived from the frame type: an ASCII time stamp for variable
     * ASCII frames and for fixed frames made only of ASCII fields, a
     * Lorremex binary time stamp otherwise.
     * 
     * @param instrCfg composition of the InstrumentCfg xml element.
     */
    protected static void addDefaultTimeStampFields(InstrumentCfg instrCfg) {
    	
    	// Unlike addLorremexTimeStampFields, each frame gets a newly created time-stamp object.
    	List<BaseFrame> frameDefns = instrCfg.getFixedFrameOrVarAsciiFrameOrVarBinaryFrame(); 
    	
    	for (int i=0; i < frameDefns.size(); i++) {
    		Object frameDefn = frameDefns.get(i);   		
    		   		
    		if (frameDefn instanceof FixedFrame) {
    			FixedFrame fixedFrame = (FixedFrame) frameDefn;
    			
    			// If no sensor contains a <Data></Data>, all fields of this frame are
    			// treated as telemetry strings, and the timestamp is also a string field.

    			if (allSensorsASCII(fixedFrame)) {
        			// No delimiter is set on this stamp. createFixedFrameDefn later uses the first
        			// UTF-8 byte of whatever delimiter createAsciiTimeStamp provides.
        			AsciiTimeStampField ascTimeStamp = FrameHandler.createAsciiTimeStamp();
        			fixedFrame.setAsciiTimeStamp(ascTimeStamp);
    			
    			} else {
        			// Any fixed frame with at least one binary field gets the Lorremex binary
        			// time stamp.
        			BinaryTimeStampField binTimeStamp = FrameHandler.createLorremexTimeStamp();
        			fixedFrame.setBinaryTimeStamp(binTimeStamp);
    			}
    			
    		} else if (frameDefn instanceof VarAsciiFrame) {
    			VarAsciiFrame asciiFrame = (VarAsciiFrame)frameDefn;
    			
    			// the frame FieldDelimiter is used as the timestamp delimiter.
    			AsciiTimeStampField ascTimeStamp = FrameHandler.createAsciiTimeStamp();
    			// Copied as the raw configured string. createVarAsciiFrameDefn then converts its
    			// escape sequences and uses the first byte as the time stamp delimiter.
    			String delimiter = asciiFrame.getFieldDelimiter();
    			ascTimeStamp.setDelimiter(delimiter);
    			asciiFrame.setAsciiTimeStamp(ascTimeStamp);
    			
    		} else if (frameDefn instanceof VarBinaryFrame) {
    			VarBinaryFrame binaryFrame = (VarBinaryFrame) frameDefn;
        		// Variable binary frames always get the Lorremex binary stamp, the only kind
        		// createVarBinaryFrameDefn reads.
        		BinaryTimeStampField binTimeStamp = FrameHandler.createLorremexTimeStamp();
    			binaryFrame.setBinaryTimeStamp(binTimeStamp);
    		}
    	}
    }


    /**
     * The base is read without a presence check and escape-converted. The header element itself
     * must therefore be present for every frame type.
     */
    private static String getBase(HeaderType header) throws DacnetException {

    	String base = InstrumentUtil.convertEscapedBytes(header.getBase());
        return base;
    }


    /**
     * The serial is not escape-converted, unlike the base and postfix. Appending to an empty
     * string turns the value into text whatever its type, and an absent serial yields an empty
     * string.
     */
    private static String getSerialNumber(HeaderType header) {
        String serial = "";

        if (header.isSetSerialNumber()) {
            serial += header.getSerialNumber();
        }
        return serial;
    }


    /**
     * An absent postfix yields an empty string. A present one is escape-converted like the base.
     */
    private static String getPostfix(HeaderType header) throws DacnetException {
        String postfix = "";

        if (header.isSetPostfix()) {
            postfix += InstrumentUtil.convertEscapedBytes(header.getPostfix());
        }
        return postfix;
    }


	/**
	 * Validation is delegated to FrameHandler one frame at a time, in list order. If a frame's
	 * check throws, the loop ends and later frames go unchecked.
	 */
	public static void validateSensorFitTypes(InstrumentCfg instrCfg) throws DacnetException {
		
		List<BaseFrame> baseFrameList = instrCfg.getFixedFrameOrVarAsciiFrameOrVarBinaryFrame();

		for (BaseFrame baseFrame : baseFrameList) {
			FrameHandler.validateSensorFitTypes(baseFrame);
		}
	}
}
