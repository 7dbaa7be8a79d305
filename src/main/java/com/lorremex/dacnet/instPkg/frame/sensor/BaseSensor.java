package com.lorremex.dacnet.instPkg.frame.sensor;

import com.lorremex.dacnet.dataProc.BaseFitType;
import com.lorremex.dacnet.dataProc.BaseTimeFitType;
import com.lorremex.dacnet.dataProc.FitType;
import com.lorremex.dacnet.dataProc.FitTypeFactory;
import com.lorremex.dacnet.instPkg.SensorPlotColour;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;

import org.apache.commons.lang3.Range;

/**
 * Base class for sensors.
 *
 */
@MappedSuperclass
public abstract class BaseSensor implements Sensor, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    /**
     * Database key assigned from the sensor_id_seq sequence on persist; it is separate from
     * sensorId.
     */
    @Id
    @SequenceGenerator(name = "sensorId", sequenceName = "sensor_id_seq")
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "sensorId")
    private Long id = null;
    private String sensorId;
    private String units;
    private String sensorType;
    private Integer sensorPrecision;
    private boolean isPlotInverted = false;
    private boolean isUseable = true;
    private int sensorSequence;
    private SensorPlotColour sensorPlotColour;
    /**
     * The persisted fit description; fitType below is rebuilt from it when needed.
     */
    @OneToOne(targetEntity = BaseFitType.class, fetch = FetchType.EAGER, cascade = {CascadeType.ALL})
    private BaseFitType basefitType = null;  // to be persisted
    private DataType dataType;
    /**
     * Transient, so Java serialization does not carry the range; it is null after deserialization.
     */
    private transient Range<Double> range;
    private FitType fitType = null;
    /**
     * Transient, so the parent link must be set again after deserialization, as
     * ArraySensorGroup.populateParents does.
     */
    private transient SensorGroup parent;

    public BaseSensor() {
        sensorPlotColour = null;
    }

    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getUniqueId() {
        // Example: a parent unique ID of "G1" and a sensor ID of "T" give "G1:T". Without a parent
        // only the sensor ID is returned.
        SensorGroup group = this.getParent();
        if (group != null) {
            String uniqueID = group.getUniqueId();
            return uniqueID + ":" + this.getSensorId();

        } else {
            return this.getSensorId();
        }
    }

    @Override
    public SensorGroup getParent() {
        return parent;
    }

    @Override
    public void setParent(SensorGroup parent) {
        this.parent = parent;
    }

    /**
     * The ID of the sensor.
     *
     */
    @Override
    public String getSensorId() {
        return sensorId;
    }

    /**
     * Sets the parameter ID of the sensor.
     *
     */
    @Override
    public void setSensorId(String sensorId) {
        this.sensorId = sensorId;
    }

    /**
     * The sequence of the sensor, the sequence is the position in the raw data
     * string.
     *
     */
    @Override
    public int getSequence() {
        return sensorSequence;
    }

    /**
     * Sets the sequence of this sensor, the sequence is the position in the raw
     * data string.
     *
     */
    @Override
    public void setSequence(int sensorSequence) {
        this.sensorSequence = sensorSequence;
    }

    /**
     * Sets Colour for use by the plot function
     *
     */
    @Override
    public void setPlotColour(SensorPlotColour sensorPlotColour) {
        this.sensorPlotColour = sensorPlotColour;
    }

    /**
     * Returns Colour for use by the plot function
     *
     */
    @Override
    public SensorPlotColour getPlotColour() {
        return sensorPlotColour;
    }

    /**
     * If True, plot values on inverted Y-Axis.
     */
    @Override
    public boolean getIsPlotInverted() {
        return isPlotInverted;
    }

    /**
     * If True, plot values on inverted Y-Axis.
     */
    @Override
    public void setIsPlotInverted(boolean isInverted) {
        this.isPlotInverted = isInverted;
    }

    @Override
    public String getUnits() {
        return units;
    }

    @Override
    public void setUnits(String units) {
        this.units = units;
    }

    @Override
    public String getSensorType() {
        return sensorType;
    }

    @Override
    public void setSensorType(String sensorType) {
        this.sensorType = sensorType;
    }

    @Override
    public DataType getDataType() {
        return this.dataType;
    }

    @Override
    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * This sets the Data Type based on a String where DataType names are used
     * to identify the specified DataType. An unknown name sets it to null.
     *
     * @param dataType the string representation.
     */
    public void setDataType(String dataType) {
        try {
            // Matching is exact and case-sensitive; an unknown or null name is caught and leaves
            // the data type null.
            this.dataType = DataType.getValue(dataType);
        } catch (Exception e) {
            this.dataType = null;
        }
    }

    /**
     * Sensors with 'standard' fit types can have their internal values
     * calculated by selecting the appropriate fit type.
     *
     * @return fittype or null if not set.
     */
    @Override
    public BaseFitType getBaseFitType() {
        return this.basefitType;
    }

    /**
     * Sets the current Fit Type, and attempts to create a corresponding FitType
     * from the BaseFitType that is being set as the current Fit Type.
     *
     * @param basefitType Sensors with 'standard' fit types can have their
     * internal values calculated by selecting the appropriate fit type.
     * @throws com.lorremex.dacnet.util.DacnetException if the FitType cannot
     * be created.
     */
    @Override
    public void setBaseFitType(BaseFitType basefitType) throws DacnetException {
        this.basefitType = basefitType;
        // The live FitType is replaced with one built from the new base, keeping the pair in step.
        this.fitType = FitTypeFactory.createFitType(basefitType);
    }

    /**
     * Sets the current fit type to a time fit type and creates the
     * corresponding time FitType.
     *
     * @param basefitType the BaseTimeFitType to set.
     * @throws DacnetException if a problem occurs while creating the time
     * FitType.
     */
    public void setBaseTimeFitType(BaseTimeFitType basefitType) throws DacnetException {
        this.basefitType = basefitType;
        // Same as setBaseFitType, but built through the time-fit factory method.
        this.fitType = FitTypeFactory.createTimeFitType(basefitType);
    }

    /**
     * Gets the current Fit Type of this sensor. If this Fit Type is missing, it
     * attempts to create one from the BaseFitType, if one is set.
     *
     * @return FitType for data, or null if not appropriate or available.
     */
    @Override
    public FitType getFitType() {
        // Built lazily from the stored base. On failure the error is logged at debug level, null
        // is returned, and creation is tried again on the next call.
        if (fitType == null && basefitType != null) {
            try {
                this.fitType = FitTypeFactory.createFitType(basefitType);
            } catch (DacnetException dacEx) {
                EventLog.instance().debug("Problem with FitType", "InstrConfig", dacEx);
            }
        }
        return this.fitType;
    }

    /**
     * Sensor is useable and not corrupted/etc.
     */
    @Override
    public boolean getIsUseable() {
        return this.isUseable;
    }

    /**
     * Sensor is useable and not corrupted/etc.
     *
     * @param isUseable Is Sensor Useable.
     */
    @Override
    public void setIsUseable(boolean isUseable) {
        this.isUseable = isUseable;
    }

    @Override
    public Range<Double> getRange() {
        return this.range;
    }

    /**
     * The range that this sensor is expected to have.
     *
     * @param range the range to set.
     */
    @Override
    public void setRange(Range<Double> range) {
        this.range = range;
    }

    /**
     * The decimal places that the sensor value is expected to have.
     *
     * @return Can be null if this is not set.
     */
    @Override
    public Integer getSensorPrecision() {
        return sensorPrecision;
    }

    /**
     * The number of decimal places that this sensor is expected to have.
     *
     * @param sensorPrecision the number of decimal places to set.
     */
    @Override
    public void setSensorPrecision(Integer sensorPrecision) {
        this.sensorPrecision = sensorPrecision;
    }

    /**
     * Clones the Sensor, copying the range and fit type and clearing the parent.
     */
    @Override
    protected BaseSensor clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly; range and base fit type are then replaced with
        // copies so the clone shares neither.
        BaseSensor cloned = (BaseSensor) super.clone();
        // clone the range if possible
        if (this.range != null) {
            Range<Double> clonedRange = Range.between(this.range.getMinimum(), this.range.getMaximum());
            cloned.setRange(clonedRange);
        }

        if (this.basefitType != null) {
            BaseFitType clonedBaseFitType = basefitType.clone();
            try {
                // A failure here is swallowed, so the clone is still returned.
                cloned.setBaseFitType(clonedBaseFitType);
            } catch (DacnetException dacEx) {
                // ignored: the fit type could not be recreated
            }
        }

        // clear the parent.
        cloned.setParent(null);

        return cloned;
    }

    @Override
    public int hashCode() {
        // Hashes the fields equals compares, except isPlotInverted, so equal sensors always hash
        // alike. A null base fit type or data type adds no term.
        int hash = 7;
        hash = 83 * hash + (this.sensorId != null ? this.sensorId.hashCode() : 0);
        hash = 83 * hash + (this.units != null ? this.units.hashCode() : 0);
        hash = 83 * hash + (this.sensorType != null ? this.sensorType.hashCode() : 0);
        hash = 83 * hash + (this.sensorPrecision != null ? this.sensorPrecision.hashCode() : 0);
        hash = 83 * hash + (this.isUseable ? 1 : 0);
        hash = 83 * hash + this.sensorSequence;
        if (this.basefitType != null) {
            hash = 83 * hash + basefitType.hashCode();
        }
        if (this.dataType != null) {
            hash = 83 * hash + this.dataType.hashCode();
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // The database id, plot colour, range and parent play no part, so two sensors differing
        // only there are equal. getClass, not instanceof, means a subclass instance never equals a
        // base instance.
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final BaseSensor other = (BaseSensor) obj;
        if ((this.sensorId == null) ? (other.sensorId != null) : !this.sensorId.equals(other.sensorId)) {
            return false;
        }
        if ((this.units == null) ? (other.units != null) : !this.units.equals(other.units)) {
            return false;
        }
        if ((this.sensorType == null) ? (other.sensorType != null) : !this.sensorType.equals(other.sensorType)) {
            return false;
        }
        if ((this.sensorPrecision == null) ? (other.sensorPrecision != null) : !this.sensorPrecision.equals(other.sensorPrecision)) {
            return false;
        }
        if (this.isPlotInverted != other.isPlotInverted) {
            return false;
        }
        if (this.isUseable != other.isUseable) {
            return false;
        }
        if (this.sensorSequence != other.sensorSequence) {
            return false;
        }
        if (this.basefitType != other.basefitType && (this.basefitType == null || !this.basefitType.equals(other.basefitType))) {
            return false;
        }
        // Enum constants, so identity comparison is enough.
        if (this.dataType != other.dataType) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // May return null when no sensor ID is set.
        return this.sensorId;
    }
}
