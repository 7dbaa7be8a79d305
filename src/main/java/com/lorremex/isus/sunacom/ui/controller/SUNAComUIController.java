package com.lorremex.isus.sunacom.ui.controller;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.source.PureJavaSerialSource;
import com.lorremex.dacnet.source.TelemetrySource;
import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.common.ui.acquisition.AbsorbanceGraphTopComponent;
import com.lorremex.isus.common.ui.controller.NitrateUIController;
import com.lorremex.isus.common.ui.processing.NitrateProcessingTopComponent;
import com.lorremex.isus.common.util.NitratePreferences;
import com.lorremex.isus.sunacom.Ancillary;
import com.lorremex.isus.sunacom.Configuration;
import com.lorremex.isus.sunacom.ConfigurationV1;
import com.lorremex.isus.sunacom.ConfigurationV2;
import com.lorremex.isus.sunacom.SUNACalibration;
import com.lorremex.isus.sunacom.ancillary.AncillaryBean;
import com.lorremex.isus.sunacom.command.SerialCommandInvoker;
import com.lorremex.isus.sunacom.response.SUNAResponse;
import com.lorremex.isus.sunacom.settings.OperationalMode;
import com.lorremex.isus.sunacom.ui.SUNAComDashboardTopComponent;
import com.lorremex.isus.sunacom.ui.SUNAComInstaller;
import com.lorremex.isus.sunacom.ui.acquisition.DataAcquisitionWindowTopComponent;
import com.lorremex.isus.sunacom.ui.acquisition.DataTimeSeriesGraphTopComponent;
import com.lorremex.isus.sunacom.ui.acquisition.SunaAbsorbanceGraphTopComponent;
import com.lorremex.isus.sunacom.ui.acquisition.SunaSpectrumGraphTopComponent;
import com.lorremex.isus.sunacom.ui.actions.simple.DownloadFileAction;
import com.lorremex.isus.sunacom.ui.actions.simple.UploadFirmwareFileAction;
import com.lorremex.isus.sunacom.ui.actions.system.SUNADisconnectSerialAction;
import com.lorremex.isus.sunacom.ui.terminal.SUNATerminalWindowTopComponent;
import com.lorremex.isus.sunacom.ui.util.SUNAInstrTypePrefs;
import com.lorremex.isus.sunacom.ui.util.SUNAPreferences;
import com.lorremex.isus.sunacom.ui.wizard.calibrate.SUNACalibrationWizardPanel2;
import com.lorremex.isus.sunacom.util.SUNAComUtils;
import com.lorremex.isus.util.ISUSUtils;
import com.lorremex.shared.ancillary.AncillaryInterface;
import com.lorremex.shared.command.CommandInvoker;
import com.lorremex.shared.convert.ConversionParameters;
import com.lorremex.shared.dataviewer.SourceFrameReader;
import com.lorremex.shared.logdata.LogDataFileHeader;
import com.lorremex.shared.session.ApplicationSession;
import com.lorremex.shared.session.ApplicationSessionLoader;
import com.lorremex.shared.settings.NitrateUnits;
import com.lorremex.shared.settings.TransferMode;
import com.lorremex.shared.ui.acquisition.AlternateUnitsListener;
import com.lorremex.shared.ui.acquisition.DataLoggingTopComponent;
import com.lorremex.shared.ui.acquisition.SpectrumGraphTopComponent;
import com.lorremex.shared.ui.controller.AcquisitionController;
import com.lorremex.shared.ui.controller.StateController;
import com.lorremex.shared.ui.terminal.TerminalWindowTopComponent;
import com.lorremex.shared.util.FileType;
import com.lorremex.shared.util.InstrumentPkgConfig;
import com.lorremex.shared.util.InstrumentType;
import com.lorremex.shared.util.InstrumentTypePreferences;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;
import com.lorremex.shared.util.SharedPreferences;
import com.lorremex.shared.util.SharedUiUtil;

import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * The SUNAComUIController is responsible for controlling the overall application 
 * user interface and all its associated windows. It manages all top-components 
 * (internal or external floating windows) such as the Dashboard, Data Acquisition
 * windows and Graphs, Terminal Window, Calibration Wizard, Advanced Setup 
 * Dialog, etc.
 * It handles the retrieval and management of the instrument package definition, 
 * file header information and conversion sensors and parameters, using the 
 * session resources. The SUNAComUIController acts as the receiver of all user 
 * action requests and contains methods to react to them.
 */

public class SUNAComUIController extends NitrateUIController implements AlternateUnitsListener {

    private static final String COMM_FAIL_TITLE = 
            NbBundle.getMessage(SUNAComUIController.class, "SUNAComUIController.0");
    private static final String COMM_FAIL_MSG = 
            NbBundle.getMessage(SUNAComUIController.class, "SUNAComUIController.1",
            SUNAComInstaller.getAppCompanyName());
    private static final String EXT_POWER_TITLE = 
            NbBundle.getMessage(SUNAComUIController.class, "SUNAComUIController.2");
    private static final String FIRMWARE_RESTORE_TITLE = 
            NbBundle.getMessage(SUNAComUIController.class, "SUNAComUIController.3");
    private static final String FIRMWARE_RESTORE_MSG = 
            NbBundle.getMessage(SUNAComUIController.class, "SUNAComUIController.4",
            SUNAComInstaller.getAppCompanyName());
    private static final String FIRMWARE_ERROR_TITLE = 
            NbBundle.getMessage(SUNAComUIController.class, "SUNAComUIController.5");
    private static final String FIRMWARE_ERROR_MSG = 
            NbBundle.getMessage(SUNAComUIController.class, "SUNAComUIController.6",
            SUNAComInstaller.getAppCompanyName());
    private static final String ABORT_CONNECT_TITLE = 
            NbBundle.getMessage(SUNAComUIController.class, "SUNAComUIController.7");
    private static final String ABORT_CONNECT_MSG = 
            NbBundle.getMessage(SUNAComUIController.class, "SUNAComUIController.8");
    
    private static final String INSTRUMENT_PACKAGE_KEY = "INSTRUMENT_PACKAGE_";
    private static final String CONV_SENSORS_KEY = "CONVERSION_SENSORS";
    private static final String CONV_PARAMS_KEY = "CONVERSION_PARAMS";
    private static final String SESSION_FNAME = "SUNA_SESSION.ser";
    
    private static final String SUNA_PREFIX = "SUNA";
    private static final String CAL_EXT = ".CAL";
    private static final String ZIP_EXT = ".ZIP"; 
    
    // UI Connection to the Calibration Wizard Panel
    private SUNACalibrationWizardPanel2 calibrationWizard = null;
    // UI Connection to the Dashboard Window top component (singleton)
    private SUNAComDashboardTopComponent mainDashboard = null;
    // UI Connection to the Terminal Window top component (singleton)
    private TerminalWindowTopComponent terminalWindow = null;

    // Acquisition Controller
    private AcquisitionController acquController;

    private final StateController stateController = new StateController(this);

    private final SerialCommandInvoker invoker;
    private ApplicationSession session;

    private LogDataFileHeader dataFileHeader;
    private InstrumentPackage instrumentPkg;
    private PureJavaSerialSource serialSource;
    
    private Configuration configuration;
    private final Ancillary ancillary;

    private File sessionFile;
    private final File appdataDir = SUNAComInstaller.getAppDataDir();

