package com.lorremex.dacnet.instPkg;

import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.sensor.SensorGroup;
import com.lorremex.dacnet.instPkg.frame.timestamp.TimeStampDefn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;

/**
 * The InstrumentPackage is the base element of the Instrument Configuration file. The
 * InstrumentPackage holds the instruments whose frame definitions are used to interpret the data stream.
 */
@Entity
public class InstrumentPackage implements Serializable
{
    /**
     * Serial version UID for backwards compatible
     */
    private static final long serialVersionUID = 8378681001362982620L;

    /**
     * The delimiter used to separate the parts of a unique identifier
     */
    public static final String DELIMITER = ":";

    /**
     * The instrument package surrogate key
     */
    @Id
    @SequenceGenerator(name="instrumentPackageId", sequenceName="instrument_package_id_seq")
    @GeneratedValue(generator="instrumentPackageId", strategy=GenerationType.SEQUENCE)
    private Long id;

    /**
     * The date of the Instrument Package
     */
    private GregorianCalendar packageDate;

    /**
     * The identifier of the instrument package.
     */
    private String identifier;

    /**
     * The version of the instrument package.
     */
    private String version;

    /**
     * The package type of the instrument package.
     */
    private String packageType;

    /**
     * A description of the instrument package.
     */
    private String description;

    /**
     * The operator of the instrument package.
     */
    private String operator;

    /**
     * A indicator to the who/what generated the file.
     */
    private String generatedBy;

    /**
     * The version of the device that generated the instrument package.
     */
    private String generatedByVersion;

    /**
     * The nominal current.
     */
    private Double nominalCurrent;

    /**
     * The maximum current
     */
    private Double maximumCurrent;

    /**
     * The nominal voltage.
     */
    private Double voltage;

    /**
     * A map containing all of the instrument definitions.
     */
    @OneToMany(targetEntity=Instrument.class, fetch = FetchType.EAGER, cascade={CascadeType.ALL})
    private final Map<String, Instrument> instrumentMap = new HashMap<String, Instrument>();

    /**
     * The vertical offsets for all of the instruments specified in the instrument package.
     */
    private transient List<InstVerticalOffset> verticalOffsets = new ArrayList<InstVerticalOffset>();

    /**
     * An object containing the serial settings used to connect to the instrument package.
     */
    private transient SerialSettings serialSettings = null;

