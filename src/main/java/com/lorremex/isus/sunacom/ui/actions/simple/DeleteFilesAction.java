/*
 * Deletes a chosen set of instrument files through a FileManager on a background thread and keeps
 * a TabbedPanel's progress display current. actionPerformed sums the file sizes and takes one file
 * type for the whole batch. It tells the panel that deletion has started, then starts a thread
 * that deletes each file, reports the running byte total after each one and asks
 * ShowManageFilesAction for a fresh instrument listing. The files and the tabbed panel must be set
 * before the action fires, and the error handler must be set before a deletion can fail. Source
 * and destination directories are not supported.
 */
package com.lorremex.isus.sunacom.ui.actions.simple;

import com.lorremex.dacnet.source.filetransfer.FileTransferListener;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.isus.common.util.NitratePreferences;
import com.lorremex.isus.sunacom.FileManager;
import com.lorremex.isus.sunacom.ui.actions.system.ShowManageFilesAction;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.response.FileInfo;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.ui.panels.FileManagerAction;
import com.lorremex.shared.ui.panels.TabbedPanel;
import com.lorremex.shared.util.FileType;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.WindowManager;

/**
 * Deletes files from the instrument
 *
 */
public class DeleteFilesAction extends AbstractAction implements
        SharedAction, ConnectedStateAction, FileManagerAction {

    private static final long serialVersionUID = -2716863916546254113L;

    private static final String NOT_SUPPORTED = "Not supported yet.";

    private Collection<FileInfo> files;

    private ErrorHandler handler;

    private TabbedPanel tabbedPanel;

    /**
     * Type of the last file in the collection, set in actionPerformed; it picks the delete command
     * for every file in the batch. Example: a CAL file followed by a LOG file gives LOG, so both
     * go through deleteLogFile.
     */
    private FileType fileType;

    /**
     * Constructor
     *
     * @param files list of files
     */
    public DeleteFilesAction(Collection<FileInfo> files) {
        // Chaining to the no-argument constructor sets the localized action label before the files
        // are stored.
        this();
        setFiles(files);
    }

    /**
     * Constructor
     */
    public DeleteFilesAction() {
        super(NbBundle.getMessage(DeleteFilesAction.class,
                "CTL_Delete_Action"));
    }

    @Override
    public void setErrorHandler(ErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public File getDestinDir() {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public void setDestinDir(File destinDir) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public File getSourceDir() {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    @Override
    public void setSourceDir(File sourceDir) {
        throw new UnsupportedOperationException(NOT_SUPPORTED);
    }

    /**
     * Kept final because a constructor calls it, so a subclass cannot override a method that runs
     * during construction.
     */
    public final void setFiles(Collection<FileInfo> files) {
        this.files = files;
    }

    /**
     * Returns list of files
     *
     * @return list of files
     */
    public Collection<FileInfo> getFiles() {
        return files;
    }

    @Override
    public void setTabbedPanel(TabbedPanel tabbedPanel) {
        this.tabbedPanel = tabbedPanel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        SUNAComUIController uiController = SUNAComUIController.getInstance();
        FileTransferListener listener = null;
        // No transfer listener is passed; progress is instead reported from the deletion loop
        // after each file.
        final FileManager fm = new FileManager(uiController.getCommandInvoker(), listener);

        // With an empty collection totalSize is 0 and the loop leaves fileType at its previous
        // value.
        int totalSize = 0;
        for (FileInfo file : files) {
            totalSize += file.getSizeInt();
            fileType = file.getType();
        }

        // Runs on the calling thread, before the worker starts, so the panel is in deletion mode
        // before any progress arrives.
        tabbedPanel.fileDeletionStarted(fileType, totalSize);

        // Deletions run off the event thread; every panel change inside is posted back through
        // EventQueue or SwingUtilities.
        Runnable myOperation = () -> {
            EventQueue.invokeLater(() -> tabbedPanel.setCursor(
                    Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)));
            final ShowManageFilesAction action =
                    (ShowManageFilesAction) CallableSystemAction.get(
                    ShowManageFilesAction.class);
            int count = 0;
            long mbyteEraseTime = NitratePreferences.getMaxMByteErasureTime();
            try {
                for (FileInfo file : files) {
                    int fileSize = file.getSizeInt();
                    // Branches test the shared fileType, not each file's own type; a type outside
                    // CAL, LOG, EVL, BIN and CSV deletes nothing but still adds to the progress
                    // count.
                    if (fileType.equals(FileType.CAL)) {
                        fm.deleteCalibrationFile(file.getName(),
                                fileSize, mbyteEraseTime);
                    } else if (fileType.equals(FileType.LOG)) {
                        fm.deleteLogFile(file.getName(), fileSize,
                                mbyteEraseTime);
                    } else if (fileType.equals(FileType.EVL)) {
                        fm.deleteEvaluationFile(file.getName(),
                                fileSize, mbyteEraseTime);
                    } else if (fileType.equals(FileType.BIN) || fileType.equals(FileType.CSV)) {
                        fm.deleteDataFile(file.getName(),
                                fileSize, mbyteEraseTime);
                    }
                    // Running byte total: files of 1000 and 2500 bytes report 1000, then 3500,
                    // which equals totalSize after the last file.
                    count += fileSize;
                    updateFileManagerProgress(count);
                }

                boolean showWaitProgressBar = true;
                // Reached only when every deletion returned normally; a DacnetException skips the
                // listing refresh.
                action.retrieveInstrFileListing(fileType, showWaitProgressBar);
            } catch (DacnetException dacEx) {
                // The first failure ends the loop, so later files are not attempted; closing the
                // file manager and showing the error both happen on the event thread.
                EventQueue.invokeLater(() -> {
                    // Close the file manager, the local and remote file
                    // listings cannot be trusted anymore
                    action.closeFileManager();

                    // Display the error message
                    handler.handleError(dacEx);
                });
            } finally {
                // Posted whether the deletions succeeded or failed, so the panel always leaves
                // deletion mode and the cursor returns to normal.
                EventQueue.invokeLater(() -> {
                    tabbedPanel.fileDeletionFinished(fileType);
                    tabbedPanel.setCursor(Cursor.getDefaultCursor());
                });
            }
        };

        new Thread(myOperation).start();
    }

    private void updateFileManagerProgress(final int currentCount) {
        try {
            // invokeAndWait blocks the worker until the panel has taken the update, so progress
            // keeps pace with deletions; an interruption or an exception thrown by the update is
            // ignored and deletion continues.
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    tabbedPanel.updateProgress(fileType, currentCount);

                    // Repaint the dirty regions to remove dash lines
                    JFrame mainWin = (JFrame) WindowManager.getDefault().getMainWindow();
                    RepaintManager rm = RepaintManager.currentManager(mainWin);
                    // Paints pending dirty regions immediately instead of waiting for the next
                    // repaint cycle.
                    rm.paintDirtyRegions();
                }
            });
        } catch (InterruptedException | InvocationTargetException e) {
            // do nothing
        }
    }
}
