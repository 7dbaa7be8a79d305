package com.lorremex.dacnet.instPkg;

import com.lorremex.dacnet.instPkg.frame.FixedFrameDefn;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.VarAsciiFrameDefn;
import com.lorremex.dacnet.instPkg.frame.VarBinaryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Group;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.sensor.SensorGroup;
import com.lorremex.dacnet.util.EventLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;

/**
 * The Instrument is the instrument/sensor interface object of the Instrument Configuration file. The
 * Instrument holds the telemetry frame definitions used to interpret the data stream.
 */
@Entity
public class Instrument implements Serializable
{
    /**
     * An instrument whose type equals SAT_HEADER_INSTR_TYPE is left out of
     * InstrumentPackage.getFlattedPackage.
     */
    public static final String SAT_HEADER_INSTR_ID = "SAT_HEADER";
    public static final String SAT_HEADER_INSTR_TYPE = "FILE-HEADER";
    public static final String SAT_HEADER_INSTR_VER = "2.X";
    public static final String SAT_HEADER_INSTR_SNUM = "0001";
    /**
     * Serial version UID for backwards compatible
     */
    private static final long serialVersionUID = 4396760787907917434L;

    /**
     * The instrument surrogate key.
     */
    @Id
    @SequenceGenerator(name="instrumentId", sequenceName="instrument_id_seq")
    @GeneratedValue(generator="instrumentId", strategy=GenerationType.SEQUENCE)
    private Long id;

    /**
     * The identifier, by which the Instrument is referenced, and
     * must be unique within the Instrument Package.
     */
    private String identifier;

    /**
     * The instrument type.
     */
    private String instrumentType;

    /**
     * The model number of the physical instrument asset.
     */
    private String model;

    /**
     * The serial number of the physical instrument asset.
     */
    private String serialNumber;

    /**
     * The manufacturer of the instrument.
     */
    private String manufacturer;

    /**
     * A description of the instrument.
     */
    private String description;

    /**
     * The version of the physical instrument asset.
     */
    private String version;

    /**
     * The software version
     */
    private String swVersion;

    /**
     * An indicator that the instrument is immersed.
     */
    private boolean immersed;
    
    /**
     * The deployed depth.
     */
    private Double deployedDepth;

    /**
     * The reference Pressure.
     */
    private Double referencePressure;

    /**
     * The rated time required by the sensor for initialization.
     */
    private int powerUpTime;

    /**
     * A map containing all of the variable ASCII frame definitions defined for this instrument.
     */
    @OneToMany(targetEntity=VarAsciiFrameDefn.class, fetch = FetchType.EAGER, cascade={CascadeType.ALL})
    private final Map<String, VarAsciiFrameDefn> varAsciiframeDefnMap = new HashMap<String, VarAsciiFrameDefn>();

    /**
     * A map containing all of the fixed frame definitions defined for this instrument.
     */
    @OneToMany(targetEntity=FixedFrameDefn.class, fetch = FetchType.EAGER, cascade={CascadeType.ALL})
    private final Map<String, FixedFrameDefn> fixedframeDefnMap = new HashMap<String, FixedFrameDefn>();

    /**
     * A map containing all of the binary frame definitions defined for this instrument.
     */
    @OneToMany(targetEntity=VarBinaryFrameDefn.class, fetch = FetchType.EAGER, cascade={CascadeType.ALL})
    private final Map<String, VarBinaryFrameDefn> varBinaryframeDefnMap = new HashMap<String, VarBinaryFrameDefn>();

    /**
     * The InstrumentPackage that contains this instrument defn.
     */
    private transient InstrumentPackage parent;

    /**
     *
     * Wire up parents
     *
     * @param pkg the InstrumentPackage that contains the this instrument.
     */
    public void populateParents(InstrumentPackage pkg)
    {
        // The parent field is transient and is not set when this object is rebuilt, so this must
        // run again after loading before getUniqueId or any parent lookup.
        setParent(pkg);
        Collection<VarAsciiFrameDefn> varAsciiFrames = varAsciiframeDefnMap.values();
        for (VarAsciiFrameDefn varAsciiFrame : varAsciiFrames)
        {
            varAsciiFrame.populateParents(this);
        }

        Collection<FixedFrameDefn> fixedFrames = fixedframeDefnMap.values();
        for (FixedFrameDefn fixedFrame : fixedFrames)
        {
            fixedFrame.populateParents(this);
        }

        Collection<VarBinaryFrameDefn> varBinaryFrames = varBinaryframeDefnMap.values();
        for (VarBinaryFrameDefn varBinaryFrame : varBinaryFrames)
        {
            varBinaryFrame.populateParents(this);
        }
    }

