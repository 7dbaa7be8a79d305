package com.lorremex.shared.ui.controller;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.shared.ancillary.AncillaryInterface;
import com.lorremex.shared.command.CommandInvoker;
import com.lorremex.shared.logdata.LogDataFileHeader;
import com.lorremex.shared.settings.TransferMode;
import com.lorremex.shared.ui.acquisition.AcquisitionWindowTopComponent;
import com.lorremex.shared.ui.acquisition.DataLoggingTopComponent;
import com.lorremex.shared.ui.acquisition.SpectrumGraphTopComponent;
import com.lorremex.shared.ui.acquisition.TimeSeriesGraphTopComponent;
import com.lorremex.shared.ui.terminal.TerminalWindowTopComponent;
import com.lorremex.shared.util.InstrumentType;
import com.lorremex.shared.util.InstrumentTypePreferences;

import java.awt.EventQueue;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;

import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * The UIController manages the state of the application and
 * updates the user interface components accordingly (e.g., enabling
 * or disabling buttons depending on the application state).
 */
public abstract class UIController {
    /**
     * The map which keeps track of the active text value display components.  
     * The map is keyed by the instrument package identifier and valued by the 
     * acquisition window.
     */
    protected HashMap<String, AcquisitionWindowTopComponent> textValuesWindowMap =
        new HashMap<String, AcquisitionWindowTopComponent>();
    
    /**
     * The map which keeps track of the active time series display components.  
     * The map is keyed by the instrument package identifier and valued by the 
     * time series graph.
     */
    protected HashMap<String, TimeSeriesGraphTopComponent> timeSeriesGraphMap =
        new HashMap<String, TimeSeriesGraphTopComponent>();

    /**
     * The map which keeps track of the active spectrum display components.  
     * The map is keyed by the instrument package identifier and valued by the 
     * spectrum graph.
     */
    protected HashMap<String, SpectrumGraphTopComponent> spectrumGraphMap =
        new HashMap<String, SpectrumGraphTopComponent>();

    /** The time series display component for the replay logged data mode. */
    private TimeSeriesGraphTopComponent replayLoggedDataTimeSeriesGraph = null;

    /** The text display component for the replay logged data mode. */ 
    private AcquisitionWindowTopComponent replayLoggedDataAcqWindow = null;
    
    /** The spectrum display component for the replay logged data mode. */
    private SpectrumGraphTopComponent replayLoggedDataSpectrumGraph;
    
    /**
     * At most one logging window is held; setDataLoggingWindow closes the one it replaces.
     */
    protected DataLoggingTopComponent dataLoggingWindow;

    public UIController() {
        replayLoggedDataTimeSeriesGraph = null;
    }
    
    /**
     * Returns the window-system mode the component is docked in. Callers treat null as not docked
     * and store nothing.
     */
    public static org.openide.windows.Mode getTopComponentMode(TopComponent topComponent) {
        WindowManager wm = WindowManager.getDefault();
        org.openide.windows.Mode mode = wm.findMode(topComponent);
        return mode;
    }
    
    /**
     * Saves the docking mode name to the instrument type preferences. There is one value per
     * window kind, so with several graphs the last one stored wins.
     */
    public void storeTimeSeriesGraphDockingMode(TimeSeriesGraphTopComponent timeSeriesGraph) {
        org.openide.windows.Mode mode = getTopComponentMode(timeSeriesGraph);
        if (mode != null) {
            String modeName = mode.getName();
            getInstrumentTypePrefs().storeTimeSeriesDockingMode(modeName);
        }
    }
    
    public void storeAcquisitionWindowDockingMode(AcquisitionWindowTopComponent acquisitionWin) {
        org.openide.windows.Mode mode = getTopComponentMode(acquisitionWin);
        if (mode != null) {
            String modeName = mode.getName();
            getInstrumentTypePrefs().storeAcquisitionWindowDockingMode(modeName);
        }
    }
    
    public void storeSpectrumGraphDockingMode(SpectrumGraphTopComponent spectrumGraph) {
        org.openide.windows.Mode mode = getTopComponentMode(spectrumGraph);
        if (mode != null) {
            String modeName = mode.getName();
            getInstrumentTypePrefs().storeSpectrumGraphDockingMode(modeName);
        }
    }
    
    public abstract InstrumentTypePreferences getInstrumentTypePrefs();
    
