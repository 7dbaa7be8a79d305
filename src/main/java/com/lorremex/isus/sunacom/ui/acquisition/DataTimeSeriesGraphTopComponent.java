/*
 * Plots a SUNA instrument's parsed frames over time in the shared time series graph. It draws the
 * nitrate series itself, so it can be shown in µM or mg/L with a unit-dependent default range. The
 * package constructor builds the sensor loader, chosen by the advanced UI preference, and the
 * display settings dialog; the no-argument constructor builds neither. reset and sendMetaData set
 * the start date to today with hour, minute and second zeroed and clear lastDate; sendMetaData
 * also finds the nitrate sensor by ID. pushSensorValues builds each frame's timestamp from that
 * start date, moves the start date when time-only stamps run backwards, and plots nitrate before
 * passing the remaining values to the shared graph.
 */
package com.lorremex.isus.sunacom.ui.acquisition;

import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.sunacom.ui.actions.system.SunaShowSensorSelectDialogAction;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.ui.panels.SunaSensorSelectorPanel;
import com.lorremex.isus.sunacom.ui.util.SUNAPreferences;
import com.lorremex.isus.util.ISUSLogMessage;
import com.lorremex.isus.util.ISUSUtils;
import com.lorremex.shared.settings.NitrateUnits;
import com.lorremex.shared.ui.acquisition.TimeSeriesGraphTopComponent;
import com.lorremex.shared.ui.actions.ViewTimeSeriesDisplaySettings;
import com.lorremex.shared.ui.actions.system.ShowSensorSelectDialogAction;
import com.lorremex.shared.ui.panels.SensorSelectorPanel;
import com.lorremex.shared.util.SensorLoader;
import com.lorremex.shared.util.SharedPreferences;
import com.lorremex.shared.util.UnitsConverter;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

/**
 * Instrument-specific implementation of the generic Time Series Graph
 * (top component) used for displaying data read from instrument.
 */
