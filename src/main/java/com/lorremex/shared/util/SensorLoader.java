/*
 * Contract for the Setup window's sensor selector: the tree is built either from a whole
 * instrument package or from one telemetry frame definition, with a listener for selection events.
 * Callers can then read or preset the selection.
 */
package com.lorremex.shared.util;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.shared.listener.SensorSelectorListener;

import java.util.Collection;

/**
 * Methods for loading sensor-related structures into the Setup window's Sensor Selector
 * panel and returning selected sensors.
 */
public interface SensorLoader
{
    public void initPackageTree(InstrumentPackage instrumentPkg,
                                SensorSelectorListener sensorSelectorListener);
    public void initPackageTree(TelemetryFrameDefn frameDefn,
                                SensorSelectorListener sensorSelectorListener);
    public Collection<Sensor> getSelectedSensors(InstrumentPackage instrumentPkg);
    public void setSelectedSensors(Collection<Sensor> selectedSensorsList);
    /**
     * Limits which sensor classes may be chosen, given by class name.
     */
    public void setAllowedSensors(Collection<String> allowedSensorClasses);    
}