    /**
     * Always returns the deprecated singleton, not a StateController created with the public
     * constructor.
     */
    public StateController getStateController() {
        return StateController.getInstance();
    }

    /**
     * Returns the ancillary controller for the user interface.
     * @return the ancillary controller for the user interface
     */
    public AncillaryInterface getAncillaryInterface() {
        return AncillaryController.getInstance();
    }
    
    /**
     * Returns the acquisition controller for the user interface.
     * @return the acquisition controller for the user interface
     */
    public AcquisitionController getAcquisitionController() {
        return AcquisitionController.getInstance();
    }
    
    /**
     * Sets the text display component for the replay logged data mode.
     * @param replayLoggedDataAcqWindow the text display component for the 
     * replay logged data mode
     */
    public void setReplayLoggedDataAcqWindow(
            AcquisitionWindowTopComponent replayLoggedDataAcqWindow) {
        this.replayLoggedDataAcqWindow = replayLoggedDataAcqWindow;
    }
    
    /**
     * Closes the text display component for the replay logged data mode if 
     * there is one.
     */
    public void closeReplayLoggedDataAcqWindow() {
        if (replayLoggedDataAcqWindow != null) {
            // The docking mode is read before close so the window's location is captured while it
            // is still open. The field keeps its reference after closing.
            storeAcquisitionWindowDockingMode(replayLoggedDataAcqWindow);
            replayLoggedDataAcqWindow.close();
        }
    }
    
    /**
     * Returns the collection of text value display components.
     * @return the collection of text value display components
     */
    public Collection<AcquisitionWindowTopComponent> getDataAcquisitionWindows() {
        // HashMap.values() is a live view, so later adds or clears show up in the returned
        // collection.
        return textValuesWindowMap.values();
    }
    
    /**
     * Returns the text value display component for the instrument package.
     * @param instrPackage the instrument package
     * @return the text value display component for the instrument package
     */
    public AcquisitionWindowTopComponent getDataAcquisitionWindow(
            InstrumentPackage instrPackage) {
        
        // Returns null when no window is registered for this package's identifier.
        return textValuesWindowMap.get(instrPackage.getIdentifier());
    }
    
    /**
     * Adds a text value display component for a data acquisition window.
     * @param acqWindow the data acquisition window
     */
    public void addDataAcquisitionWindow(AcquisitionWindowTopComponent acqWindow) {
        InstrumentPackage instrPackage = acqWindow.getInstrumentPackage();
        // A second window for the same identifier replaces the first in the map without closing
        // it.
        textValuesWindowMap.put(instrPackage.getIdentifier(), acqWindow);
    }
    
    /**
     * Removes all text value display components.
     */
    public void removeDataAcquisitionWindows() {
        // Close before clearing; clearing first would leave nothing to close and the windows would
        // stay open.
        closeDataAcquisitionWindows();
        textValuesWindowMap.clear();
    }
    
    public void closeDataAcquisitionWindows() {
        // The loop runs over the live map view, so close() must not add or remove entries here.
        // With several windows, the docking mode of the last one visited is the one kept.
        for (AcquisitionWindowTopComponent acqWin : textValuesWindowMap.values()) {
            storeAcquisitionWindowDockingMode(acqWin);
            acqWin.close();
        }
    }
    
    /**
     * Sets the time series display component for the replay logged data mode.
     * @param replayLoggedDataTimeSeriesGraph the time series display component 
     * which will be used in the replay logged data mode
     */
    public void setReplayLoggedDataTimeSeriesGraph(
            TimeSeriesGraphTopComponent replayLoggedDataTimeSeriesGraph) {
        this.replayLoggedDataTimeSeriesGraph = replayLoggedDataTimeSeriesGraph;
    }
    
    /**
     * Closes the time series display component for the replay logged data mode
     * if there is one.
     */
    public void closeReplayLoggedDataTimeSeriesGraph() {
        if (replayLoggedDataTimeSeriesGraph != null) {
            storeTimeSeriesGraphDockingMode(replayLoggedDataTimeSeriesGraph);
            replayLoggedDataTimeSeriesGraph.close();
        }
    }
    
    /**
     * Returns a collection of time series display components.
     * @return a collection of time series display components
     */
    public Collection<TimeSeriesGraphTopComponent> getDataTimeSeriesGraphs() {
        // Live view of the map, as with getDataAcquisitionWindows().
        return timeSeriesGraphMap.values();
    }
    
