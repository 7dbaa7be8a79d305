/*
 * Hands the SUNA sensor manual PDF to FileUtils.viewFileWithApplication when the action runs. The
 * constructor resolves the path once: on Mac it tries a system documentation folder whose name
 * ends in the application's major version, then the same folder under the user's home; on other
 * systems it uses a docs folder under the working directory. Any exception from opening the file
 * is wrapped in a SharedCoreException and sent to the error handler taken from the state
 * controller at construction.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.dacnet.util.ServicesBuild;
import com.lorremex.isus.sunacom.ui.SUNAComInstaller;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.util.FileUtils;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;

import java.io.File;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.util.actions.CallableSystemAction;

/**
 * This action is used to view the SUNA sensor manual.
 * 
 */
public class ShowSensorManualAction extends CallableSystemAction
  implements SharedAction {
  private final static String MANUAL_PREFIX = "SUNA-V"; //NOI18N

  private final static String MANUAL_SUFFEX = "-Sensor-Manual"; //NOI18N
  
  private final static String SENSOR_VER="2.0";

  private final static String MANUAL_EXT = ".pdf"; //NOI18N

  private static final String WIN_DOCS_DIR = "docs"; //NOI18N

  private static final String MAC_DOCS_DIR = "Library/Documentation/SUNACom"; //NOI18N
  
  private ErrorHandler errorHandler;

  private File pdfFile;

  
  public ShowSensorManualAction() {
    SUNAComUIController uiController = SUNAComUIController.getInstance();

    // get the application's build
    ServicesBuild build = SUNAComInstaller.getAppBuild();

    // The name is built from the constants: "SUNA-V" + "2.0" + "-Sensor-Manual" + ".pdf" gives
    // "SUNA-V2.0-Sensor-Manual.pdf".
    String manualFn = MANUAL_PREFIX + SENSOR_VER + MANUAL_SUFFEX
            + MANUAL_EXT;
    String docsDir;
    if (Utilities.isMac()) {
      // system level documentation folder on Mac
      docsDir = File.separator + MAC_DOCS_DIR +
              build.getMajorVersion();
      pdfFile = new File(docsDir, manualFn);

      // If the home-folder file is also missing, pdfFile still points to it, and the absence shows
      // up only when performAction tries to open it.
      if (!pdfFile.exists()) {
        // manual not at system level, check user home folder
        String homeDir = System.getProperty("user.home");
        docsDir = homeDir + File.separator + MAC_DOCS_DIR +
                build.getMajorVersion();
        pdfFile = new File(docsDir, manualFn);
      }
    }
    else {
      // user.dir is the working directory, not the home folder, despite the variable name.
      String homeDir = System.getProperty("user.dir");
      docsDir = homeDir + File.separator + WIN_DOCS_DIR;
      
      // docs located under the working directory
      pdfFile = new File(docsDir, manualFn);
    }

    // setup the error handler
    setErrorHandler(uiController.getStateController().getErrorHandler());
  }

  
  final public void setErrorHandler(ErrorHandler handler) {
    this.errorHandler = handler;
  }

  
  @Override
  public void performAction() {

    try {
      FileUtils.viewFileWithApplication(pdfFile);
    }
    catch (Exception genEx) {
      Object[] msgParams = new Object[1];
      // The original exception's message becomes the single parameter of message M6671.
      msgParams[0] = genEx.getMessage();
      SharedCoreException scEx
              = new SharedCoreException(LogMessage.M6671, msgParams, genEx);
      errorHandler.handleError(scEx);
    }
  }

  
  @Override
  public String getName() {
    // The label is read from the bundle of ShowUserManualDocumentAction.
    return NbBundle.getMessage(ShowUserManualDocumentAction.class,
            "CTL_SensorManualDocument");
  }

  
  @Override
  public HelpCtx getHelpCtx() {
    return HelpCtx.DEFAULT_HELP;
  }
  
  
  @Override
  public boolean asynchronous() {
    // performAction runs on the thread that invokes the action.
    return false;
  }
}
