/*
 * Shows a modal file-manager dialog for the instrument and refreshes instrument state when it
 * closes. performAction builds a tabbed panel once, reads file listings from the instrument and
 * then opens the dialog. When the dialog closes, doCloseOperations runs on the event thread. In
 * setup mode it refreshes free disk space, downloads instrument files and reconnects. Listing
 * retrieval signals completion through a monitor that a background progress dialog can wait on.
 * The window listener puts off closing until transfers or deletions finish, by waiting on monitors
 * that the panel exposes.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.dacnet.source.filetransfer.FileTransferListener;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.isus.sunacom.Ancillary;
import com.lorremex.isus.sunacom.FileManager;
import com.lorremex.isus.sunacom.ancillary.AncillaryBean;
import com.lorremex.isus.sunacom.ui.SUNAComDashboardTopComponent;
import com.lorremex.isus.sunacom.ui.actions.simple.DeleteFilesAction;
import com.lorremex.isus.sunacom.ui.actions.simple.DownloadFilesAction;
import com.lorremex.isus.sunacom.ui.actions.simple.UploadFilesAction;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.ancillary.AncillaryBeanInterface;
import com.lorremex.shared.ancillary.AncillaryInterface;
import com.lorremex.shared.ui.actions.ActionMessages;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.ui.controller.StateController;
import com.lorremex.shared.ui.controller.UIController;
import com.lorremex.shared.ui.panels.TabbedPanel;
import com.lorremex.shared.util.FileType;
import com.lorremex.shared.util.SharedUiUtil;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.netbeans.api.progress.BaseProgressUtils;
import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.WindowManager;

/**
 * An action to display the File Manager dialog.
 */
public final class ShowManageFilesAction extends CallableSystemAction implements SharedAction, ConnectedStateAction {

    private static final long serialVersionUID = 5987331940115793352L;
    private static final String FILE_MANAGER_TITLE = NbBundle.getMessage(ShowManageFilesAction.class, "ShowManageFilesAction.0");
    private static final String FILE_TRANSFER_ABORT_TITLE = NbBundle.getMessage(ShowManageFilesAction.class, "ShowManageFilesAction.1");
    private static final String FILE_TRANSFER_ABORT_MSG = NbBundle.getMessage(ShowManageFilesAction.class, "ShowManageFilesAction.2");
    private static final String WAIT_FILE_RETRIEVAL_MSG = NbBundle.getMessage(ShowManageFilesAction.class, "ShowManageFilesAction.3");
    private static final String FILE_MANAGER_ICON = ActionMessages.getString("ShowManageFilesAction.1");
    private final SUNAComUIController uiController;
    /**
     * Shared by the panel and the dialog descriptor, where it is the only closing option, so
     * clicking it ends the modal wait in showFileManagerDialog.
     */
    private final JButton closeBn;
    /**
     * Given to the panel and also clicked from code by the window listener to abort running
     * transfers.
     */
    private final JButton abortBn;
    @SuppressWarnings("unused")
    private final boolean visibleByDefault = true;
    private TabbedPanel tabbedPanel;
    private ErrorHandler handler;
    private JDialog fileManDialog;
    private JMenuItem menu;
    private JFrame mainWin;
    /**
     * Gates retrieveInstrFileListing; performAction sets it and the window listener clears it, so
     * listing requests made during closing return at once.
     */
    private boolean instrFileInfoRequired;
    /**
     * Monitor paired with fileInfoRetrieved: the progress thread waits on it and
     * retrieveInstrFileListing notifies it in its finally block.
     */
    private final Object retrieveFileInfoSync;
    private boolean fileInfoRetrieved;
    /**
     * Set when the window listener takes over closing, so showFileManagerDialog does not run the
     * close operations a second time once the modal dialog returns.
     */
    private boolean closedByListener;

    /**
     * Default constructor.
     */
    public ShowManageFilesAction() {
        uiController = SUNAComUIController.getInstance();
        closeBn = new JButton(ActionUtil.CLOSE_BUTTON);
        abortBn = new JButton(ActionUtil.ABORT_BUTTON);
        setInstrFileInfoRequired(true);
        retrieveFileInfoSync = new Object();

        // The main window is fetched later on the event thread; performAction and
        // doCloseOperations dereference mainWin, so they depend on this having run first.
        SwingUtilities.invokeLater(() -> mainWin = (JFrame)WindowManager.getDefault().getMainWindow());
    }

    /**
     * Synchronized on this, not on retrieveFileInfoSync; the waiter reads it while holding
     * retrieveFileInfoSync.
     */
    private synchronized boolean isFileInfoRetrieved() {
        return fileInfoRetrieved;
    }