    private boolean commDialogOpen;
    
    
    /**
     * Private constructor for singleton instantiation.
     */
    private SUNAComUIController() {
        // Runs first because it sets sessionFile and session, which later steps and the session
        // save and restore methods use.
        initApplicationSession(SUNAComInstaller.getUserDir());
        dataFileHeader = new LogDataFileHeader(SUNAComInstaller.getAppBuild());
        // Must come before the invoker is built, because the invoker is given serialSource, which
        // is still null until this call.
        initCommunicationSupport();
        invoker = new SerialCommandInvoker(serialSource, 
                SharedPreferences.getMaxCommandResponseTime());
        // The configuration starts as V1. retrieveInstrumentInfo() replaces it with V1 or V2 once
        // the command version of the connected instrument is known.
        configuration = new ConfigurationV1(invoker);
        ancillary = new Ancillary(invoker, 
                SUNAPreferences.getMaxWakeupAttempts());
        acquController = null;
        // Puts the state controller and UI into the disconnected state at startup. mainDashboard
        // is still null here, so the clock-stop step is skipped.
        disconnect();
    }

    public PureJavaSerialSource getSerialSource() {
        return serialSource;
    }
    
    @Override
    public StateController getStateController() {
        return stateController;
    }

    @Override
    public AncillaryInterface getAncillaryInterface() {
        return ancillary;
    }
    
    @Override
    public AcquisitionController getAcquisitionController() {
        // Built lazily on first request and bound to serialSource. Later calls return the same
        // controller.
        if (acquController == null) {
            setupAcquisitionController(serialSource);
        }
        return acquController;
    }

    @Override
    public TerminalWindowTopComponent getTerminalWindow() {
        return terminalWindow;
    }

    /**
     * Get the instance of the SUNA UI Controller.
     *
     * @return singleton instance of the SUNA UI Controller.
     */
    public static SUNAComUIController getInstance() {
        // The shared NitrateUIController instance is set again on every call, so code that uses
        // the base class sees this SUNA controller.
        NitrateUIController.setInstance(SUNAComUIControllerHolder.INSTANCE);
        return SUNAComUIControllerHolder.INSTANCE;
    }

    @Override
    public synchronized SUNACalibrationWizardPanel2 getCalibrationWizard() {
        return calibrationWizard;
    }

    /**
     * Set the Calibration Wizard for this instance of the SUNAComUIController.
     *
     * @param calibrationWizard the Calibration Wizard to set
     */
    public final synchronized void setCalibrationWizard(SUNACalibrationWizardPanel2 calibrationWizard) {
        this.calibrationWizard = calibrationWizard;
    }

    @Override
    public CommandInvoker getCommandInvoker() {
        return invoker;
    }

    @Override
    public Ancillary getAncillary() {
        return ancillary;
    }

    /**
     * Get the configuration interface for the SUNA instrument.
     *
     * The configuration interface is only available when the current instrument
     * vesrion numbers 2 or above.
     *
     * @return The configuration interface.
     */
    public ConfigurationV2 getConfiguration() {
        // This cast throws ClassCastException while configuration is a ConfigurationV1, which is
        // the case before a V2 instrument has been identified.
        return (ConfigurationV2) configuration;
    }

    /**
     * Get the list of available serial ports.
     * 
     * @return the list of available serial port names.
     */
    @Override
    public Collection<String> getSerialPorts() {

        Collection<String> serialPorts = new ArrayList<String>();

        try {
            // If the lookup throws, the error is logged and an empty list is returned.
            serialPorts = PureJavaSerialSource.getAllAvailableSerialPortNames();
        } catch (Exception genEx) {
            EventLog.instance().error(LogMessage.M6807, "SUNA-UI", genEx);
        }
        return serialPorts;
    }   

    /**
     * Get the list of all serial ports.
     * 
     * @param appendUnavail true to mark unavailable ports with an
     * " (Unavailable)" suffix.
     * 
     * @return the list of serial port names.
     */
    public static Collection<String> getSerialPorts(boolean appendUnavail) {

        TreeMap<String, Boolean> serialPortsAndStatus = 
                new TreeMap<String, Boolean>();
        try {
            // On failure the empty map is kept, so the result is an empty list and not null.
            serialPortsAndStatus = PureJavaSerialSource.
                    getAllSerialPortNamesAndAvailability();
        } catch (Exception genEx) {
            EventLog.instance().error(LogMessage.M6807, "SUNA-UI", genEx);
        }

        Collection<String> portNames = new ArrayList<String>();
        if (appendUnavail) {
            // TreeMap keys are sorted, so ports come back ordered by name, for example "COM1",
            // "COM3 (Unavailable)".
            for (String key : serialPortsAndStatus.keySet()) {
                if (serialPortsAndStatus.get(key).booleanValue() == false) {
                    portNames.add(key + " (Unavailable)");
                } else {
                    portNames.add(key);
                }
            }
        } else {
            portNames = new ArrayList<String>(serialPortsAndStatus.keySet());
        }

        return portNames;
    }

    /**
     * Get the Log Data File Header.
     * 
     * The instance of the Log Data File Header is 'shared' among the various 
     * sensor views, so that all these views can modify the header as information 
     * is retrieved or set by the user.
     * 
     * @return The Log Data File Header maintained by this controller
     */
    @Override
    public LogDataFileHeader getLogDataFileHeader() {
        return dataFileHeader;
    }
    
    /**
     * Specifies whether the command invoker is authenticated for issuing 
     * protected commands.
     *
     * @return true if the command invoker is authenticated, false otherwise.
     */
    @Override
    public boolean isAuthenticated() {
        return invoker.isAuthenticated();
    }

    /**
     * Set whether the command invoker is authenticated for issuing protected
     * commands.
     *
     * @param authenticated true if the command invoker is authenticated, false otherwise.
     */
    @Override
    public void setAuthenticated(boolean authenticated) {
        invoker.setAuthenticated(authenticated);
    }
    
    /**
     * Create the Jave Serial Port source for communicating with the instrument.
     *
     * This method is called during the construction of the private
     * SUNAComUIController.
     */
    private void initCommunicationSupport() {
        // Only one serial source is created, and the invoker and the upload code both share it.
        serialSource = new PureJavaSerialSource("SUNA-SOURCE",
                SUNAInstrTypePrefs.getInstance().getDefaultComPortPref(),
                SUNAResponse.getCommandPrompts());
        serialSource.setDoLocalEcho(false);
        SUNAComUtils.setXModemFileTransfer(serialSource);
    }

    @Override
    public void abortAutoBaudConnection() {
        SharedUiUtil.showConfirmInfoDialog(ABORT_CONNECT_TITLE, ABORT_CONNECT_MSG);
        ancillary.stopAutoBaudConnectAttempt();
    }

    @Override
    public void blockUIButtons() {
        // To be implemented
    }

    /**
     * Setup the Acquisition Controller using the provided Telemetry Source.
     *
     * @param telemSource the Telemetry Source for sending data to the plots.
     */
    private void setupAcquisitionController(TelemetrySource telemSource) {
        
        acquController = new AcquisitionController(this);

        boolean displayConsole = false;

        // Setup a DataFrameReader to read and parse frames from the SUNA
        SourceFrameReader frameReader = new SourceFrameReader(telemSource, 
                acquController.getConsole(displayConsole),
                acquController.getAcquisitionOutputConsole(displayConsole));
        acquController.setDataFrameReader(frameReader);
    }

    @Override
    public void setStartedAcquisition(boolean started) {
        // The started flag is not used. The call only schedules a UI refresh.
        safeUpdateUIforMode(false);
    }

