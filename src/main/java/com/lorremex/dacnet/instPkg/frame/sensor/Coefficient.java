/*
 * Holds a fit constant as a JPA entity with a generated id, a name, a value and an optional
 * description; equality and hash use the three content fields only, so two persisted rows with
 * different ids but the same content are equal.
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
 * A named constant of a fit, such as a0 or a1. Equal by name, value and description.
 */
@Entity
public class Coefficient implements Serializable, Cloneable {

    private static final long serialVersionUID = 2190573488315720841L;
    @Id
    @SequenceGenerator(name = "fitId", sequenceName = "fit_id_seq")
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "fitId")
    private Long id;
    private String name;
    private Double coefficientValue;
    private String description;

    public Coefficient() {
    }

    public Coefficient(String name, Double coefficientValue) {
        this(name, coefficientValue, null);
    }

    public Coefficient(String name, Double coefficientValue, String description) {
        this.name = name;
        this.coefficientValue = coefficientValue;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getCoefficientValue() {
        return coefficientValue;
    }

    /**
     * Takes a primitive double, so the value can be null only when set through a constructor.
     */
    public void setCoefficientValue(double coefficientValue) {
        this.coefficientValue = coefficientValue;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public Coefficient clone() throws CloneNotSupportedException {
        // Object.clone copies every field, the id included.
        return (Coefficient) super.clone();
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, coefficientValue, description);
    }

    @Override
    public boolean equals(Object obj) {
        // Comparing getClass() means an instance of a subclass is never equal to a Coefficient.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final Coefficient other = (Coefficient) obj;
        // Objects.equals on Double treats NaN as equal to NaN but 0.0 as different from -0.0, and
        // hashCode agrees with that.
        return Objects.equals(name, other.name) && Objects.equals(coefficientValue, other.coefficientValue)
                && Objects.equals(description, other.description);
    }
}
