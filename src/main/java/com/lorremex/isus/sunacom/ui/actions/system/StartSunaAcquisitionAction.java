package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.CalFileParser;
import com.lorremex.isus.common.ui.acquisition.AbsorbanceGraphTopComponent;
import com.lorremex.isus.common.util.NitratePreferences;
import com.lorremex.isus.sunacom.Ancillary;
import com.lorremex.isus.sunacom.Configuration;
import com.lorremex.isus.sunacom.ConfigurationV2;
import com.lorremex.isus.sunacom.dataviewer.SUNADataViewer;
import com.lorremex.isus.sunacom.settings.OperationalMode;
import com.lorremex.isus.sunacom.ui.acquisition.DataAcquisitionWindowTopComponent;
import com.lorremex.isus.sunacom.ui.acquisition.DataTimeSeriesGraphTopComponent;
import com.lorremex.isus.sunacom.ui.acquisition.TemperatureMonitor;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.util.SUNAComProperties;
import com.lorremex.isus.sunacom.util.SUNAComUtils;
import com.lorremex.shared.DataFrameReader;
import com.lorremex.shared.command.CommandInvoker;
import com.lorremex.shared.settings.NitrateUnits;
import com.lorremex.shared.settings.OperationalModeInterface;
import com.lorremex.shared.settings.TransferMode;
import com.lorremex.shared.ui.acquisition.AcquisitionMonitorTopComponent;
import com.lorremex.shared.ui.acquisition.DataLoggingTopComponent;
import com.lorremex.shared.ui.acquisition.SpectrumGraphTopComponent;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.simple.ViewDataLoggingWindowAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.controller.AcquisitionController;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.ui.controller.StateController;
import com.lorremex.shared.util.Clock;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;
import com.lorremex.shared.util.SharedPreferences;
import com.lorremex.shared.util.SharedUtils;

import java.awt.Frame;
import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;
import org.openide.windows.WindowManager;

/**
 * Starts real-time acquisition from setup mode. The instrument's operational and transfer modes
 * are checked first; only if they allow it are the viewer and its display windows wired up and the
 * acquire-mode attempt started.
 */
public class StartSunaAcquisitionAction extends CallableSystemAction implements SharedAction, ConnectedStateAction{
    private static final long serialVersionUID = 3874787562146285658L;
    private static final String PERIODIC_DIALOG_TITLE =  NbBundle.getMessage(AcquisitionToggleAction.class, "AcquisitionToggleAction.0"); //$NON-NLS-1$
    private static final String DIALOG_MSG1 = NbBundle.getMessage(AcquisitionToggleAction.class, "AcquisitionToggleAction.1"); //$NON-NLS-1$
    private static final String DIALOG_MSG2 = NbBundle.getMessage(AcquisitionToggleAction.class, "AcquisitionToggleAction.2"); //$NON-NLS-1$
    private static final String FIXED_DIALOG_TITLE =  NbBundle.getMessage(AcquisitionToggleAction.class, "AcquisitionToggleAction.3"); //$NON-NLS-1$
    private static final String FIXED_DIALOG_MSG =  NbBundle.getMessage(AcquisitionToggleAction.class, "AcquisitionToggleAction.4"); //$NON-NLS-1$
    private static final String EXT_POWER_MSG = NbBundle.getMessage(AcquisitionToggleAction.class, "AcquisitionToggleAction.5"); //$NON-NLS-1$
    private static final String UNSUPPORTED_FORMAT_TITLE =  NbBundle.getMessage(AcquisitionToggleAction.class, "AcquisitionToggleAction.6"); //$NON-NLS-1$
    private static final String UNSUPPORTED_FORMAT_MSG =  NbBundle.getMessage(AcquisitionToggleAction.class, "AcquisitionToggleAction.7"); //$NON-NLS-1$
    private static final String UNSUPPORTED_MODE_TITLE =  NbBundle.getMessage(AcquisitionToggleAction.class, "AcquisitionToggleAction.8"); //$NON-NLS-1$
    private static final String UNSUPPORTED_MODE_MSG1 =  NbBundle.getMessage(AcquisitionToggleAction.class, "AcquisitionToggleAction.9"); //$NON-NLS-1$
    private static final String UNSUPPORTED_MODE_MSG2 =  NbBundle.getMessage(AcquisitionToggleAction.class, "AcquisitionToggleAction.10"); //$NON-NLS-1$
    private static final String UNSUPPORTED_PERIODIC_MSG =  NbBundle.getMessage(AcquisitionToggleAction.class, "AcquisitionToggleAction.11"); //$NON-NLS-1$
    /**
     * Safety margin in seconds: a periodic start closer than this to the instrument clock is
     * skipped in favour of the next slot.
     */
    private static final int REBOOT_TIME = 5;