    /**
     * Called to update UI components that commonly change during data
     * acquisition. Called from a SwingUtilities.invokeLater thread so it is
     * safe to call from any thread.
     *
     * Remember not to actually do any work on this thread!
     *
     * @param forceReload point all components to reset their settings (some
     * reset on mode change)
     */
    @Override
    public void safeUpdateUIforMode(final boolean forceReload) {
        // The dashboard is only touched on the Swing event thread. Errors thrown during the update
        // are logged so they do not propagate on that thread.
        SwingUtilities.invokeLater(() -> {
            SUNAComDashboardTopComponent win = SUNAComDashboardTopComponent.findInstance();
            try {
                // TODO Replace exception with something more sane
                win.updateUIforMode(forceReload);
            } catch (Error e) {
                EventLog.instance().error(LogMessage.M6656, "SUNA-UI", "Dashboard Window", e);
            }
        });
    }
    
    /**
     * Update the clock time on the Dashboard's Clock Panel.
     */
    public void updateDashboardClockTime() throws
            CommInterfaceException, SharedCoreException {
        // Does nothing until setupConnectedUI() has found the dashboard.
        if (mainDashboard != null) {
            // Reads the time from the instrument first, so the dashboard starts from the current
            // bean value.
            ancillary.retrieveClockTime();
            mainDashboard.startClockUpdate(ancillary.getAncillaryBean());
        }
    }

    /**
     * Initialize the Data Logging Window.
     */
    private void initDataLoggingWindow() {

        //Initialize Data Logging Window (no time stamps logged)
        boolean logTimeStamps = false;
        DataLoggingTopComponent loggingWindow = new DataLoggingTopComponent(
                this, instrumentPkg, logTimeStamps);
        loggingWindow.setLogDir(SUNAPreferences.getDefaultDataDirPref());
        loggingWindow.setLogDataFileHeader(dataFileHeader);
        loggingWindow.setPrefix(SUNA_PREFIX);
        setDataLoggingWindow(loggingWindow);
    }

    @Override
    public void notifyDataLoggingStarted(boolean isLogging) {
        // TODO Review this call
        updateLoggingStartedMI(InstrumentType.SUNA, instrumentPkg, isLogging);
    }

    @Override
    public void enteredSetupMode(final boolean stoppedAcquisition) {
        connect();
        if (stoppedAcquisition) {
            // The skip is done only for V2 commands. Otherwise that extra response would be read
            // as the reply to the next command.
            if (invoker.isV2Commands()) {
                // Skip the response issued after switching to Command Mode
                ancillary.skipResponse();
            }
            // Restores the normal cursor and hides the glass pane that the firmware upload shows
            // while it is busy.
            SwingUtilities.invokeLater(() -> {
                JFrame mainWin = (JFrame) WindowManager.getDefault().
                        getMainWindow();
                mainWin.getGlassPane().
                setCursor(Cursor.getDefaultCursor());
                mainWin.getGlassPane().setVisible(false);
            });
            updateInstrumentModeMI(InstrumentType.SUNA, instrumentPkg);
        }
        // forceReload is true here so that components which reset on a mode change reload their
        // settings.
        safeUpdateUIforMode(true);
        // If calibration wizard is open, then modify its content
        if (getCalibrationWizard() != null) {
            calibrationWizard.setupModeEntered();
        }
    }

    /**
     * Process the event that the instrument has entered Acquire mode
     *
     * @param enteredMode true if the instrument entered Acquire mode
     */
    public void enteredAcquireMode(boolean enteredMode) {
        // A false argument leaves the state and UI unchanged.
        if (enteredMode) {
            // Transition to the ACQUIRE state
            stateController.startAcquisition();
            
            // Ensure Data Log acquires frames even when Data Acquisition Window closed
            updateDataLoggingWindow();

            // Enable all user actions
            safeUpdateUIforMode(false);

            // Update current mode only when entering acquire mode
            updateInstrumentModeMI(InstrumentType.SUNA, instrumentPkg);
        }
    }

    /**
     * Set the current InstrumentPackage, restoring it from the session when 
     * available, otherwise reading it from the XML Instrument Package file and
     * saving it to the session.
     *
     * @param pkgFile The instrument package file frm the local application data
     * directory to read
     *
     * @throws com.lorremex.shared.util.SharedCoreException
     */
    private void setInstrPkg(File pkgFile) throws SharedCoreException {

        InstrumentPkgConfig pkgConfig = InstrumentPkgConfig.getInstance();
        // The package identity is read from the bean as last retrieved.
        // isPkgFileDownloadRequired() refreshes it before setup.
        AncillaryBean bean = (AncillaryBean) ancillary.getAncillaryBean();
        long pkgIdentity = bean.getPkgIdentity();
        // The parsed package is cached in the session under its identity, so the XML is parsed
        // only on a cache miss. The result is then stored for the next connection.
        InstrumentPackage instrPkg = restoreInstrumentPackageFromSession(pkgIdentity);

        if (instrPkg == null) {
            // Read Package from XML file
            boolean addTimeStamps = false;
            instrPkg = pkgConfig.readPackageFile(pkgFile, addTimeStamps);
            saveInstrumentPackageToSession(instrPkg, pkgIdentity);
            EventLog.instance().debug(
                    "Instrument Package read in from XML file", 
                    "SUNA-UI");
        } else {
            EventLog.instance().debug(
                    "Instrument Package read in from session file", 
                    "SUNA-UI");
        }
        instrumentPkg = instrPkg;
    }

    /**
     * Get the current Instrument Package for the SUNA.
     *
     * @return the current Instrument Package in use for the instrument.
     */
    public InstrumentPackage getInstrPkg() {
        // Coefficients are corrected on the shared package object on every call, before it is
        // returned.
        ISUSUtils.correctSpectrumCoefficients(instrumentPkg);
        return instrumentPkg;
    }

    /**
     * Get the instrument package file for the Instrument.
     *
     * This method unzips the instrument package zip file and gets an XML file.
     * 
     * Note this method assumes the package has only one file!
     *
     * @param destinDir the destination folder to unzip the file into
     * 
     * @return The Instrument Package XML file
     */
    public File getInstrPkgFile(File destinDir) {
        
        File pkgFile = null;
        File zipFile = getInstrPkgZip();

        try {
            // Only the first extracted file is used. If unzipping throws IOException, the warning
            // is logged and null is returned.
            ArrayList<File> fileList = ISUSUtils.unzipFile(zipFile, destinDir);         
            // Get the base name, not full path
            String pkgFileName = fileList.get(0).getName();
            pkgFile = new File(destinDir, pkgFileName);
        } catch (IOException ioEx) {
            EventLog.instance().warn(LogMessage.M4631, "SUNA-UI");
        }

        return pkgFile;
    }

    /**
     * Get the session File for the Instrument.
     * 
     * Note this method does not guarantee that the session file exists.
     *
     * @param dir the folder containing the session file
     * 
     * @return The session file
     */
    public File getSessionFile(File dir) {
        return new File(dir, SESSION_FNAME);
    }
    
    /**
     * Get the instrument package file for the Instrument. 
     *
     * The instrument package file is retrieved from the instrument package zip
     * file specific to the instrument.
     * 
     * Note this method assumes the package has only one file!
     *
     * @return the file object for the instrument package xml file.
     */
    @Override
    public File getInstrPkgFile() {
        return getInstrPkgFile(appdataDir);
    }

    /**
     * Get the instrument package zip file for the Instrument.
     *
     * @return the file object for the instrument package zip file.
     */
    @Override
    public File getInstrPkgZip() {

        String serialNumber = ancillary.getAncillaryBean().getSerialNumber();
        // The zip name has no separator. For example, serial 123 gives SUNA123.ZIP.
        return new File(appdataDir, SUNA_PREFIX + serialNumber + ZIP_EXT);
    }

