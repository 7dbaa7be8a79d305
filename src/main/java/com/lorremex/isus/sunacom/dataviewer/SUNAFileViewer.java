package com.lorremex.isus.sunacom.dataviewer;

import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.data.DarkFrameConsumer;
import com.lorremex.isus.data.LightFrameConsumer;
import com.lorremex.isus.sunacom.util.SUNAComProperties;
import com.lorremex.isus.sunacom.util.SUNAComUtils;
import com.lorremex.shared.FileDataViewer;
import com.lorremex.shared.dataviewer.FileFrameReader;
import com.lorremex.shared.listener.DarkSpectrumListener;
import com.lorremex.shared.listener.FrameCountListener;
import com.lorremex.shared.listener.LightSpectrumListener;
import com.lorremex.shared.listener.LogFileListener;
import com.lorremex.shared.util.SharedCoreException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

/**
 * Glue code for the UI and telemetry listeners.
 */
public class SUNAFileViewer extends FileDataViewer {
    private final Collection<ParsedFrameConsumer> consumers;
    private final LightSpectrumListener lightListener;
    private final DarkSpectrumListener darkListener;

    private final LightFrameConsumer lightFrameConsumer;
    private final DarkFrameConsumer darkFrameConsumer;

    private final SUNAComProperties properties;

    /**
     * Constructs a <code>SUNAFileViewer</code> object with the specified
     * objects and properties.
     * 
     * @param frameReader  Reader for reading frames from a binary file
     * @param instrumentPkg  Current instrument package
     * @param acqDataListener  Listens for acq data from active instrument
     * @param logFileListener  Listens for data logging status from active instrument
     * @param logLostBytes  Flag indicating if lost bytes should be logged internally
     * @throws SharedCoreException  if an error occurs setting up the viewer
     */
    public SUNAFileViewer(FileFrameReader frameReader, InstrumentPackage instrumentPkg,
        FrameCountListener acqDataListener, LogFileListener logFileListener, 
        LightSpectrumListener lightListener, DarkSpectrumListener darkListener,
        boolean logLostBytes)
        throws SharedCoreException {
        super(frameReader, instrumentPkg, acqDataListener, logFileListener);
        
        // Lost-byte logging follows the caller's flag. Checksum verification starts on and can be
        // changed later through enableVerifyFrameCheckSum.
        telemetryManager.enableLostBytesLogging(logLostBytes);
        telemetryManager.enableVerifyFrameCheckSum(true);
        
        this.lightListener = lightListener;
        this.darkListener = darkListener;

        // Setup the frame consumers that parse the frames
        properties = SUNAComProperties.getInstance();
        String uvGroupId = properties.getUvSpectrumGroupId();
        String darkAvgId = properties.getDarkAvgSensorId();
        String humidityId = properties.getHumiditySensorId();
        // Consumers receive all light and dark definitions for the instrument. No transfer mode
        // selects among them here.
        Collection<TelemetryFrameDefn> lightDefnList = SUNAComUtils.getLightFrameDefinitions(instrument);
        lightFrameConsumer = new LightFrameConsumer(this, instrument, lightDefnList,
            uvGroupId, darkAvgId, humidityId);
        
        Collection<TelemetryFrameDefn> darkDefnList = SUNAComUtils.getDarkFrameDefinitions(instrument);
        darkFrameConsumer = new DarkFrameConsumer(this, instrument, darkDefnList,
            uvGroupId, darkAvgId);

        // Construct collection of any additional consumers for the active instrument
        consumers = new ArrayList<ParsedFrameConsumer>();
    }

    /**
     * This overrides the default set in the constructor. It affects frames read after the call.
     */
    public void enableVerifyFrameCheckSum(boolean enable) {
        telemetryManager.enableVerifyFrameCheckSum(enable);
    }

    /**
     * Adds an additional consumer that will be registered to read frames of
     * the active instrument when registerFrameConsumers() is called.
     * 
     * @param consumer  Consumer to add
     */
    public void addConsumer(ParsedFrameConsumer consumer) {
        // Consumers are registered only when registerFrameConsumers next runs. Duplicates are not
        // rejected.
        consumers.add(consumer);
    }

    @Override
    protected void registerFrameConsumers() {
        boolean register = true;
        
        // Register the light and dark frame consumers
        lightFrameConsumer.register(telemetryManager, register);
        // Unlike the stream viewer, light and dark consumers are always registered here, whatever
        // the transfer mode.
        darkFrameConsumer.register(telemetryManager, register);
        
        // Register any additional consumers
        for (ParsedFrameConsumer consumer : consumers) {
            // Only the active instrument's frame definitions are used, not those of the whole
            // package.
            for (TelemetryFrameDefn frameDefn : instrument.getFrameDefns()) {
                telemetryManager.registerFrameConsumer(consumer, frameDefn, register);
            }
        }
    }

    @Override
    protected void unregisterFrameConsumers() {
        boolean register = false;
        
        // Unregister the light and dark frame consumers
        lightFrameConsumer.register(telemetryManager, register);
        // Light and dark consumers are unregistered unconditionally, matching their unconditional
        // registration.
        darkFrameConsumer.register(telemetryManager, register);
        
        // Unregister any consumers
        for (ParsedFrameConsumer consumer : consumers) {
            // This mirrors the registration loop so every consumer and frame pair is released.
            for (TelemetryFrameDefn frameDefn : instrument.getFrameDefns()) {
                telemetryManager.registerFrameConsumer(consumer, frameDefn, register);
            }
        }
    }

    /**
     * Sensor values are dropped here. Nothing is forwarded to a listener.
     */
    @Override
    public void pushSensorValue(Sensor sensor, Long humidity) {
    }

    @Override
    public void processLightSpectrumData(TreeMap<Double, Long> spectrum, Long darkAvg) {
        EventLog.instance().debug("Viewer Process Light Group Sensors.","SUNACore");
        // A null listener disables light plotting. darkAvg is not passed on.
        if (lightListener != null) {
            lightListener.plotLightSpectrumPoints(spectrum);
        }
    }

    @Override
    public void processDarkSpectrumData(TreeMap<Double, Long> spectrum) {
        EventLog.instance().debug("Viewer Process Dark Group Sensors.","SUNACore");
        // A null listener disables dark plotting.
        if (darkListener != null) {
            darkListener.plotDarkSpectrumPoints(spectrum);
        }
    }
}