    /**
     *
     * Call and wire up all of the parents
     *
     */
    public void populateParents()
    {
        Collection<Instrument> instruments = instrumentMap.values();
        for (Instrument instrument : instruments)
        {
            instrument.populateParents(this);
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
     * @return the identifier for the instrument package
     */
    public String getIdentifier()
    {
        return identifier;
    }

    /**
     *
     * @param newID The id to set
     */
    public void setIdentifier(String newID)
    {
        this.identifier = newID;
    }

    /**
     *
     * @return the package type
     */
    public String getPackageType()
    {
        return packageType;
    }

    /**
     *
     * @param newPkgType the package type to set.
     */
    public void setPackageType(String newPkgType)
    {
        packageType = newPkgType;
    }

    /**
     *
     * @return the package setup date
     */
    public GregorianCalendar getPackageDate()
    {
        return packageDate;
    }

    /**
     *
     * @param cal the package date to set.
     */
    public void setPackageDate(GregorianCalendar cal)
    {
        this.packageDate = cal;
    }

    /**
     *
     * @return the description of the package.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     *
     * @param newDesc the description to set of the package.
     */
    public void setDescription(String newDesc)
    {
        description = newDesc;
    }

    /**
     *
     * Gets the operator
     *
     * @return the operator
     */
    public String getOperator()
    {
        return operator;
    }

    /**
     *
     * @param theOperator The operator to set
     */
    public void setOperator(String theOperator)
    {
        this.operator = theOperator;
    }

    /**
     *
     * Get the generated by attribute of the instrument package.
     *
     * @return the generatedBy
     */
    public String getGeneratedBy()
    {
        return generatedBy;
    }

    /**
     *
     * @param theGeneratedBy the GeneratedBy to set
     */
    public void setGeneratedBy(String theGeneratedBy)
    {
        this.generatedBy = theGeneratedBy;
    }


    /**
     * @return Returns the generatedByVersion.
     */
    public String getGeneratedByVersion()
    {
        return generatedByVersion;
    }

    /**
     *
     * @param generatedByVersion The generatedByVersion to set
     */
    public void setGeneratedByVersion(String generatedByVersion)
    {
        this.generatedByVersion = generatedByVersion;
    }

    /**
     *
     * @return the version
     */
    public String getVersion()
    {
        return version;
    }

    /**
     *
     * @param theVersion the version to set
     */
    public void setVersion(String theVersion)
    {
        this.version = theVersion;
    }

    /**
     *
     * Method is used to retrieve the list of instruments contained with the instrument package.
     *
     * @return List of instruments;empty if the instrument package does not contain any instruments.
     */
    public Collection<Instrument> getInstruments()
    {
        // This is the live values view of the map, not a copy, so removing through it removes the
        // instrument from the package. removeInstrument relies on this.
        return instrumentMap.values();
    }

    /**
     *
     * Method used to pull an instrument from the config file by name
     *
     * @param identifier the identifier for the instrument defined within the instrument package.
     * @return the instrument if found; null if the instrument is not found or defined within the instrument package.
     */
    public Instrument getInstrument(String identifier)
    {
       // Exact-case lookup by map key. getInstrumentByIdentifer is the case-insensitive
       // alternative.
       return instrumentMap.get(identifier);
    }

    /**
     *
     * Method is use to get an instrument based an identifier, ignoring case.
     *
     * @param identifier the identifier for the instrument within the instrument package.
     * @return the instrument if found; null if the instrument is not defined within the instrument package.
     */
    public Instrument getInstrumentByIdentifer(String identifier)
    {
       for(Instrument instr : instrumentMap.values())
       {
          // Returns the first case-insensitive match in HashMap order, which is unspecified. An
          // instrument with a null identifier throws here.
          if (instr.getIdentifier().equalsIgnoreCase(identifier))
          {
              return instr;
          }
       }
       return null;
    }

    /**
     *
     * Adds an instrument to the package and sets this package as its parent.
     *
     * @param instrumentDefn instrumentDefn to add
     */
    public void addInstrument(Instrument instrumentDefn)
    {
       // Keyed by identifier, so an instrument with the same identifier replaces the earlier one.
       // The replaced instrument keeps this package as its parent.
       instrumentMap.put(instrumentDefn.getIdentifier(), instrumentDefn);
       instrumentDefn.setParent(this);
    }


    /**
     *
     * Method is used to remove a Instrument from the Instrument Package.
     *
     * @param instrumentDefn the Instrument to remove
     * @return true if the Instrument is found within the Instrument Package and removed; otherwise, false if the Instrument
     * is not found.
     */
    public boolean removeInstrument(Instrument instrumentDefn)
    {
        // Instrument does not override equals, so this removes the entry holding this exact
        // instance, not one with an equal identifier.
        boolean instrRemoved = getInstruments().remove(instrumentDefn);
        if(instrRemoved)
        {
            instrumentDefn.setParent(null);
        }
        return instrRemoved;
    }

    /**
     * @param offsets The offsets to set
     */
    public void setVerticalOffsets(List<InstVerticalOffset> offsets)
    {
        // verticalOffsets and serialSettings are transient, so they are neither persisted nor
        // serialized. After deserialization the field initializer does not run, and
        // verticalOffsets is null until it is set again.
        this.verticalOffsets = offsets;
    }

    /**
     * @return the verticalOffsets
     */
    public List<InstVerticalOffset> getVerticalOffsets()
    {
        return verticalOffsets;
    }

    /**
     * @param serialSettings the serialSettings to set
     */
    public void setSerialSettings(SerialSettings serialSettings)
    {
        this.serialSettings = serialSettings;
    }

    /**
     * @return the serialSettings
     */
    public SerialSettings getSerialSettings()
    {
        return serialSettings;
    }

    /**
     * @return The nominal current
     */
    public Double getNominalCurrent()
    {
        return nominalCurrent;
    }

    /**
     * @param nominal The nominal current
     */
    public void setNominalCurrent(Double nominal)
    {
        this.nominalCurrent = nominal;
    }

    /**
     * @return the maximumCurrent
     */
    public Double getMaximumCurrent()
    {
        return maximumCurrent;
    }

    /**
     * @param maximum The maximum current
     */
    public void setMaximumCurrent(Double maximum)
    {
        this.maximumCurrent = maximum;
    }

    /**
     * @return The nominal voltage
     */
    public Double getVoltage()
    {
        return voltage;
    }

    /**
     * @param voltage The nominal voltage
     */
    public void setVoltage(Double voltage)
    {
        this.voltage = voltage;
    }


    @Override
    public String toString()
    {
        return this.getIdentifier();
    }

    /**
     * Method is used to get a list instruments along with the names of frames that belong to said instruments.
     * <p>
     * Format:<br>
     * Instrument=&lt;Instrument Name&gt;<br>
     * Frames=&lt;Frame1&gt;,&lt;Frame2&gt;,&lt;...&gt;
     * @return list of instruments with list of frames belonging to that instrument per line.
     */
    public String toLongString()
    {
        // Output looks like "Instrument=A\nFrames=F1,F2,\n", with a trailing comma after every
        // frame. Instruments appear in HashMap order, and an instrument with no frames gives an
        // empty "Frames=" line.
        StringBuilder sb = new StringBuilder(50);
        for(Map.Entry<String, Instrument> entry : instrumentMap.entrySet())
        {
            Instrument instrument = entry.getValue();
            sb.append("Instrument=");
            sb.append(entry.getKey()).append('\n');
            sb.append("Frames=");
            Collection<TelemetryFrameDefn> frames = instrument.getFrameDefns();
            for(TelemetryFrameDefn frame : frames)
            {
                sb.append(frame.getIdentifier()).append(',');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     *
     * This is used to determine the maximum amount of time needed for an instrument package to get
     * ready.
     *
     * @return the maximum amount of time that an instrument needed for power up time.
     */
    public int getPowerUpTime()
    {
        // Starting at 0 means an empty package returns 0, and the result is never negative. For
        // example, instruments needing 500 and 2000 give 2000.
        int powerUpTime = 0;
        for(Instrument instrument : getInstruments())
        {
            int instrPowerUpTime = instrument.getPowerUpTime();
            if(instrPowerUpTime > powerUpTime)
            {
                powerUpTime = instrPowerUpTime;
            }
        }
        return powerUpTime;
    }


    /**
     *
     * Method is used to get all of the telemetry frame definitions for this instrument package.
     *
     * @return a list containing all of the telemetry frame definitions within the instrument package;
     * empty if no telemetry frame definitions are found in the instrument package.
     */
    public Collection<TelemetryFrameDefn> getTelemetryFrameDefns()
    {
        Collection<TelemetryFrameDefn> pkgFrameDefns = new ArrayList<TelemetryFrameDefn>();
        for(Instrument instrument : getInstruments())
        {
            pkgFrameDefns.addAll(instrument.getFrameDefns());
        }
        return pkgFrameDefns;
    }

    /**
     *
     * Sets the given timestamp definition on every frame of every instrument in the package.
     *
     * @param stampDefn the timestamp definition to set
     */
    public void addFrameTimeStamp(TimeStampDefn stampDefn)
    {
        for(Instrument instrument : getInstruments())
        {
            for(TelemetryFrameDefn frameDefn : instrument.getFrameDefns())
            {
                // The same TimeStampDefn instance is shared by every frame, so changing it later
                // affects all of them.
                frameDefn.setTimeStampDefn(stampDefn);
            }
        }
    }

    /**
     *
     * This method is used to get the TelemetryFrameDefn by its identifier, ignoring case.
     *
     * @param frameId the identifier for the telemetry frame.
     * @return the telemetry frame if found; otherwise null if the telemetry frame definition is not found.
     */
    public TelemetryFrameDefn getTelemetryFrameDefn(String frameId)
    {
        for(Instrument instr : instrumentMap.values())
        {
           for (TelemetryFrameDefn frame : instr.getFrameDefns())
           {
              // Returns the first case-insensitive match across all instruments. The search order
              // is unspecified, so a frame id used in two instruments may resolve to either one.
              if(frame.getIdentifier().equalsIgnoreCase(frameId))
              {
                 return frame;
              }
           }
        }
        return null;
    }

    /**
     *
     * Method is used to flatten the instrument/frame/sensor hierarchy into a simple list of sensors.
     *
     * @return a list containing all of the sensors defined in the instrument package.
     */
    public Collection<Sensor> getAllSensors()
    {
        Collection<Sensor> allSensors = new ArrayList<Sensor>();
        for (Instrument instrument : getInstruments())
        {
            allSensors.addAll(instrument.getAllSensors());
        }
        return allSensors;
    }

    /**
     *
     * Method is used to get all of the sensors defined with an instrument package that match a given identifier.
     *
     * @param identifer the simple identifier for the sensor.
     * @param ignoreCase indicates if we need to ignore case sensitivity on the comparison.
     *
     * @return a list containing all of the sensors that match the identifier.
     */
    public Collection<Sensor> getSensorsBySimpleId(String identifer, boolean ignoreCase)
    {
        Collection<Sensor> allSensors = new ArrayList<Sensor>();
        for (Instrument instrument : getInstruments())
        {
            allSensors.addAll(instrument.getSensorsBySimpleId(identifer, ignoreCase));
        }
        return allSensors;
    }

    /**
     *
     * Method is used to get a all sensors defined within the instrument package based upon the sensor type.
     *
     * @param instrumentType the sensor type.
     * @param ignoreCase indicates if we need to ignore case sensitivity on the comparison.
     *
     * @return the lists containing all of the sensors used to satisfy the input request
     */
    public Collection<Sensor> getSensorsByType(String instrumentType, boolean ignoreCase)
    {
        Collection<Sensor> allSensors = new ArrayList<Sensor>();
        for (Instrument instrument : getInstruments())
        {
            allSensors.addAll(instrument.getSensorsByType(instrumentType, ignoreCase));
        }
        return allSensors;
    }

    /**
     *
     * Method is used to get a sensor defined with the instrument package based upon its unique Id.
     *
     * @param uniqueSensorID the unique identifier for the sensor within the instrument package.
     * @return the Sensor if found; null if the sensor is not defined within the instrument package.
     */
    public Sensor getSensorByUniqueId(String uniqueSensorID)
    {
        // The id must contain DELIMITER, or substring(0, -1) throws. It splits at the first
        // delimiter, e.g. "PKG1:OCR:rest" gives "PKG1" and "OCR:rest", and the remainder must
        // itself contain a delimiter for the Instrument lookup.
        int index = uniqueSensorID.indexOf(InstrumentPackage.DELIMITER);
        String packageIdentifer = uniqueSensorID.substring(0, index);
        String remainingIdPath = uniqueSensorID.substring(index + 1);
        // The package part is matched ignoring case. The first instrument that resolves the
        // remainder wins.
        if ((packageIdentifer != null) && (packageIdentifer.equalsIgnoreCase(this.getIdentifier())))
        {
            for (Instrument instrument : getInstruments())
            {
                Sensor sensor = instrument.getSensorByUniqueId(remainingIdPath);
                if(sensor != null)
                {
                    return sensor;
                }
            }
        }
        return null;
    }


    /**
     *
     * Method is used to get a list of sensors that are identified by the input unique identifiers.
     *
     * @param uniqueSensorIDs a list of a unique sensor identifiers for the sensors to return.
     * @return a list containing all of sensors associated to the sensor identifiers; an empty list if the
     * sensors are not found.
     */
    public Collection<Sensor> getSensorByUniqueId(Collection<String> uniqueSensorIDs)
    {
        Collection<Sensor> sensorList = new ArrayList<Sensor>();
        // Ids that resolve to no sensor are skipped, and the result follows input order. An id
        // without a delimiter still throws.
        for (String uniqueSensorID : uniqueSensorIDs)
        {
            Sensor sensor = getSensorByUniqueId(uniqueSensorID);
            if (sensor != null)
            {
                sensorList.add(sensor);
            }
        }
        return sensorList;
    }

    /**
     *
     * This method is used to flatten the entire instrumentation package into the unique sensor groups of each
     * instrument. File header instruments are left out.
     *
     * @param framesToIgnore the six character frame prefixes whose frames are skipped
     * @return a map containing instruments by key with value containing a map with sensor group name as the key with an instance
     * of a sensor group.
     */
    public Map<Instrument, SortedMap<String, SensorGroup>> getFlattedPackage(List<String> framesToIgnore)
    {
        // Keys compare by instance because Instrument does not override equals or hashCode.
        Map<Instrument, SortedMap<String, SensorGroup>> instrGroupMap = new HashMap<Instrument, SortedMap<String, SensorGroup>>();
        for(Instrument instrument : getInstruments())
        {
            // The constant is compared against the type, so an instrument with a null type is kept
            // rather than throwing. Only header instruments are excluded.
            if(!Instrument.SAT_HEADER_INSTR_TYPE.equals(instrument.getInstrumentType()))
            {
                instrGroupMap.put(instrument, instrument.getUniqueSensorGroups(framesToIgnore));
            }
        }
        return instrGroupMap;
    }
}
