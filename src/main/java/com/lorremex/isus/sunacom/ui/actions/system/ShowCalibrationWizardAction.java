package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.ServicesBuild;
import com.lorremex.isus.common.util.NitratePreferences;
import com.lorremex.isus.report.CalibrationReport;
import com.lorremex.isus.sunacom.Ancillary;
import com.lorremex.isus.sunacom.Configuration;
import com.lorremex.isus.sunacom.ConfigurationV2;
import com.lorremex.isus.sunacom.FileManager;
import com.lorremex.isus.sunacom.SUNACalibration;
import com.lorremex.isus.sunacom.ancillary.AncillaryBean;
import com.lorremex.isus.sunacom.settings.OperationalMode;
import com.lorremex.isus.sunacom.ui.SUNAComInstaller;
import com.lorremex.isus.sunacom.ui.actions.simple.UploadFileAction;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.ui.wizard.calibrate.SUNACalibrationWizardIterator;
import com.lorremex.isus.sunacom.util.SUNAComException;
import com.lorremex.shared.ancillary.AncillaryInterface;
import com.lorremex.shared.command.CommandInvoker;
import com.lorremex.shared.settings.ExternalDeviceType;
import com.lorremex.shared.settings.OperationalControl;
import com.lorremex.shared.settings.TransferMode;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.system.StopAcquisitionModeAction;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.ui.controller.StateController;
import com.lorremex.shared.util.DiagnosticDataRepository;
import com.lorremex.shared.util.DiagnosticFileType;
import com.lorremex.shared.util.FileType;
import com.lorremex.shared.util.FileUtils;
import com.lorremex.shared.util.InstrumentType;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;

import javax.swing.JFrame;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.encoders.ImageEncoder;
import org.jfree.chart.encoders.ImageEncoderFactory;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.WindowManager;

/**
 * Action to show the calibration wizard.
 *
 */
