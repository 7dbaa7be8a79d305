/*
 * Builds and saves the instrument summary report as a PDF when the report panel issues its save
 * command, and can then open it in the desktop viewer. actionPerformed first takes the shared
 * error handler, then reads the target file and view flag from the panel, shows a status message
 * and a wait cursor on the main window's glass pane, and queues the report work with invokeLater.
 * That queued work refreshes the ancillary values, parses the cached calibration file and loads
 * settings through a ConfigurationV2 bound to the controller's command invoker. It then hands
 * everything to SummaryReport and restores the status text and cursor in a finally block.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.InvalidParamException;
import com.lorremex.isus.CalFileParser;
import com.lorremex.isus.calibrate.CalibrateBean;
import com.lorremex.isus.sunacom.ConfigurationV2;
import com.lorremex.isus.sunacom.report.SummaryReport;
import com.lorremex.isus.sunacom.settings.FactorySettingsBean;
import com.lorremex.isus.sunacom.settings.SettingsBean;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.ui.util.SUNAPreferences;
import com.lorremex.isus.util.ISUSException;
import com.lorremex.shared.ancillary.AncillaryBeanInterface;
import com.lorremex.shared.ancillary.AncillaryNitrateInterface;
import com.lorremex.shared.command.CommandInvoker;
import com.lorremex.shared.settings.NitrateUnits;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.ui.panels.SummaryReportPanel;
import com.lorremex.shared.util.FileUtils;
import com.lorremex.shared.util.InstrumentType;
import com.lorremex.shared.util.LogMessage;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.openide.awt.StatusDisplayer;
import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;

/**
 * Action to generate either instrument summary report.
 * 
 */
