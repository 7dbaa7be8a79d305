/*
 * Abstract persistent base for the named inputs of a derivation: subclasses become entities that
 * inherit a generated id and a name, and each adds what its variable refers to.
 */
package com.lorremex.dacnet.instPkg.frame.sensor;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.SequenceGenerator;

/**
 * A named input of a derivation; the derivation finds its variables by name.
 */
@MappedSuperclass
public abstract class DerivationVariable implements Serializable {

    private static final long serialVersionUID = 4405296170339621514L;
    /**
     * Assigned from sensor_id_seq when the entity is first persisted; no accessor exposes it.
     */
    @Id
    @SequenceGenerator(name = "sensorId", sequenceName = "sensor_id_seq")
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "sensorId")
    private Long id;
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