    /**
     *
     * Gets the surrogate key used when persisting this object.
     *
     * @return Key
     */
    public Long getId()
    {
        return id;
    }

    /**
     *
     * Sets the surrogate key used when persisting this object.
     *
     * @param id the id (surrogate key) for this object.
     */
    public void setId(Long id)
    {
        this.id = id;
    }
    /**
     *
     * Get the parent that contains the instrument.
     *
     * @return the parent
     */
    public InstrumentPackage getParent()
    {
        return parent;
    }

    /**
     *
     * Used to set the parent for this instrument
     *
     * @param theParent the parent for this object
     */
    public void setParent(InstrumentPackage theParent)
    {
        this.parent = theParent;
    }

    /**
     * @return Returns the id of the instrument within the instrument package
     */
    public String getIdentifier()
    {
        return this.identifier;
    }

    /**
     * @param theIdentifier The identifier to set
     */
    public void setIdentifier(String theIdentifier)
    {
        this.identifier = theIdentifier;
    }

    /**
     * @return Returns The instrument type
     */
    public String getInstrumentType()
    {
        return this.instrumentType;
    }

    /**
     * @param theInstrumentType The instrument type to set
     */
    public void setInstrumentType(String theInstrumentType)
    {
        this.instrumentType = theInstrumentType;
    }

    /**
     * @return The model number.
     */
    public String getModel()
    {
        return model;
    }

    /**
     * Set the model number
     *
     * @param theModel The model number
     */
    public void setModel(String theModel)
    {
        this.model = theModel;
    }

    /**
     * @return Returns The serial number.
     */
    public String getSerialNumber()
    {
        return serialNumber;
    }

    /**
     * @param theSerialNumber The serial number to set
     */
    public void setSerialNumber(String theSerialNumber)
    {
        this.serialNumber = theSerialNumber;
    }

    /**
     *
     * Sets the manufacturer of the instrument.
     *
     * @param manu the manufacturer to set
     */
    public void setManufacturer(String manu)
    {
        this.manufacturer = manu;
    }

    /**
     *
     * Gets the manufacturer
     *
     * @return the manufacturer
     */
    public String getManufacturer()
    {
        return manufacturer;
    }

    /**
     * @return Returns the description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @param theDescription The description to set
     */
    public void setDescription(String theDescription)
    {
        this.description = theDescription;
    }

    /**
     * @return Returns the manufacturer's version of the instrument.
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * @param theVersion The version to set.
     */
    public void setVersion(String theVersion)
    {
        this.version = theVersion;
    }

    /**
     *
     * Gets the software version.
     *
     * @return the swVersion, the software version
     */
    public String getSwVersion()
    {
        return swVersion;
    }

    /**
     *
     * Sets the software version of the instrument.
     *
     * @param theSwVersion the software version to set.
     */
    public void setSwVersion(String theSwVersion)
    {
        this.swVersion = theSwVersion;
    }

    /**
     * @return Returns the immersed.
     */
    public boolean isImmersed()
    {
        return immersed;
    }

    /**
     *
     * @param immersed true if the instrument is immersed, otherwise false.
     */
    public void setImmersed(boolean immersed)
    {
        this.immersed = immersed;
    }

    /**
     *
     * Method is used to get the depth at which the instrument was designed to be deployed.
     * If the depth is null, it indicates that the depth has not been set.
     *
     * @return the depth if set, otherwise null if not set.
     */
    public Double getDeployedDepth()
    {
        return deployedDepth;
    }

    /**
     *
     * Sets the depth at which the instrument was designed to operate at. A null depth
     * indicates that the depth has not been set.
     *
     * @param theDeployedDepth deployed depth to set
     */
    public void setDeployedDepth(Double theDeployedDepth)
    {
        this.deployedDepth = theDeployedDepth;
    }

    /**
     * @return Returns the referencePressure.
     */
    public Double getReferencePressure()
    {
        return referencePressure;
    }

