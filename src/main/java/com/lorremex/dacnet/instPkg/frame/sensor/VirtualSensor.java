/*
 * Persisted sensor whose values come from a derivation rather than from frame data.
 * DerivationFactory turns the stored BaseDerivation into a working Derivation, either eagerly in
 * setBaseDerivation or lazily in getDerivation, and only the BaseDerivation is persisted. The
 * parent group link is transient. VirtualSensorGroup sets it when the sensor is added or when
 * populateParents runs, and getUniqueId needs it to build the full path.
 */
package com.lorremex.dacnet.instPkg.frame.sensor;

import com.lorremex.dacnet.derivation.BaseDerivation;
import com.lorremex.dacnet.derivation.Derivation;
import com.lorremex.dacnet.derivation.DerivationFactory;
import com.lorremex.dacnet.instPkg.SensorPlotColour;
import com.lorremex.dacnet.util.DacnetException;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;

import org.apache.commons.lang3.Range;

@Entity
public class VirtualSensor implements Serializable, BasicSensor {

    private static final long serialVersionUID = -5832367487232822934L;

    @Id
    @SequenceGenerator(name="sensorId",sequenceName="sensor_id_seq")
    @GeneratedValue(strategy=GenerationType.SEQUENCE, generator="sensorId")
    private Long id;
    /**
     * Also the key under which VirtualSensorGroup stores the sensor; changing it after the sensor
     * is added does not move the map entry.
     */
    private String sensorId;
    private String sensorType;
    private String units;
    private Integer sensorPrecision;
    /**
     * Treated as 1-based by VirtualSensorGroup.getSensorSequenceMap, which files the sensor under
     * sequence minus one.
     */
    private int sensorSequence;
    private SensorPlotColour sensorPlotColour;
    private boolean isPlotInverted = false;

    
    /**
     * Persisted with the sensor and loaded eagerly; the built Derivation itself is never stored.
     */
    @OneToOne (fetch=FetchType.EAGER, cascade=CascadeType.ALL)
    private BaseDerivation baseDerivation;
    
    private transient Range<Double> range;
    /**
     * Null after loading or deserialization: the mapping annotations sit on fields, so JPA fills
     * baseDerivation directly without calling setBaseDerivation, and getDerivation rebuilds this
     * on demand.
     */
    private transient Derivation derivation = null;
    
    
    private transient VirtualSensorGroup parent;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(final Long id) {
        this.id = id;
    }
    
    public VirtualSensorGroup getParent() {
        return parent;
    }

    public void setParent(final VirtualSensorGroup parent) {
        this.parent = parent;
    }

    @Override
    public String getSensorId() {
        return sensorId;
    }

    @Override
    public void setSensorId(final String sensorId) {
        this.sensorId = sensorId;
    }
    
    @Override
    public int getSequence() {
        return sensorSequence;
    }
    
    @Override	
    public void setSequence(final int sensorSequence) {
        this.sensorSequence = sensorSequence;
    }

    @Override
    public SensorPlotColour getPlotColour() {
        return sensorPlotColour;
    }

    @Override
    public void setPlotColour(final SensorPlotColour sensorPlotColour) {
        this.sensorPlotColour = sensorPlotColour;
    }
    
    @Override
    public boolean getIsPlotInverted() {
    	return isPlotInverted;
    }
    
    @Override
    public void setIsPlotInverted(final boolean isInverted) {
    	isPlotInverted = isInverted;
    }

    @Override
    public String getSensorType() {
        return sensorType;
    }

    @Override
    public void setSensorType(final String sensorType) {
        this.sensorType = sensorType;
    }
    
    @Override
    public String getUnits() {
        return units;
    }

    @Override
    public void setUnits(final String units) {
        this.units = units;
    }

    @Override
    public Range<Double> getRange() {
        return range;
    }

    @Override
    public void setRange(final Range<Double> range) {
        this.range = range;
    }

    @Override
    public Integer getSensorPrecision() {
        return sensorPrecision;
    }

    @Override
    public void setSensorPrecision(final Integer sensorPrecision) {
        this.sensorPrecision = sensorPrecision;
    }

    public void setBaseDerivation(final BaseDerivation baseDerivation) throws DacnetException {
        // The field is assigned before the factory runs, so if createDerivation throws
        // DacnetException, the new BaseDerivation stays set while derivation keeps its previous
        // value.
        this.baseDerivation = baseDerivation;
        derivation = DerivationFactory.createDerivation(baseDerivation);
    }
    
    public BaseDerivation getBaseDerivation() {
        return baseDerivation;
    }

    public Derivation getDerivation() throws DacnetException {
    	// Builds only when nothing is cached; setBaseDerivation is the other path that replaces
    	// the cached value.
    	if (derivation == null) {
    		derivation = DerivationFactory.createDerivation(baseDerivation);
    	}
        return derivation;
    }
    
	@Override
	public String getUniqueId() {
		final VirtualSensorGroup group = getParent();
		if (group != null) {
			final String uniqueID = group.getUniqueId();
			// For example, a group with unique id "F1:G" and sensor id "S1" gives "F1:G:S1";
			// without a parent only the sensor id is returned.
			return uniqueID + ":" + getSensorId();
		}
		return getSensorId();
	}
}
