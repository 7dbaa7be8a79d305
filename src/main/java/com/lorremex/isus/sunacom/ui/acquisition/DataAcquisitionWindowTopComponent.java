/*
 * Shows a SUNA instrument's latest parsed frames in the shared acquisition window. It adds a
 * timestamp field filled from the frame's time sensors and, outside the advanced UI, a nitrate
 * units selector. The package constructor builds a sensor loader, chosen by the advanced UI
 * preference, and a display settings dialog that share the selected sensors. The no-argument
 * constructor builds neither, so the sensor methods need the package constructor or
 * setSensorLoader first. Frames arrive through pushSensorValues, which skips dark frames, sets the
 * timestamp and passes the values on to the shared window.
 */
package com.lorremex.isus.sunacom.ui.acquisition;

import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.fitType.DateTimeFit;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.ui.panels.SunaSensorSelectorPanel;
import com.lorremex.isus.sunacom.ui.util.SUNAPreferences;
import com.lorremex.isus.util.ISUSUtils;
import com.lorremex.shared.settings.NitrateUnits;
import com.lorremex.shared.ui.acquisition.AcquisitionWindowTopComponent;
import com.lorremex.shared.ui.acquisition.AlternateUnits;
import com.lorremex.shared.ui.acquisition.AlternateUnitsListener;
import com.lorremex.shared.ui.actions.ViewAcquisitionDisplaySettings;
import com.lorremex.shared.ui.panels.SensorSelectorPanel;
import com.lorremex.shared.util.SensorLoader;
import com.lorremex.shared.util.SharedPreferences;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;

import org.openide.windows.TopComponent;

/**
 * Instrument-specific implementation of the generic Metadata Window
 * (top component) used for displaying data read from instrument.
 */