    private synchronized void setFileInfoRetrieved(boolean fileInfoRetrieved) {
        this.fileInfoRetrieved = fileInfoRetrieved;
    }

    private boolean isInstrFileInfoRequired() {
        return instrFileInfoRequired;
    }

    private void setInstrFileInfoRequired(boolean instrFileInfoRequired) {
        this.instrFileInfoRequired = instrFileInfoRequired;
    }

    /**
     * Set the error handler to use in case of communication or other errors.
     *
     * @param errorHandler
     *            The {@link ErrorHandler} object
     */
    public void setErrorHandler(ErrorHandler errorHandler) {
        handler = errorHandler;
    }

    /**
     * Close the File Manager dialog.
     */
    public void closeFileManager() {
        // Posted to the event thread because it is also called from the background wait threads;
        // disposing the modal dialog ends the blocking setVisible call in showFileManagerDialog.
        EventQueue.invokeLater( () -> {
                fileManDialog.setVisible(false);
                fileManDialog.dispose();
            } );
    }

    private void retrieveInstrumentFiles(UIController controller) throws DacnetException {
        // Starts a state transition and disables the mode UI, then downloads files and reconnects;
        // a DacnetException from any step passes up to doCloseOperations.
        controller.getStateController().startTransition(true);
        controller.safeUpdateUIforMode(false);

        controller.downloadInstrumentFiles();

        controller.connect();

        controller.safeUpdateUIforMode(false);
    }

