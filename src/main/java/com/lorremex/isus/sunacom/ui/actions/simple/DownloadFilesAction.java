/*
 * Downloads chosen instrument files into a local destination directory on a background thread and
 * reports byte-level progress to a TabbedPanel as the FileManager calls back through
 * FileTransferListener. actionPerformed totals the file sizes and asks the user to confirm when
 * the total exceeds 10 MiB. It then runs downloadSelectedFiles with the controller's keep-awake
 * thread stopped. Each file is fetched with the command matching its own type, and downloaded data
 * files are also added to the diagnostic repository. After an abort the normal completion updates
 * are skipped and the panel is handled by the transferAborted callback. Files, destination
 * directory, panel and error handler must be set before the action fires.
 */
package com.lorremex.isus.sunacom.ui.actions.simple;

import com.lorremex.dacnet.source.filetransfer.FileTransferListener;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.isus.sunacom.FileManager;
import com.lorremex.isus.sunacom.command.SerialCommandInvoker;
import com.lorremex.isus.sunacom.ui.actions.system.ShowManageFilesAction;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.util.SUNAComException;
import com.lorremex.shared.response.FileInfo;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.ui.panels.FileManagerAction;
import com.lorremex.shared.ui.panels.TabbedPanel;
import com.lorremex.shared.util.DiagnosticDataRepository;
import com.lorremex.shared.util.DiagnosticFileType;
import com.lorremex.shared.util.FileType;
import com.lorremex.shared.util.InstrumentType;
import com.lorremex.shared.util.LogMessage;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.WindowManager;

/**
 * Download files from the remote listing query
 * 
 */