public class DataAcquisitionWindowTopComponent extends AcquisitionWindowTopComponent
                                                           implements ParsedFrameConsumer {    

    private static final long serialVersionUID = 1940846992786577947L;
    private static final String PREFERRED_ID = "DataAcquisitionWindowTopComponent";
    
    /**
     * Settings dialog that also holds the selected sensors; only the package constructor creates
     * it, so it stays null after the no-argument constructor.
     */
    private ViewAcquisitionDisplaySettings viewDisplaySettings = null;
    private SensorLoader sensorLoader;
    
    public DataAcquisitionWindowTopComponent() {
        setUiController(SUNAComUIController.getInstance());
        showSelectSensorsButton(false);
    }

    public DataAcquisitionWindowTopComponent(InstrumentPackage instrPackage) {
        super();
        setInstrumentPackage(instrPackage);
        setUiController(SUNAComUIController.getInstance());
        
        // Instantiate the sensor loader (sensor selection panel)
        if (SharedPreferences.getAdvancedUI()) {
            // The advanced UI preference picks the general selector panel, otherwise the SUNA
            // panel; the choice is made once, here at construction.
            sensorLoader = new SensorSelectorPanel();
        }else{
            sensorLoader = new SunaSensorSelectorPanel();            
        }
        // The tree is filled from the whole instrument package here; setupSensorLoader later
        // refills it from a single frame definition.
        sensorLoader.initPackageTree(instrumentPackage, null);
        // Disable select sensor button
        showSelectSensorsButton(false);
       
        // Initialize settings dialog
        viewDisplaySettings =
            new ViewAcquisitionDisplaySettings(instrPackage, sensorLoader);
        viewDisplaySettings.setUIController(SUNAComUIController.getInstance());
        setName();
    }

    @Override
    protected void writeProperties(Properties properties) {
        super.writeProperties(properties);
    }

    @Override
    protected void readProperties(Properties properties) {
        super.readProperties(properties);
    }

   /**
    * Merges the frame's NITRATE_UM sensors with the sensors already chosen, each kept once. It
    * writes the merged list back into the caller's collection and refills the loader tree from the
    * frame definition. For example, chosen sensors T and NITRATE_UM with a frame holding that same
    * NITRATE_UM sensor give T and NITRATE_UM, not two copies of the nitrate sensor.
    */
   public void setupSensorLoader(TelemetryFrameDefn frameDefn,
           Collection<Sensor> sensors) {
        // Always select NITRATE sensors in the sensor loader.
        Collection<Sensor> selectedSensors =
             frameDefn.getSensorsBySimpleId("NITRATE_UM", true);

        // Add all currently selected sensors if they aren't already in the
        // collection
        for (Sensor sensor : sensors) {
            if (!selectedSensors.contains(sensor))
                selectedSensors.add(sensor);
            }
            // The caller's collection is replaced in place, so the caller sees the merged
            // selection after the call returns.
            sensors.clear();
            sensors.addAll(selectedSensors);
            sensorLoader.initPackageTree(frameDefn, null);
            // always set nitrate sensors
            setSelectedSensors(sensors);
        }
   
     /**
      * The settings dialog is updated every time; passing false leaves the sensor loader's own
      * selection untouched.
      */
     public void setSelectedSensors(Collection<Sensor> sensors, boolean updateSensorLoader) {
        if ( updateSensorLoader )
                sensorLoader.setSelectedSensors(sensors);
            viewDisplaySettings.setSelectedSensors(sensors);
        }

     /**
      * The selection is read from the settings dialog, not from the sensor loader, for the given
      * frame definition.
      */
     public Collection<Sensor> getSelectedSensors(TelemetryFrameDefn frameDefn) {
            return viewDisplaySettings.getSelectedSensors(frameDefn);
        }
   public void setSensorLoader(SensorLoader sensorLoader) {
        this.sensorLoader=sensorLoader;
    }
   
     /**
      * Builds a units choice labelled Nitrate between U_MOLAR and MG_L, with the given listener,
      * and installs it in the window.
      */
     public void setupNitrateUnitsComboBox(AlternateUnitsListener listener) {
         AlternateUnits alternateUnits=new AlternateUnits("Nitrate", NitrateUnits.U_MOLAR, NitrateUnits.MG_L, listener);
         setAlternateUnits(alternateUnits);
     }
     
     public void selectNitrateComboBoxUnits(Collection<Sensor> sensorList) {
         NitrateUnits nitrateUnits;
         // The molar preference picks the shown unit: true selects U_MOLAR, false selects MG_L,
         // and the choice is applied to the NITRATE_UM sensors in the list.
         if (SUNAPreferences.getUseNitrateMolarPref())
            nitrateUnits = NitrateUnits.U_MOLAR;
         else
             nitrateUnits = NitrateUnits.MG_L;
         // always set nitrate sensors
         setUnitsComboBoxSelectedItem(sensorList,"NITRATE_UM",nitrateUnits);
     }

    @Override
    public int getPersistenceType() {
        // The window is kept in the saved window layout only while it is open.
        return TopComponent.PERSISTENCE_ONLY_OPENED;
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    @Override
    protected void showSensorsSettingDialog() {
        // The settings dialog is opened through its action handler, which is given no event.
        viewDisplaySettings.actionPerformed(null);
    }
        
    /**
     * Set the value of the field containing the timestamp of the latest 
     * data.
     * 
     * @param dateSensor The Date Sensor object.
     * 
     * @param timeSensor The Time Sensor object.
     */
    private void setTimeStampTextField(Sensor dateSensor, Sensor timeSensor) {
        // The timestamp is the sum of the two fit types' millisecond values, not values read from
        // the frame. For example, a date of 86,400,000 ms plus a time of 3,600,000 ms gives
        // 90,000,000 ms. Both sensors must carry a DateTimeFit, or the casts throw.
        DateTimeFit dateFitType =
            (DateTimeFit) dateSensor.getFitType();
        DateTimeFit timeFitType = (DateTimeFit) timeSensor.getFitType();
        long msTime =
            dateFitType.getTimeInMillis() + timeFitType.getTimeInMillis();
        Date timeStamp = new Date(msTime);
        setTimeStamp(timeStamp);
    }
    
    /**
     * Sets the sensors available in the graph if this graph is visible in the
     * window. This method is synchronized to allow one thread to set this
     * information at a time so as to avoid collision.
     * 
     * @param sensorList
     *            List of sensors available to be drawn
     * 
     * @param unitsListener
     *            Units listener for units combobox, if visible
     */
    public synchronized void sendMetaData(Collection<Sensor> sensorList,
            AlternateUnitsListener unitsListener) {

        // Outside the advanced UI, the nitrate units choice is built before the shared metadata
        // call and its selection is set after it; in the advanced UI neither step is done.
        if (!SharedPreferences.getAdvancedUI()) {
            // Initialize Nitrate Units ComboBox
            setupNitrateUnitsComboBox(unitsListener);
        }

        super.sendMetaData(sensorList);

        if (!SharedPreferences.getAdvancedUI()) {
            // Select Nitrate Units ComboBox items
            selectNitrateComboBoxUnits(sensorList);
        }
    }
    
    @Override
    public void pushSensorValues(String frameID,
                                SortedMap<Integer, SensorValue> valueMap,
                                Date timeStamp) {
        // Ignore Dark frames
        TelemetryFrameDefn frameDefn = instrumentPackage.getTelemetryFrameDefn(frameID);
        // Dark frames end here, before the sensor cache or the timestamp is touched; the frame
        // definition looked up above goes unused for them.
        if ( ISUSUtils.isDarkFrame(frameID) )
             return;
        // The sensor-ID map for each frame definition is built once and then reused from the
        // shared cache.
        if (!sensorCache.containsKey(frameDefn))
             sensorCache.put(frameDefn, frameDefn.createSensorIDCache());
        Map<String, Sensor> sensorMap = sensorCache.get(frameDefn);    
        Sensor timeSensor = sensorMap.get("TIME");
        if ( timeSensor != null ) {
            Sensor dateSensor = sensorMap.get("DATE");
            // With both DATE and TIME defined, the field shows a Date built from the two fit
            // types.
            if ( dateSensor != null ) {
                setTimeStampTextField(dateSensor, timeSensor);
            } else {
                // With TIME but no DATE, the raw time value is shown as a number, so a value of
                // 12.5 shows as 12.5. The frame must hold a Double for the TIME sensor.
                SensorValue timeSensorValue =
                    valueMap.get(timeSensor.getSequence());
                String timeStampText =
                    String.valueOf(((Double) timeSensorValue.getValue()));
                setTimeStamp(timeStampText);
            }
        } else {
            // Without a TIME sensor, the timestamp passed in is shown in Date.toString form.
            String timeStampText = timeStamp.toString();
            setTimeStamp(timeStampText);
        }
        // The values go on to the shared window unchanged, whichever timestamp path was taken.
        super.pushSensorValues(frameID, valueMap, timeStamp);
    }
}
