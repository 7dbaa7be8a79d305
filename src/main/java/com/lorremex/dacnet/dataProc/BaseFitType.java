package com.lorremex.dacnet.dataProc;

import com.lorremex.dacnet.instPkg.frame.sensor.Coefficient;
import com.lorremex.dacnet.instPkg.frame.sensor.SensorCoefficient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;

import org.apache.commons.lang3.StringUtils;

/**
 * Persisted fit definition: className selects the FitType implementation in FitTypeFactory, and
 * the two collections hold its parameters.
 */
@Entity
public class BaseFitType implements Serializable, Cloneable {

    private static final long serialVersionUID = 147791309768004932L;
    @Id
    @SequenceGenerator(name = "fitId", sequenceName = "fit_id_seq")
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "fitId")
    private Long id;

    private String className;
    @OneToMany(targetEntity = SensorCoefficient.class, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    private Map<String, SensorCoefficient> sensorCoefficients;

    @OneToMany(targetEntity = Coefficient.class, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    private List<Coefficient> coefficients;

    /**
     * Default constructor
     */
    public BaseFitType() {
        // Both constructors create the collections, so they are only null if a setter is given
        // null.
        coefficients = new ArrayList<Coefficient>();
        // A TreeMap keeps sensor coefficients ordered by identifier.
        sensorCoefficients = new TreeMap<String, SensorCoefficient>();
    }

    /**
     * Constructor with className
     *
     * @param className
     */
    public BaseFitType(String className) {
        this.className = className;
        coefficients = new ArrayList<Coefficient>();
        sensorCoefficients = new TreeMap<String, SensorCoefficient>();
    }

    /**
     * Get dbId
     *
     * @return id
     */
    public Long getId() {
        return id;
    }

    /**
     * Set id
     *
     * @param id
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Get coefficient list of this object
     *
     * @return coefficients List of type Coefficient
     */
    public List<Coefficient> getCoefficients() {
        return coefficients;
    }

    /**
     * Set coefficient list of this object
     *
     * @param coefficients
     */
    public void setCoefficients(List<Coefficient> coefficients) {
        this.coefficients = coefficients;
    }

    /**
     * Get class name
     *
     * @return className
     */
    public String getClassName() {
        return className;
    }

    /**
     * Set class name
     *
     * @param className
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Get sensorCoefficients map
     *
     * @return sensorCoefficients
     */
    public Map<String, SensorCoefficient> getSensorCoefficients() {
        return sensorCoefficients;
    }

    /**
     * Set sensor coefficients
     *
     * @param sensorCoefficients
     */
    public void setSensorCoefficients(Map<String, SensorCoefficient> sensorCoefficients) {
        this.sensorCoefficients = sensorCoefficients;
    }

    /**
     * Get coefficient at a given index
     *
     * @param index
     * @return value in coefficients at the specified index
     */
    public double getCoefficient(int index) {
        // Throws IndexOutOfBoundsException when index is outside 0 to size - 1.
        return coefficients.get(index).getCoefficientValue();
    }

    /**
     * Get sensor coeff at a given identifier
     *
     * @param identifier
     * @return SensorCoefficient at the identifier in the sensorCoefficients map
     */
    public SensorCoefficient getSensorCoefficient(String identifier) {
        return sensorCoefficients.get(identifier);
    }

    /**
     * Add a sensor coefficient to the sensorCoefficients map within the
     * instance of this object
     *
     * @param coefficient
     */
    public void addSensorCoefficient(SensorCoefficient coefficient) {
        // Keyed by identifier, so adding a second coefficient with the same identifier replaces
        // the first.
        sensorCoefficients.put(coefficient.getIdentifier(), coefficient);
    }

    /**
     * Clone this BaseFitType
     *
     * @return
     * @throws CloneNotSupportedException
     */
    @Override
    public BaseFitType clone() throws CloneNotSupportedException {
        // Object.clone keeps the runtime class, so subclasses get a copy of their own type; the
        // collections are then replaced by copies holding cloned elements so the two objects share
        // no coefficient.
        BaseFitType cloned = (BaseFitType) super.clone();
        // deep copy sensor coefficients
        HashMap<String, SensorCoefficient> clonedMap = new HashMap<String, SensorCoefficient>();
        for (Map.Entry<String, SensorCoefficient> entry : sensorCoefficients.entrySet()) {
            clonedMap.put(entry.getKey(), entry.getValue().clone());
        }
        cloned.setSensorCoefficients(clonedMap);

        // deep copy coefficient list
        ArrayList<Coefficient> clonedList = new ArrayList<Coefficient>();
        for (Coefficient coef : coefficients) {
            clonedList.add(coef.clone());
        }
        cloned.setCoefficients(clonedList);

        return cloned;
    }

    /**
     * Compare this BaseFitType object to another for equality. Two objects are
     * considered equal by checking the name, sensor coefficients, and
     * coefficients and making sure they are identical.
     *
     * @param object The object to compare
     * @return True if the objects are equal; false otherwise
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof BaseFitType) {
            BaseFitType baseFitType = (BaseFitType) object;

            // className is dereferenced here, so it must be non-null on this object; a subclass
            // instance can compare equal to a plain BaseFitType.
            return className.equals(baseFitType.getClassName())
                    && sensorCoefficientsEqual(sensorCoefficients, baseFitType.getSensorCoefficients())
                    && coefficientsEqual(coefficients, baseFitType.getCoefficients());
        }
        return false;

    }

    @Override
    public int hashCode() {
        int hash = 7;
        // A null className contributes 0, and each part is mixed in with multiplier 83.
        hash = 83 * hash + (this.className != null ? this.className.hashCode() : 0);
        hash = 83 * hash + hashSensorCoefficients(sensorCoefficients);
        hash = 83 * hash + hashCoefficients(coefficients);
        return hash;
    }

    /**
     * Entries are matched by key, so map order does not matter; identifier, name and value are
     * compared and must be non-null on both sides.
     */
    private boolean sensorCoefficientsEqual(Map<String, SensorCoefficient> thisCoefficients, Map<String, SensorCoefficient> otherCoefficients) {
        if (thisCoefficients.size() != otherCoefficients.size()) {
            return false;
        }

        for (Map.Entry<String, SensorCoefficient> entry : thisCoefficients.entrySet()) {
            String key = entry.getKey();
            SensorCoefficient otherValue = otherCoefficients.get(key);

            if (otherValue == null) {
                return false;
            } else {
                SensorCoefficient thisValue = entry.getValue();
                if (!otherValue.getIdentifier().equals(thisValue.getIdentifier())) {
                    return false;
                }

                if (!otherValue.getName().equals(thisValue.getName())) {
                    return false;
                }

                if (!otherValue.getCoefficientValue().equals(thisValue.getCoefficientValue())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Order-sensitive: the same coefficients in a different order are not equal. Description may
     * be null on either side because StringUtils.equals handles null; name and value may not.
     */
    private boolean coefficientsEqual(List<Coefficient> thisCoefficients, List<Coefficient> otherCoefficients) {
        if (thisCoefficients.size() != otherCoefficients.size()) {
            return false;
        }

        for (int i = 0; i < thisCoefficients.size(); i++) {
            Coefficient thisCoefficient = thisCoefficients.get(i);
            Coefficient otherCoefficient = otherCoefficients.get(i);

            if (!StringUtils.equals(thisCoefficient.getDescription(), otherCoefficient.getDescription())) {
                return false;
            }
            if (!thisCoefficient.getName().equals(otherCoefficient.getName())) {
                return false;
            }

            if (!thisCoefficient.getCoefficientValue().equals(otherCoefficient.getCoefficientValue())) {
                return false;
            }
        }

        return true;
    }

    private int hashSensorCoefficients(Map<String, SensorCoefficient> sensorCoefficients) {
        int hash = 7;
        for (Map.Entry<String, SensorCoefficient> entry : sensorCoefficients.entrySet()) {
            SensorCoefficient sensorCoeff = entry.getValue();
            String key = entry.getKey();
            hash += Objects.hash(key, sensorCoeff.getIdentifier(), sensorCoeff.getName(),
                    sensorCoeff.getCoefficientValue());
        }
        return hash;
    }

    private int hashCoefficients(List<Coefficient> coefficients) {
        int hash = 7;
        for (Coefficient coefficient : coefficients) {
            hash = coefficient.hashCode();
        }
        return hash;
    }
}