    private final SUNAComUIController uiController = SUNAComUIController.getInstance();
    private OperationalMode operMode;
    private TransferMode transferMode;
    private ErrorHandler handler;
    /**
     * Seconds of day are counted from UTC midnight, so the periodic offset is read as seconds
     * after UTC midnight.
     */
    private final TimeZone timeZone = TimeZone.getTimeZone("UTC");
    
    public void setErrorHandler(ErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void performAction() {
        StateController controller = uiController.getStateController();
        if (controller.isSetupMode()) {
            setErrorHandler(controller.getErrorHandler());
            if(isAcquisitionSupported()) {
                startAcquisition();
            }
        }
    }
    
    @Override
    public String getName() {
        return Bundle.CTL_StartSunaAcquisitionAction();
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Calculate the wait time until the next periodic acquisition is scheduled.
     *
     * @param clockTime Current clock time of instrument.
     * @param interval  Interval of one acquisition, in seconds.
     * @param offset    Offset of first acquisition, in seconds.
     * @return  Seconds until next scheduled periodic acquisition.
     */
    private long calculateWaitTime(Date clockTime, long interval, long offset){
        long currentTime = SharedUtils.calculateSecondsOfDay(clockTime, timeZone); // seconds elapsed in the day
        long nextTime = offset;
        // The offset itself is the first slot; intervals are added until a slot lies far enough
        // ahead.
        while (nextTime < currentTime + REBOOT_TIME) {
            nextTime += interval;
        }
        long waitTime = nextTime - currentTime;
        return waitTime;
    }

    /**
     * Retrieves operational mode
     */
    private OperationalMode retrieveOperationalMode(CommandInvoker invoker) throws DacnetException{
        // Each retrieve helper builds a new ConfigurationV2 and queries the instrument, so every
        // call is a round trip to the instrument.
        Configuration configure = new ConfigurationV2(invoker);
        configure.retrieveOperationalMode();
        return configure.getSettings().getDeployOperationalMode();
    }

    /**
     * Retrieves transfer mode
     */
    private TransferMode retrieveOutputTransferFrameMode(CommandInvoker invoker) throws DacnetException{
        Configuration configure = new ConfigurationV2(invoker);
        configure.retrieveTransferFrameMode();
        return configure.getSettings().getOutputTransferFrameMode();
    }

   /**
     * Retrieves length of time to collect samples for.
     *
     * @return  Length of time to collect samples, in seconds
     */
    private long retrieveFixedOperationalTime(CommandInvoker invoker) throws DacnetException{
        Configuration configure = new ConfigurationV2(invoker);
        configure.retrieveFixedTimeModeTime();
        return configure.getSettings().getDeployFixedOperationalTime();
    }

   /**
    * Retrieves Periodic Interval.
     *
     * @return  periodic interval in seconds
    */
    private long retrievePeriodicInterval(CommandInvoker invoker) throws DacnetException{
        ConfigurationV2 configure = new ConfigurationV2(invoker);
        configure.retrievePeriodicInterval();
        return configure.getSettingsV2().getPeriodicInterval().getIntervalSeconds();
    }

    /**
     * Retrieves Periodic Offset.
     *
     * @return  periodic offset in seconds
     */
    private long retrievePeriodicOffset(CommandInvoker invoker) throws DacnetException{
        ConfigurationV2 configure = new ConfigurationV2(invoker);
        configure.retrievePeriodicOffset();
        return configure.getSettingsV2().getPeriodicOffset();
    }

   /**
    * Retrieves Instrument's Real Time Clock.
   *
   * @return Real time clock date
   */
    private Date retrieveClockTime(CommandInvoker invoker) throws DacnetException, ParseException{
        Ancillary ancillary = new Ancillary(invoker);
        ancillary.retrieveClockTime();
        return ancillary.getAncillaryBean().getClockDate();
    }

    /**
     * Modal, so the caller waits until the user dismisses it. For POLLED and APF the state
     * controller then moves to the terminal window; SDI_12 only gets the message.
     */
    private void showRealTimeNotSupportedDialog(OperationalMode operMode){
                JOptionPane.showMessageDialog(
                WindowManager.getDefault().getMainWindow(),
                UNSUPPORTED_MODE_MSG1 + operMode.toString()
                + UNSUPPORTED_MODE_MSG2,
                UNSUPPORTED_MODE_TITLE,
                JOptionPane.INFORMATION_MESSAGE);
        if (operMode.equals(OperationalMode.POLLED)
                || operMode.equals(OperationalMode.APF)) {
            //If Mode is polled or APF, data cannot be viewed
            //Do not go into monitor
            ShowTerminalWindowAction action = (ShowTerminalWindowAction)
                    SystemAction.get(ShowTerminalWindowAction.class);
            uiController.getStateController().executeAction(action);
        }
    }

    private void showUSBPeriodicNotSupportedDialog(){
        JOptionPane.showMessageDialog(
            WindowManager.getDefault().getMainWindow(),
            UNSUPPORTED_PERIODIC_MSG,
            UNSUPPORTED_MODE_TITLE,
            JOptionPane.INFORMATION_MESSAGE);
    }

    private void showUnsupportedTransferModeDialog(){
        JOptionPane.showMessageDialog(
            WindowManager.getDefault().getMainWindow(),
            UNSUPPORTED_FORMAT_MSG,
            UNSUPPORTED_FORMAT_TITLE,
            JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * The fixed time is read here, before the thread starts, so an instrument error reaches the
     * caller as a DacnetException instead of being lost in the dialog thread.
     */
    private void showFixedTimeAcquisitionDialog(final CommandInvoker invoker, final Frame mainWin) throws DacnetException{
        final long fixedTime = retrieveFixedOperationalTime(invoker);
        Runnable runDialog = () -> {
            JOptionPane.showMessageDialog(
                mainWin,
                FIXED_DIALOG_MSG + fixedTime + " sec",
                FIXED_DIALOG_TITLE,
                JOptionPane.INFORMATION_MESSAGE);
            };
        // A separate thread lets the start sequence continue while the message is still open.
        new Thread(runDialog).start();
    }

    /**
     * Interval, offset and clock are all read from the instrument before the thread starts, so
     * query errors propagate to the caller. The wait is based on the instrument clock, not the PC
     * clock.
     */
    private void showPeriodicAcquisitionDialog(final CommandInvoker invoker, final Frame mainWin) throws DacnetException, ParseException{
        final long interval = retrievePeriodicInterval(invoker);
        final long offset = retrievePeriodicOffset(invoker);
        final Date clockTime = retrieveClockTime(invoker);

                Runnable runDialog = () -> {
                    long waitTime = calculateWaitTime(clockTime, interval, offset);
                    // waitTime is in seconds and Date works in milliseconds; for example a 260 s
                    // wait adds 260000 ms.
                    Date acqTime = new Date(clockTime.getTime() + (waitTime * 1000));
                    boolean useUTC = true;
                    String currTime = Clock.formatTime(clockTime, useUTC);
                    String nextTime = Clock.formatTime(acqTime, useUTC);
                    JOptionPane.showMessageDialog(
                            mainWin,
                            DIALOG_MSG1 + currTime + "\n\n" + DIALOG_MSG2 +
                                    nextTime, PERIODIC_DIALOG_TITLE,
                            JOptionPane.INFORMATION_MESSAGE);
                };
                new Thread(runDialog).start();
    }

    /**
     * Displays dialog in relation to current operational mode, warning user
     * of the requirements to start acquisition.
     *
     * For Fixed Time, user is informed that the device will record data for
     * specified # of seconds. For Periodic, current and scheduled begin dates
     * are displayed. For all other modes, no dialog is displayed.
     *
     * @param opMode       Current Operational Mode of instrument
     * @param invoker        Model being used
     *
     * @throws DacnetException Error occurred at instrument/model boundary
     */
    private void checkOperationalMode(OperationalMode opMode, CommandInvoker invoker)
    throws DacnetException, ParseException{
        Frame mainWin = WindowManager.getDefault().getMainWindow();
        // Modes other than FIXEDTIME and PERIODIC show no dialog.
        switch(opMode){
            case FIXEDTIME:
                    showFixedTimeAcquisitionDialog(invoker, mainWin);
                break;
            case PERIODIC:
                    showPeriodicAcquisitionDialog(invoker, mainWin);
                break;
            }
    }

    /**
     * Checks whether the instrument's operational and transfer modes allow
     * a real-time acquisition, informing the user when they do not.
     *
     * @return false if acquisition cannot or should not be started
     */
    public boolean isAcquisitionSupported() {
        CommandInvoker invoker = uiController.getCommandInvoker();
        try {
            //Query operating mode
            operMode = retrieveOperationalMode(invoker);

            // Real-time display is refused in these modes. The transfer mode is not queried then,
            // so transferMode keeps its earlier value.
            if (operMode.equals(OperationalMode.POLLED) ||
                operMode.equals(OperationalMode.SDI_12) ||
                operMode.equals(OperationalMode.APF)) {
                    showRealTimeNotSupportedDialog(operMode);
                    return false;
            }

            // PERIODIC is refused only while communicating over USB.
            if (operMode.equals(OperationalMode.PERIODIC) && uiController.getUSBCommunication()) {
                showUSBPeriodicNotSupportedDialog();
                return false;
            }

            transferMode = retrieveOutputTransferFrameMode(invoker);

            // Transfer modes are rejected before the user is asked about external power.
            if (transferMode.equals(TransferMode.NONE)
                || transferMode.equals(TransferMode.APF_FORMAT)) {
                showUnsupportedTransferModeDialog();
                return false;
            }
            // Declining the power prompt cancels quietly, with no further dialog.
            if (!uiController.confirmExternalPowerOn(EXT_POWER_MSG)) {
                return false;
            }
            // The mode dialog comes last, only after every check has passed.
            checkOperationalMode(operMode, invoker);
        } catch (DacnetException ex) {
            handler.handleError(ex);
            return false;
        } catch (ParseException pEx) {
            EventLog.instance().warn(LogMessage.M4608, "SUNA-UI", pEx);
        }
        return true;
    }

   /**
     * Updates the controller and UIs when the start of a data acquisition
     * is requested.
     *
     * @param opMode    OperationalMode of instrument during acquisition
     */

    public void fireAcquisitionStartEvent(OperationalMode opMode){
        // Order: stop the keep-awake thread, begin the state transition and update the UI, and
        // only then ask the instrument to enter acquire mode.
        AcquisitionController acqController = uiController.getAcquisitionController();

        uiController.stopKeepAwakeThread(); //terminate keep-awake thread
        uiController.getStateController().startTransition(false); // start transition
        uiController.safeUpdateUIforMode(false); // update UI with false value

        // The cast requires OperationalMode to implement OperationalModeInterface.
        uiController.getAncillaryInterface().startAcquireModeAttempt((OperationalModeInterface) opMode, acqController); //start acquire mode attempt
    }

    /**
     * Runs later on the event dispatch thread and uses the operMode and transferMode left by the
     * last isAcquisitionSupported call.
     */
    public void startAcquisition() {        
        SwingUtilities.invokeLater(() -> {
            AcquisitionController acqController = uiController.getAcquisitionController();
            SUNAComProperties properties = SUNAComProperties.getInstance();
            StateController controller = uiController.getStateController();
            // Both stay null when their preference is off and are passed to the viewer as null.
            DataAcquisitionWindowTopComponent acqDispWindow = null;
            SpectrumGraphTopComponent spectrumGraph = null;
            InstrumentPackage instrumentPkg = uiController.getInstrPkg();
            
            //add nitrate sensor
            SortedMap<String, String> chemMap = new TreeMap<String, String>();
            // One entry: the nitrate sensor id mapped to micromolar units.
            chemMap.put(properties.getNitrateUMolarSensorId(), NitrateUnits.U_MOLAR.toString());

            DataLoggingTopComponent logWindow = uiController.getDataLoggingWindow(); // get data logging window
            logWindow.setLogDataFileHeader(uiController.getLogDataFileHeader());
            controller.executeAction(new ViewDataLoggingWindowAction(uiController)); // ViewDataLoggingWindowAction
           
            if (NitratePreferences.getEnableAcquisitionWindow()) { // if acquisition window is enabled
                acqDispWindow = (DataAcquisitionWindowTopComponent) uiController.getDataAcquisitionWindow(instrumentPkg);
                acqDispWindow.setLogDataFileHeader(uiController.getLogDataFileHeader());

            }
            if (NitratePreferences.getEnableSpectraGraph()) {
                spectrumGraph = uiController.getSpectrumGraph(instrumentPkg);
                // Reset whenever the spectra graph is enabled, even in CONCENTRATION mode where it
                // is not reopened.
                spectrumGraph.reset();
            }

            try {
                // get frame definition
                TelemetryFrameDefn frameDefn = SUNAComUtils.getLightFrameDefinition(instrumentPkg, transferMode);
                // get frame reader
                DataFrameReader frameReader = acqController.getDataFrameReader();
                // create SUNADataViewer
                SUNADataViewer viewer = new SUNADataViewer(frameReader, 
                    instrumentPkg,
                    transferMode, 
                    chemMap,
                    acqDispWindow, 
                    logWindow, 
                    spectrumGraph,
                    spectrumGraph,
                    uiController.getLogDataFileHeader(),
                    SharedPreferences.getLostBytesLogged());

                // Set before the viewer is handed to the acquisition controller, so the logger's
                // header setting is in place from the start.
                viewer.getLogger().setHasPackageHeader(true);
                acqController.setDataViewer(viewer);
                
                // if acquisition window is enabled
                if (NitratePreferences.getEnableAcquisitionWindow() && acqDispWindow != null) {         
                    Collection<Sensor> sensorList = acqDispWindow.getSelectedSensors(frameDefn); //gets selected sensors from frameDefn
                    acqDispWindow.sendMetaData(sensorList, uiController); //sends metadata 
                    viewer.addConsumer(acqDispWindow);

                    // close acquisition windows
                    uiController.closeDataAcquisitionWindows();
                    uiController.closeReplayLoggedDataAcqWindow();
                    acqDispWindow.openInStoredDockingMode(); // reopen the acq win             
                }
                // The acquisition monitor is always fed, whatever the preferences.
                AcquisitionMonitorTopComponent acqMonWindow = AcquisitionMonitorTopComponent.findInstance(); // findInstance is static
                acqMonWindow.addInstrumentPackage(instrumentPkg);
                acqMonWindow.reset(instrumentPkg);
                viewer.addConsumer(acqMonWindow); // adds acquisition monitor as a consumer
                // if time series graph is enabled
                if (NitratePreferences.getEnableTimeSeriesGraph()) {
                    DataTimeSeriesGraphTopComponent timeSeriesGraph = (DataTimeSeriesGraphTopComponent) uiController.getDataTimeSeriesGraph(instrumentPkg);
                    Collection<Sensor> sensorList = timeSeriesGraph.getSelectedSensors(frameDefn);
                    timeSeriesGraph.sendMetaData(sensorList); // sends metadata

                    viewer.addConsumer(timeSeriesGraph); // adds time series graph win as consumer

                    /*
                     * Close time series and replay logged data graphs
                     */
                    uiController.closeReplayLoggedDataTimeSeriesGraph();
                    uiController.closeDataTimeSeriesGraphs();
                    timeSeriesGraph.openInStoredDockingMode();
                }

                if (NitratePreferences.getEnableAbsorbanceGraph()) { // if absorbance graph is enabled
                    AbsorbanceGraphTopComponent absorbGraph =
                            uiController.getTotalAbsorbanceGraph(instrumentPkg); // get instance of absorbance graph

                    // Existing absorbance graphs are closed even in CONCENTRATION mode, where no
                    // new graph is opened.
                    uiController.closeReplayLoggedAbsorbanceGraph(); // close replay graphs
                    uiController.closeTotalAbsorbanceGraphs(); // close graphs

                    // The cached calibration file is parsed only for non-concentration frames; in
                    // CONCENTRATION mode the absorbance graph gets no data.
                    if(!transferMode.equals(TransferMode.CONCENTRATION)){
                    CalFileParser parser =
                            new CalFileParser(uiController.getCachedCalFile()); // parse cached calibration file
                    absorbGraph.sendMetaData(parser.getCalibrationBean()); // send calibration bean to absorbance graph
                    viewer.addConsumer(absorbGraph); // adds absorbance graph as a consumer
                    
                    absorbGraph.openInStoredDockingMode(); //open graph
                    }
                }
                
                if (NitratePreferences.getEnableSpectraGraph() && !transferMode.equals(TransferMode.CONCENTRATION) && spectrumGraph != null) {
                    
                    uiController.closeReplayLoggedSpectrumGraph();
                    uiController.closeSpectrumGraphs();
                    spectrumGraph.openInStoredDockingMode();
                                        
                }
                // add temp monitor to consumer
                TemperatureMonitor tempMonitor = TemperatureMonitor.getInstance();
                tempMonitor.setInstrumentPackage(instrumentPkg); // set instrument package
                viewer.addConsumer(tempMonitor);
                
            } catch (SharedCoreException ex) {
                this.handler.handleError(ex);
                return;
            }
            fireAcquisitionStartEvent(operMode); // fires event
            TemperatureMonitor.getInstance().acquisitionStopped();
        });

    }
}