    /**
     *
     * @param referencePressure The reference pressure to be set
     */
    public void setReferencePressure(Double referencePressure)
    {
        this.referencePressure = referencePressure;
    }

   /**
    * @return Returns the powerUpTime.
    */
   public int getPowerUpTime()
   {
      return powerUpTime;
   }

   /**
    * @param theTime The theTime to set.
    */
   public void setPowerUpTime(int theTime)
   {
      this.powerUpTime = theTime;
   }

   @Override
   public String toString()
   {
      return this.getIdentifier();
   }

    /**
     * Method is used to get the map of frames sorted by identifier.
     * @return the frameMapCache
     */
    public SortedMap<String, TelemetryFrameDefn> getFrameSequenceMap()
    {
        SortedMap<String, TelemetryFrameDefn> frameMapCache = new TreeMap<String, TelemetryFrameDefn>();
        for (TelemetryFrameDefn frameDefn : getFrameDefns())
        {
            // Null frames and frames without an identifier are logged and dropped rather than
            // causing a TreeMap NullPointerException.
            if((frameDefn != null) && (frameDefn.getIdentifier() != null))
            {
                // The TreeMap orders keys case-sensitively. If two frame types share an
                // identifier, the later one in getFrameDefns order wins, so a binary frame
                // replaces a fixed or ASCII frame.
                frameMapCache.put(frameDefn.getIdentifier(), frameDefn);
            }
            else
            {
                EventLog.instance().debug("Error in XML file", "InstrConfig");
            }
        }
        return frameMapCache;
    }

    /**
     *
     * Method is used to get a list of the telemetry frame definitions defined within this instrument.
     *
     * @return List containing the Telemetry Frame Definitions; an empty list if no Telemetry Frame Definitions are found.
     */
    public Collection<TelemetryFrameDefn> getFrameDefns()
    {
        // The order is ASCII, then fixed, then binary frames. Within each group the order is
        // unspecified because the maps are HashMaps. The result is a new list, so changing it does
        // not change this instrument.
        Collection<TelemetryFrameDefn> frameDefns = new ArrayList<TelemetryFrameDefn>();
        frameDefns.addAll(varAsciiframeDefnMap.values());
        frameDefns.addAll(fixedframeDefnMap.values());
        frameDefns.addAll(varBinaryframeDefnMap.values());
        return frameDefns;
    }

    /**
     *
     * Method is used to get a telemetry frame definition by its identifier, ignoring case.
     *
     * @param identifier the identifier for the Telemetry frame definition
     * @return the Telemetry Frame Definition; null if the identifier is not found.
     */
    public TelemetryFrameDefn getFrameByIdentifer(String identifier)
    {
        for(TelemetryFrameDefn frame : getFrameDefns())
        {
            // Returns the first case-insensitive match in getFrameDefns order. A frame with a null
            // identifier throws here, while a null argument simply matches nothing.
            if(frame.getIdentifier().equalsIgnoreCase(identifier))
            {
                return frame;
            }
        }
       return null;
    }

    /**
     *
     * Method is use to get a Telemetry frame definition based upon it's identifier.
     *
     * @param identifier the identifier for the Telemetry frame definition
     * @return the Telemetry Frame Definition; returns null if the identifier is not found.
     */
    public TelemetryFrameDefn getFrameDefn(String identifier)
    {
        // The lookup is exact-case. Because of the putAll order, a binary frame hides a fixed or
        // ASCII frame with the same identifier, and a fixed frame hides an ASCII one.
        Map<String, TelemetryFrameDefn> frameDefns = new HashMap<String, TelemetryFrameDefn>();
        frameDefns.putAll(varAsciiframeDefnMap);
        frameDefns.putAll(fixedframeDefnMap);
        frameDefns.putAll(varBinaryframeDefnMap);
        return frameDefns.get(identifier);
    }

