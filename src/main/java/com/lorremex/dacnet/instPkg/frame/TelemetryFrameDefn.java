package com.lorremex.dacnet.instPkg.frame;

import com.lorremex.dacnet.dataProc.ValidDataFitType;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.frame.sensor.BasicSensor;
import com.lorremex.dacnet.instPkg.frame.sensor.Group;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.sensor.SensorGroup;
import com.lorremex.dacnet.instPkg.frame.sensor.VirtualGroup;
import com.lorremex.dacnet.instPkg.frame.sensor.VirtualSensor;
import com.lorremex.dacnet.instPkg.frame.timestamp.TimeStampDefn;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.LogMessage;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.SequenceGenerator;

/** 
 * TelemetryFrame Definition. This implements 
 * the Telemetry Frames from the configuration file
 * 
 */
@MappedSuperclass
public abstract class TelemetryFrameDefn implements Serializable {
	/**
	 * FRAME and COUNTER are matched as exact, case-sensitive map keys. SPECTRUM is compared
	 * ignoring case.
	 */
	private static final String FRAME_GROUP_NAME = "FRAME";
	private static final String COUNTER_SENSOR_ID = "COUNTER";
	private static final String SPECTRUM_GROUP_TYPE = "SPECTRUM";

	// Frame type defined for file header
	public static final String FILE_HEADER_FRAME_TYPE = "FILE-HEADER";
	
	/**
	 * Logged at debug level when a sensor, or its id, is null while a sequence map is being built.
	 */
	private static final String XML_FILE_ERROR_MSG = "Error in XML file";
	
	private static final long serialVersionUID = 1L;