public class DownloadFilesAction extends AbstractAction implements
        SharedAction, ConnectedStateAction, FileTransferListener,
        FileManagerAction {
    private static final long serialVersionUID = 7239859560211948575L;

    /**
     * private data members
     */
    private final DiagnosticDataRepository diagRepo;
    /**
     * Fetched once per action; it supplies the command invoker, the instrument package for data
     * files and keep-awake control.
     */
    private final SUNAComUIController uiController = SUNAComUIController
            .getInstance();
    private Collection<FileInfo> files;
    private ErrorHandler handler;
    private TabbedPanel tabbedPanel;
    /**
     * Type of the last file in the collection; used only to tag panel progress and listing
     * updates, since each download uses its file's own type.
     */
    private FileType fileType;
    private File destinDir;
    /**
     * Sum of the selected file sizes; also the upper bound that downloadFileData clamps count to.
     */
    private int totalSize;
    
    /**
     * Reset to 0 in actionPerformed and increased by downloadFileData as transfer callbacks
     * arrive; only copies of it are handed to the event thread.
     */
    public int count; // Bytes downloaded so far

    /**
     * Constructor
     */
    public DownloadFilesAction() {
        super(NbBundle.getMessage(DownloadFilesAction.class,
                "CTL_Download_Action"));
        diagRepo = DiagnosticDataRepository.instance();
    }

    @Override
    public void setErrorHandler(ErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void setTabbedPanel(TabbedPanel tabbedPanel) {
        this.tabbedPanel = tabbedPanel;
    }

    @Override
    public final void setFiles(Collection<FileInfo> files) {
        this.files = files;
    }

    @Override
    public Collection<FileInfo> getFiles() {
        return files;
    }

    @Override
    public File getSourceDir() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setSourceDir(File sourceDir) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public File getDestinDir() {
        return destinDir;
    }

    @Override
    public void setDestinDir(File destinDir) {
        this.destinDir = destinDir;
    }

    // --- Helper method to download selected files
    /**
     * Downloads selected files
     * 
     * @return true if download was aborted; false otherwise
     * @throws DacnetException
     *             raised when a communication error occurs
     */
    private boolean downloadSelectedFiles() throws DacnetException {
        // The cast assumes the controller's invoker is a SerialCommandInvoker, which provides the
        // isTransferAborted flag checked after each file.
        SerialCommandInvoker commandInvoker = (SerialCommandInvoker) uiController
                .getCommandInvoker();
        // Passing this as listener routes the FileManager's progress and abort callbacks to
        // downloadFileData and transferAborted.
        FileManager fm = new FileManager(commandInvoker, this);

        File dstFile = null;
        String dstFilePath = null;

        // Loop through each of the files and download them 1 by 1
        for (FileInfo fInfo : files) {
            // Each local copy keeps its instrument file name inside destinDir.
            dstFile = new File(destinDir, fInfo.getName());
            dstFilePath = dstFile.getAbsolutePath();
            switch (fInfo.getType()) {
            case LOG:
                fm.downloadLogFile(fInfo.getName(), dstFilePath);
                break;
            case CAL:
                fm.downloadCalibrationFile(fInfo.getName(), dstFilePath);
                break;

            case BIN:
            case CSV:
                fm.downloadDataFile(uiController.getInstrPkg(),
                        fInfo.getName(), dstFilePath);
                // Store the download file in the diagnostic repository
                if (dstFile.exists()) {
                    // Done only when the downloaded file exists; the SUNA TRANSFERRED repository
                    // directory is cleaned before each add, once per data file.
                    this.diagRepo.cleanRepositoryDirectory(
                            InstrumentType.SUNA,
                            DiagnosticFileType.TRANSFERRED);
                    try {
                        this.diagRepo.addDiagnosticFile(InstrumentType.SUNA,
                                DiagnosticFileType.TRANSFERRED, dstFile);
                    } catch (IOException ioEx) {
                        // An IOException from the repository is wrapped as a SUNAComException with
                        // the action name and cause message, reported through the handler, and the
                        // loop goes on with the next file.
                        Object[] msgParams = new Object[] { "Download Files",
                                ioEx.getMessage() };

                        SUNAComException scEx = new SUNAComException(
                                LogMessage.M6930, msgParams, ioEx);
                        this.handler.handleError(scEx);
                    }
                }
                break;

            case EVL:
                fm.downloadEvaluationFile(fInfo.getName(), dstFilePath);
                break;
            default:
                break;
            }

            // The abort flag is read only after a file's download call returns, so the loop stops
            // between files; the return value reads the flag again.
            if (commandInvoker.isTransferAborted()) {
                break;
            }
        }
        return commandInvoker.isTransferAborted();
    }

    // --- Implementation of the Action interface
    @Override
    public void actionPerformed(ActionEvent evt) {
        count = 0;
        totalSize = 0;
        for (FileInfo file : files) {
            totalSize += file.getSizeInt();
            fileType = file.getType();
        }

        int result = JOptionPane.OK_OPTION;
        // Threshold is 10 * 1024 * 1024 = 10,485,760 bytes; a 12,000,000-byte selection prompts,
        // exactly 10,485,760 does not.
        if (totalSize > 10 * 1024 * 1024) {
            String title = NbBundle.getMessage(DownloadFilesAction.class,
                    "DownloadFilesAction.0");
            String message = NbBundle.getMessage(DownloadFilesAction.class,
                    "DownloadFilesAction.1");

            // The confirm dialog is modal; Cancel or closing it yields a value other than
            // OK_OPTION, so the panel is told the transfer finished without one starting.
            result = JOptionPane.showConfirmDialog(WindowManager.getDefault()
                    .getMainWindow(), message, title,
                    JOptionPane.OK_CANCEL_OPTION);
        }

        // User selected download files
        if (result == JOptionPane.OK_OPTION) {
            // Download the selected files
            tabbedPanel.transferStarted(fileType, totalSize);

            // Blocking downloads run on a new thread; panel changes are posted back to the event
            // thread.
            Runnable myOperation = () -> {
                EventQueue.invokeLater(() -> {
                    tabbedPanel.setCursor(Cursor
                            .getPredefinedCursor(Cursor.WAIT_CURSOR));
                });

                // Keep-awake is paused during the transfer and restarted once
                // downloadSelectedFiles returns or throws, whether it was aborted or not.
                uiController.stopKeepAwakeThread();

                try {
                    // The local listing is refreshed and the transfer marked finished only when no
                    // abort was flagged.
                    boolean isAborted = downloadSelectedFiles();
                    if (!isAborted) {
                        // Update local directory listing
                        SwingUtilities.invokeLater(() -> {
                            // Tell the file manager window to update its
                            // listings
                            tabbedPanel.updateLocalListing(fileType);
                            tabbedPanel.transferFinished(fileType);
                        });
                    }
                } catch (DacnetException dacEx) {
                    // On a communication failure the file manager is closed from the worker
                    // thread, while the error message is shown on the event thread.
                    ShowManageFilesAction action = (ShowManageFilesAction) CallableSystemAction
                            .get(ShowManageFilesAction.class);

                    // Close the file manager, the local and remote file
                    // listings cannot be trusted anymore
                    action.closeFileManager();

                    // Display the error message
                    SwingUtilities.invokeLater(() -> {
                        handler.handleError(dacEx);
                    });
                } finally {
                    // In finally so keep-awake restarts and the cursor resets after success, abort
                    // or failure alike.
                    uiController.startKeepAwakeThread();
                    EventQueue.invokeLater(() -> {
                        tabbedPanel.setCursor(Cursor.getDefaultCursor());
                    });
                }
            };

            new Thread(myOperation).start();

        } else {
            // User selected cancel
            tabbedPanel.transferFinished(fileType);
        }
    }

    @Override
    public void uploadFileData(int dataSize) {
        // Noop
    }

    /**
     * Each callback adds its bytes and posts the clamped total; with totalSize 5000, callbacks of
     * 3000 and 3000 report 3000 and then 5000 rather than 6000.
     */
    @Override
    public void downloadFileData(int dataSize) {
        // Increment the download file count
        count += dataSize;

        // Normalize count at 100%
        if (count > totalSize) {
            count = totalSize;
        }

        // Enter the current download file count on the UI thread
        final int currentCount = count;
        SwingUtilities.invokeLater(() -> {
            tabbedPanel.updateProgress(fileType, currentCount);
        });
    }

    @Override
    public void transferAborted() {

        // Posts, in order, the abort notice, a local listing refresh showing the files transferred
        // so far, and the finished state.
        SwingUtilities.invokeLater(() -> {
            tabbedPanel.transferAborted();
            // updates the local listing, with the files transferred so far
            tabbedPanel.updateLocalListing(fileType);
            tabbedPanel.transferFinished(fileType);
        });
    }
}