    /**
     *
     * Method is used to add a Telemetry Frame Definition to the Instrument.
     *
     * @param frameDefn a Telemetry Frame Definition to add to this Instrument.
     */
    public void addFrameDefn(TelemetryFrameDefn frameDefn)
    {
        // Frames of any other TelemetryFrameDefn subtype are ignored and get no parent. A frame
        // with the same identifier replaces the earlier one of its own type only, so the same
        // identifier can exist once per type.
        if(frameDefn instanceof VarAsciiFrameDefn)
        {
            varAsciiframeDefnMap.put(frameDefn.getIdentifier(), (VarAsciiFrameDefn) frameDefn);
            frameDefn.setParent(this);
        }
        else if(frameDefn instanceof FixedFrameDefn)
        {
            fixedframeDefnMap.put(frameDefn.getIdentifier(), (FixedFrameDefn) frameDefn);
            frameDefn.setParent(this);
        }
        else if(frameDefn instanceof VarBinaryFrameDefn)
        {
            varBinaryframeDefnMap.put(frameDefn.getIdentifier(), (VarBinaryFrameDefn) frameDefn);
            frameDefn.setParent(this);
        }
    }

    /**
     *
     * Method is used to remove a Telemetry frame from this Instrument.
     *
     * @param frameDefn the Telemetry frame to remove
     * @return the instance of the frame removed from the map; null if the frame is not found.
     */
    public TelemetryFrameDefn removeFrameDefn(TelemetryFrameDefn frameDefn)
    {
        TelemetryFrameDefn removedFrame = null;
        // Removal is by identifier within the frame's own type, so it removes whichever frame of
        // that type holds the key, which need not be this instance. The removed frame keeps its
        // parent.
        String frameKey = frameDefn.getIdentifier();
        if(frameDefn instanceof VarAsciiFrameDefn)
        {
            removedFrame = varAsciiframeDefnMap.remove(frameKey);
        }
        else if(frameDefn instanceof FixedFrameDefn)
        {
            removedFrame = fixedframeDefnMap.remove(frameKey);
        }
        else if(frameDefn instanceof VarBinaryFrameDefn)
        {
            removedFrame = varBinaryframeDefnMap.remove(frameKey);
        }
        return removedFrame;
    }

    /**
     *
     * Method is used to remove a Telemetry Frame Definition based upon the frame's identifier.
     *
     * @param frameID the Frames Identifier
     * @return the instance of the frame removed from the map; null if the frame is not found.
     */
    public TelemetryFrameDefn removeFrameDefn(String frameID)
    {
        // Tries ASCII, then fixed, then binary, and stops at the first hit. If an identifier
        // exists in several types, only the first one is removed per call.
        TelemetryFrameDefn removedFrame = varAsciiframeDefnMap.remove(frameID);
        if(removedFrame == null)
        {
            removedFrame = fixedframeDefnMap.remove(frameID);
        }
        if(removedFrame == null)
        {
            removedFrame = varBinaryframeDefnMap.remove(frameID);
        }
        return removedFrame;
    }

    /**
     *
     * This method returns the instrument identifier prefixed by the package identifier, if there is a parent package.
     *
     * @return the unique id of this instrument
     */
    public String getUniqueId()
    {
        InstrumentPackage instrumentPkg = getParent();
        // With a parent the result is package id, DELIMITER, instrument id, e.g. "PKG1" and "OCR"
        // give "PKG1:OCR". Without a parent it is just the instrument identifier.
        if (instrumentPkg != null)
        {
            String uniqueID = instrumentPkg.getIdentifier();
            return uniqueID + InstrumentPackage.DELIMITER + getIdentifier();
        }
        else
        {
            return getIdentifier();
        }
    }

    /**
     *
     * Method is used to get a Sensor defined with the instrument based upon its unique Id.
     *
     * @param uniqueInstrumentPath the unique identifier for the sensor within the instrument package.
     * @return the Sensor if found; null if the sensor is not defined within the instrument package.
     */
    public Sensor getSensorByUniqueId(String uniqueInstrumentPath)
    {
        // The path must contain DELIMITER, e.g. "OCR:rest", which splits into "OCR" and "rest".
        // With no delimiter, indexOf returns -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        int index = uniqueInstrumentPath.indexOf(InstrumentPackage.DELIMITER);
        String instrumentIdentifer = uniqueInstrumentPath.substring(0, index);
        String remainingIdPath = uniqueInstrumentPath.substring(index + 1, uniqueInstrumentPath.length());
        // The instrument part is matched ignoring case. The remainder is passed to each frame, and
        // the first frame that resolves it wins.
        if ((instrumentIdentifer != null) && (instrumentIdentifer.equalsIgnoreCase(this.getIdentifier())))
        {
            for (TelemetryFrameDefn frame : getFrameDefns())
            {
                Sensor sensor = frame.getSensorByUniqueId(remainingIdPath);
                if (sensor != null)
                {
                    return sensor;
                }
            }
        }
        return null;
    }