    /**
     * Get the cached calibration file for the Instrument.
     *
     * @return the file object for the cached calibration file.
     */
    public File getCachedCalFile() {
        String serialNumber = ancillary.getAncillaryBean().getSerialNumber();
        // The calibration name has an underscore. For example, serial 123 gives SUNA_123.CAL.
        return new File(appdataDir, SUNA_PREFIX + "_" + serialNumber + CAL_EXT);
    }

    /**
     * This method uplaods the default firmware upgrade file to the instrument
     * on a separate thread.
     */
    public void uploadFirmwareFile() {
        
        // Runs on its own thread because the dialogs and the upload block until they finish.
        Runnable myOperation = () -> {
            JOptionPane.showMessageDialog(
                    WindowManager.getDefault().getMainWindow(),
                    FIRMWARE_RESTORE_MSG,
                    FIRMWARE_RESTORE_TITLE,
                    JOptionPane.INFORMATION_MESSAGE);
            
            File sfwFile = SUNAComInstaller.getDefaultFirmwareFile();
            // If the firmware file is missing, an error is shown and the controller disconnects.
            // No upload is attempted.
            if (!sfwFile.exists()) {
                JOptionPane.showMessageDialog(
                    WindowManager.getDefault().getMainWindow(),
                    FIRMWARE_ERROR_MSG,
                    FIRMWARE_ERROR_TITLE,
                    JOptionPane.ERROR_MESSAGE);
                disconnect();
                return;
            }
            
            // The wait cursor and glass pane are shown on the event thread while this thread
            // carries on.
            SwingUtilities.invokeLater(() -> {
                JFrame mainWin = (JFrame) WindowManager.getDefault().
                        getMainWindow();
                mainWin.getGlassPane().
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                mainWin.getGlassPane().setVisible(true);
            });
            // The state changes to a transition before the upload, so the UI refresh that follows
            // reflects it.
            stateController.startTransition(true);
            safeUpdateUIforMode(false);
            
            UploadFirmwareFileAction uploadAction = new UploadFirmwareFileAction(sfwFile);
            // Blocks this thread until the upload returns.
            uploadAction.uploadFile(invoker);
            
            // Close the port and disconnect after the upload
            PureJavaSerialSource serSource = (PureJavaSerialSource) invoker.getSource();
            // The port is closed and the controller disconnected after every upload, so a new
            // connection is needed to talk to the instrument again.
            serSource.close();

            // Undoes the wait cursor and glass pane set at the start of the upload.
            SwingUtilities.invokeLater(() -> {
                JFrame mainWin = (JFrame) WindowManager.getDefault().
                        getMainWindow();
                mainWin.getGlassPane().
                        setCursor(Cursor.getDefaultCursor());
                mainWin.getGlassPane().setVisible(false);
            });
            disconnect();
        };
        
        new Thread(myOperation).start();
    }
    
    /**
     * Retrieve required information from the instrument.
     *
     * This method 'pulls' information from the instrument, as opposed to asking
     * the instrument asynchronously to send the data.
     * 
     * @throws com.lorremex.dacnet.util.DacnetException
     */
    @Override
    public void retrieveInstrumentInfo() throws DacnetException {

        AncillaryBean bean = (AncillaryBean) ancillary.getAncillaryBean();

        // The identity values are queried before the configuration is rebuilt, and the V2 check
        // below follows them.
        ancillary.retrieveFirmwareRev();
        ancillary.retrieveSerialNumber();
        ancillary.retrieveVersion();
        ancillary.retrieveUsbCommunication();

        // A new configuration object is built on every call, so the object type always matches the
        // instrument that is connected.
        if (invoker.isV2Commands()) {
            configuration = new ConfigurationV2(invoker);
        } else {
            configuration = new ConfigurationV1(invoker);
        }
        // The transfer frame mode and operational mode are read for both command versions. The
        // options below exist only for V2.
        configuration.retrieveTransferFrameMode();
        configuration.retrieveOperationalMode();
        if (configuration instanceof ConfigurationV2) {
            ConfigurationV2 configV2 = (ConfigurationV2) configuration;
            configV2.retrievePollTimeout();
            configV2.retrieveSDI12BoardPresent();
            configV2.retrieveAnalogBoardPresent();
            configV2.retrieveAPFInterfacePresent();
            configV2.retrieveDataLoggingPresent();
            configV2.retrievePeriodicSchedulePresent();
            configV2.retrieveIntegratedWiperPresent();
            configV2.retrieveExternalPowerPortPresent();
            configV2.retrieveLampSwitchOffTemperature();
            // Sets the interval time based on the operational mode
            startKeepAwakeThread();
        }
        
        Object[] params = {SUNA_PREFIX, bean.getSerialNumber(), 
            bean.getFirmwareRev()};
        EventLog.instance().info(LogMessage.M1500, "SUNA-UI", params);
    }

    /**
     * Starts a thread that keeps the instrument awake, using an interval 
     * chosen from the deployment operational mode. No thread is started for
     * modes without an interval.
     */
    public void startKeepAwakeThread() {
        
        OperationalMode operMode = configuration.getSettings().getDeployOperationalMode();
        int interval;
        
        // The values are APF 5, SDI_12 10 and POLLED 295. Every other mode gets 0, and then no
        // keep-awake thread is started.
        switch (operMode) {
            case APF:
                interval = 5;
                break;
            case SDI_12:
                interval = 10;
                break;
            case POLLED:
                interval = 295;
                break;
            default:
                interval = 0;
                break;
        }
        if (interval > 0) {
            ancillary.startKeepAwakeThread(invoker, interval);
        }
    }
    
    /**
     * Stops the keep awake thread.
     */
    public void stopKeepAwakeThread() {
        ancillary.stopKeepAwakeThread();
    }

    /**
     * Get the value of Ancillary Bean.usbCommunication property
     *
     * @return the USB communication value.
     */
    public boolean getUSBCommunication() {

        AncillaryBean ancillaryBean = (AncillaryBean) ancillary.getAncillaryBean();

        return ancillaryBean.getUSBComm();
    }

    /**
     * Get the 'powered' flag for SUNA from the ANCILLARY_BEAN.
     *
     * @return the value of the SUNA '.powered' property
     * 
     * @throws com.lorremex.dacnet.util.CommInterfaceException
     * @throws com.lorremex.shared.util.SharedCoreException
     */
    public boolean getExternalPowerOn() throws CommInterfaceException, SharedCoreException {

        ancillary.retrievePowered();

        return ancillary.getAncillaryBean().getPowered();
    }

    /**
     * Warn the user to turn on External Power and wait for confirmation.
     *
     * The dialog is shown repeatedly while the external power is off and the
     * user confirms.
     *
     * @param message the text content of the user information message
     * 
     * @return true when confirm is clicked, false when cancel is clicked.
     * 
     * @throws com.lorremex.dacnet.util.DacnetException
     */
    public boolean confirmExternalPowerOn(String message) throws DacnetException {

        // The range fills placeholder {0} in the message. With an integrated wiper the upper limit
        // drops from 18 to 15 VDC.
        Object[] args = {"8-18 VDC, 1 A"};
        if (hasIntegratedWiper()) {
            args[0] = "8-15 VDC, 1 A";
        }
        message = MessageFormat.format(message, args);

        int option = JOptionPane.OK_OPTION;

        // Power is queried from the instrument on each pass. If power is already on, no dialog is
        // shown and the method returns true. Cancel, or closing the dialog, gives a non-OK option
        // and ends the loop with false.
        while (getExternalPowerOn() != true && option == JOptionPane.OK_OPTION) {
            option = JOptionPane.showConfirmDialog(WindowManager.getDefault().getMainWindow(),
                    message,
                    EXT_POWER_TITLE,
                    JOptionPane.OK_CANCEL_OPTION);
            try {
                // Waits 500 ms between power checks. An interrupt only shortens that wait.
                Thread.sleep(500);
            } catch (InterruptedException iEx) {
            }
        }

        return option == JOptionPane.OK_OPTION;
    }

