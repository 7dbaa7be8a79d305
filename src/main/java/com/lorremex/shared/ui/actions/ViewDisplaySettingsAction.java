/*
 * Provides the state shared by the display-settings actions: the instrument package, the
 * SensorLoader panel, the current sensor selection and the UI controller that receives metadata.
 * Subclasses open a dialog and overwrite the selection. Other code can read the selection back, or
 * narrow it to the sensors present in one telemetry frame.
 */
package com.lorremex.shared.ui.actions;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.shared.ui.controller.UIController;
import com.lorremex.shared.util.SensorLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.swing.AbstractAction;

public abstract class ViewDisplaySettingsAction extends AbstractAction {

    private static final long serialVersionUID = 6864023478064264806L;

    /** Instrument package* */
    protected InstrumentPackage instrPackage;

    /** Sensor loading panel* */
    protected SensorLoader sensorLoader;

    /** Selected sensor collections* */
    protected Collection<Sensor> selectedSensors;

    /** User interface controller* */
    protected UIController uiController;

    /**
     * Constructor
     * @param instrPackage
     * @param sensorLoader
     */
    public ViewDisplaySettingsAction(InstrumentPackage instrPackage, SensorLoader sensorLoader) {
        // The selection starts as an empty list, so getters return an empty collection, not null,
        // before any dialog is confirmed.
        this.instrPackage = instrPackage;
        this.sensorLoader = sensorLoader;
        this.selectedSensors = new ArrayList<Sensor>();
    }

    /**
     * @param uiController the uiController to set
     */
    public void setUIController(UIController uiController) {
        this.uiController = uiController;
    }


    /**
     * @param selectedSensors the selectedSensors to set
     */
    public void setSelectedSensors(Collection<Sensor> selectedSensors) {
        // The caller's collection is stored as given, and the one-argument getSelectedSensors
        // later iterates it.
        this.selectedSensors = selectedSensors;
    }

    public Collection<Sensor> getSelectedSensors() {
        return this.selectedSensors;
    }

    /**
     * Maps each selected sensor to the sensor object with the same ID in the frame, drops any the
     * frame lacks, and makes the result the new selection. For example, a selection with IDs A, B
     * and C against a frame with A and C returns the frame's A and C, and B is gone for every
     * later call.
     */
    public Collection<Sensor> getSelectedSensors(TelemetryFrameDefn frameDefn) {
        Collection<Sensor> frameSensors = new ArrayList<Sensor>();

        Map<String, Sensor> sensorMap = frameDefn.createSensorIDCache();

        // The result keeps the order of the current selection, not the frame's order.
        for (Sensor sensor: this.selectedSensors) {
            Sensor frameSensor = sensorMap.get(sensor.getSensorId());
            if (frameSensor != null) {
                frameSensors.add(frameSensor);
            }
        }
        // Replacing the field means a second call with a different frame can only narrow the
        // selection further.
        this.selectedSensors = frameSensors;
        return this.selectedSensors;
    }
}