    /**
     * Collects matches from every frame, so the same simple id can return several sensors, and the
     * result is empty when none match.
     */
    public Collection<Sensor> getSensorsBySimpleId(String identifier, boolean ignoreCase)
    {
        Collection<Sensor> allSensors = new ArrayList<Sensor>();
        for (TelemetryFrameDefn frame : getFrameDefns())
        {
            allSensors.addAll(frame.getSensorsBySimpleId(identifier, ignoreCase));
        }
        return allSensors;
    }

    /**
     * Returns sensors whose type matches, optionally ignoring case. A null type throws
     * NullPointerException as soon as any sensor is examined.
     */
    public Collection<Sensor> getSensorsByType(String instruemntType, boolean ignoreCase)
    {
        Collection<Sensor> allSensors = new ArrayList<Sensor>();
        for (TelemetryFrameDefn frame : getFrameDefns())
        {
            SortedMap<Integer, Sensor> sensors = frame.getSensorSeqenceMap();
            for(Sensor sensor : sensors.values())
            {
                // The branches are exclusive, so each sensor is added at most once per frame.
                if((ignoreCase) && (instruemntType.equalsIgnoreCase(sensor.getSensorType())))
                {
                    allSensors.add(sensor);
                }
                else if (instruemntType.equals(sensor.getSensorType()))
                {
                    allSensors.add(sensor);
                }
            }
        }
        return allSensors;
    }

    /**
     *
     * The method is used to flatten the sensor/frame hierarchy.
     *
     * @param framesToIgnore the six character frame prefixes whose frames are skipped
     * @return a map containing all of the unique sensor groups with the group name as the key and value of the unique
     * sensor group.
     */
    public TreeMap<String, SensorGroup> getUniqueSensorGroups(List<String> framesToIgnore)
    {
        TreeMap<String, SensorGroup> sensorGroupMap = new TreeMap<String, SensorGroup>();
        for(TelemetryFrameDefn frameDefn : getFrameDefns())
        {
            // Every frame identifier must be at least six characters long, or substring throws.
            // Only this six-character prefix is compared with framesToIgnore, and the comparison
            // is case-sensitive.
            String frameID = frameDefn.getIdentifier().substring(0, 6);
            if(!framesToIgnore.contains(frameID))
            {
                SortedMap<Integer, Group> groupMap = frameDefn.getSensorGroupSequenceMap();
                Set<Map.Entry<Integer, Group>> entrySet = groupMap.entrySet();
                for(Map.Entry<Integer, Group> entry : entrySet)
                {
                    // Every group returned here must be a SensorGroup, or the cast throws
                    // ClassCastException.
                    SensorGroup sensorGroup = (SensorGroup) entry.getValue();
                    // Groups are keyed by name, so a later group with the same name from any frame
                    // replaces the earlier one. The TreeMap keeps names sorted.
                    sensorGroupMap.put(sensorGroup.getName(), sensorGroup);
                }

                // Binary frames also carry array sensor groups, which are merged into the same
                // name-keyed map.
                if (frameDefn instanceof VarBinaryFrameDefn)
                {
                    VarBinaryFrameDefn varFrameDefn = (VarBinaryFrameDefn) frameDefn;
                    groupMap = varFrameDefn.getArraySensorGroupSequenceMap();
                    for(Map.Entry<Integer, Group> entry : groupMap.entrySet())
                    {
                            SensorGroup sensorGroup = (SensorGroup) entry.getValue();
                            sensorGroupMap.put(sensorGroup.getName(), sensorGroup);
                    }
                }
            }
        }
        return sensorGroupMap;
    }

    /**
     *
     * Method is used to flatten the frame/sensor hierarchy into a simple list.
     *
     * @return a list containing all of the sensors defined in the instrument.
     */
    public Collection<Sensor> getAllSensors()
    {
        Collection<Sensor> allSensors = new ArrayList<Sensor>();
        for (TelemetryFrameDefn frame : getFrameDefns())
        {
            allSensors.addAll(frame.getSensorSeqenceMap().values());
        }
        return allSensors;
    }
}