    /**
     * Returns the time series display component for the instrument package.
     * @param instrPackage the instrument package
     * @return the time series display component
     */
    public TimeSeriesGraphTopComponent getDataTimeSeriesGraph(InstrumentPackage instrPackage) {
        return timeSeriesGraphMap.get(instrPackage.getIdentifier());
    }

    /**
     * Inserts a time series display component to the map. 
     * @param seriesGraph the time series display component
     */
    public void addDataTimeSeriesGraph(TimeSeriesGraphTopComponent seriesGraph) {
        InstrumentPackage instrPackage = seriesGraph.getInstrumentPackage();
        // Keyed by identifier. A second graph for the same package replaces the first without
        // closing it.
        timeSeriesGraphMap.put(instrPackage.getIdentifier(), seriesGraph);
    }
    
    /**
     * Removes all time series display components.
     */
    public void removeDataTimeSeriesGraphs() {
        // Close before clearing so every graph is closed and its docking mode saved.
        closeDataTimeSeriesGraphs();
        timeSeriesGraphMap.clear();
    }
    
    /**
     * Closes the time series display components.
     */
    public void closeDataTimeSeriesGraphs() {
        // Must not change timeSeriesGraphMap while iterating; the last graph visited sets the
        // stored docking mode.
        for (TimeSeriesGraphTopComponent timeSeries : timeSeriesGraphMap.values()) {
            storeTimeSeriesGraphDockingMode(timeSeries);
            timeSeries.close();
        }
    }
    
    /**
     * Sets the spectrum display component for the replay logged data mode.
     * @param replayLoggedDataSpectrumGraph the spectrum display component 
     * which will be used in the replay logged data mode
     */
    public void setReplayLoggedDataSpectrumGraph(
            SpectrumGraphTopComponent replayLoggedDataSpectrumGraph) {
        this.replayLoggedDataSpectrumGraph = replayLoggedDataSpectrumGraph;
    }
    
    /**
     * Closes the spectrum display component for the replay logged data mode
     * if there is one.
     */
    public void closeReplayLoggedSpectrumGraph() {
        if (replayLoggedDataSpectrumGraph != null) {
            storeSpectrumGraphDockingMode(replayLoggedDataSpectrumGraph);
            replayLoggedDataSpectrumGraph.close();
        }
    }

    /**
     * Returns a collection of spectrum display components.
     * @return a collection of spectrum display components
     */
    public Collection<SpectrumGraphTopComponent> getSpectrumGraphs() {
        return spectrumGraphMap.values();
    }

    /**
     * Returns the spectrum display component for the instrument package.
     * @param instrPackage the instrument package
     * @return the spectrum display component
     */
    public SpectrumGraphTopComponent getSpectrumGraph(InstrumentPackage instrPackage) {
        return spectrumGraphMap.get(instrPackage.getIdentifier());
    }

    /**
     * Inserts a spectrum display component to the map. 
     * @param spectrumGraph the spectrum display component
     */
    public void addSpectrumGraph(SpectrumGraphTopComponent spectrumGraph) {
        InstrumentPackage instrPackage = spectrumGraph.getInstrumentPackage();
        // Keyed by identifier. A second graph for the same package replaces the first without
        // closing it.
        spectrumGraphMap.put(instrPackage.getIdentifier(), spectrumGraph);
    }
    
    /**
     * Removes all spectrum display components.
     */
    public void removeSpectrumGraphs() {
        // Close before clearing so every graph is closed and its docking mode saved.
        closeSpectrumGraphs();
        spectrumGraphMap.clear();
    }
    
    /**
     * Closes the spectrum display components.
     */
    public void closeSpectrumGraphs() {
        // Must not change spectrumGraphMap while iterating; the last graph visited sets the stored
        // docking mode.
        for (SpectrumGraphTopComponent spectrumGraph : spectrumGraphMap.values()) {
            storeSpectrumGraphDockingMode(spectrumGraph);
            spectrumGraph.close();
        }
    }
    
    public DataLoggingTopComponent getDataLoggingWindow() {
        return dataLoggingWindow;
    }
    
