/*
 * Shows a modal dialog where the user picks a recorded data file and instrument package, then
 * replays that file on a background thread through a SUNAFileViewer that feeds whichever graphs
 * and windows the preferences enable. performAction closes earlier replay and live acquisition
 * displays, reads the start of the file to find its frame definition and transfer mode, and uses
 * that mode to choose which displays are created and opened. The graph fields outlive a single
 * call, so the alternate-units callbacks can reset the time series graph built by the latest
 * replay. The error handler is refreshed from the state controller on each run and is shared by
 * the dialog path and the replay thread.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.CalFileParser;
import com.lorremex.isus.common.util.NitratePreferences;
import com.lorremex.isus.sunacom.dataviewer.SUNAFileViewer;
import com.lorremex.isus.sunacom.ui.acquisition.DataAcquisitionWindowTopComponent;
import com.lorremex.isus.sunacom.ui.acquisition.DataTimeSeriesGraphTopComponent;
import com.lorremex.isus.sunacom.ui.acquisition.SunaAbsorbanceGraphTopComponent;
import com.lorremex.isus.sunacom.ui.acquisition.SunaSpectrumGraphTopComponent;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.ui.panels.ReplayLoggedDataPanel;
import com.lorremex.isus.sunacom.ui.util.SUNAPreferences;
import com.lorremex.isus.sunacom.util.SUNAComUtils;
import com.lorremex.shared.data.FileDataPeeker;
import com.lorremex.shared.dataviewer.FileFrameReader;
import com.lorremex.shared.settings.NitrateUnits;
import com.lorremex.shared.settings.TransferMode;
import com.lorremex.shared.ui.acquisition.AcquisitionMonitorTopComponent;
import com.lorremex.shared.ui.acquisition.AlternateUnitsListener;
import com.lorremex.shared.ui.acquisition.DataLoggingTopComponent;
import com.lorremex.shared.ui.acquisition.SpectrumGraphTopComponent;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;
import com.lorremex.shared.ui.controller.AcquisitionController;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.ui.controller.StateController;
import com.lorremex.shared.util.DiagnosticDataRepository;
import com.lorremex.shared.util.DiagnosticFileType;
import com.lorremex.shared.util.InstrumentType;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;
import com.lorremex.shared.util.SharedPreferences;

import java.awt.Cursor;
import java.awt.Dialog;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.WindowManager;

/**
 * This class/action is used to Replay a recorded data file and to display the
 * data in various data graphs.
 */
