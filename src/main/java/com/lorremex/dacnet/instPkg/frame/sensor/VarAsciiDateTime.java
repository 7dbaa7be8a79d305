/*
 * Persisted variant of the delimiter-separated sensor that adds no fields or behaviour, so only
 * its class tells it apart.
 */
package com.lorremex.dacnet.instPkg.frame.sensor;

import java.io.Serializable;

import javax.persistence.Entity;

@Entity
public class VarAsciiDateTime extends VarAsciiSensor implements Serializable, Cloneable {

    private static final long serialVersionUID = -377220594974417212L;
    
}