    /**
     * Compare the local Instrument Package ID with the remote.
     * 
     * @return true if the Instrument Package ID's are different, false otherwise
     * @throws DacnetException 
     */
    private boolean isPkgFileDownloadRequired() throws DacnetException {

        AncillaryBean bean = (AncillaryBean) ancillary.getAncillaryBean();

        // -1 stands for "no local file", so any nonzero remote identity triggers a download.
        int localPkgIdent = -1;
        ancillary.retrievePkgIdentity();
        // The long identity is narrowed to 32 bits to compare with the int from
        // calculateIdentity().
        int pkgIdent = (int) bean.getPkgIdentity();
        File zipPkgFile = getInstrPkgZip();
        if (zipPkgFile.exists()) {
            localPkgIdent = Ancillary.calculateIdentity(zipPkgFile);
        }
        // A remote identity of 0 never triggers a download. For example: remote 0 gives false,
        // remote 5 with local 5 gives false, and remote 5 with no local zip gives true.
        boolean downloadPkg = (pkgIdent != 0) && (pkgIdent != localPkgIdent);

        return downloadPkg;
    }

    /**
     * Compare the local Calibration File ID with the remote.
     * 
     * @return true if the Calibration File ID's are different, false otherwise
     * @throws DacnetException 
     */
    private boolean isCalFileDownloadRequired() throws DacnetException {

        AncillaryBean bean = (AncillaryBean) ancillary.getAncillaryBean();

        int localCalIdent = -1;
        ancillary.retrieveCalIdentity();
        int calIdent = bean.getCalIdentity();
        File calFile = getCachedCalFile();
        if (calFile.exists()) {
            localCalIdent = Ancillary.calculateIdentity(calFile);
        }
        // The same rule as the package check. Remote 0 means no download, and a missing local file
        // always differs from a nonzero remote identity.
        boolean downloadCal = (calIdent != 0) && (calIdent != localCalIdent);

        return downloadCal;
    }

