package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.InvalidParamException;
import com.lorremex.isus.CalFileParser;
import com.lorremex.isus.calibrate.CalibrateBean;
import com.lorremex.isus.sunacom.Ancillary;
import com.lorremex.isus.sunacom.ConfigurationV2;
import com.lorremex.isus.sunacom.FileManager;
import com.lorremex.isus.sunacom.ancillary.AncillaryBean;
import com.lorremex.isus.sunacom.report.SummaryReport;
import com.lorremex.isus.sunacom.settings.FactorySettingsBean;
import com.lorremex.isus.sunacom.settings.SettingsV2Bean;
import com.lorremex.isus.sunacom.ui.SUNAComDashboardTopComponent;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.ui.util.SUNAPreferences;
import com.lorremex.isus.sunacom.util.SUNAComException;
import com.lorremex.shared.response.FileInfo;
import com.lorremex.shared.settings.NitrateUnits;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;
import com.lorremex.shared.ui.controller.ConnectedSetupMode;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.ui.controller.SharedMode;
import com.lorremex.shared.ui.controller.StateController;
import com.lorremex.shared.ui.panels.CollectDiagnosticsPanel;
import com.lorremex.shared.util.DiagnosticDataRepository;
import com.lorremex.shared.util.DiagnosticFileType;
import com.lorremex.shared.util.FileUtils;
import com.lorremex.shared.util.InstrumentType;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * This system action creates a PDF report of diagnostic 'snap-shot' for the
 * device at the time of its creation. The report is saved along with other
 * instrument specific files under a user selected repository folder path.
 * 
 */
