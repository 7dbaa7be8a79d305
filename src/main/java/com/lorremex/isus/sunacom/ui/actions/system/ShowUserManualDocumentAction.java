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
 * Action to open and view the appropriate SUNACom user manual document.
 * 
 */
public class ShowUserManualDocumentAction extends CallableSystemAction implements SharedAction {

    /**
     * The file name is the prefix, the build version, "-Manual" and ".pdf". For example, version
     * 2.1 gives "<company>-SUNA-2.1-Manual.pdf".
     */
    private static final String MANUAL_PREFIX = SUNAComInstaller.getAppComanyNameForFn() + "-SUNA-";
    private static final String MANUAL_SUFFEX = "-Manual";
    private static final String MANUAL_EXT = ".pdf";
    private static final String MAC_DOCS_DIR = "Library/Documentation/SUNACom";
    private static final String WIN_DOCS_DIR = "docs";

    private ErrorHandler errorHandler;
    private File manualFile;

    /**
     * The manual path is resolved once, at construction. Whether the file exists is only checked
     * for the Mac fallback; otherwise a missing file shows up when it is opened.
     */
    public ShowUserManualDocumentAction() {
        SUNAComUIController uiController = SUNAComUIController.getInstance();

        ServicesBuild build = SUNAComInstaller.getAppBuild();

        // Determine the user manual file to open.
        String manualFn = MANUAL_PREFIX + build.getVersion() + MANUAL_SUFFEX + MANUAL_EXT;
        if(Utilities.isMac()) {
            // The major version is appended with no separator. For example, major version 2 gives
            // /Library/Documentation/SUNACom2.
            String docsDir = File.separator + MAC_DOCS_DIR + build.getMajorVersion();
            manualFile = new File(docsDir, manualFn);

            // Falls back to the same path under the user's home directory. That path is used even
            // if it does not exist either.
            if(!manualFile.exists()) {
                String homeDir = System.getProperty("user.home");
                docsDir = homeDir + File.separator + MAC_DOCS_DIR + build.getMajorVersion();
                manualFile = new File(docsDir, manualFn);
            }
        }
        else {
            // On other platforms the path is relative to the working directory, so it depends on
            // where the application was launched.
            String userDir = System.getProperty("user.dir");
            String docsDir = userDir + File.separator + WIN_DOCS_DIR;
            manualFile = new File(docsDir, manualFn);
        }

        setErrorHandler(uiController.getStateController().getErrorHandler());
    }

    /**
     * Sets the error handler.
     *
     * @param handler   a <code>ErrorHandler</code> object
     */
    public final void setErrorHandler(ErrorHandler handler) {
        this.errorHandler = handler;
    }

    /**
     * Opens the user manual with the system's default application.
     */
    @Override
    public void performAction() {

        try {
            FileUtils.viewFileWithApplication(manualFile);
        }
        catch(Exception genEx) {
            SharedCoreException scEx = new SharedCoreException(LogMessage.M6671, new Object[] {genEx.getMessage()}, genEx);
            errorHandler.handleError(scEx);
        }
    }

    /**
     * Returns the name associated with this action.
     * @return the action name
     */
    @Override
    public String getName() {
        return NbBundle.getMessage(ShowUserManualDocumentAction.class, "CTL_UserManualDocument");
    }

    /**
     * Retrieves the help context for the action so that help can be
     * displayed when the action is invoked.
     *
     * @return the help context for the perform method.
     */
    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public boolean asynchronous() {
        return false;
    }
}