public final class SummaryReportAction extends AbstractAction implements ActionListener, SharedAction,
        ConnectedStateAction {

    private static final long serialVersionUID = -7303997838755924290L;

    private static final String GENERATING_STATUS = NbBundle.getMessage(SummaryReportAction.class,
            "SummaryReportAction.0");

    /** title of Instrument Summary Report document */
    private static final String REPORT_TITLE = NbBundle.getMessage(SummaryReportAction.class,
            "SummaryReportAction.1");

    /**
     * Looked up once when the class loads, so the main window must already exist by then; every
     * instance shares it for status painting and the wait cursor.
     */
    private static final JFrame mainWin = (JFrame) WindowManager.getDefault().getMainWindow();

    /** instrument summary report */
    private final SummaryReportPanel reportPanel;

    private final SUNAComUIController uiController;

    private ErrorHandler handler;

    /**
     * Constructs the Action class
     * 
     * @param reportPanel {@link SummaryReportPanel} panel
     */
    public SummaryReportAction(final SummaryReportPanel reportPanel) {

        super(NbBundle.getMessage(SummaryReportAction.class, "CTL_Report_Action"));

        this.reportPanel = reportPanel;

        // The controller is a singleton, so this is the same instance that actionPerformed and the
        // queued report work use later.
        uiController = SUNAComUIController.getInstance();

        // With a null panel the serial number and instrument type are not preset; the save path in
        // actionPerformed still reads from the panel.
        if (reportPanel != null) {

            reportPanel.setSerialNumber(uiController.getAncillary().getAncillaryBean().getSerialNumber());

            reportPanel.setInstrumentType(InstrumentType.SUNA);
        }
    }

    public void setErrorHandler(ErrorHandler handler) {
        this.handler = handler;
    }

    /**
     * View document associated with the report file.
     * 
     * @param pdfFile PDF file
     */
    private void viewReportFile(final File pdfFile) {

        try {

            FileUtils.viewFileWithApplication(pdfFile);
        }
        catch (IOException ioEx) {

            // The first message parameter names the report kind and the second the file that could
            // not be opened.
            Object[] msgParams = {"summary", pdfFile.getName()};

            ISUSException exception = new ISUSException(LogMessage.M6666, msgParams, ioEx);

            handler.handleError(exception);
        }
        catch (Exception genEx) {

            // For any other failure the exception message replaces the file name as the second
            // parameter.
            Object[] msgParams = {"summary", genEx.getMessage()};

            ISUSException exception = new ISUSException(LogMessage.M6667, msgParams, genEx);

            handler.handleError(exception);
        }
    }

    public void actionPerformed(final ActionEvent e) {

        // set the error handler before continuing with the action
        setErrorHandler(uiController.getStateController().getErrorHandler());

        // Only the save-report command does anything; any other action command is ignored.
        if (e.getActionCommand().equalsIgnoreCase(ActionUtil.SAVE_REPORT)) {

            // The file and view choice are read now, before the work is queued, so later panel
            // edits do not affect this save.
            final File reportFile = reportPanel.getFile();
            final boolean view = reportPanel.isViewSelected();

            // Kept so the finally block can put back whatever status text was showing before
            // generation began.
            String beforeStatus = StatusDisplayer.getDefault().getStatusText();
            StatusDisplayer.getDefault().setStatusText(GENERATING_STATUS);

            // Painting now lets the new status text appear before the main window is busy with the
            // report work.
            RepaintManager.currentManager(mainWin).paintDirtyRegions();
            mainWin.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            mainWin.getGlassPane().setVisible(true);

            // The work runs on the event thread after the current event finishes, which gives the
            // status text and wait cursor a chance to show first; the UI stays busy until it ends.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {

                    FactorySettingsBean factorySettings = null;
                    NitrateUnits dacUnits = null;
                    File calFile = uiController.getCachedCalFile();

                    try {

                        // If the preference cannot be read, dacUnits stays null and the report is
                        // built with null units.
                        dacUnits = SUNAPreferences.getDACUnitsPref();
                    }
                    catch (InvalidParamException ipEx) {
                    }

                    AncillaryNitrateInterface ancillary = (AncillaryNitrateInterface) uiController.getAncillaryInterface();

                    try {

                        // Refreshes these ancillary values from the instrument so the bean read
                        // below holds current values rather than values cached at connect time.
                        ancillary.retrieveFirmwareRev();
                        ancillary.retrieveType();
                        ancillary.retrieveVersion();
                        ancillary.retrieveSerialNumber();
                        ancillary.retrieveLampTime();

                        AncillaryBeanInterface ancillaryBean = ancillary.getAncillaryBean();

                        CalFileParser calParser = new CalFileParser(calFile);
                        CalibrateBean calBean = calParser.getCalibrationBean();

                        CommandInvoker invoker = uiController.getCommandInvoker();
                        ConfigurationV2 config = new ConfigurationV2(invoker);

                        boolean hasIntLogging = uiController.hasInternalLogging();

                        // Factory settings are loaded only in the advanced UI; otherwise null is
                        // passed to the report.
                        if (SUNAPreferences.getAdvancedUI()) {

                            config.loadFactorySettings();
                            factorySettings = config.getFactorySettings();
                        }

                        SettingsBean settingsBean = config.loadAllSettings();
                        String configText = config.retrieveConfigurationText();

                        SummaryReport report = new SummaryReport(ancillaryBean, settingsBean, factorySettings,
                                dacUnits, calBean, configText, reportPanel.getOperator(), reportPanel.getComments(),
                                hasIntLogging);

                        report.saveAsPDF(reportFile, REPORT_TITLE);

                        // The viewer opens only after saving succeeds, since a DacnetException
                        // from saving skips straight to the catch.
                        if (view) {

                            viewReportFile(reportFile);
                        }

                        // The saved path is logged only on success.
                        EventLog.instance().info(LogMessage.M1103, "SUNA-UI", reportFile.getAbsolutePath());
                    }
                    catch (DacnetException ex) {

                        handler.handleError(ex);
                    }
                    finally {

                        StatusDisplayer.getDefault().setStatusText(beforeStatus);
                        mainWin.getGlassPane().setCursor(Cursor.getDefaultCursor());
                        mainWin.getGlassPane().setVisible(false);
                    }
                }
            });
        }
    }
}