public class CollectDiagnosticsSystemAction extends CallableSystemAction implements ConnectedStateAction,
        DisconnectedStateAction, SharedAction {
    /**
     * Window title of the options dialog opened by performAction.
     */
    private static final String DIALOG_TITLE = NbBundle.getMessage(CollectDiagnosticsSystemAction.class,
            "CollectDiagnosticsSystemAction.0");

    private static final String SUMMARY_REPORT_TITLE_PREFIX = NbBundle.getMessage(CollectDiagnosticsSystemAction.class,
            "CollectDiagnosticsSystemAction.1");
    private static final String SUMMARY_REPORT_COMMENT = NbBundle.getMessage(CollectDiagnosticsSystemAction.class,
            "CollectDiagnosticsSystemAction.2");
    private static final String SUMMARY_NAME_PREFIX = NbBundle.getMessage(CollectDiagnosticsSystemAction.class,
            "CollectDiagnosticsSystemAction.3");
    private static final String ZIP_NAME_PREFIX = NbBundle.getMessage(CollectDiagnosticsSystemAction.class,
            "CollectDiagnosticsSystemAction.4");
    private static final String TRANSFER_TIME_TITLE = NbBundle.getMessage(CollectDiagnosticsSystemAction.class,
            "CollectDiagnosticsSystemAction.5");
    private static final String TRANSFER_TIME_FORMAT = NbBundle.getMessage(CollectDiagnosticsSystemAction.class,
            "CollectDiagnosticsSystemAction.6");
    private static final String SUMMARY_REPORT_OPERATOR = "";
    /**
     * Yields a 15-character stamp of digits around a literal 'T', with no colons or spaces, so it
     * can be embedded in file names on common platforms.
     */
    private static final String TIME_STAMP_PATTERN = "yyyyMMdd'T'HHmmss";
    private static final String ZIP_FILE_EXTENSION = ".zip";
    private static final String EXCLUDED_LOG_FILE = "SYSOLD.LOG";
    private static final String PDF_EXTENSION = ".pdf";
    //
    // Transfer time threshold is in seconds. A transfer which takes more time
    // than this threshold is accompanied with a message to the user indicating
    // that the file transfer may take a while.
    //
    private static final long TRANSFER_TIME_THRESHOLD = 15L;
    /**
     * Shared repository instance; all paths and the final zip come from the folder set for
     * getInstrumentType().
     */
    private final DiagnosticDataRepository diagRepo;
    private final SUNAComUIController uiController = SUNAComUIController.getInstance();
    /**
     * SimpleDateFormat is not thread-safe, and this instance is used from the worker thread
     * started in performAction.
     */
    protected SimpleDateFormat timeStampFormat = new SimpleDateFormat(TIME_STAMP_PATTERN);
    private ErrorHandler errorHandler;
    private JDialog transferDialog;
    private JFrame mainWin;

    /**
     * Constructs an instance of SUNA Collect Diagnostics system action.
     */
    public CollectDiagnosticsSystemAction() {
        diagRepo = DiagnosticDataRepository.instance();
        // The main window is fetched on the event thread, so mainWin stays null until that queued
        // task has run; every later use dereferences it.
        EventQueue.invokeLater(() -> mainWin = (JFrame) WindowManager.getDefault().getMainWindow());
    }

    /**
     * @return display name for this action.
     */
    @Override
    public String getName() {
        return NbBundle.getMessage(CollectDiagnosticsSystemAction.class, "CTL_SunaCollectDiagnosticsSystemAction");
    }

    /**
     * @return HelpCtx for this action.
     */
    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * @return a boolean flag indicating that perform action will not be called
     *         asynchronously
     */
    @Override
    public boolean asynchronous() {
        // performAction runs in the calling thread so the modal options dialog is shown there; the
        // slow collection work is moved to its own thread.
        return false;
    }

    /**
     * Sets the error handler used within this action.
     * 
     * @param handler
     *            the ErrorHandler to set
     */
    @Override
    public void setErrorHandler(ErrorHandler handler) {
        this.errorHandler = handler;
    }

    /**
     * @return the instrument type.
     */
    protected InstrumentType getInstrumentType() {
        return InstrumentType.SUNA;
    }

    /**
     * Creates a PDF report for the device summarizing its diagnostics info and
     * saves it in the reports folder of the diagnostic repository.
     * 
     * @param now
     *            the time used for the report file name and title.
     */
    private void createSummaryReport(Date now) throws SharedCoreException, DacnetException, IOException {
        // Creates a PDF snapshot of the connected instrument in the REPORTS folder; nothing is
        // written when no report is built.
        String reportPath = diagRepo.getRepositoryPath(getInstrumentType(), DiagnosticFileType.REPORTS);
        SummaryReport report = createInstrumentSummaryReport();

        if (report != null) {
            // Called with a null file only when a report exists, before the PDF is saved into that
            // type's folder.
            diagRepo.addDiagnosticFile(getInstrumentType(), DiagnosticFileType.REPORTS, null);
            // File name is prefix + stamp + ".pdf", e.g. prefix + "20xxMMddTHHmmss".length() of 15
            // characters + 4 for the extension.
            File reportFile = new File(reportPath, SUMMARY_NAME_PREFIX + timeStampFormat.format(now) + PDF_EXTENSION);
            // The title uses Date.toString(), not TIME_STAMP_PATTERN, so it reads differently from
            // the file name.
            report.saveAsPDF(reportFile, SUMMARY_REPORT_TITLE_PREFIX + now);
            EventLog.instance().info(LogMessage.M1103, "SUNA-UI", reportFile.getAbsolutePath());
        }
    }

    /**
     * @return a populated summary report, as it pertains to diagnosing a
     *         particular instrument.
     */
    private SummaryReport createInstrumentSummaryReport() throws SharedCoreException, DacnetException {
        // Reads settings, factory settings, lamp time and configuration text from the instrument,
        // plus the cached cal file; needs a live connection.
        FactorySettingsBean factorySettings = null;
        NitrateUnits dacUnits = null;
        String configText = null;
        Ancillary ancillary = uiController.getAncillary();
        AncillaryBean ancillaryBean = (AncillaryBean) ancillary.getAncillaryBean();
        ConfigurationV2 configuration = uiController.getConfiguration();
        File calFile = uiController.getCachedCalFile();
        // Parses the locally cached cal file, not the one onboard.
        CalFileParser calParser = new CalFileParser(calFile);
        CalibrateBean calBean = calParser.getCalibrationBean();

        //
        // Read DAC Units preferences. If they are invalid, no units are set.
        //
        try {
            dacUnits = SUNAPreferences.getDACUnitsPref();
        } catch (InvalidParamException e) {
            // Leave the units unset
        }

        SettingsV2Bean settingsBean = configuration.loadAllSettings();
        // Must run before getFactorySettings below, which only returns what this call loaded.
        configuration.loadFactorySettings();
        ancillary.retrieveLampTime();
        configText = configuration.retrieveConfigurationText();
        factorySettings = configuration.getFactorySettings();

        boolean hasIntLogging = uiController.hasInternalLogging();
        SummaryReport report = new SummaryReport(ancillaryBean, settingsBean, factorySettings, dacUnits, calBean,
                configText, SUMMARY_REPORT_OPERATOR, SUMMARY_REPORT_COMMENT, hasIntLogging);

        return report;
    }

    /**
     * Downloads onboard files into the currently selected diagnostic repository
     * folder.
     */
    private void downloadOnboardFiles() throws CommInterfaceException, SharedCoreException {
        // Downloads log files and the active cal file into the ONBOARD folder; blocks on serial
        // transfers.
        FileManager manager = new FileManager(uiController.getCommandInvoker(), null);
        Ancillary ancillary = uiController.getAncillary();

        String onboardPath = diagRepo.getRepositoryPath(getInstrumentType(), DiagnosticFileType.ONBOARD);

        //
        // Download onboard log files for internal logging instruments, but
        // exclude SYSOLD.LOG.
        //
        if (uiController.hasInternalLogging()) {
            // Fills the bean's log list; getLogFileList only reflects this call's result.
            manager.retrieveLogFileList();
            Collection<FileInfo> logList = manager.getFileManagerBean().getLogFileList();

            for (FileInfo fileInfo : logList) {
                // Exact, case-sensitive match, so only a file named exactly SYSOLD.LOG is skipped.
                if (fileInfo.getName().equals(EXCLUDED_LOG_FILE)) {
                    continue;
                }

                //
                // If the transfer time is longer than the TRANSFER_TIME_THRESHOLD display
                // a modal dialog that cannot be closed to indicate so while the
                // file is transferred.
                //
                long transferTime = FileManager.estimateTransferTime(uiController.getSerialSource(), fileInfo);

                // Strictly greater: an estimate of 15 s shows no dialog, 16 s does.
                if (transferTime > TRANSFER_TIME_THRESHOLD) {
                    // An empty options array gives the dialog no buttons, and with
                    // DO_NOTHING_ON_CLOSE the user cannot dismiss it.
                    Object[] options = new Object[0];
                    Object[] params = { fileInfo.getName(), FileManager.getFormattedTime(transferTime) };
                    String infoMessage = MessageFormat.format(TRANSFER_TIME_FORMAT, params);
                    DialogDescriptor dd = new DialogDescriptor(infoMessage, TRANSFER_TIME_TITLE, true, options,
                            NotifyDescriptor.OK_OPTION, DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP, null);
                    transferDialog = (JDialog) DialogDisplayer.getDefault().createDialog(dd, mainWin);
                    transferDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
                    transferDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Shown through invokeLater because a modal setVisible blocks its caller; the
                    // download then continues on this worker thread.
                    final JDialog shownDialog = transferDialog;
                    EventQueue.invokeLater(() -> {
                        shownDialog.toFront();
                        shownDialog.setVisible(true);
                    });
                }

                File logFile = new File(onboardPath, fileInfo.getName());
                final JDialog doneDialog = transferDialog;
                transferDialog = null;
                try {
                    manager.downloadLogFile(fileInfo.getName(), logFile.getAbsolutePath());
                } finally {
                    // Queued after the showing task; the modal dialog's nested event loop still
                    // dispatches this event, so the dialog closes once the file is done.
                    EventQueue.invokeLater(() -> {
                        if (doneDialog != null) {
                            doneDialog.dispose();
                        }
                    });
                }
            }
        }

        //
        // Download the active cal file
        //
        ancillary.retrieveActiveCalFileName();
        // Only valid after retrieveActiveCalFileName has refreshed the bean.
        String calFName = ((AncillaryBean) ancillary.getAncillaryBean()).getActiveCalFileName();
        File calFile = new File(onboardPath, calFName);
        manager.downloadCalibrationFile(calFName, calFile.getAbsolutePath());
    }

    /**
     * Performs the Collect Diagnostics action.
     */
    @SuppressWarnings("ThrowableResultIgnored")
    @Override
    public void performAction() {
        JButton okButton = new JButton(ActionUtil.OK_BUTTON);
        JButton cancelButton = new JButton(ActionUtil.CANCEL_BUTTON);
        Object[] buttons = { okButton, cancelButton };
        // Fetched again on every run so errors go to the state controller's current handler.
        setErrorHandler(uiController.getStateController().getErrorHandler());

        SharedMode mode = uiController.getStateController().getCurrentMode();
        CollectDiagnosticsPanel diagnosticsPanel = new CollectDiagnosticsPanel(mode, getInstrumentType(), okButton);

        DialogDescriptor dd = new DialogDescriptor(diagnosticsPanel, DIALOG_TITLE, true, buttons, okButton,
                DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP, null);
        // Both buttons close the dialog; closing it by the window frame also counts as not OK.
        dd.setClosingOptions(buttons);
        JDialog dialog = (JDialog) DialogDisplayer.getDefault().createDialog(dd);

        dialog.setVisible(true);
        dialog.toFront();

        // Only OK starts a collection; Cancel or closing the window does nothing further.
        if (dd.getValue().equals(okButton)) {
            if (diagnosticsPanel.attemptToConnect()) {
                // Blocks until the application is in setup mode, or returns at once if the connect
                // dialog was canceled.
                attemptToConnect();
            }

            // One timestamp is taken here so the report and zip names carry the same stamp.
            final Date now = Calendar.getInstance().getTime();
            Runnable myOperation = () -> {
                EventQueue.invokeLater(() -> {
                    mainWin.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    mainWin.getGlassPane().setVisible(true);
                });
                // Read after any connect attempt; outside ConnectedSetupMode only event logs are
                // copied before zipping.
                final SharedMode currentMode = uiController.getStateController().getCurrentMode();

                // Any caught failure skips the remaining steps, so no zip is made after an earlier
                // error.
                try {
                    if (currentMode instanceof ConnectedSetupMode) {
                        createSummaryReport(now);
                        File instrPkg = uiController.getInstrPkgFile();
                        diagRepo.addDiagnosticFile(getInstrumentType(), DiagnosticFileType.ONBOARD, instrPkg);
                        downloadOnboardFiles();
                    }

                    copyEventLogfiles();
                    createZipFile(diagnosticsPanel.getOutputPath(), now);
                } catch (IOException ioEx) {
                    // Errors are built and reported on the event thread, as the handler drives the
                    // UI.
                    final Object[] msgParams = { "Collect Diagnostics", ioEx.getMessage() };
                    EventQueue.invokeLater(() -> {
                        SUNAComException scEx = new SUNAComException(LogMessage.M6931, msgParams, ioEx);
                        errorHandler.handleError(scEx);
                    });
                } catch (CommInterfaceException ciEx) {
                    final Object[] msgParams = { "Collect Diagnostics", ciEx.getMessage() };
                    EventQueue.invokeLater(() -> {
                        SUNAComException scEx = new SUNAComException(LogMessage.M6932, msgParams, ciEx);
                        errorHandler.handleError(scEx);
                    });
                } catch (DacnetException dacEx) {
                    EventQueue.invokeLater(() -> {
                        errorHandler.handleError(dacEx);
                    });
                }

                // Restores the cursor after both success and the three caught failure types.
                EventQueue.invokeLater(() -> {
                    mainWin.getGlassPane().setCursor(Cursor.getDefaultCursor());
                    mainWin.getGlassPane().setVisible(false);
                });
            };

            // Each confirmed run starts a new thread; runs are not serialized against each other.
            new Thread(myOperation).start();
        }
    }

    /**
     * Opens the dashboard.
     */
    private void openDashboard() {
        TopComponent topComponent = SUNAComDashboardTopComponent.findInstance();
        topComponent.open();
        topComponent.requestActive();
    }

    /**
     * Do a forced wait until the application is in the setup mode.<br/>
     * <b>Note:</b> Since a modal window prompts the user to connect the
     * instrument, it is safe to wait for a synchronous application mode switch
     * to take place.
     */
    private void waitUntilSetupMode() {
        StateController controller = uiController.getStateController();

        try {
            synchronized (this) {
                // Polls every 100 ms with no time limit; an interrupt ends the wait and collection
                // goes on in whatever mode is current.
                while (!controller.isSetupMode()) {
                    this.wait(100);
                }
            }

        } catch (InterruptedException e) {
            // Continue
        }
    }

    /**
     * Attempts to establish a serial connection and enter a setup mode.
     */
    private void attemptToConnect() {
        ShowConnectDialogAction action = SystemAction.get(ShowConnectDialogAction.class);
        uiController.getStateController().executeAction(action);

        // When the connect dialog is canceled, neither the dashboard nor the wait happens.
        if (!action.isCanceled()) {
            openDashboard();
            waitUntilSetupMode();
        }
    }

    /**
     * Creates a zip file out of the contents of the SUNA diagnostic repository.
     * 
     * @throws IOException
     *             if creation of the zip file fails for some reason.
     */
    private void createZipFile(String path, Date now) throws IOException {
        // Zip name is the instrument type's toString, the prefix, the stamp and ".zip".
        File zipFile = diagRepo.createRepositoryZipfile(new File(path), getInstrumentType() + ZIP_NAME_PREFIX
                + timeStampFormat.format(now) + ZIP_FILE_EXTENSION);

        EventQueue.invokeLater(() -> {
            // Success is judged only by the zip file existing.
            if (zipFile.exists()) {
                javax.swing.JOptionPane.showMessageDialog(mainWin, "Diagnostics zip file created.\n"
                        + zipFile.getAbsolutePath(), "Diagnostics Created", JOptionPane.INFORMATION_MESSAGE);
            } else {
                javax.swing.JOptionPane.showMessageDialog(mainWin, "Unable to create Diagnostics Zip file. \n"
                        + zipFile.getAbsolutePath(), "Diagnostics", JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    /**
     * Copies all files under the Event Logs directory into the diagnostic
     * folder for event logs.
     */
    protected void copyEventLogfiles() throws IOException {
        File logFolder = EventLog.instance().getEventLogDir();
        File outFolder = new File(diagRepo.getRepositoryPath(getInstrumentType(), DiagnosticFileType.EVENTLOGS));

        // Registers the EVENTLOGS entry only when its folder is missing, before copying into it.
        if (!outFolder.exists()) {
            diagRepo.addDiagnosticFile(getInstrumentType(), DiagnosticFileType.EVENTLOGS, null);
        }

        // Copies the whole event log directory, subfolders included.
        FileUtils.copyRecursive(logFolder, outFolder);
    }

    /**
     * Adds the console entry to the diagnostic repository.
     * 
     * @param now
     *            the current time in the form of Date.
     */
    protected void copyInstrumentConsoleText(Date now) throws IOException {
        diagRepo.addDiagnosticFile(getInstrumentType(), DiagnosticFileType.CONSOLE, null);
    }
}
