/*
 * Persistent fit coefficient whose value is set frame by frame through setCoefficientValue and is
 * 1.0 until then. The id comes from fit_id_seq on first persist; the no-argument constructor is
 * for the persistence provider, and the others set name, identifier and an optional description.
 * clone gives a shallow copy that keeps the same id and strings, and equality and hashing use the
 * same four fields but never the id.
 */
package com.lorremex.dacnet.instPkg.frame.sensor;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

/**
 * A coefficient of a fit whose value is taken, frame by frame, from another sensor of the frame:
 * the identifier is that sensor's ID. Equal by name, identifier, value and description.
 */
@Entity
public class SensorCoefficient implements Serializable, Cloneable {

    private static final long serialVersionUID = -6634158311940386207L;
    @Id
    @SequenceGenerator(name = "fitId", sequenceName = "fit_id_seq")
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "fitId")
    private Long id;
    private String name;
    private String identifier;
    private String description;
    /**
     * 1.0 until a frame sets it, the same fallback the frame parser uses.
     */
    private Double coefficientValue = 1.0;

    public SensorCoefficient() {
    }

    public SensorCoefficient(String name, String identifier) {
        // Leaves the description null.
        this(name, identifier, null);
    }

    public SensorCoefficient(String name, String identifier, String description) {
        this.name = name;
        this.identifier = identifier;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the ID of the sensor that gives this coefficient its value.
     */
    public String getIdentifier() {
        return identifier;
    }

    public String getDescription() {
        return description;
    }

    public Double getCoefficientValue() {
        return coefficientValue;
    }

    /**
     * Takes a primitive, which is boxed into the Double field, so this setter cannot store null.
     */
    public void setCoefficientValue(double coefficientValue) {
        this.coefficientValue = coefficientValue;
    }

    @Override
    public SensorCoefficient clone() throws CloneNotSupportedException {
        return (SensorCoefficient) super.clone();
    }

    @Override
    public int hashCode() {
        // The value is part of the hash, so a coefficient changed after it is put in a hash-based
        // set or map is no longer found there.
        return Objects.hash(name, identifier, coefficientValue, description);
    }

    @Override
    public boolean equals(Object obj) {
        // An exact class match is required, so an instance of a subclass never equals a plain
        // SensorCoefficient.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final SensorCoefficient other = (SensorCoefficient) obj;
        // Two persisted rows with the same four fields but different ids are equal, and a field
        // that is null matches only null.
        return Objects.equals(name, other.name) && Objects.equals(identifier, other.identifier)
                && Objects.equals(coefficientValue, other.coefficientValue)
                && Objects.equals(description, other.description);
    }
}