    private void doCloseOperations() {
        // Queued on the event thread, and does nothing unless the state controller is in setup
        // mode.
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                AncillaryInterface ancillary = uiController.getAncillaryInterface();
                StateController controller = uiController.getStateController();

                if (controller.isSetupMode()) {
                    // The glass pane with a wait cursor blocks input during the exchange with the
                    // instrument; the finally block restores it on success, on error and on the
                    // early return.
                    mainWin.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    mainWin.getGlassPane().setVisible(true);
                    try {
                        /* Retrieve available disk space. */
                        boolean hasLogging = uiController.hasInternalLogging();
                        if (hasLogging) {
                            ancillary.retrieveFreeDiskSpace();
                            SUNAComDashboardTopComponent dashBoard = SUNAComDashboardTopComponent.findInstance();
                            dashBoard.updateAvailableDiskSpace(ancillary.getAncillaryBean());
                        }

                        retrieveInstrumentFiles(uiController);
                    } catch (DacnetException ex) {
                        // On failure the session is disconnected and the UI refreshed before the
                        // error is reported.
                        uiController.disconnect();
                        uiController.safeUpdateUIforMode(false);
                        handler.handleError(ex);
                        return;
                    } finally {
                        mainWin.getGlassPane().setCursor(Cursor.getDefaultCursor());
                        mainWin.getGlassPane().setVisible(false);
                    }
                }
            }
        });
    }

    private void showFileManagerDialog() {
        Object[] allButtons = { abortBn, closeBn };
        Object[] closeButtons = { closeBn };

        // The dialog is modal, so the setVisible call below blocks until it closes; Abort is shown
        // but is not a closing option.
        DialogDescriptor dd = new DialogDescriptor(tabbedPanel, FILE_MANAGER_TITLE, true, allButtons, closeBn, DialogDescriptor.DEFAULT_ALIGN, getHelpCtx(), tabbedPanel);
        dd.setClosingOptions(closeButtons);
        fileManDialog = (JDialog) DialogDisplayer.getDefault().createDialog(dd);
        // The window's own close button does nothing by itself, so every window close goes through
        // FileManagerAdpaterListener.
        fileManDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        FileManagerAdpaterListener fmAdpaterListener = new FileManagerAdpaterListener();
        fileManDialog.addWindowListener(fmAdpaterListener);
        SharedUiUtil.resizeDialog(fileManDialog);
        // Reset before each showing, because the listener may have set it during an earlier one.
        closedByListener = false;
        fileManDialog.setVisible(true);
        fileManDialog.toFront();

        /* Close when done, unless the window listener already handles closing. */
        if (!closedByListener) {
            // This is reached after the Close button ends the modal wait; closes handled by the
            // listener skip it.
            doCloseOperations();
        }
    }

    private void waitForFileInfoRetrieval() {
        // The flag is checked while holding the monitor, so a retrieval that has already finished
        // is not waited for. There is a single wait with no loop, and an interrupt also ends it.
        Runnable retrieveWaitOperation = () -> {
                synchronized (retrieveFileInfoSync) {
                    if (!isFileInfoRetrieved()) {
                        try {
                            retrieveFileInfoSync.wait();
                        } catch (InterruptedException e1) {
                            // ignore
                        }
                    }
                }
        };

        Runnable showProgress = () -> {
                ProgressHandle handle = ProgressHandle.createHandle(WAIT_FILE_RETRIEVAL_MSG);
                BaseProgressUtils.showProgressDialogAndRun(retrieveWaitOperation, handle, true);
            };

        // Runs on its own thread so the progress dialog does not block the caller, which goes on
        // with the retrieval in parallel.
        Thread showProgressThread = new Thread(showProgress, "ShowProgressThread");
        showProgressThread.start();
    }

    /**
     * Retrieve the requested file listing from the instrument
     * 
     * @param fileType
     *            The requested {@link FileType}, if any (null indicates no file type)
     * @throws DacnetException
     */
    public void retrieveInstrFileListing(final FileType fileType, boolean waitForRetrieval) throws DacnetException {
        // Skipped while the window listener is closing the dialog.
        if (!isInstrFileInfoRequired()) {
            return;
        }

        if (waitForRetrieval) {
            // Cleared before the waiter starts, so a true value left from an earlier retrieval
            // cannot let the wait fall straight through.
            setFileInfoRetrieved(false);
            waitForFileInfoRetrieval();
        }

        AncillaryInterface ancillary = uiController.getAncillaryInterface();
        final AncillaryBeanInterface beanInterface = ancillary.getAncillaryBean();
        FileTransferListener listener = null;
        // The FileManager gets a null transfer listener and is used only for listing here.
        final FileManager fileManager = new FileManager(uiController.getCommandInvoker(), listener);

        /*
         * Update active calibration file name and file listings.
         */
        try {
            ((Ancillary) ancillary).retrieveActiveCalFileName();

            // A null type means a full refresh: data and log lists only when internal logging
            // exists, and the calibration list always. With a type, CAL loads calibration, CSV or
            // BIN loads the shared data list, LOG loads logs, and any other type loads nothing.
            if (fileType == null) {
                /* Make sure file info. is up to date. */
                boolean hasLogging = uiController.hasInternalLogging();
                if (hasLogging) {
                    fileManager.retrieveDataFileList();
                    fileManager.retrieveLogFileList();
                }
                fileManager.retrieveCalibrationFileList();
            } else {
                if (fileType.equals(FileType.CAL)) {
                    fileManager.retrieveCalibrationFileList();
                } else if (fileType.equals(FileType.CSV) || fileType.equals(FileType.BIN)) {
                    // File Manager doesn't distinguish between BIN and CSV file types
                    // instead, there is only one tab for both.
                    fileManager.retrieveDataFileList();
                } else if (fileType.equals(FileType.LOG)) {
                    fileManager.retrieveLogFileList();
                }
            }

            // The panel is updated on the event thread, using the active calibration name fetched
            // above and the freshly filled FileManager bean.
            EventQueue.invokeLater( () -> {
                    String activeCalFName = ((AncillaryBean)beanInterface).getActiveCalFileName();
                    tabbedPanel.update(activeCalFName, fileManager.getFileManagerBean(), fileType);
                } );
        } catch (DacnetException ex) {
            throw ex;
        } finally {
            // Runs on success and on failure, so a waiting progress dialog is always released.
            synchronized (retrieveFileInfoSync) {
                setFileInfoRetrieved(true);
                retrieveFileInfoSync.notifyAll();
            }
        }
    }

    @Override
    public void performAction() {
        // Turned back on because the previous close cleared it.
        setInstrFileInfoRequired(true);

        // With no handler set, the state controller's error handler is used.
        if (handler == null) {
            setErrorHandler(uiController.getStateController().getErrorHandler());
        }

        /* Show wait cursor until processing is done. */
        mainWin.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        mainWin.getGlassPane().setVisible(true);

        // The panel is built once and reused each time the dialog opens, so the tab set depends on
        // hasInternalLogging at the first opening.
        if (tabbedPanel == null) {
            final DeleteFilesAction deleteAction = new DeleteFilesAction();
            final UploadFilesAction uploadAction = new UploadFilesAction();
            final DownloadFilesAction downloadAction = new DownloadFilesAction();
            /* Create the panel. */
            tabbedPanel = new TabbedPanel(uiController, uiController.getCommandInvoker(), closeBn, abortBn);

            boolean hasLogging = uiController.hasInternalLogging();
            if (hasLogging) {
                // CSV and BIN share one tab keyed by CSV. The data and log tabs get no upload
                // action, and only the calibration tab gets all three actions.
                Collection<FileType> dataTypes = new ArrayList<>();
                dataTypes.add(FileType.CSV);
                dataTypes.add(FileType.BIN);
                tabbedPanel.addPanel(FileType.CSV, dataTypes, deleteAction, null, downloadAction);
                tabbedPanel.addPanel(FileType.LOG, deleteAction, null, downloadAction);
            }
            tabbedPanel.addPanel(FileType.CAL, deleteAction, uploadAction, downloadAction);
        }

        // A null type with no progress bar means a full listing is fetched on the calling thread
        // before the dialog appears.
        FileType fileType = null;
        boolean showWaitProgressBar = false;
        try {
            /* Retrieve all file listing from the instrument. */
            retrieveInstrFileListing(fileType, showWaitProgressBar);
            // Blocks until the dialog closes, so the finally block clears the wait cursor only
            // after that, or at once when retrieval fails.
            showFileManagerDialog();
        } catch (DacnetException ex) {
            handler.handleError(ex);
            return;
        } finally {
            mainWin.getGlassPane().setCursor(Cursor.getDefaultCursor());
            mainWin.getGlassPane().setVisible(false);
        }
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(ShowManageFilesAction.class, "CTL_ManageFilesAction");
    }

    @Override
    protected String iconResource() {
        return FILE_MANAGER_ICON;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx("GUID-F86C96C3-7454-4C02-93B4-6DED4145F7EF");
    }

    @Override
    protected boolean asynchronous() {
        // Returning false makes the platform run performAction on the thread that invokes the
        // action, not on a background one.
        return false;
    }

    @Override
    public JMenuItem getMenuPresenter() {
        // The menu item is kept so updateMenuItem can toggle it later.
        menu = super.getMenuPresenter();
        menu.setVisible(true);
        return menu;
    }

    @Override
    public void updateMenuItem() {
        if (menu != null) {
            // Shown only when the command invoker reports V2 commands.
            menu.setVisible(uiController.getCommandInvoker().isV2Commands());
        }
    }

    /**
     * Handles window-close requests, which DO_NOTHING_ON_CLOSE routes here. It picks the close
     * path from the panel's transfer and deletion state.
     */
    private class FileManagerAdpaterListener extends WindowAdapter {

        @Override
        public void windowClosing(WindowEvent e) {
            // Cleared first so that any listing request made while closing returns at once.
            setInstrFileInfoRequired(false);
            closedByListener = true;

            if (tabbedPanel.isFileTransferInProgress()) {
                int result = JOptionPane.showConfirmDialog(fileManDialog, FILE_TRANSFER_ABORT_MSG, FILE_TRANSFER_ABORT_TITLE, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if (result == JOptionPane.YES_OPTION) {
                    // Checked again because the transfer may have finished while the confirmation
                    // dialog was open. When it is still running, the abort button is clicked later
                    // on the event thread.
                    if (tabbedPanel.isFileTransferInProgress()) {
                        /* Abort file transfers and close. */
                        EventQueue.invokeLater( () -> abortBn.doClick());

                        // Waits for the panel's abort-finished monitor on a separate thread so the
                        // event thread stays free to run the abort, then closes the dialog and
                        // runs the close operations.
                        Runnable waitForAbort = () -> {
                                final Object abortFinishedSync = tabbedPanel.getAbortFinishSync();
                                synchronized (abortFinishedSync) {
                                    try {
                                        abortFinishedSync.wait();
                                    } catch (InterruptedException e1) {
                                        // ignore
                                    }
                                }

                                closeFileManager();
                                doCloseOperations();                                
                        };

                        Thread waitForAbortThread = new Thread(waitForAbort, "WaitForAbort");
                        waitForAbortThread.start();
                    } else {
                        /* No longer in file transfer, so close normally. */
                        closeFileManager();
                        doCloseOperations();
                    }
                } else {
                    // The user kept the dialog open, so clicking Close later must again trigger
                    // the close operations in showFileManagerDialog.
                    closedByListener = false;
                }
            } else if (tabbedPanel.isFileDeletionInProgress()) {

                // Waits on the panel's delete monitor on a separate thread, then closes the dialog
                // and queues the close operations on the event thread.
                Runnable waitForDelete = () -> {
                        Object deleteSync = tabbedPanel.getDeleteSync();
                        synchronized (deleteSync) {
                            try {
                                deleteSync.wait();
                            } catch (InterruptedException e1) {
                                // ignore
                            }
                            System.out.flush();
                            closeFileManager();

                            EventQueue.invokeLater( () -> doCloseOperations());
                        }
                    };

                Thread waitForDeleteThread = new Thread(waitForDelete, "WaitForDelete");
                waitForDeleteThread.start();
            } else {
                // No transfer or deletion is running, so the dialog closes at once.
                closeFileManager();
                doCloseOperations();
            }
        }
    }
}