public class DataTimeSeriesGraphTopComponent extends TimeSeriesGraphTopComponent
                                                       implements ParsedFrameConsumer {

    private static final long serialVersionUID = -2172513569914703264L;
    private static final String PREFERRED_ID = "DataTimeSeriesGraphTopComponent";
    
    /**
     * Settings dialog that holds the selected sensors; only the package constructor creates it.
     */
    private ViewTimeSeriesDisplaySettings viewDisplaySettings = null;
    private SensorLoader sensorLoader = null;
    /**
     * Sensor with ID NITRATE_UM among the plotted sensors at the last sendMetaData. It is null
     * when there is none, and then no default nitrate range is applied.
     */
    private Sensor nitrateSensor;
    /**
     * Base date passed when building timestamps. reset and sendMetaData set it to today, and it
     * moves to the previous timestamp when time-only stamps run backwards.
     */
    private Date startDate;
    /**
     * Timestamp of the last time-only frame, compared with the next one. It is null after reset,
     * after sendMetaData or after a backwards step, so the next frame is not compared.
     */
    private Date lastDate;

    public DataTimeSeriesGraphTopComponent() {
        super();
        setUiController(SUNAComUIController.getInstance());
        showSelectSensorsButton(false);
        setShowDataPointsBoxVisible(false);
    }

    public DataTimeSeriesGraphTopComponent(InstrumentPackage instrPackage) {
        // The sensor select button is wired to the SUNA action looked up through SystemAction, and
        // it is shown here, unlike in the no-argument constructor.
        super((ShowSensorSelectDialogAction)SystemAction.get(SunaShowSensorSelectDialogAction.class));
        setInstrumentPackage(instrPackage);
        setUiController(SUNAComUIController.getInstance());
        if (SharedPreferences.getAdvancedUI()) {
            sensorLoader = new SensorSelectorPanel();
        }else{
            sensorLoader = new SunaSensorSelectorPanel();            
        }
        sensorLoader.initPackageTree(instrumentPackage, null);
        showSelectSensorsButton(true);

        // Initialize settings dialog
        viewDisplaySettings =
            new ViewTimeSeriesDisplaySettings(instrPackage,sensorLoader);
        viewDisplaySettings.setUIController(SUNAComUIController.getInstance());
        // The title is the chart title and the package identifier joined by a colon and a space.
        setName(CHART_TITLE + ": " + instrPackage.getIdentifier());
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
     * Merges the frame's NITRATE_UM sensors with those already chosen, each kept once, and
     * replaces the caller's collection with the merged list. It then refills the loader tree from
     * the frame and selects the merged list through the inherited one-argument setSelectedSensors.
     * For example, chosen sensor T and a frame with nitrate sensor N give N and T.
     */
    public void setupSensorLoader(TelemetryFrameDefn frameDefn, Collection<Sensor> sensors) {
        // Always select NITRATE sensors in the sensor loader.
        Collection<Sensor> selectedSensors = frameDefn.getSensorsBySimpleId("NITRATE_UM",  true);

        // Add all currently selected sensors if they aren't already in the collection
        for ( Sensor sensor : sensors ) {
            if ( !selectedSensors.contains(sensor) )
                selectedSensors.add(sensor);
        }
        
        sensors.clear();
        sensors.addAll(selectedSensors);

        sensorLoader.initPackageTree(frameDefn, null);
        setSelectedSensors(selectedSensors);
    }

    /**
     * The settings dialog is updated every time; passing false leaves the loader's selection
     * unchanged.
     */
    public void setSelectedSensors(Collection<Sensor> sensors, boolean updateSensorLoader) {
        if ( updateSensorLoader )
            sensorLoader.setSelectedSensors(sensors);
        viewDisplaySettings.setSelectedSensors(sensors);
    }

    public SensorLoader getSensorLoader() {
        return sensorLoader;
    }
    
    public Collection<Sensor> getSelectedSensors(TelemetryFrameDefn frameDefn) {
        return viewDisplaySettings.getSelectedSensors(frameDefn);
    }

    /**
     * Scans the plotted sensors in order, and the first one with a matching ID wins. The field is
     * cleared before the scan, so a list with no match leaves it null.
     */
    private void setNitrateSensor(String sensorId) {

        nitrateSensor = null;
        for (Sensor sensor : sensorSortedMap.values()) {
            if (sensor.getSensorId().equals(sensorId)) {
                nitrateSensor = sensor;
                break;
            }
        }
    }

    /**
     * The minimum auto-range span and the axis label follow the molar preference: 10.0 with the
     * U_MOLAR label, otherwise 0.5 with the MG_L label. A nearly constant series then still spans
     * at least that many units.
     */
    private void setNitrateDefaultRange(Sensor sensor) {
        if (SUNAPreferences.getUseNitrateMolarPref()) {
            setPlotAutoRangeMinimumSize(sensor, 10.0);
            setPlotRangeAxisLabel(sensor, NitrateUnits.U_MOLAR.toString());
        } else {
            setPlotAutoRangeMinimumSize(sensor, 0.5);
            setPlotRangeAxisLabel(sensor, NitrateUnits.MG_L.toString());
        }
    }

    @Override
    public int getPersistenceType() {
        // The graph is kept in the saved window layout only while it is open.
        return TopComponent.PERSISTENCE_ONLY_OPENED;
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    @Override
    protected void showSensorsSettingDialog() {
        viewDisplaySettings.actionPerformed(null);
    }

    /**
     * Reset graph.
     */
    @Override
    public void reset() {
        
        // The superclass reset runs first; the base date and the nitrate range are set after it.
        super.reset();

        // Hour, minute and second are set to zero while milliseconds keep their current value, so
        // the base date falls at the start of today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        startDate = calendar.getTime();
        lastDate = null;
        
        // The nitrate sensor found at the last sendMetaData gets its default range back on every
        // reset.
        if (nitrateSensor != null) {
            setNitrateDefaultRange(nitrateSensor);
        }
    }
    
    /**
     * Sets the sensors available in the graph if this graph is visible in the
     * window. This method is synchronized to allow one thread to set this
     * information at a time so as to avoid collision.
     * 
     * @param sensorList
     *            List of sensors available to be drawn
     */
    public synchronized void sendMetaData(Collection<Sensor> sensorList) {
        boolean resetPlot=true;
        // The one-argument form always resets the plot.
        sendMetaData(sensorList,resetPlot);
    }
    
    /**
     * Sets the sensors available in the graph if this graph is visible in the
     * window. This method is synchronized to allow one thread to set this
     * information at a time so as to avoid collision.
     * 
     * @param sensorList
     *            List of sensors available to be drawn
     * @param resetPlot boolean to reset the plot if true
     */
    @Override
    public synchronized void sendMetaData(Collection<Sensor> sensorList, boolean resetPlot) {

        // Shared metadata handling runs first; the nitrate lookup below reads the plotted sensors
        // as they stand after this call.
        super.sendMetaData(sensorList,resetPlot);
        
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        startDate = calendar.getTime();
        lastDate = null;
        
        // The lookup runs again on every metadata change, so a sensor list without NITRATE_UM
        // clears the field.
        setNitrateSensor("NITRATE_UM");
        
        if (nitrateSensor != null) {
            setNitrateDefaultRange(nitrateSensor);
        }
        
        setPlotDomainLabel(true);
    }

    /**
     * Returns the current time unless the frame defines both TIME and DATE; then the stamp is
     * built from the frame's values with no start date. It builds a fresh sensor-ID map on each
     * call rather than using the cache.
     */
    public static Date getTimestamp(SortedMap<Integer, SensorValue> valueMap,
                                    TelemetryFrameDefn frameDefn) {
        Date timeStamp = new Date();
        Map<String, Sensor> sensorMap = frameDefn.createSensorIDCache();
        Sensor timeSensor = sensorMap.get("TIME");
        Sensor dateSensor = sensorMap.get("DATE");
        if ( timeSensor != null && dateSensor != null ) {
            Date startDate = null;
            timeStamp =
                ISUSUtils.getSensorValueTimeStamp(valueMap, dateSensor, timeSensor,
                                            startDate);
        }
        return timeStamp;
    }

    @Override
    public void pushSensorValues(String frameID,
                                SortedMap<Integer, SensorValue> valueMap,
                                Date timeStamp) {
        
        // Ignore Dark frames
        TelemetryFrameDefn frameDefn = instrumentPackage.getTelemetryFrameDefn(frameID);
        if ( ISUSUtils.isDarkFrame(frameID) )
            return;
        if (!sensorCache.containsKey(frameDefn))
            sensorCache.put(frameDefn, frameDefn.createSensorIDCache());
        Map<String, Sensor> sensorMap = sensorCache.get(frameDefn);
        Sensor timeSensor = sensorMap.get("TIME");
        if ( timeSensor != null ) {
            
            Sensor dateSensor = sensorMap.get("DATE");
            
            // ISUSUtils builds the stamp from the frame's TIME value, with DATE possibly null, and
            // passes startDate as the base.
            timeStamp =
               ISUSUtils.getSensorValueTimeStamp(valueMap, dateSensor, timeSensor,
                                            startDate);
            
            if (dateSensor == null) {
               // A time-only timestamp earlier than the previous one (equal is accepted) is
               // logged. startDate then moves to the previous instant, and lastDate is cleared so
               // the next frame is not compared. The current frame's timestamp is then rebuilt
               // from the new startDate.
               if ( lastDate != null && !timeStamp.equals(lastDate) &&
                                            !timeStamp.after(lastDate)) {
                    EventLog.instance().error(ISUSLogMessage.M1629, "NitrateLib");
                    startDate = new Date(lastDate.getTime());
                    lastDate = null;
                    timeStamp =
                       ISUSUtils.getSensorValueTimeStamp(valueMap, dateSensor, timeSensor,
                                                    startDate);
                } else
                    lastDate = timeStamp;
            }
            
            // The value map must be a TreeMap, or this cast throws.
            @SuppressWarnings("unchecked")
            TreeMap<Integer, SensorValue> sensorTreeMap =
                (TreeMap<Integer, SensorValue>) valueMap;

            // The copy is shallow, so removing the nitrate entry below leaves the caller's map
            // intact.
            @SuppressWarnings("unchecked")
            TreeMap<Integer, SensorValue> sensorValueMap =
                (TreeMap<Integer, SensorValue>) sensorTreeMap.clone();

            Sensor sensor = sensorMap.get("NITRATE_UM");
            if (sensor != null) {
                // Nitrate is taken out of the copy and plotted here, so the shared graph never
                // receives it. The frame must hold a Double for the nitrate sequence, or this line
                // throws.
                SensorValue sensorValue =
                    sensorValueMap.remove(Integer.valueOf(sensor.getSequence()));
                double doubleValue = (Double) sensorValue.getValue();
                // When the molar preference is off, the value is converted to mg/L by
                // UnitsConverter before it is plotted.
                if (!SUNAPreferences.getUseNitrateMolarPref()) {
                    doubleValue =
                        UnitsConverter.convertNitrateToMilliGramsPerLiter(doubleValue);
                }
                setPlotDataValue(sensor, doubleValue, timeStamp);
            }
            super.pushSensorValues(frameID, sensorValueMap, timeStamp);
        }
        else {
            // Without a TIME sensor, the whole map goes on with the given timestamp, and nitrate
            // is neither converted nor plotted separately.
            super.pushSensorValues(frameID, valueMap, timeStamp);
        }
    }
}