    public void setDataLoggingWindow(DataLoggingTopComponent loggingWindow) {
        // Passing the window already held closes it and then keeps the closed window as current.
        if (dataLoggingWindow != null) {
            dataLoggingWindow.close();
        }
        dataLoggingWindow = loggingWindow; 
    }
    
    protected void updateDataLoggingWindow() {
        // Runs later on the Swing event thread, and the window is looked up at that time. A
        // logging window must still be set when the task runs.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                getDataLoggingWindow().updateAndValidate();
            }
        });
    }
    
    /**
     * Optional. While it is null, the multi-instrument update methods do nothing.
     */
    private MultiInstController miiController;
    
    public void setMultiInstController(MultiInstController controller) {
        this.miiController = controller;
    }
    
    protected void updateInstrumentModeMI(InstrumentType instrType, InstrumentPackage instrPkg) {
        if (miiController != null) {
            // Mode here is this package's type, not org.openide.windows.Mode. The cast fails with
            // ClassCastException if the current SharedMode is not also a Mode.
            Mode currentMode = (Mode) getStateController().getCurrentMode();
            // Mode-change updates always report logging as off; only updateLoggingStartedMI passes
            // a caller-supplied flag.
            boolean isLogging = false;
            miiController.updateInstrumentMode(instrType, instrPkg, currentMode, isLogging);
        }
    }
    
    protected void updateLoggingStartedMI(InstrumentType instrType, InstrumentPackage instrPkg,
            boolean isLogging) {
        if (miiController != null) {
            Mode currentMode = (Mode) getStateController().getCurrentMode();
            miiController.updateInstrumentMode(instrType, instrPkg, currentMode, isLogging);
        }
    }
    
    /**
     * StateController always calls this with false after it changes mode.
     */
    public abstract void safeUpdateUIforMode(boolean animate);

    public abstract void fireStartAcquisitionEvent();

    public abstract void fireStopAcquisitionEvent();

    public abstract void fireAttachedEvent(boolean attached);
    
    /**
     * No-op by default; subclasses override it to react to logging start or stop.
     */
    public void notifyDataLoggingStarted(boolean isStarted) {}
    
    public abstract void setupConnectedUI() throws DacnetException;

    public abstract void connect();

    public abstract void disconnect();

    public abstract void handleCommInterfaceError();

    public abstract void enteredAcquireMode(boolean isPassive);

    public abstract LogDataFileHeader getLogDataFileHeader();

    public abstract void enteredSetupMode(boolean isPassive);

    public abstract void fireStartProcessingEvent();

    public abstract void fireStopProcessingEvent();

    public abstract InstrumentPackage getInstrPkg();

    public abstract File getInstrPkgFile(File directory);

    public abstract void retrieveInstrumentInfo() throws DacnetException;

    public abstract boolean downloadInstrumentFiles() throws DacnetException;

    public abstract void uploadFirmwareFile() throws DacnetException;

    public abstract void sendTimeSeriesMetaData(InstrumentPackage instrPkg, Collection<Sensor> sensors);

    public abstract void sendTimeSeriesMetaData(InstrumentPackage instrPkg, Collection<Sensor> sensors, boolean isMultiinst);

    public abstract void sendDepthProfileMetaData(InstrumentPackage instrPkg, Collection<Sensor> sensors);

    public abstract void sendDepthProfileMetaData(InstrumentPackage instrPkg, Collection<Sensor> sensors, boolean isMultiinst);

    public abstract void sendDataAcquisitionMetaData(InstrumentPackage instrPkg, Collection<Sensor> sensors);

    public abstract TerminalWindowTopComponent getTerminalWindow();

    public abstract CommandInvoker getCommandInvoker();

    public abstract Collection<String> getSerialPorts();

    public abstract boolean isAuthenticated();

    public abstract void setAuthenticated(boolean authenticated);

    public abstract void abortAutoBaudConnection();

    public abstract void blockUIButtons();

    public abstract void setStartedAcquisition(boolean started);

    public abstract File getInstrPkgFile();

    public abstract File getInstrPkgZip();

    public abstract void setupDisplaySelectedSensors(InstrumentPackage instrPkg, TransferMode transferMode)
            throws DacnetException;

    public abstract String getVersion();

    public abstract LogDataFileHeader restoreLogDataFileHeaderFromSession();

    public abstract void saveLogDataFileHeaderToSession(LogDataFileHeader headers);
}