	/**
	 * Drawn from the frame_id_seq database sequence, and null until the entity is persisted.
	 */
	@Id
	@SequenceGenerator(name = "frameId", sequenceName = "frame_id_seq")
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "frameId")
	private Long id;	
	
	/** The identifier for this frame. */
	private String identifier;

	/** Frame Header. */
	private String headerBase;
	
	/**
	 * Appended after headerBase in getFrameHeader, and skipped when null.
	 */
	private String headerSerial;
	
	private String headerPostfix;
	
	/** Frame Type. */
	private String frameType;
	
	/** The SpectrumType for a Spectrum Group. */
	private SpectrumType spectrumType = null; 
	
	/** Frame Rate. */
	private double frameRate;	
	
	private String description;

	
	/** Frame Counter variable. */
	private transient long frameCounter = 0;
	
	/** Expected number of frames. */
	private transient long expectedFrameCount;
	
	/** Parent to this instrument definition. */
	private transient Instrument parent;
	
	/** TimeStamp Definitions. */
	private transient TimeStampDefn timeStampDefn = null;
	

	/**
	 * No argument constructor.
	 */
	public TelemetryFrameDefn() {

	}
	
	/**
	 * Must set the parent instrument and relink every group to this frame, because those links are
	 * transient.
	 */
	public abstract void populateParents(Instrument instrument);
	
	public Long getId() {
		return id;
	}
	
	/**
	 * Gets the Sensor Collection with the same Simple Id.
	 * @param identifer the Simple Sensor Id
	 * @param ignoreCase if the sensor id is compared ignoring case
	 * @return a Collection of sensors with the same Simple Id; empty otherwise
	 */
	public Collection<Sensor> getSensorsBySimpleId(String identifer, boolean ignoreCase) {
		// Iterates the sequence map, so results come in sequence order. Sensors that share a
		// sequence number are already collapsed to one. identifer must be non-null once any sensor
		// exists.
		Collection<Sensor> allSensors = new ArrayList<Sensor>();
		SortedMap<Integer, Sensor> sensors = getSensorSeqenceMap();
		for (Sensor sensor: sensors.values()) {
			if (ignoreCase && identifer.equalsIgnoreCase(sensor.getSensorId())) {
					allSensors.add(sensor);
			} else {
				if (identifer.equals(sensor.getSensorId())) {
					allSensors.add(sensor);
				}
			}
		}
		
		return allSensors;
	}
	
	/**
	 * Gets the Sensor when given the Unique Id.
	 * @param uniqueFramePath the unique sensor id
	 * @return the sensor that corresponds to the given unique id
	 */
	public Sensor getSensorByUniqueId(String uniqueFramePath) {
		Sensor sensor;
		
		// Expects "frame:rest"; everything before the first colon is the frame id. For example,
		// "F1:G:S" gives "F1" and "G:S". With no colon, indexOf is -1 and substring throws
		// StringIndexOutOfBoundsException.
		int index = uniqueFramePath.indexOf(":");  
		String frameIdentifer = uniqueFramePath.substring(0, index);
		String remainingIdPath = uniqueFramePath.substring((index + 1), uniqueFramePath.length());		
		
		// The frame id is compared ignoring case. A path for another frame returns null.
		if ((frameIdentifer != null) && (frameIdentifer.equalsIgnoreCase(this.getIdentifier()))) {
			 // Groups are tried in order of their lowest sensor sequence, and the first non-null
			 // match is returned.
			 for (Group sensorGroup: this.getSensorGroupSequenceMap().values()) {
				 sensor = sensorGroup.getSensorByUniqueId(remainingIdPath);
				 if (sensor != null) {
					 return sensor;
				 }
			 }
		}	
		return null;
	}
	
	/**
	 * Gets the Unique ID for this frame.
	 * @return the unique id of this frame
	 */
	public String getUniqueId() {
		// Gives "instrumentUniqueId:identifier" when attached, or just the identifier when there
		// is no parent.
		Instrument instrument = this.getParent();
		if (instrument != null) {
			String uniqueID = instrument.getUniqueId();
			return (uniqueID + ":" + this.getIdentifier());
		}
		return this.getIdentifier();
	}
	
	/**
	 * Setter method that sets the ID.
	 *   
	 * @param id
	 *            The id to set.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Gets the Parent Instrument.
	 * 
	 * @return the parent the parent instrument
	 */
	public Instrument getParent() {
		return parent;
	}

	/**
	 * Sets the Parent Instrument.
	 * 
	 * @param parent
	 *            The parent to set.
	 */
	public void setParent(Instrument parent) {
		this.parent = parent;
	}

	/**
	 * Gets the Identifier of this Telemetry Frame.
	 * @return the identifier
	 */
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Sets the Identifier of this Telemetry Frame.
	 * @param identifier the identifier to set
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Gets the Frame Header.
	 * @return the header
	 */
	public String getHeaderBase() {
		return headerBase;
	}

	/**
	 * Sets the Frame Header.
	 * @param headerBase the header to set
	 */
	public void setHeaderBase(String headerBase) {
		this.headerBase = headerBase;
	}

	/**
	 * @return the headerSerial
	 */
	public String getHeaderSerial() {
		return headerSerial;
	}

	/**
	 * @param headerSerial the headerSerial to set
	 */
	public void setHeaderSerial(String headerSerial) {
		this.headerSerial = headerSerial;
	}

	/**
	 * @return the headerPostfix
	 */
	public String getHeaderPostfix() {
		return headerPostfix;
	}

	/**
	 * @param headerPostfix the headerPostfix to set
	 */
	public void setHeaderPostfix(String headerPostfix) {
		this.headerPostfix = headerPostfix;
	}

	/**
	 * Gets the Frame Type.
	 * @return the frameType
	 */
	public String getFrameType() {
		return frameType;
	}

	/**
	 * Sets the Frame Type.
	 * @param frameType the frameType to set
	 */
	public void setFrameType(String frameType) {
		this.frameType = frameType;
	}

	/**
	 * Gets the spectrum type if the frame type a spectrum (Light or Dark).
	 * @return the spectrumType
	 */
	public SpectrumType getSpectrumType() {
		return spectrumType;
	}

	/**
	 * Sets the spectrum type if the frame type a spectrum (Light or Dark).
	 * @param spectrumType the spectrumType to set
	 */
	public void setSpectrumType(SpectrumType spectrumType) {
		this.spectrumType = spectrumType;
	}	
	
	/**
	 * Sets the spectrum type from String value
	 * @param spectrum the spectrum type as a String value
	 * @throws DacnetException if the spectrum type is invalid
	 */
	public void setSpectrumType(String spectrum) throws DacnetException {
		if (spectrum == null) {
			this.spectrumType = null;
		} else {
			this.spectrumType = SpectrumType.getValue(spectrum);
		}		
	}

	/**
	 * Gets the Frame Rate.
	 * @return the frameRate
	 */
	public double getFrameRate() {
		return frameRate;
	}

	/**
	 * Sets the Frame Rate.
	 * @param frameRate the frameRate to set
	 */
	public void setFrameRate(double frameRate) {
		this.frameRate = frameRate;
	}
	
	/**
	 * Gets the description message.
	 * @return the description text
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description message.
	 * @param description the description text to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * toString Method, prints out the id.
	 * @return a string representation of this object.
	 */
	@Override
	public String toString() {
		// Returns the identifier, which is null until set.
		return this.getIdentifier();
	}
	
	/**
	 * Sets the Sensor Group.
	 * @param groupMap a map of all sensor groups for this frame
	 */
	public abstract void setSensorGroupMap(Map<String, Group> groupMap);
	
	/**
	 * Gets the Sensor Group.
	 * @return the map of all sensor groups for this frame
	 */
	public abstract Map<String, Group> getGroupMap();
	
	/**
	 * Adds given sensor group to map of all sensor groups.
	 * @param group the group to add
	 */
	public abstract void addGroupMap(Group group);
	
	/**
	 * Sets the Virtual Sensor Group.
	 * @param groupMap a map of all virtual sensor groups for this frame
	 */
	public abstract void setVirtualSensorGroupMap(Map<String, VirtualGroup> groupMap);
	
	/**
	 * Gets the Virtual Sensor Group.
	 * @return the map of all virtual sensor groups for this frame
	 */
	public abstract Map<String, VirtualGroup> getVirtualGroupMap();
	
	/**
	 * Adds given virtual sensor group to map of all virtual sensor groups.
	 * @param group the group to add
	 */
	public abstract void addVirtualGroupMap(VirtualGroup group);
	
	/**
	 * Gets the Frame Header based on the frame type defined in the config file.
	 * @return the frame header as a String
	 */
	public final String getFrameHeader() {
		// serial and postfix are appended only when non-null. With a null headerBase, Java
		// concatenation yields text starting with "null", or null if neither other part is set.
		String frameHeader = this.headerBase;
		if (headerSerial != null) { 
			frameHeader += headerSerial;
		}
		if (headerPostfix != null) {
			frameHeader += headerPostfix;
		}
		
		return frameHeader;
	}
	
	/**
	 * Gets the Frame header in byte format based on 
	 * the frame type defined in the config file.
	 * @return the frame header as a byte array
	 */
	public final byte[] getHeader() {
		// Encoded as UTF-8. A non-ASCII header has more bytes than the character count used by
		// getFrameLength.
		return getFrameHeader().getBytes(StandardCharsets.UTF_8);
	}
	
	/**
	 * True if this is a fixed frame, false if variable.
	 * @return true if this frame is a fixed length, false otherwise
	 */
	public final boolean getIsFixed() {
		return this instanceof FixedFrameDefn;
	}
	
	/**
	 * True if this is a variabled ASCII frame, false if Fixed.
	 * @return true if this frame is an variable frame with ASCII data, false otherwise
	 */
	public final boolean getIsAscii() {
		return this instanceof VarAsciiFrameDefn; 
	}
	
	/**
	 * Returns the set of sensor ident strings.
	 * @return sensor Ids defined for this frame
	 */
	public final String[] getSensorIdents() {
		// The keys come from a HashMap, so their order is unspecified.
		return createSensorIDCache().keySet().toArray(new String[0]);
	}
	
	/**
	 * Gets a map of IDs and Sensor Objects.
	 * @return the map of SensorID and Sensor Object
	 */
	public Map<String, Sensor> createSensorIDCache() {
		// Keyed by sensor id, skipping null sensors and null ids. If two groups share an id, only
		// one sensor is kept, and which one depends on HashMap iteration order.
		Map<String, Sensor> sensorMapCache = new HashMap<String, Sensor>(); 
		for (Group sensorGroup: getGroupMap().values()) {
			for (Sensor sensor: sensorGroup.getSensors()) {
				if ((sensor != null) && (sensor.getSensorId() != null)) {
					sensorMapCache.put(sensor.getSensorId(), sensor);
				} 
			}
		}
		return sensorMapCache;
	}
	
	/**
	 * Returns the set of virtual sensor ident strings.
	 * @return virtual sensor Ids defined for this frame
	 */
	public final String[] getVirtualSensorIdents() {
		return createVirtualSensorIDCache().keySet().toArray(new String[0]);
	}
	
	/**
	 * Gets a map of IDs and Sensor Objects.
	 * @return the map of virtual SensorID and Sensor Object
	 */
	public Map<String, VirtualSensor> createVirtualSensorIDCache() {
		Map<String, VirtualSensor> sensorMapCache = new HashMap<String, VirtualSensor>(); 
		for (VirtualGroup sensorGroup: getVirtualGroupMap().values()) {
			for (VirtualSensor sensor: sensorGroup.getSensors()) {
				if ((sensor != null) && (sensor.getSensorId() != null)) {
					sensorMapCache.put(sensor.getSensorId(), sensor);
				} 
			}
		}
		return sensorMapCache;
	}
	
	/**
	 * Gets a map of IDs and Basic Sensor Objects.
	 * @return the map of Basic SensorID and Basic Sensor Object
	 */
	public Map<String, BasicSensor> createBasicSensorIDCache() {
		// Virtual sensors are added after real ones, so a virtual sensor with the same id replaces
		// the real sensor.
		Map<String, BasicSensor> sensorMapCache = new HashMap<String, BasicSensor>(); 
		for (Group sensorGroup: getGroupMap().values()) {
			for (BasicSensor sensor: sensorGroup.getSensors()) {
				if ((sensor != null) && (sensor.getSensorId() != null)) {
					sensorMapCache.put(sensor.getSensorId(), sensor);
				} 
			}
		}
		for (VirtualGroup sensorGroup: getVirtualGroupMap().values()) {
			for (BasicSensor sensor: sensorGroup.getSensors()) {
				if ((sensor != null) && (sensor.getSensorId() != null)) {
					sensorMapCache.put(sensor.getSensorId(), sensor);
				} 
			}
		}
		return sensorMapCache;
	}
	
	/**
	 * Gets the Spectrum Sensor Group.
	 * @return the spectrum group, null if there is none
	 */
	public SensorGroup getSpectrumSensorGroup() {
		SensorGroup specGroup = null;
		SensorGroup specSensorGroup = null;
		Map<String, Group> groupMap = getGroupMap();
		for (Group sensorGroup: groupMap.values()) {
			// Returns the first SPECTRUM group in HashMap iteration order, so with several such
			// groups the choice is unspecified. A group with a null type throws
			// NullPointerException.
			if (sensorGroup.getGroupType().equalsIgnoreCase(SPECTRUM_GROUP_TYPE)) {
				specGroup = (SensorGroup) sensorGroup;
				break;
			}
		}
		specSensorGroup = specGroup;
		return specSensorGroup;
	}

	/**
	 * Gets a sorted map of Sequence IDs and Sensor Objects of all sensor groups.
	 * @return the map of Sequence ID and Sensor
	 */
	public SortedMap<Integer, Sensor> getSensorSeqenceMap() {
		// Keyed by sequence. A later sensor with a duplicate sequence silently replaces the
		// earlier one. Null sensors, and sensors without ids, are logged and left out.
		SortedMap<Integer, Sensor> sensorMapCache = new TreeMap<Integer, Sensor>(); 
		for (Group sensorGroup: getGroupMap().values()) {
			for (Sensor sensor: sensorGroup.getSensors()) {
				if ((sensor != null) && (sensor.getSensorId() != null)) {
					sensorMapCache.put(sensor.getSequence(), sensor);
				} else {
					EventLog.instance().debug(XML_FILE_ERROR_MSG, "InstrConfig");
				}
			}
		}
		return sensorMapCache;
	}

	/**
	 * Gets a sorted map of Sequence IDs and Virtual Sensor Objects.
	 * @return the map of Sequence ID and Virtual Sensor
	 */
	public SortedMap<Integer, VirtualSensor> getVirtualSensorSeqenceMap() {
		SortedMap<Integer, VirtualSensor> sensorMapCache = new TreeMap<Integer, VirtualSensor>(); 
		for (VirtualGroup virtualGroup: getVirtualGroupMap().values()) {
			for (VirtualSensor sensor: virtualGroup.getSensors()) {
				if ((sensor != null) && (sensor.getSensorId() != null)) {
					sensorMapCache.put(sensor.getSequence(), sensor);
				} else {
					EventLog.instance().debug(XML_FILE_ERROR_MSG, "InstrConfig");
				}
			}
		}
		return sensorMapCache;
	}
	
	/**
	 * Gets the given sensor group sorted map of Sequence IDs and Sensor Objects.
	 * @param groupName the group to get sorted map of sensors
	 * @return the map of Sequence ID and Sensor
	 */
	public SortedMap<Integer, Sensor> getSensorSequenceMap(String groupName) {
		// The group name must match the key exactly. An unknown name gives an empty map.
		SortedMap<Integer, Sensor> sensorMapCache = new TreeMap<Integer, Sensor>(); 
		Map<String, Group> groupMap = getGroupMap();
		Group sensorGroup = groupMap.get(groupName);
		if (sensorGroup != null) {
			for (Sensor sensor: sensorGroup.getSensors()) {
				if ((sensor != null) && (sensor.getSensorId() != null)) {
					sensorMapCache.put(sensor.getSequence(), sensor);
				} else {
					EventLog.instance().debug(XML_FILE_ERROR_MSG, "InstrConfig");
				}
			}
		}
		return sensorMapCache;
	}
	
	/**
	 * Gets the spectrum sensor group sorted map of Sequence IDs and Sensor Objects.
	 * @return the map of Sequence ID and Sensor
	 */
	public SortedMap<Integer, Sensor> getSpectrumSensorSequenceMap() {
		SortedMap<Integer, Sensor> sensorMapCache = new TreeMap<Integer, Sensor>(); 
		SensorGroup sensorGroup = getSpectrumSensorGroup();
		if (sensorGroup != null) {
			for (Sensor sensor: sensorGroup.getSensors()) {
				if ((sensor != null) && (sensor.getSensorId() != null)) {
					sensorMapCache.put(sensor.getSequence(), sensor);
				} else {
					EventLog.instance().debug(XML_FILE_ERROR_MSG, "InstrConfig");
				}
			}
		}
		return sensorMapCache;
	}

	/**
	 * Gets a sorted map by sequence ID of the Sensor Group Objects.
	 * @return the map of Sequence ID and Sensor Group
	 */
	public SortedMap<Integer, Group> getSensorGroupSequenceMap() {
		// Sensors are visited in ascending sequence, and containsValue keeps each group to one
		// entry, so a group is keyed by its lowest sequence. For example, group A with sensors 3,4
		// and group B with 1,2 give {1:B, 3:A}. Groups without sensors are left out.
		SortedMap<Integer, Group> sensorGroupMapCache = new TreeMap<Integer, Group>(); 
		SortedMap<Integer, Sensor> sequenceMap = getSensorSeqenceMap();
		Collection<Group> sensorGroups = getGroupMap().values();
		
		for (Sensor sensor : sequenceMap.values()) {
			for (Group sensorGroup : sensorGroups) {
				if (!sensorGroupMapCache.containsValue(sensorGroup) && sensorGroup.getSensors().contains(sensor)) {
					sensorGroupMapCache.put(sensor.getSequence(), sensorGroup);
				}
			}
		}
		
		return sensorGroupMapCache;
	}
	
	/**
	 * Gets a sorted map by sequence ID of the VIrtual Sensor Group Objects.
	 * @return the map of Sequence ID and Virtual Group
	 */
	public SortedMap<Integer, VirtualGroup> getVirtualGroupSequenceMap() {
		// Same rule as for real groups: each virtual group is keyed by the lowest sequence among
		// its sensors.
		SortedMap<Integer, VirtualGroup> virtualGroupMapCache = new TreeMap<Integer, VirtualGroup>(); 
		SortedMap<Integer, VirtualSensor> sequenceMap = getVirtualSensorSeqenceMap();
		
		for (VirtualSensor sensor : sequenceMap.values()) {
			for (VirtualGroup virtualGroup : getVirtualGroupMap().values()) {
				if (!virtualGroupMapCache.containsValue(virtualGroup) && virtualGroup.getSensors().contains(sensor)) {
					virtualGroupMapCache.put(sensor.getSequence(), virtualGroup);
				}
			}
		}
		
		return virtualGroupMapCache;
	}
	
	/**
	 * Validates there is no missing sequence for sensors.
	 * This method assumes sequence starts at 1
	 * @throws DacnetException if there are any missing sequences
	 */
	public void validateNoMissingSequence() throws DacnetException {
		String param;
		SortedMap<Integer, Sensor> sensorMap = getSensorSeqenceMap();
		// firstKey throws NoSuchElementException on an empty map, so a frame without sensors fails
		// here rather than with a DacnetException.
		Integer one = sensorMap.firstKey();
		Integer lastIndex = sensorMap.lastKey();
		// Numbering must start at exactly 1.
		if (!one.equals(1)) {
			param = "Sequence must start at 1";
			DacnetException ex = new DacnetException(LogMessage.M5011, new Object[]{param});
			throw ex;
		}
		
		// Every number from 1 to the highest must be present. For example, keys {1,2,4} fail at 3
		// with "Missing Sequence 3 in frame" followed by the identifier.
		for (int i = one; i <= lastIndex; i++) {
			param = "Missing Sequence " + i + " in frame " + this.getIdentifier();
			if (!sensorMap.containsKey(i)) {
				DacnetException ex = new DacnetException(LogMessage.M5011, new Object[]{param});
				throw ex;
			}
			
			if (sensorMap.get(i) == null) {
				DacnetException ex = new DacnetException(LogMessage.M5011, new Object[]{param});
				throw ex;
			}
		}
	}
	
	/**
	 * Gets the frame counter sensor of the frame group.
	 * @return the FrameCounter Sensor, null if there is none
	 */
	public Sensor getFrameCounterSensor() {
		Sensor counterSensor = null;
		Map<String, Group> groupMap = getGroupMap();
		// Looks up the COUNTER sensor inside the group keyed FRAME. The group must be a
		// SensorGroup or the cast throws. Returns null when either is absent.
		Group frameGroup = groupMap.get(FRAME_GROUP_NAME);
		if (frameGroup != null) {
			Map<String, Sensor> sensorMap = ((SensorGroup) frameGroup).createSensorIDCache();
			counterSensor = sensorMap.get(COUNTER_SENSOR_ID);
		}
		return counterSensor;
	}
	
	/**
	 * Gets a list of the sensors having a valid data fit type.
	 * @return a list of sensor objects having a valid data sensor type
	 */
	public ArrayList<Sensor> getValidDataSensors() {
		ArrayList<Sensor> sensorList = new ArrayList<Sensor>();
		Map<String, Sensor> sensorMap = createSensorIDCache();
		for (Sensor sensor : sensorMap.values() ) {
			// Built from the id map, so sensors sharing an id contribute only one. A null fit type
			// fails instanceof and is left out.
			if (sensor.getFitType() instanceof ValidDataFitType) {
				sensorList.add(sensor);
			}
		}
		return sensorList;
	}
	
	/**
	 * Sets the time stamp definitions assigned to this frame.
	 * @param definition the time stamp definition to set
	 */
	public void setTimeStampDefn(TimeStampDefn definition) {
		this.timeStampDefn = definition;
	}
	
	/**
	 * Removes time stamp definitions from this frame.
	 */
	public void unsetTimeStampDefn() {
		this.timeStampDefn = null;
	}

	/**
	 * Gets the timestamp definitions to this frame.
	 * @return the time stamp definition
	 */
	public TimeStampDefn getTimeStampDefn() {
		return this.timeStampDefn;
	}

	/**
	 * Calculates the expect frame count for the 
	 * instrument configuration.
	 * @param duration the duration set for this configuration
	 */
	public final void calculateExpectedFrameCount(long duration) {
		// Rate times duration, truncated toward zero; for example, 0.5 × 7 = 3.5 gives 3. The
		// duration must be in the time unit the rate uses.
		this.expectedFrameCount = (long)(this.getFrameRate() * duration);
	}
	
	/**
	 * Increments the Frame Count for this frame.
	 */
	public final void incFrameCounter() {
		// The counter is transient, so it is not persisted or serialized and restarts at 0 after
		// deserialization.
		frameCounter++;
	}
	
	/**
	 * Sets the expected Frame Count for the assigned instrument configuration.
	 * @param expectedFrameCount expected number of frames to set
	 */
	public void setExpectedFrameCount(long expectedFrameCount) {
		this.expectedFrameCount = expectedFrameCount;
	}

	/**
	 * Gets the expected Frame Count for the assigned instrument configuration.
	 * @return the expected Frame Count
	 */
	public long getExpectedFrameCount() {
		return expectedFrameCount;
	}

	/**
	 * Gets the current Frame Count for this frame.
	 * @return the frameCounter the current Frame Count
	 */
	public long getFrameCounter() {
		return frameCounter;
	}
	
	/**
	 * @param frameCounter the frameCounter to set
	 */
	public void setFrameCounter(long frameCounter) {
		this.frameCounter = frameCounter;
	}

}