    /**
     * Download the Instrument Package Zip file and the Calibration file from 
     * the Instrument.
     * 
     * For command version 2 and above, the Instrument Package Zip file and the 
     * Calibration file are named differently so this method may attempt to 
     * download both.
     * 
     * @return false if a download did not complete, true otherwise
     * 
     * @throws com.lorremex.dacnet.util.DacnetException
     */
    @Override
    public boolean downloadInstrumentFiles() throws DacnetException {

        // Both identities are fetched before any transfer starts, so both checks use values from
        // before the downloads.
        boolean downloadXml = isPkgFileDownloadRequired();
        boolean downloadCal = isCalFileDownloadRequired();

        if (downloadXml) {
            File zipPkgFile = getInstrPkgZip();
            DownloadFileAction downloadFileAction;
            if (invoker.isV2Commands()) {
                // V2 downloads ask for the file by name. V1 uses the action's no-argument form.
                downloadFileAction = new DownloadFileAction(zipPkgFile.getName());
            } else {
                downloadFileAction = new DownloadFileAction();
            }
            downloadFileAction.setFile(FileType.PACKAGE, zipPkgFile);
            stateController.executeAction(downloadFileAction);
            // A failed package download returns before the calibration download is tried.
            if (downloadFileAction.isCompleted() == false) {
                // If one of the downloads fails, do not continue
                return false;
            }
        }

        if (downloadCal) {
            DownloadFileAction downloadFileAction;
            if (invoker.isV2Commands()) {
                // V2 instruments are asked for the active calibration file name, which is then
                // requested by name.
                ancillary.retrieveActiveCalFileName();
                String calFileName = ((AncillaryBean) ancillary.getAncillaryBean()).getActiveCalFileName();
                downloadFileAction = new DownloadFileAction(calFileName);
            } else {
                downloadFileAction = new DownloadFileAction();
            }
            File calFile = getCachedCalFile();
            downloadFileAction.setFile(FileType.CAL, calFile);
            stateController.executeAction(downloadFileAction);
            if (downloadFileAction.isCompleted() == false) {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Set up sensor selection for an instrument package.
     *
     * @param instrumentPkg the instrument package to display the sensors for
     * @param transferMode the transfer mode used to select the frame definition
     */
    @Override
    public void setupDisplaySelectedSensors(InstrumentPackage instrumentPkg,
            TransferMode transferMode) throws DacnetException {

        DataAcquisitionWindowTopComponent acquisitionWindow = 
                (DataAcquisitionWindowTopComponent) getDataAcquisitionWindow(instrumentPkg);
        DataTimeSeriesGraphTopComponent timeSeriesGraph = 
                (DataTimeSeriesGraphTopComponent) getDataTimeSeriesGraph(instrumentPkg);

        TelemetryFrameDefn frameDefn = SUNAComUtils.
                getLightFrameDefinition(instrumentPkg, transferMode);
        // Without a light frame definition for this transfer mode, neither window is changed.
        if (frameDefn != null) {
            Collection<Sensor> selectedSensors = 
                    acquisitionWindow.getSelectedSensors(frameDefn);
            acquisitionWindow.setupSensorLoader(frameDefn, selectedSensors);
            acquisitionWindow.sendMetaData(selectedSensors);
            if (!SharedPreferences.getAdvancedUI()) {
                acquisitionWindow.selectNitrateComboBoxUnits(selectedSensors);
            }

            selectedSensors = timeSeriesGraph.getSelectedSensors(frameDefn);
            timeSeriesGraph.setupSensorLoader(frameDefn, selectedSensors);
            timeSeriesGraph.sendMetaData(selectedSensors);
        }

    }

    /**
     * Initialize the GUI components needed for communicating with Instruments.
     */
    @Override
    public void setupConnectedUI() throws DacnetException {

        // The controller registers itself as the units listener, so unit changes in the
        // acquisition window come back through alternateUnitsSelected().
        AlternateUnitsListener unitsListener = this;

        // Kept before setInstrPkg() replaces the package, so the old windows can be found and
        // their sensor selections carried over.
        InstrumentPackage prevInstrPkg = instrumentPkg;
        File pkgFile = getInstrPkgFile();
        // If the package file is missing or could not be unzipped, no connected UI is set up.
        if ((pkgFile != null) && (pkgFile.isFile())) {
            setInstrPkg(pkgFile);
            
            File calFile = getCachedCalFile();
            // A failed wavelength check is logged only, and setup continues.
            try {
                // TODO this method logs errors. Provide details to the user when this fails...
                SUNACalibration.validateWaveLengths(instrumentPkg, calFile);
            } catch (SharedCoreException scEx) {
                EventLog.instance().error(scEx.getEventMessage(), 
                        "SharedCommon", scEx.getEventParameters());
            }

            // Setup Log Data File Header using the instrument found...
            AncillaryBean bean = (AncillaryBean) ancillary.getAncillaryBean(); 
            // Narrowed to 32 bits, the same as the identity used in the download check.
            int pkgIdentity = (int) bean.getPkgIdentity();
            dataFileHeader.setInstrumentPackage(instrumentPkg, pkgFile, pkgIdentity);

            TransferMode transferMode = configuration.getSettings().getOutputTransferFrameMode();
            TelemetryFrameDefn frameDefn = 
                    SUNAComUtils.getLightFrameDefinition(instrumentPkg, transferMode);
            
            // The clock is read on the calling thread so the bean is filled before the
            // event-thread code below starts the clock display.
            ancillary.retrieveClockTime();
            
            // Everything below runs later on the Swing event thread. It uses frameDefn and
            // prevInstrPkg as captured here.
            SwingUtilities.invokeLater(() -> {
                Collection<Sensor> acquisitionSensors = new ArrayList<Sensor>();
                Collection<Sensor> timeSeriesSensors = new ArrayList<Sensor>();

                mainDashboard = SUNAComDashboardTopComponent.findInstance();
                // Starts the clock update
                mainDashboard.startClockUpdate(ancillary.getAncillaryBean());
                
                TopComponent win = NitrateProcessingTopComponent.findInstance();
                win.close(); //close the Processing window
                
                terminalWindow = new SUNATerminalWindowTopComponent(instrumentPkg);
                
                if (frameDefn != null) {
                    // These defaults are used when there is no previous package, or no window for
                    // it.
                    acquisitionSensors = SUNAComUtils.
                            getDefaultSensorList(frameDefn, getVersion());
                    timeSeriesSensors = SUNAComUtils.
                            getDefaultSensorList(frameDefn, getVersion());
                    // The selections must be read from the previous windows before they are
                    // removed below.
                    if (prevInstrPkg != null) {
                        DataAcquisitionWindowTopComponent acquisitionWindow = 
                                (DataAcquisitionWindowTopComponent) getDataAcquisitionWindow(prevInstrPkg);
                        if (acquisitionWindow != null) {
                            acquisitionSensors = acquisitionWindow.getSelectedSensors(frameDefn);
                        }
                        
                        DataTimeSeriesGraphTopComponent timeSeriesGraph = 
                                (DataTimeSeriesGraphTopComponent) getDataTimeSeriesGraph(prevInstrPkg);
                        if (timeSeriesGraph != null) {
                            timeSeriesSensors = timeSeriesGraph.getSelectedSensors(frameDefn);
                        }
                    }
                }
                
                // The new logging window is built from the package just set, and before the old
                // windows are removed.
                initDataLoggingWindow();
                // Old acquisition, graph and replay windows are removed so that only windows for
                // the new package remain.
                removeDataAcquisitionWindows();
                removeDataTimeSeriesGraphs();
                removeTotalAbsorbanceGraphs();
                removeSpectrumGraphs();
                closeReplayLoggedDataAcqWindow();
                closeReplayLoggedDataTimeSeriesGraph();

                DataAcquisitionWindowTopComponent acquisitionWindow =
                        new DataAcquisitionWindowTopComponent(instrumentPkg);
                addDataAcquisitionWindow(acquisitionWindow);
                DataTimeSeriesGraphTopComponent timeSeriesGraph = new DataTimeSeriesGraphTopComponent(instrumentPkg);
                timeSeriesGraph.setChartTitleDetail(instrumentPkg.getIdentifier());
                addDataTimeSeriesGraph(timeSeriesGraph);
                SpectrumGraphTopComponent spectrumGraph = new SunaSpectrumGraphTopComponent(instrumentPkg);
                addSpectrumGraph(spectrumGraph);
                SunaAbsorbanceGraphTopComponent absorbanceGraph = new SunaAbsorbanceGraphTopComponent(instrumentPkg);
                addTotalAbsorbanceGraph(absorbanceGraph);

                // Send the list of selected sensors to the Acquisition window
                if (frameDefn != null) {
                    acquisitionWindow.setupSensorLoader(frameDefn, 
                            acquisitionSensors);
                    acquisitionWindow.sendMetaData(acquisitionSensors, 
                            unitsListener);
                    if (!SharedPreferences.getAdvancedUI()) {
                        acquisitionWindow.selectNitrateComboBoxUnits(acquisitionSensors);
                    }
                    timeSeriesGraph.setupSensorLoader(frameDefn, 
                            timeSeriesSensors);
                    timeSeriesGraph.sendMetaData(timeSeriesSensors);
                }

                // Each window is built whether or not it is enabled. Preferences only decide which
                // ones open.
                if (SharedPreferences.getEnableAcquisitionWindow()) {
                    acquisitionWindow.openInStoredDockingMode();
                }

                if (SharedPreferences.getEnableSpectraGraph()) {
                    spectrumGraph.openInStoredDockingMode();
                }

                if (SharedPreferences.getEnableTimeSeriesGraph()) {
                    timeSeriesGraph.openInStoredDockingMode();
                }

                if (NitratePreferences.getEnableAbsorbanceGraph()) {
                    absorbanceGraph.openInStoredDockingMode();
                }
            });
        } 
    }

    @Override
    public AbsorbanceGraphTopComponent createTotalAbsorbanceGraph(InstrumentPackage instrPackage) {
        return new SunaAbsorbanceGraphTopComponent(instrPackage);
    }

    /**
     * Process a communication error related to a Common Interface error.
     *
     * Disables all UI elements and show a Warning.
     */
    public void handleCommInterfaceError() {

        // In terminal mode a communication error does not disconnect and shows no dialog.
        if (stateController.isTerminalMode()) {
            // If in Terminal mode, do not automatically disconnect.
            return;
        }
        
        // Otherwise, disconnect from SUNA and show Warning to user
        if (!commDialogOpen) {
            commDialogOpen = true;
            SUNADisconnectSerialAction action
                    = (SUNADisconnectSerialAction) SystemAction.get(SUNADisconnectSerialAction.class);
            stateController.executeAction(action);
            SwingUtilities.invokeLater(() -> {
                JFrame mainWin = (JFrame) WindowManager.getDefault().
                        getMainWindow();
                JOptionPane.showMessageDialog(mainWin, COMM_FAIL_MSG,
                        COMM_FAIL_TITLE, JOptionPane.ERROR_MESSAGE);
                commDialogOpen = false;
            });
        }
    }

    @Override
    public void fireAttachedEvent(boolean attached) {
        // Not used by SUNA
    }

    @Override
    public void fireStartAcquisitionEvent() {
        // Not used by SUNA
    }

    @Override
    public void fireStopAcquisitionEvent() {
        // Not used by SUNA
    }

    @Override
    public void fireStartProcessingEvent() {
        stateController.startProcessing();
        safeUpdateUIforMode(false);
    }

    @Override
    public void fireStopProcessingEvent() {
        stateController.stopProcessing();
        safeUpdateUIforMode(false);
    }

    /**
     * Return the Firmware Revision of the connected device.
     *
     * @return firmware revision
     */
    public String getFirmwareRev() {
        return ancillary.getAncillaryBean().getFirmwareRev();
    }

    /**
     * Return the command version of the connected device's firmware.
     *
     * @return command version.
     */
    @Override
    public String getVersion() {
        return ancillary.getAncillaryBean().getVersion();
    }

    @Override
    public void connect() {
        // Builds the acquisition controller, whose frame reader sends the instrument's output to
        // the console from the connection on (the self test shows it there).
        getAcquisitionController();
        stateController.connect();
        // Only CONTINUOUS, FIXEDTIME and PERIODIC change the state further. Any other mode stays
        // in the plain connected state.
        OperationalMode operationalMode = configuration.getSettings().getDeployOperationalMode();
        switch (operationalMode) {
            case CONTINUOUS:
                stateController.continuousOperation();
                break;
            case FIXEDTIME:
                stateController.fixedTimeOperation();
                break;
            case PERIODIC:
                stateController.scheduledOperation();
                break;
        }
        updateInstrumentModeMI(InstrumentType.SUNA, instrumentPkg);
    }

    @Override
    public final void disconnect() {
        
        if (mainDashboard != null) {
            // Stops the clock update
            mainDashboard.stopClockUpdate();
        }
        // Stops the keep awake thread
        stopKeepAwakeThread();
        
        stateController.disconnect();
        safeUpdateUIforMode(false);
        updateInstrumentModeMI(InstrumentType.SUNA, instrumentPkg);
    }

    @Override
    public void sendDataAcquisitionMetaData(InstrumentPackage instrPackage,
            Collection<Sensor> selectedSensors) {
        DataAcquisitionWindowTopComponent acqWin = 
                (DataAcquisitionWindowTopComponent) getDataAcquisitionWindow(instrPackage);
        acqWin.sendMetaData(selectedSensors);
    }

    @Override
    public void sendTimeSeriesMetaData(InstrumentPackage instrPackage,
            Collection<Sensor> selectedSensors, boolean resetPlot) {
        DataTimeSeriesGraphTopComponent graphWin = 
                (DataTimeSeriesGraphTopComponent) getDataTimeSeriesGraph(instrPackage);
        graphWin.sendMetaData(selectedSensors, resetPlot);
    }

    @Override
    public void sendTimeSeriesMetaData(InstrumentPackage instrPackage,
            Collection<Sensor> selectedSensors) {
        // The two-argument form always resets the plot.
        boolean resetPlot = true;
        sendTimeSeriesMetaData(instrPackage, selectedSensors, resetPlot);
    }

    @Override
    public void sendDepthProfileMetaData(InstrumentPackage instrPackage,
            Collection<Sensor> sensors, boolean resetPlot) {
        // Depth profile data is not handled by this controller.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void sendDepthProfileMetaData(InstrumentPackage instrPackage,
            Collection<Sensor> sensors) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    // ************************************************************************
    // *****               Application Session Methods                    *****
    // ************************************************************************    
    /**
     * Initialize the Application Session for the SUNA.
     *
     * @param userDir the user directory holding the session file.
     */
    private void initApplicationSession(File userDir) {
        ApplicationSessionLoader aSL = new ApplicationSessionLoader();
        
        sessionFile = getSessionFile(userDir);
        // A missing or unreadable session file gives null. A default session is then created and
        // written, so session is not null after construction.
        session = aSL.readSession(sessionFile);

        if (session == null) {
            session = createDefaultSUNASession();
            aSL.writeSession(session, sessionFile);
        }
    }

    /**
     * Creates the default application session for the SUNA.
     */
    private ApplicationSession createDefaultSUNASession() {
        ApplicationSession thisSession = new ApplicationSession("sunaSession", "SUNA USER", 1);
        return thisSession;
    }

    /**
     * Retrieve the LogDataFileHeader value stored in the application session.
     *
     * @return the stored LogDataFileHeader
     */
    @Override
    public LogDataFileHeader restoreLogDataFileHeaderFromSession() {

        //Restore log data file header from session
        if ((session != null) && (session.getSessionMap() != null)) {
            // Session key "LOG_HEADER". The current header is kept when nothing is stored.
            LogDataFileHeader restoredFileHeader = (LogDataFileHeader) 
                    session.getSessionMap().get("LOG_HEADER");
            if (restoredFileHeader != null) {
                dataFileHeader = restoredFileHeader;
            }
        }
        return dataFileHeader;
    }

    /**
     * Save the LogDataFileHeader in the application session object.
     */
    @Override
    public void saveLogDataFileHeaderToSession(LogDataFileHeader headers) {

        ApplicationSessionLoader aSL = new ApplicationSessionLoader();
                
        // The session is re-read from disk before the update, so the file contents are merged with
        // the new value. The session field is replaced by what was read, null included. A null
        // session or map means nothing is saved.
        session = aSL.readSession(sessionFile);
        if ((session != null) && (session.getSessionMap() != null)) {
            session.getSessionMap().put("LOG_HEADER", headers);
            aSL.writeSession(session, sessionFile);
        }
    }

    /**
     * Retrieve the previously stored Conversion Sensors HashSet.
     *
     * @return the Choosen Conversion Sensors.
     */
    public Collection<String> restoreConversionSensorsFromSession() {
        HashSet<String> conversionSensors = new HashSet<String>();
        // Restore the conversion sensors from the session
        if (session != null) {
            if (session.getSessionMap() != null) {
                // Returns an empty set, not null, when nothing is stored.
                HashSet<String> restoredSensors = 
                        (HashSet<String>) session.getSessionMap().
                        get(CONV_SENSORS_KEY);
                if (restoredSensors != null) {
                    conversionSensors = restoredSensors;
                }
            }
        }
        return conversionSensors;
    }

    /**
     * Save Conversions in the application session object.
     *
     * @param selectedSensors the HashSet of selected conversion sensors to
     * store.
     */
    public void saveConversionSensorsToSession(HashSet<String> selectedSensors) {

        ApplicationSessionLoader aSL = new ApplicationSessionLoader();
        // The same pattern as the log header: re-read, update one key, then write the whole
        // session back.
        session = aSL.readSession(sessionFile);
        if ((session != null) && (session.getSessionMap() != null)) {
            // Store the conversion sensors in the session
            session.getSessionMap().put(CONV_SENSORS_KEY, selectedSensors);
            aSL.writeSession(session, sessionFile);
        }
    }

    /**
     * Retrieve the stored Conversions Parameters object.
     *
     * @return the Conversion Parameters object.
     */
    public ConversionParameters restoreConversionParamsFromSession() {

        ApplicationSessionLoader aSL = new ApplicationSessionLoader();
        
        ConversionParameters conversionParams = new ConversionParameters();
        // Reads from disk, replacing the in-memory session. If nothing is stored, a new default
        // ConversionParameters is returned.
        session = aSL.readSession(sessionFile);

        if (session != null) {
            Map<String, Serializable> sessionMap = session.getSessionMap();
            if (sessionMap != null) {
                ConversionParameters restoredParams = (ConversionParameters) 
                        sessionMap.get(CONV_PARAMS_KEY);
                if (restoredParams != null) {
                    conversionParams = restoredParams;
                }
            }
        }
        return conversionParams;
    }

    /**
     * Save the Conversion Parameters object in the application session object.
     *
     * @param convParams the ConversionParameters object to store.
     */
    public void saveConversionParamsToSession(ConversionParameters convParams) {

        ApplicationSessionLoader aSL = new ApplicationSessionLoader();
        
        // This saver does not re-read the file. It writes the in-memory session, including its
        // other keys, over the file.
        if ((session != null) && (session.getSessionMap() != null)) {
            session.getSessionMap().put(CONV_PARAMS_KEY, convParams);
            aSL.writeSession(session, sessionFile);
        }
    }

    /**
     * Get the session key for the given InstrumentPackage identity.
     * 
     * @param pkgIdentity
     * 
     * @return The key for the given InstrumentPackage identity
     */
    private String getInstrumentPackageKey(long pkgIdentity) {
        
        // Zero-pads the decimal identity to a width of 8. For example, 1234 gives
        // INSTRUMENT_PACKAGE_00001234. Longer values are not cut, and the sign counts toward the
        // width.
        String key = INSTRUMENT_PACKAGE_KEY + String.format("%08d", pkgIdentity);
        EventLog.instance().trace("Instrument Package Session Key " + key, "SUNA-UI");
        
        return key;
    }
    
    /**
     * Save the Instrument Package object in the application session object
     * using a unique identifier.
     * 
     * Creating sessionFile does not guarantees it exists on disk.
     *
     * @param instPackage InstrumentPackage object to store
     * @param pkgIdentity instrument package 32 bit identity (CRC)
     */
    public void saveInstrumentPackageToSession(InstrumentPackage instPackage, 
            long pkgIdentity) {

        ApplicationSessionLoader aSL = new ApplicationSessionLoader();
        
        if (session != null) {
            Map<String, Serializable> sessionMap = session.getSessionMap();
            if (sessionMap != null) {
                EventLog.instance().trace("Saving instrument package to session file", "SUNA-UI");
                ((Map) sessionMap).put(getInstrumentPackageKey(pkgIdentity), instPackage);
                aSL.writeSession(session, sessionFile);
            }
        }
    }
    
    /**
     * Retrieve the instrument package stored in the application session.
     * 
     * @param pkgIdentity instrument package 32 bit identity (CRC)
     * 
     * @return the InstrumentPackage object
     */
    public InstrumentPackage restoreInstrumentPackageFromSession(long pkgIdentity) {

        InstrumentPackage localInstrPkg = null;
        // Uses the in-memory session without re-reading the file, so it sees packages saved
        // earlier in this run.
        Map<String, Serializable> sessionMap = session.getSessionMap();
        
        if (sessionMap != null) {
            EventLog.instance().trace("Restoring instrument package from session file for identity " + pkgIdentity, "SUNA-UI");
            localInstrPkg = 
                    (InstrumentPackage) sessionMap.get(getInstrumentPackageKey(pkgIdentity));
            if (localInstrPkg != null) {
                EventLog.instance().trace("Populating parents", "SUNA-UI");
                // Called on every restored package before it is returned.
                localInstrPkg.populateParents();
            }
        }

        return localInstrPkg;
    }        
    
    /**
     * Receive notification that an alternative measurement unit was selected 
     * by the user.
     * 
     * SUNA users are interested only in switching the unit of measurement for 
     * nitrate: MICROMOLAR (default)  or MOLAR
     *
     * @param sensorID   the ID of the sensor for which an alternate units was
     * selected.
     * @param newUnits   the string representation of the new units of measure.
     */
    @Override
    public void alternateUnitsSelected(String sensorID, String newUnits) {
        
        EventLog.instance().debug("alternateUnitsSelected( " + sensorID + ", " + newUnits + " )",
                "SUNA-UI");
        
        // Note: Clients subscribing to this message are assumed to be aware of 
        // the updated units and do not need to be notified for units' change.
        if (newUnits.equals(NitrateUnits.U_MOLAR.toString())) {
            SUNAPreferences.storeUseNitrateMolar(true);
        } else {
            SUNAPreferences.storeUseNitrateMolar(false);
        }

        DataTimeSeriesGraphTopComponent timeSeriesGraph = 
                (DataTimeSeriesGraphTopComponent) getDataTimeSeriesGraph(instrumentPkg);
        // The time series graph is reset so plotted values use the new unit setting.
        timeSeriesGraph.reset();
    }
    
    /**
     * Receive notification that an alternative measurement unit was removed.
     * 
     */
    @Override
    public void alternateUnitsRemoved() {
        
        EventLog.instance().debug("alternateUnitsRemoved", "SUNA-UI");
        
        // Note: Clients subscribing to this message are assumed to be aware of 
        // the updated units and do not need to be notified for units' change.
        SUNAPreferences.storeUseNitrateMolar(true);

        DataTimeSeriesGraphTopComponent timeSeriesGraph = 
                (DataTimeSeriesGraphTopComponent) getDataTimeSeriesGraph(instrumentPkg);
        timeSeriesGraph.reset();
    }
    
    /**
     * Check if the instrument supports internal data logging 
     * 
     * Protected commands 
     * @return true if the instrument supports internal data logging, false 
     * otherwise
     */
    public boolean hasInternalLogging() {        
        // Non-V2 configurations report no data logging.
        if (configuration instanceof ConfigurationV2) {
            ConfigurationV2 configV2 = (ConfigurationV2) configuration;
            return configV2.getFactorySettings().hasDataLogging();
        }
        return false;
    }

    /**
     * Check if the instrument supports an internal schedule
     * 
     * Protected commands 
     * @return true if the instrument supports an internal schedule, false 
     * otherwise
     */
    public boolean hasPeriodicSchedule() {
        if (configuration instanceof ConfigurationV2) {
            ConfigurationV2 configV2 = (ConfigurationV2) configuration;
            return configV2.getFactorySettings().hasScheduling();
        }
        return false;
    }
    
    /**
     * Check if the instrument has an analog board
     * 
     * Protected commands 
     * @return true if the instrument has an analog board, false otherwise
     */
    public boolean hasAnalogBoard() {
        if (configuration instanceof ConfigurationV2) {
            ConfigurationV2 configV2 = (ConfigurationV2) configuration;
            return configV2.getFactorySettings().hasAnalogBoard();
        }
        // Non-V2 configurations report an analog board as present, unlike the other options, which
        // default to false.
        return true;
    }
    
    /**
     * Check if the instrument supports SDI-12 commands
     * 
     * Protected commands 
     * @return true if the instrument supports SDI-12 commands, false otherwise
     */
    public boolean hasSdi12Board() {
        
        if (configuration instanceof ConfigurationV2) {
            ConfigurationV2 configV2 = (ConfigurationV2) configuration;
            return configV2.getFactorySettings().hasSdi12Board();
        }
        // Non-V2 configurations report an SDI-12 board as present.
        return true;
    }
    
    /**
     * Check if the instrument has an APF interface
     * 
     * Protected commands
     * @return true if the instrument has an APF interface, false otherwise
     */
    public boolean hasAPFInterface() {
        if (configuration instanceof ConfigurationV2) {
            ConfigurationV2 configV2 = (ConfigurationV2) configuration;
            return configV2.getFactorySettings().hasAPFInterface();
        }
        return false;
    }
    
    /**
     * Check if the instrument has an external Power Port.
     * 
     * @return true if the instrument has an external Power Port, false 
     * otherwise
     */
    public boolean hasExternalPowerPort() {

        if (configuration instanceof ConfigurationV2) {
            ConfigurationV2 configV2 = (ConfigurationV2) configuration;
            return configV2.getFactorySettings().hasExternalPowerPort();
        }
        return false;
    }
    
    /**
     * Check if the instrument has an integrated wiper.
     * 
     * Protected commands
     * @return true if the instrument has an integrated wiper, false 
     * otherwise
     */
    public boolean hasIntegratedWiper() {

        if (configuration instanceof ConfigurationV2) {
            ConfigurationV2 configV2 = (ConfigurationV2) configuration;
            return configV2.getFactorySettings().hasIntegratedWiper();
        }
        return false;
    }

    /**
     * Returns the temperature at which the instrument will power the lamp down 
     * to avoid over-heating.
     * 
     * Protected commands
     * @return the set temperature value for power down
     */
    public int getLampSwitchOffTemperature() {
        
        if (configuration instanceof ConfigurationV2) {
            ConfigurationV2 configV2 = (ConfigurationV2) configuration;
            return configV2.getFactorySettings().getLampSwitchOffTemperature();
        }
        // Non-V2 configurations return 0.
        return 0;
    }
    
    /**
     * Get the Instrument Type Preferences singleton, specific for this 
     * controller.
     *
     * @return the Instrument Type Preferences singleton.
     */
    public InstrumentTypePreferences getInstrumentTypePrefs() {
        return SUNAInstrTypePrefs.getInstance();
    }
    
    /**
     * Singleton Holder for the SUNAComUIController
     */
    private static class SUNAComUIControllerHolder {
        /**
         * Holder idiom: the controller is built the first time getInstance() touches this class,
         * and JVM class initialization ensures the constructor runs once even if several threads
         * call getInstance() at the same time.
         */
        private static final SUNAComUIController INSTANCE = new SUNAComUIController();
    }
}