public final class ShowReplayLoggedDataAction extends CallableSystemAction
                                              implements SharedAction,
                                                         DisconnectedStateAction,
                                                         ConnectedStateAction,
                                                         AlternateUnitsListener {

    private static final long serialVersionUID = -8661631472084304427L;

    private static final String DIALOG_TITLE =
                                Bundle.CTL_ReplayLoggedDataTitle();

    /**
     * Passed unchanged, together with true, to setupAcquisition before every replay.
     */
    private static final double FRAME_RATE = 1000.0;

    /**
     * Assigned only when the acquisition window preference is on; otherwise it keeps the value
     * left by an earlier call.
     */
    private DataAcquisitionWindowTopComponent acqDispWindow;

    /**
     * Read by both alternate-units callbacks, which reset it only when it is non-null, so it stays
     * null until a replay with the time series graph enabled has run.
     */
    private DataTimeSeriesGraphTopComponent timeSeriesGraph;

    /**
     * Assigned only when the spectra graph preference is on, and handed to the file viewer in two
     * argument positions.
     */
    private SpectrumGraphTopComponent spectrumGraph;
    
    private final SUNAComUIController uiController = 
                                                 SUNAComUIController.getInstance();
    
    /**
     * Used only by the replay dialog; getHelpCtx returns the default help for the action itself.
     */
    private final HelpCtx helpCtx = new HelpCtx(
                "GUID-15EA6479-0C63-4290-B8DC-603E920B0232");

    /**
     * The replay thread reads this when doAcquisition fails, so it must be set before
     * replayDataFile starts the thread.
     */
    private ErrorHandler handler;


    public void setErrorHandler(ErrorHandler handler) {
        this.handler = handler;
    }


    /**
     * Replay a data file using the specified file viewer to display the
     * file data in the various data graphs.
     *
     * @param fileViewer  file viewer object used to replay the
     *                    data file
     */
    private void replayDataFile(final SUNAFileViewer fileViewer) {
        // setup the data acquisition settings
        fileViewer.setupAcquisition(FRAME_RATE, true);

        // launch the file replay on a separate thread
        Runnable replay = () -> {
            // Runs on the replay thread; the start event here is matched by the stop event at the
            // end, which is also reached after a SharedCoreException because that exception is
            // caught inside the runnable.
            final AcquisitionController acqController =
                                         uiController.getAcquisitionController();

            // set the UI to data acquisition mode
            acqController.fireStartProcessingEvent();

            // change the mouse cursor to a wait cursor
            SwingUtilities.invokeLater(() -> {
                // Cursor changes go through invokeLater because this code runs off the Swing event
                // thread; setting the cursor on the visible glass pane shows it over the whole
                // main window.
                JFrame mainWin =
                           (JFrame) WindowManager.getDefault().getMainWindow();
                mainWin.getGlassPane().setCursor(
                               Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                mainWin.getGlassPane().setVisible(true);
            });

            // doAcquisition runs the entire replay on this thread, so the cursor is restored and
            // the UI re-enabled only after the file has been played to its end or has failed.
            try {
                // replay the data file
                fileViewer.doAcquisition();
            }
            catch (SharedCoreException ex) {
                EventLog.instance().error(LogMessage.M6615, "SUNA-UI", ex);
                handler.handleError(ex);
            }

            // restore the mouse cursor
            SwingUtilities.invokeLater(() -> {
                JFrame mainWin =
                          (JFrame) WindowManager.getDefault().getMainWindow();
                mainWin.getGlassPane().setCursor(Cursor.getDefaultCursor());
                mainWin.getGlassPane().setVisible(false);
            });

            // enable the UI
            acqController.fireStopProcessingEvent();
        };

        // Because asynchronous() returns false, performAction runs on the thread that invoked the
        // action, so the long replay is moved onto a new thread and this method returns at once.
        new Thread(replay).start();
    }


    /**
     * Only the OK button leads to a replay; on OK it builds the displays, registers the file and
     * hands the viewer to replayDataFile, so any later step that throws skips the remaining
     * displays and the replay itself.
     */
    @Override
    public void performAction() {
        JButton okBn = new JButton(ActionUtil.OK_BUTTON);
        JButton cancelBn = new JButton(ActionUtil.CANCEL_BUTTON);
        Object[] buttons = new Object[] {okBn, cancelBn};

        StateController stateController = uiController.getStateController();
        // Set before the dialog opens so the handler is never left null if a later step reports an
        // error.
        setErrorHandler(stateController.getErrorHandler());

        // create the dialog components
        ReplayLoggedDataPanel replayPanel = new ReplayLoggedDataPanel(okBn);
        // Modal, with Cancel as the initial value and no action listener, so the result is read
        // from the descriptor once the dialog closes.
        DialogDescriptor dd = new DialogDescriptor(replayPanel,
                                                   DIALOG_TITLE,
                                                   true,
                                                   buttons,
                                                   cancelBn,
                                                   DialogDescriptor.DEFAULT_ALIGN,
                                                   helpCtx,
                                                   null);

        // both buttons close the dialog
        dd.setClosingOptions(buttons);

        // display the dialog
        Dialog replayDialog = DialogDisplayer.getDefault().createDialog(dd);
        // setVisible blocks until a closing option is pressed because the dialog is modal.
        replayDialog.setVisible(true);
        replayDialog.toFront();

        // getValue holds the pressed option; Cancel or closing the window gives a value other than
        // okBn, and then nothing is replayed.
        if (dd.getValue().equals(okBn)) {           // OK button
            AcquisitionController acqController =
                                         uiController.getAcquisitionController();
            // The same false flag goes to both console getters below.
            boolean displayConsole = false;
            // Stays 0 unless the panel reports the package inside the file header; the one value
            // is passed to both the peeker and the frame reader so they use the same header
            // length.
            int hdrLength = 0;

            // ensure the current state's error handler is being used
            setErrorHandler(stateController.getErrorHandler());

            // close existing data graphs and acquisition windows
            uiController.closeReplayLoggedDataAcqWindow();
            // Live acquisition displays are closed along with any earlier replay displays, and
            // this happens before any new display is created below.
            uiController.closeReplayLoggedDataTimeSeriesGraph();
            uiController.closeReplayLoggedSpectrumGraph();
            uiController.closeReplayLoggedAbsorbanceGraph();
            uiController.closeDataAcquisitionWindows();
            uiController.closeDataTimeSeriesGraphs();
            uiController.closeSpectrumGraphs();
            uiController.closeTotalAbsorbanceGraphs();

            // get the output streams
            OutputStream setupConsole =
                                   acqController.getConsole(displayConsole);
            // setupConsole and frameConsole are used only by the FileFrameReader built further
            // down.
            OutputStream frameConsole =
                         acqController.getAcquisitionOutputConsole(displayConsole);

            // get selections from configuration panel
            File rawDataFile = replayPanel.getInstrDataFile();
            InstrumentPackage instrumentPkg = replayPanel.getInstrPackage();
            if (replayPanel.isPkgInDataHeader()) {
                String strHdr = replayPanel.getXmlFileHeader();
                // Header length is the character count of the XML header string returned by the
                // panel.
                hdrLength = strHdr.length();
            }

            // parse the data file
            FileDataPeeker filePeeker =
                                 new FileDataPeeker(instrumentPkg, hdrLength);
            // The instrument is looked up by the package's own identifier and is needed only for
            // the peek.
            Instrument instrument =
                       instrumentPkg.getInstrument(instrumentPkg.getIdentifier());
            try {
                // The peeked definition is used only to find the transfer mode; it is then
                // replaced by the light frame definition for that mode, which the sensor lists and
                // loaders below use.
                TelemetryFrameDefn frameDefn =
                                    filePeeker.doPeek(instrument, rawDataFile);
                TransferMode transferMode =
                                         SUNAComUtils.getFrameTransferMode(frameDefn);

                // if spectra graph displays are enabled
                if (NitratePreferences.getEnableSpectraGraph()) {
                    // create and add the spectra graph
                    spectrumGraph = new SunaSpectrumGraphTopComponent(instrumentPkg);
                    // In CONCENTRATION mode the spectrum graph is still created, registered and
                    // reset, but it is not opened.
                    uiController.setReplayLoggedDataSpectrumGraph(spectrumGraph);
                    spectrumGraph.reset();

                    // if the mode is not concentration then
                    // the graph is open
                    if (!transferMode.equals(TransferMode.CONCENTRATION)) {
                        spectrumGraph.openInStoredDockingMode();
                    }
                }

                // get the light frame definition for the specified mode
                frameDefn = SUNAComUtils.getLightFrameDefinition(instrumentPkg,
                                                                 transferMode);
                // With the advanced UI preference on, the controller sets up the selected sensors
                // for this package and mode before the displays are built.
                boolean enableSensors = SharedPreferences.getAdvancedUI();
                if (enableSensors) {
                    uiController.setupDisplaySelectedSensors(instrumentPkg,
                                                             transferMode);
                }

                // create the file frame reader
                FileFrameReader ffr = new FileFrameReader(rawDataFile,
                                                          setupConsole,
                                                          frameConsole,
                                                          hdrLength);

                // create the file viewer object
                DataLoggingTopComponent logWindow = uiController.getDataLoggingWindow();
                // Reads frames through ffr; the lost-bytes preference is read once here, at
                // construction.
                SUNAFileViewer fileViewer = new SUNAFileViewer(ffr,
                                                            instrumentPkg,
                                                            null,
                                                            logWindow,
                                                            spectrumGraph,
                                                            spectrumGraph,
                                                            SharedPreferences.getLostBytesLogged());
                // Frame checksum verification is turned off for every replay.
                fileViewer.enableVerifyFrameCheckSum(false);

                

                // create and setup the acquisition monitor
                if (NitratePreferences.getEnableAcquisitionMonitor()) {
                    // The acquisition monitor is a shared instance found rather than created, so
                    // it gets the package added and is reset before it is attached as a consumer.
                    AcquisitionMonitorTopComponent acqMonWindow =
                                 AcquisitionMonitorTopComponent.findInstance();
                    acqMonWindow.addInstrumentPackage(instrumentPkg);
                    acqMonWindow.reset(instrumentPkg);
                    fileViewer.addConsumer(acqMonWindow);
                }

                // create and setup the acquisition window
                if (NitratePreferences.getEnableAcquisitionWindow()) {
                    // The default sensor list comes from the light frame definition for the
                    // current mode.
                    Collection<Sensor> sensorList
                            = SUNAComUtils.getDefaultSensorList(frameDefn,
                                                                "V2");
                    acqDispWindow = new DataAcquisitionWindowTopComponent(instrumentPkg);
                    acqDispWindow.setupSensorLoader(frameDefn, sensorList);
                    // Passes this action, which implements AlternateUnitsListener, along with the
                    // sensor metadata.
                    acqDispWindow.sendMetaData(sensorList, this);
                    uiController.setReplayLoggedDataAcqWindow(acqDispWindow);
                    fileViewer.addConsumer(acqDispWindow);
                    fileViewer.addAcqDataListener(acqDispWindow);
                    // Opened only after the window is registered and attached as both consumer and
                    // data listener.
                    acqDispWindow.openInStoredDockingMode();
                }

                // create and setup the time series graph
                if (NitratePreferences.getEnableTimeSeriesGraph()) {
                    Collection<Sensor> sensorList
                            = SUNAComUtils.getDefaultSensorList(frameDefn,
                                                                "V2");
                    // The chart title carries the replayed file's name, and the sensor selection
                    // button is hidden.
                    timeSeriesGraph = new DataTimeSeriesGraphTopComponent(instrumentPkg);
                    String filename = rawDataFile.getName();
                    timeSeriesGraph.setChartTitleDetail(filename);
                    boolean showSensorSelectButton = false;
                    timeSeriesGraph.showSelectSensorsButton(showSensorSelectButton);
                    timeSeriesGraph.setupSensorLoader(frameDefn, sensorList);
                    timeSeriesGraph.sendMetaData(sensorList);
                    uiController.setReplayLoggedDataTimeSeriesGraph(timeSeriesGraph);
                    fileViewer.addConsumer(timeSeriesGraph);
                    timeSeriesGraph.openInStoredDockingMode();
                }

                // if the total absorbance graph is enabled
                if (NitratePreferences.getEnableAbsorbanceGraph()) {
                    // Created and reset whenever the preference is on, but attached and opened
                    // only if the panel has total absorbance selected and the mode is not
                    // CONCENTRATION; with the preference on, the box checked and CONCENTRATION
                    // mode, the graph is built but never receives frames.
                    SunaAbsorbanceGraphTopComponent absorbGraph =
                                 new SunaAbsorbanceGraphTopComponent(instrumentPkg);
                    absorbGraph.setUiController(SUNAComUIController.getInstance());
                    absorbGraph.reset();
                    boolean displayEnabled = replayPanel.isTotalAbsorbanceSelected();
                    if (displayEnabled) {
                        File calFile = replayPanel.getInstrCalFile();

                        // if the transfer mode is not concentration
                        if (!transferMode.equals(TransferMode.CONCENTRATION)) {
                            // then the graph is enabled
                            CalFileParser parser = new CalFileParser(calFile);
                            // Calibration metadata comes from parsing the calibration file chosen
                            // in the panel.
                            absorbGraph.sendMetaData(parser.getCalibrationBean());
                            uiController.setReplayLoggedDataAbsorbanceGraph(absorbGraph);
                            fileViewer.addConsumer(absorbGraph);
                            absorbGraph.openInStoredDockingMode();
                        }
                    }
                }

                // The raw file is recorded as a SUNA replay diagnostic file before playback
                // starts.
                DiagnosticDataRepository.instance().addDiagnosticFile(
                                        InstrumentType.SUNA,
                                        DiagnosticFileType.REPLAY,
                                        rawDataFile);

                // replay the data file
                replayDataFile(fileViewer);
            }
            catch (DacnetException logEx) {
                // Peek and setup failures are logged and passed to the current error handler.
                EventLog.instance().error(LogMessage.M6615, "SUNA-UI", logEx);
                handler.handleError(logEx);
            }
            catch (IOException ioEx) {
                // IO failures are logged under a separate message and are not passed to the error
                // handler.
                EventLog.instance().error(LogMessage.M6930, "SUNA-UI", ioEx);
            }
        }
    }


    @Override
    public String getName() {
        return Bundle.CTL_ReplayLoggedDataAction();
    }


    @Override
    protected void initialize() {
        // Suppresses the icon for this action in menus and toolbars.
        super.initialize();

        // no icon in menu and toolbar
        putValue("noIconInMenu", Boolean.TRUE);
    }


    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }


    @Override
    protected boolean asynchronous() {
        // Makes performAction run on the calling thread, which is why replayDataFile starts its
        // own thread.
        return false;
    }

    
    @Override
    public void alternateUnitsSelected(String sensorID, String newUnits) {
        // Only an exact match with the micromolar unit string stores true; any other string, for
        // example a different unit name, stores false.
        EventLog.instance().debug("alternateUnitsSelected(" +
                        sensorID + ", " + newUnits + ")", "SUNA-UI");
        
        // if the alternate units are micromolar
        if (newUnits.equals(NitrateUnits.U_MOLAR.toString())) { 
            // save the setting
            SUNAPreferences.storeUseNitrateMolar(true);
        }
        else {
            
            // save the setting
            SUNAPreferences.storeUseNitrateMolar(false);
        }

        // reset the time series graph, if one was created
        if (timeSeriesGraph != null) {
            timeSeriesGraph.reset();
        }
    }

    
    @Override
    public void alternateUnitsRemoved() {
        // Removing the alternate units stores the micromolar setting as true, then resets the time
        // series graph if one exists.
        EventLog.instance().debug("alternateUnitsRemoved", "SUNA-UI");
        SUNAPreferences.storeUseNitrateMolar(true);
        if (timeSeriesGraph != null) {
            timeSeriesGraph.reset();
        }
    }
}
