package com.lorremex.isus.sunacom.ui.actions.simple;

import com.lorremex.dacnet.source.filetransfer.FileTransferListener;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.sunacom.FileManager;
import com.lorremex.isus.sunacom.ui.SUNAComInstaller;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.ConnectTransitionStateAction;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.util.FileType;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedUtils;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.util.NbBundle;

/**
 * Download a file
 * 
 */
public class DownloadFileAction extends AbstractAction implements
        SharedAction, FileTransferListener, ConnectTransitionStateAction {
    /**
     * private data members
     */
    private ProgressHandle progressHandle;
    private ErrorHandler handler;
    private FileType type;
    private File file;
    private String fileName;
    private boolean completed = false;
    private int downloadSize = 0;
    private int totalSize = 0;
    boolean isV2Commands = false;

    /**
     * Constructor
     */
    public DownloadFileAction() {
        super(NbBundle.getMessage(DownloadFileAction.class,
                "CTL_Download_Action"));
        isV2Commands = false;
    }

    /**
     * Constructor for the v2 commands setup
     * 
     * @param fileName
     *            file name to be downloaded
     */
    public DownloadFileAction(String fileName) {
        super(NbBundle.getMessage(DownloadFileAction.class,
                "CTL_Download_Action"));
        // The v2 form addresses the instrument file by name. The no-argument constructor leaves
        // fileName null and uses the single-argument download calls.
        isV2Commands = true;
        this.fileName = fileName;
    }

    /**
     * Sets file data
     * 
     * @param type
     *            file type
     * @param file
     *            the file to be downloaded
     */
    public void setFile(FileType type, File file) {
        this.type = type;
        this.file = file;
    }

    @Override
    public void setErrorHandler(ErrorHandler handler) {
        this.handler = handler;
    }
    
    /**
     * Returns the progress completed on this action, set status to false until
     * completion is reached.
     * 
     * @return true if file has been downloaded and false if not.
     */
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {

        SUNAComUIController uiController = SUNAComUIController.getInstance();
        FileManager manager = new FileManager(
                uiController.getCommandInvoker(), this);

        // Get a reference to the user-defined documents directory (for use in
        // setting Save and Open dialog default paths)
        File userDocsDir = SUNAComInstaller.getUserDocsDir();

        // Set-up progress handle
        progressHandle = ProgressHandleFactory.createHandle("Downloading File... ");
        // Reset so bytes counted in an earlier run do not carry over into this one.
        downloadSize = 0;
        
        try {
            // Download the specified file
            switch (type) {
            case PACKAGE:
                // set up progress
                totalSize = 20000;
                progressHandle.start(totalSize);
                if (isV2Commands) {
                    manager.downloadPackageFile(fileName, file.getAbsolutePath());
                } else {
                    manager.downloadPackageFile(file.getAbsolutePath());
                }
                
                // Force the reload of the instrument file in the application
                uiController.getInstrPkgFile(userDocsDir);
                break;

            case CAL:
                // set up progress
                totalSize = 18000;
                progressHandle.start(totalSize);
                if (isV2Commands) {
                    manager.downloadCalibrationFile(fileName, file.getAbsolutePath());
                } else {
                    manager.downloadCalibrationFile(file.getAbsolutePath());
                }
                
                // Copy the file to the user-defined documents directory
                File dstFile = SharedUtils.getNextFile(userDocsDir,
                        file.getName());
                try {
                    SharedUtils.copyFile(file, dstFile);
                } catch (IOException ioEx) {
                    EventLog.instance()
                            .warn(LogMessage.M6628, "SUNA-UI",
                                    userDocsDir.getAbsolutePath(), ioEx);
                }
                break;

            default:
                break;
            }
            // Also reached for types the switch does nothing for, so completed becomes true for
            // those as well.
            completed = true;

        } catch (DacnetException msgEx) {
            // Report the error to output window
            handler.handleError(msgEx);
        } finally {
            // Finished on success and on error, so the progress bar never stays open.
            progressHandle.finish();
        }
    }

    @Override
    public void uploadFileData(int dataSize) {
        // Only handling downloads at this time
    }

    @Override
    public void downloadFileData(final int dataSize) {
        downloadSize += dataSize;
        // Enter the current download file count on the UI thread
        final int currentSize = downloadSize;
        // Updates stop once the count reaches the fixed total, so the bar never exceeds it and
        // simply waits for finish().
        if (downloadSize < totalSize) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                progressHandle.progress(currentSize);
            }
        });
        }
    }

    @Override
    public void transferAborted() {
        // Nothing to do on abort
    }
}
