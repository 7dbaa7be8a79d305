/*
 * Holds, as a JPA entity, the class name and named input variables of a derivation, with constants
 * and sensor variables in separate maps keyed by variable name. Both relations are fetched eagerly
 * and cascade every operation, so loading or saving a BaseDerivation brings its variables with it;
 * the getters return the live maps.
 */
package com.lorremex.dacnet.derivation;

import com.lorremex.dacnet.instPkg.frame.sensor.ConstantVariable;
import com.lorremex.dacnet.instPkg.frame.sensor.SensorVariable;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;

/**
 * Persisted derivation of a virtual sensor: className is the simple name of the Derivation class
 * in this package, and the variables, keyed by their names, are its inputs.
 */
@Entity
public class BaseDerivation implements Serializable {

    private static final long serialVersionUID = -1960245716021381126L;
    @Id
    @SequenceGenerator(name = "sensorId", sequenceName = "sensor_id_seq")
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "sensorId")
    private Long id;
    private String className;
    /**
     * LinkedHashMap keeps variables in insertion order; putting a name that is already present
     * replaces the value but keeps its original position.
     */
    @OneToMany(targetEntity = ConstantVariable.class, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    Map<String, ConstantVariable> constantVarList = new LinkedHashMap<String, ConstantVariable>();
    @OneToMany(targetEntity = SensorVariable.class, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    Map<String, SensorVariable> sensorVarList = new LinkedHashMap<String, SensorVariable>();

    public BaseDerivation() {
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Adds the variable under its name, replacing one of the same name.
     */
    public void addVariable(SensorVariable variable) {
        // getName() supplies the key, so of two variables with the same name only the later one is
        // kept; a sensor variable and a constant may share a name because they go into different
        // maps.
        sensorVarList.put(variable.getName(), variable);
    }

    /**
     * Adds the variable under its name, replacing one of the same name.
     */
    public void addVariable(ConstantVariable variable) {
        constantVarList.put(variable.getName(), variable);
    }

    public Map<String, ConstantVariable> getConstantVariables() {
        return constantVarList;
    }

    public Map<String, SensorVariable> getSensorVariables() {
        return sensorVarList;
    }
}