public final class ShowCalibrationWizardAction extends CallableSystemAction
                                               implements SharedAction, ConnectedStateAction {

  private static final long serialVersionUID = 2502965799382550087L;


  private static final String ICON_RESOURCE = "com/lorremex/shared/ui/icons/small/apps/kded24.png";

  private static final String WIZARD_TITLE =
                          NbBundle.getMessage(ShowCalibrationWizardAction.class,
                                              "ShowCalibrationWizardAction.0");

  private static final String EXT_POWER_MSG =
                          NbBundle.getMessage(ShowCalibrationWizardAction.class,
                                              "ShowCalibrationWizardAction.1");

  private static final String CHANGE_CAL_TITLE =
                          NbBundle.getMessage(ShowCalibrationWizardAction.class,
                                              "ShowCalibrationWizardAction.2");

  private static final String CAL_FILE_UPLOAD_MSG =
                          NbBundle.getMessage(ShowCalibrationWizardAction.class,
                                              "ShowCalibrationWizardAction.3");

  private static final String V2_SUNA_FILE_EXISTS_MSG =
                          NbBundle.getMessage(ShowCalibrationWizardAction.class,
                                              "ShowCalibrationWizardAction.5");

  /** The instrument name to use for saving the calibration and report file. */
  private static final String SUNA_NAME = "SUNA";

  /** Time to wait for instrument setup to finish. */
  private static final long SETUP_WAIT_TIME = 5000;

  /** Revision indicating a factory Calibration file name. */
  private static final char FACTORY_REV = '_';

  /** The PNG image width for the calibration report. */
  private static final int IMAGE_WIDTH = 800;

  /** The PNG image height for the calibration report. */
  private static final int IMAGE_HEIGHT = 600;

  /** The UI controller for the SUNACom application. */
  private final SUNAComUIController uiController;

  /** Stores the external device type setting from when update settings for calibration is called. */
  private ExternalDeviceType origExtDevType;

  /** Stores the operation control setting from when update settings for calibration is called */
  private OperationalControl origOpControl;

  /** Stores the operational mode setting from the instrument */
  private OperationalMode operationalMode;

  /** Stores the transfer mode setting from when update settings for calibration is called. */
  private TransferMode origTransferMode;

  /** The transfer frame mode set for dark spectra acquisitions. Necessary for calibration. **/
  private TransferMode transferMode;

  /** The common error handler. */
  private ErrorHandler handler;

  /** The FileManager for retrieving calibration file names. **/
  private FileManager fileMan;

  /** The active cal file from the instruments. **/
  private String activeCalFName = null;

  /** Stores the light frames setting from when update settings for calibration is called. */
  private int origLightFrames;

  /** Stores the dark frames setting from when update settings for calibration is called. */
  private int origDarkFrames;

  /** Stores the original light averaged to set back to original. */
  private int origLightAveraged;

  /** Stores the original dark averaged to set back to original. */
  private int origDarkAveraged;

  /**
   * Initializes the instance.
   */
  public ShowCalibrationWizardAction() {
    uiController = SUNAComUIController.getInstance();
  }

  @Override
  public void setErrorHandler(ErrorHandler handler) {
    this.handler = handler;
  }

  /**
  * Retrieves and stores the external <code>DeviceType</code> setting of the instrument.
  *
  * @param configuration The configuration intermediary.
  * @throws DacnetException Signals failure to retrieve the external device type.
  */
  private void retrieveExternalDeviceType(ConfigurationV2 configuration) throws DacnetException {
    configuration.retrieveExtDeviceType();
    origExtDevType = configuration.getSettingsV2().getExtDeviceType();
  }

  /**
  * Changes the external <code>DeviceType</code> setting in the instrument.
  *
  * @param configuration The configuration intermediary.
  * @param extDeviceType The external device type.
  * @throws DacnetException Signals failure to change the external device type.
  */
  private void updateExternalDeviceType(ConfigurationV2 configuration,
                                        final ExternalDeviceType extDeviceType) throws DacnetException {
    configuration.updateExtDeviceType(extDeviceType);
  }

  /**
  * Retrieves and stores the <code>OperationalControl</code> setting of the V2 instrument.
  *
  * @param configuration The configuration intermediary.
  * @throws DacnetException Signals failure to retrieve the operational control.
  */
  private void retrieveOperationalControlV2(ConfigurationV2 configuration) throws DacnetException {
    configuration.retrieveOperationalControl();
    origOpControl = configuration.getSettingsV2().getOperationalControl();
  }

  /**
  * Retrieve the <code>OperationalMode</code> setting for the instrument.
  *
  * @param invoker The command invoker.
  * @throws DacnetException Signals failure to retrieve the operational mode.
  */
  private void retrieveOperationalMode(CommandInvoker invoker) throws DacnetException {
    Configuration configuration = new ConfigurationV2(invoker);
    configuration.retrieveOperationalMode();
    operationalMode = configuration.getSettings().getDeployOperationalMode();
  }

  /**
  * Retrieve the active cal file name from the instrument.
  *
  * @param invoker The command invoker.
  * @throws DacnetException Signals failure to retrieve the active cal file setting.
  */
  private void retrieveActiveCalFileName(CommandInvoker invoker) throws DacnetException {
    Ancillary ancillary = new Ancillary(invoker);
    AncillaryBean ancBean = (AncillaryBean) ancillary.getAncillaryBean();
    ancillary.retrieveActiveCalFileName();
    activeCalFName = ancBean.getActiveCalFileName();
  }

  /**
  * Retrieve the instrument's output transfer frame mode.
  *
  * @param invoker The command invoker.
  * @throws DacnetException Signals failure to retrieve the instrument's transfer frame mode.
  */
  private void retrieveTransferMode(CommandInvoker invoker) throws DacnetException {
    Configuration configuration = new ConfigurationV2(invoker);
    configuration.retrieveTransferFrameMode();
    origTransferMode = configuration.getSettings().getOutputTransferFrameMode();
  }

  /**
   * Updates the output transfer frame mode.
   *
   * @param invoker The command invoker.
   * @param transferMode The transfer frame mode.
   * @throws DacnetException Signals failure to update the output transfer frame mode.
   */
  private void updateTransferMode(CommandInvoker invoker,
               final TransferMode transferMode) throws DacnetException {
    Configuration configuration = new ConfigurationV2(invoker);
    configuration.updateTransferFrameMode(transferMode);
  }

  /**
   * Retrieve the instrument's dark and light frame settings.
   *
   * @param invoker The command invoker.
   * @throws DacnetException Signals failure to retrieve the instrument's dark and light frame settings.
   */
  private void retrieveCycleFrameRatio(CommandInvoker invoker) throws DacnetException {

    Configuration configuration = new ConfigurationV2(invoker);
    configuration.retrieveCycleDarkFrames();
    configuration.retrieveCycleLightFrames();
    origDarkFrames = configuration.getSettings().getOutputCycleDarkFrames();
    origLightFrames = configuration.getSettings().getOutputCycleLightFrames();
  }

  /**
   * Retrieve the instrument's dark and light spectra averaged settings.
   *
   * @param invoker The command invoker.
   * @throws DacnetException Signals failure to retrieve the instrument's spectra averaged settings.
   */
  private void retrieveNumberSpectraAveraged(CommandInvoker invoker) throws DacnetException {
    ConfigurationV2 configuration = new ConfigurationV2(invoker);
    configuration.retrieveNumDarkAvg();
    configuration.retrieveNumLightAvg();
    origDarkAveraged = configuration.getSettingsV2().getNumDarkAvg();
    origLightAveraged = configuration.getSettingsV2().getNumLightAvg();
  }

  /**
  * Changes the <code>OperationalControl</code> setting in the V2 instrument.
  *
  * @param configuration The configuration intermediary.
  * @param opControl <code>OperationalControl.Samples</code> or
  *        <code>OperationalControl.Continuous</code>.
  * @throws DacnetException Signals failure to change the operational control.
  */
  private void updateOperationalControlV2(ConfigurationV2 configuration,
                                        OperationalControl opControl) throws DacnetException {
    configuration.updateOperationalControl(opControl);
  }

  /**
   * Updates the instrument's dark and light frame settings.
   *
   * @param invoker The command invoker.
   * @param darkFrames The number of dark frames.
   * @param lightFrames The number of light frames.
   * @throws DacnetException Signals failure to update the dark and light frame settings.
   *
   */
  private void updateCycleFrameRatio(CommandInvoker invoker,
                               int darkFrames, int lightFrames) throws DacnetException {
    Configuration configuration = new ConfigurationV2(invoker);
    configuration.updateCycleFrameRatio(darkFrames, lightFrames);
  }

  /**
   * Updates the instrument's number of dark and light spectra averaged.
   *
   * @param invoker The command invoker.
   * @param darkAverged The number of dark spectra averaged.
   * @param lightAverged The number of light spectra averaged.
   * @throws DacnetException Signals failure to update the number of dark and light spectra settings.
   *
   */
  private void updateNumberSpectraAveraged(CommandInvoker invoker,
            int darkAverged, int lightAverged) throws DacnetException {
    ConfigurationV2 configuration = new ConfigurationV2(invoker);
    configuration.updateNumDarkAvg(darkAverged);
    configuration.updateNumLightAvg(lightAverged);
  }

  /**
   * Update settings for setting new pixel wavelengths or reference spectra.
   * <p>
   * Setting external device type to none and storing original value
   * Setting Operational control to samples
   * Setting transfer mode to full ASCII if not already a full mode
   * Setting dark frames to 5 and light frames to 30
   * Setting number of light and dark spectra averaged to 1
   * These setting changes will be returned to original settings after install is complete.
   * </p>
   *
   * @param invoker The command invoker.
   * @throws DacnetException Signals failure to update necessary settings.
   */
  private void updateSettingsForCalibration(CommandInvoker invoker) throws DacnetException {
    ConfigurationV2 configuration = new ConfigurationV2(invoker);
    // Cleared so that, if this setup fails, restoreOriginalSettings writes back only what it read
    origExtDevType = null;
    origOpControl = null;
    transferMode = null;

    //Always store the external device type for replacing back if it's not the same after
    retrieveExternalDeviceType(configuration);
    // The original device type is always read first because restoreOriginalSettings makes the same
    // NONE check. A value that was already NONE is neither changed nor restored.
    if (!origExtDevType.equals(ExternalDeviceType.NONE)) {
      updateExternalDeviceType(configuration, ExternalDeviceType.NONE);
    }

    retrieveOperationalControlV2(configuration);
    // Retrieve comes before update so origOpControl holds the value from before calibration.
    updateOperationalControlV2(configuration, OperationalControl.Samples);

    // These three retrievals capture the originals before any of them is overwritten below. Moving
    // them after the updates would make the restore write back the calibration values.
    retrieveTransferMode(invoker);
    retrieveCycleFrameRatio(invoker);
    retrieveNumberSpectraAveraged(invoker);

    // Both full modes are kept as they are. Any other mode is replaced with FULL_ASCII, and
    // restoreOriginalSettings uses the same test to decide whether to write the original back.
    if (origTransferMode != TransferMode.FULL_ASCII && origTransferMode != TransferMode.FULL_BINARY) {
      //Transfer mode only needs to be changed if the original transfer mode is not
      //full ASCII or full Binary.
      transferMode = TransferMode.FULL_ASCII;
      updateTransferMode(invoker, transferMode);
    } else {
      //Need the current transfer mode setting going forward
      transferMode = origTransferMode;
    }

    // The calibration cycle uses 5 dark frames and 30 light frames, with one spectrum averaged for
    // dark and one for light at 358.
    updateCycleFrameRatio(invoker, 5, 30);
    updateNumberSpectraAveraged(invoker, 1, 1);
  }

  /**
   * Restores the instrument settings back to original before
   * any new calibration data was acquired.
   *
   * @param invoker The command invoker.
   * @throws DacnetException Signals failure to update necessary settings.
   */
  private void restoreOriginalSettings(CommandInvoker invoker) throws DacnetException {
    ConfigurationV2 configuration = new ConfigurationV2(invoker);

    //Restore the external device type if it was changed
    if (origExtDevType != null && !origExtDevType.equals(ExternalDeviceType.NONE)) {
      updateExternalDeviceType(configuration, origExtDevType);
    }

    if (origOpControl != null) {
      updateOperationalControlV2(configuration, origOpControl);
    }
    // The transfer mode, frame ratio and averaging are changed only after all three were read
    if (transferMode == null) {
      return;
    }

    // The transfer mode is written back only if updateSettingsForCalibration overrode it.
    if (origTransferMode != TransferMode.FULL_ASCII && origTransferMode != TransferMode.FULL_BINARY) {
      //If the transfer mode was changed remove the override and restore original settings
      updateTransferMode(invoker, origTransferMode);
    }

    updateCycleFrameRatio(invoker, origDarkFrames, origLightFrames);
    updateNumberSpectraAveraged(invoker, origDarkAveraged, origLightAveraged);
  }

  /**
   * Generates the report for the calibration just performed.
   *
   * @param wizardDescriptor The descriptor.
   * @param calFile The generated calibration file.
   * @return the report.
   * @throws SharedCoreException Signals a problem generating the
   *         temporary image files from the charts.
   */
  private CalibrationReport createCalibrationReport(WizardDescriptor wizardDescriptor,
                                                    File calFile) throws SharedCoreException {
    File tmpSpecImage;
    File tmpCompImage;
    try {
      // The suffix has no dot, so the names end in "png" rather than ".png". Both files are
      // removed when the JVM exits.
      tmpSpecImage = File.createTempFile("SpectrumGraph", "png");
      tmpSpecImage.deleteOnExit();
      tmpCompImage = File.createTempFile("CompareGraph", "png");
      tmpCompImage.deleteOnExit();
    } catch (IOException ioEx) {
      throw new SharedCoreException(LogMessage.M6620, ioEx);
    }

    // The wizard panels must set both chart properties. A null chart throws NullPointerException
    // in saveImageFile.
    JFreeChart spectrumChart = (JFreeChart) wizardDescriptor.getProperty("SPECTRUM_CHART");
    saveImageFile(spectrumChart, tmpSpecImage, IMAGE_WIDTH, IMAGE_HEIGHT);
    JFreeChart compareChart = (JFreeChart) wizardDescriptor.getProperty("COMPARE_CHART");
    saveImageFile(compareChart, tmpCompImage, IMAGE_WIDTH, IMAGE_HEIGHT);

    String reportComment = (String) wizardDescriptor.getProperty("REPORT_COMMENT");
    AncillaryInterface ancillary = uiController.getAncillaryInterface();
    String companyLogoFN = SUNAComInstaller.getAppCompanyLogoFn();

    CalibrationReport calReport = new CalibrationReport(ancillary.getAncillaryBean(),
                                                        calFile, tmpSpecImage, tmpCompImage,
                                                        reportComment, companyLogoFN);
    return calReport;
  }

  @Override
  public void performAction() {
    StateController controller = uiController.getStateController();
    CommandInvoker invoker = uiController.getCommandInvoker();
    fileMan = new FileManager(invoker, null);

    // The handler is refreshed from the state controller on every run, before any error can be
    // reported.
    setErrorHandler(controller.getErrorHandler());
    boolean settingUp = false;
    try {
      // Confirm the external power state before performing a service
      if (!uiController.confirmExternalPowerOn(EXT_POWER_MSG)) {
        return;
      }

      // Set the program access pointer to the WAIT cursor
      JFrame mainWin = (JFrame)WindowManager.getDefault().getMainWindow();
      mainWin.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      mainWin.getGlassPane().setVisible(true);

      retrieveActiveCalFileName(invoker);
      retrieveOperationalMode(invoker);
      // The cal file list is fetched and instrument settings are changed only in continuous mode.
      if (operationalMode == OperationalMode.CONTINUOUS) {
        fileMan.retrieveCalibrationFileList();
        settingUp = true;
        updateSettingsForCalibration(invoker);
      }
    } catch (DacnetException msgEx) {
       handler.handleError(msgEx);
      // Put back what the setup for calibration had changed before it failed
      if (settingUp) {
        try {
          restoreOriginalSettings(invoker);
        } catch (DacnetException restoreEx) {
          handler.handleError(restoreEx);
        }
      }
      return;
    } finally {
      // Set the cursor back to the default pointer
      JFrame mainWin = (JFrame)WindowManager.getDefault().getMainWindow();
      // This runs on every exit from the try block, including the early return and a
      // DacnetException.
      mainWin.getGlassPane().setCursor(Cursor.getDefaultCursor());
      mainWin.getGlassPane().setVisible(false);
    }

    // Outside continuous mode transferMode is not assigned in this call, so it holds the value
    // from an earlier call on this action, or null.
    final SUNACalibrationWizardIterator wizIterator = new SUNACalibrationWizardIterator(operationalMode,
                                                                                       transferMode,
                                                                                       fileMan,
                                                                                       activeCalFName);
    // The process panel stays registered with the controller only while the wizard is open. It is
    // cleared once the dialog returns.
    uiController.setCalibrationWizard(wizIterator.getProcessWizardPanel());
    WizardDescriptor wiz = new WizardDescriptor(wizIterator);

    // {0} will be replaced by WizardDesriptor.Panel.getComponent().getName()
    // {1} will be replaced by WizardDesriptor.Iterator.name()
    wiz.setTitleFormat(new MessageFormat("{0} ({1})"));
    wiz.setTitle(WIZARD_TITLE);

    // Show the wizard
    Dialog dialog = DialogDisplayer.getDefault().createDialog(wiz);
    // Wizard dialogs are modal by default, so this call blocks until the wizard closes.
    dialog.setVisible(true);
    dialog.toFront();

    // Any close other than Finish, including the window close button, counts as cancelled.
    // Settings are still restored below in that case, but no file is saved or uploaded.
    boolean cancelled = (wiz.getValue() != WizardDescriptor.FINISH_OPTION);
    uiController.setCalibrationWizard(null);

    // Stop the data acquisition to the click-through graph and post-acquisition file transfers
    SUNACalibration calibration = (SUNACalibration) wiz.getProperty("CALIBRATION");
    // If the wizard left acquisition running, finish the reference spectra and stop acquisition,
    // then wait SETUP_WAIT_TIME (5000 ms). This happens before any settings are restored, so
    // restore commands are not sent while acquisition is shutting down.
    if (controller.isAcquisitionMode()) {
      calibration.finishReferenceSpectraAcquistion();
      stopDataAcquisition();
      // Wait to allow for cleanup
      try {
        Thread.sleep(SETUP_WAIT_TIME);
      } catch (InterruptedException e) {
        // Ignore, sleep is simply to give the instrument time to finish setup
      }
    }

    // If operational mode was set to continuous return to original settings before
    //leaving the calibration wizard
    if (operationalMode == OperationalMode.CONTINUOUS) {
      // This mirrors the continuous-mode check at setup, so only settings that were changed and
      // recorded are written back. It runs whether or not the wizard was cancelled.
      try {
        restoreOriginalSettings(invoker);
      } catch (DacnetException msgEx) {
        handler.handleError(msgEx);
      }
    }

    if (!cancelled) {
        File calFile = null;
        boolean validDir = true;

        // Generate the calibration file in a temp directory, notify user, ask to upload off the page
        // Use a temporary directory for naming and using the calibration file in follow up panels
        String calFn = (String) wiz.getProperty("calFileName");
        try {
          // Each run creates a new temporary directory, so the file can carry exactly the name
          // chosen in the wizard. That name is then checked against the instrument's file list.
          Path tempCalDirectory = Files.createTempDirectory("SunaCal");
          File calFileDir = tempCalDirectory.toFile();
          calFile = new File(calFileDir, calFn);
          saveCalFile(calibration, calFile);
          validDir = calFile.isFile();
        } catch (IOException ex) {
          validDir = false;
          EventLog.instance().error(LogMessage.M6627, SUNA_NAME + "-UI", ex);
        }

        //If the temporary directory cannot be setup or the calibration file was not saved, can't upload
        if (validDir && calFile != null) {
          // If the user chose to view the cal file, show it in the NetBeans code editor
          Boolean editorView = (Boolean) wiz.getProperty("EDITOR_VIEW");
          // EDITOR_VIEW is unboxed, so the wizard must set it. A null value throws
          // NullPointerException.
          if (editorView) {
           viewCalFile(calFile);
          }

          // Only allow upload if a cal file with this name does not already exist on the instrument
          if (fileMan.getFileManagerBean().calFileExists(calFile.getName())) {

            // Instead of asking to replace just inform and can't replace
            NotifyDescriptor d = new NotifyDescriptor.Confirmation(V2_SUNA_FILE_EXISTS_MSG,
                CHANGE_CAL_TITLE,
                NotifyDescriptor.DEFAULT_OPTION,
                NotifyDescriptor.WARNING_MESSAGE);

            // An existing name on the instrument blocks the upload. The report below is still
            // generated.
            DialogDisplayer.getDefault().notify(d);

          } else {
            // Inform about the upload of the new cal file
            NotifyDescriptor d = new NotifyDescriptor.Confirmation(CAL_FILE_UPLOAD_MSG,
                CHANGE_CAL_TITLE,
                NotifyDescriptor.DEFAULT_OPTION,
                NotifyDescriptor.WARNING_MESSAGE);
            DialogDisplayer.getDefault().notify(d);

            final JFrame mainWin = (JFrame)WindowManager.getDefault().getMainWindow();

            // calFile is reassigned above, so the lambda needs this effectively final copy.
            final File newCalFile = calFile;
            // Specify a new Runnable as a lambda expression
            Runnable myOperation = () -> {
                // Set the program access pointer to the WAIT cursor
                final boolean isV2 = true;
                mainWin.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                mainWin.getGlassPane().setVisible(true);
                UploadFileAction uploadFileAction = new UploadFileAction(FileType.CAL, newCalFile, isV2);
                uploadFileAction.performUpload();
                mainWin.getGlassPane().setCursor(Cursor.getDefaultCursor());
                mainWin.getGlassPane().setVisible(false);

                // If the active cal file is a factory file remove it from the instrument.
                char currRev = activeCalFName.charAt(7);
                // currRev is the eighth character (index 7) of the active cal file name; '_' marks
                // a factory file. That file is deleted only after performUpload has returned on
                // this same thread, so deletion never starts before the upload call ends. A name
                // shorter than eight characters throws StringIndexOutOfBoundsException here.
                if (currRev == FACTORY_REV) {
                  long mbyteEraseTime = NitratePreferences.getMaxMByteErasureTime();
                  try {
                    // 15 * 1000 = 15000 is passed as the first wait value, together with the
                    // erasure-time preference read just above.
                    fileMan.deleteCalibrationFile(activeCalFName, 15  * 1000, mbyteEraseTime);
                  } catch (DacnetException dacEx) {
                    handler.handleError(dacEx);
                  }
                }
            };

            // Run the upload in a separate thread
            new Thread(myOperation).start();
          }

          // Report generation runs on this thread while the upload may still be in progress on the
          // other thread.
          File reportFile = (File) wiz.getProperty("REPORT_LOCATION");

          // Generate the calibration report
          try {
            CalibrationReport calReport = createCalibrationReport(wiz, calFile);
            calReport.saveAsPDF(reportFile);

            // Add to diagnostic reposistory
            DiagnosticDataRepository dataRepo = DiagnosticDataRepository.instance();
            try {
              // A repository failure is reported, but the report is still opened if requested.
              dataRepo.addDiagnosticFile(InstrumentType.SUNA, DiagnosticFileType.REPORTS, reportFile);
            } catch (IOException ioEx) {
              Object[] msgParams = { "Reference Update", ioEx.getMessage() };
              SUNAComException scEx = new SUNAComException(LogMessage.M6930, msgParams, ioEx);
              handler.handleError(scEx);
            }

            // If the user chose to view the report, show it in the PDF viewer
            Boolean reportView = (Boolean) wiz.getProperty("REPORT_VIEW");
            // REPORT_VIEW is unboxed like EDITOR_VIEW and must be set by the wizard.
            if (reportView) {
              viewReportFile(reportFile);
            }
          } catch (SharedCoreException ex) {
            handler.handleError(ex);
          }
      } // Ends valid temp directory check
    } // Ends only saving of files if Finish was chosen and not cancelled
  }

  /**
   * Stops data acquisition through the state controller.
   */
  private void stopDataAcquisition() {
    // Stopping goes through the state controller so the acquisition state is updated along with
    // the instrument.
    StopAcquisitionModeAction action = (StopAcquisitionModeAction)
                                        CallableSystemAction.get(StopAcquisitionModeAction.class);
    StateController controller = uiController.getStateController();
    controller.executeAction(action);
  }


  /**
   * Saves the generated SUNA calibration file to the specified location.
   *
   * @param calibration The calibration session.
   * @param saveLocation The calibration file save path.
   */
  private void saveCalFile(SUNACalibration calibration, File saveLocation) {
  ServicesBuild appBuild = SUNAComInstaller.getAppBuild();
    // Log if failed to save cal files locally
    try {
      // The application version is written into the calibration file.
      calibration.saveCalibrationFile(SUNA_NAME,
          saveLocation.getAbsolutePath(), appBuild.getVersion());
    } catch (SharedCoreException coreEx) {
      String errorMsg = coreEx.getMessage();
      EventLog.instance().error(LogMessage.M6654, SUNA_NAME + "-UI", errorMsg, null);
      saveLocation.delete();
    }
  }

  /**
   * Open the text file in the net beans editor for viewing.
   *
   * @param saveLocation The calibration file save path.
   */
  private void viewCalFile(File saveLocation) {
    try {
      // Allow viewing of any normal ascii text file type in the netbeans editor
      if (saveLocation.isFile()) {
        FileUtils.loadFile(saveLocation);
      } // Ends check for viewable file
    } catch (Exception ex) {
      EventLog.instance().warn(LogMessage.M6672, SUNA_NAME + "-UI", ex);
    }
  } // End of viewCalFile


  /**
   * Opens the PDF report file with the associated application.
   *
   * @param pdfFile The calibration report file that has been saved to
   *        the physical locations specified by the user.
   */
  private void viewReportFile(File pdfFile) {
    try {
      FileUtils.viewFileWithApplication(pdfFile);
    } catch (IOException ioEx) {
      Object[] msgParams = new Object[] {"calibration", pdfFile.getName()};
      SUNAComException exception = new SUNAComException(LogMessage.M6666,
                                                        msgParams, ioEx);
      handler.handleError(exception);
    } catch (Exception genEx) {
      Object[] msgParams = new Object[] {"calibration", genEx.getMessage()};
      SUNAComException exception = new SUNAComException(LogMessage.M6667,
                                                        msgParams, genEx);
      handler.handleError(exception);
    }
  }

  /**
   * Saves the image located in the specified chart to the specified location.
   *
   * @param chart The chart to be saved as a PNG file.
   * @param saveLocation The path for saving the chart.
   * @param width The desired width of the image.
   * @param height The desired height of the image.
   */
  private void saveImageFile(JFreeChart chart, File saveLocation, int width, int height) {
    BufferedImage image = chart.createBufferedImage(width, height);
    // The stream is closed even if encoding fails. A failure is only logged and may leave a
    // partial or empty image, which the report then uses.
    try (FileOutputStream outputStream = new FileOutputStream(saveLocation)) {
      ImageEncoder imageEncoder = ImageEncoderFactory.newInstance("png");
      imageEncoder.encode(image, outputStream);
    } catch (IOException ioEx) {
      EventLog.instance().error(LogMessage.M6646, SUNA_NAME + "-UI", ioEx.getMessage(), null);
    }
  }

  @Override
  public String getName() {
    return NbBundle.getMessage(ShowCalibrationWizardAction.class,
                               "CTL_CalibrationAction");
  }

  @Override
  protected String iconResource() {
    return ICON_RESOURCE;
  }

  @Override
  public HelpCtx getHelpCtx() {
    return HelpCtx.DEFAULT_HELP;
  }

  @Override
  protected boolean asynchronous() {
    // false makes performAction run synchronously on the calling thread. The modal dialogs and the
    // 5000 ms wait block that thread; only the upload runs on its own thread.
    return false;
  }
}
