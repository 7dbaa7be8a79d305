package com.lorremex.shared.ui.panels;

import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.command.CommandInvoker;
import com.lorremex.shared.filemanager.FileManagerBean;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.controller.UIController;
import com.lorremex.shared.util.FileType;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Class to display a tabbed panel, for displaying file managers.
 *
 */
public final class TabbedPanel extends JPanel implements ActionListener {

    private static final long serialVersionUID = 3604154304179857437L;

    /**
     * Both messages are loaded once, when the class is initialised.
     */
    private static final String CANCEL_DIALOG_MSG = NbBundle.getMessage(TabbedPanel.class, "TabbedPanel.0");
    private static final String CANCEL_DIALOG_TITLE = NbBundle.getMessage(TabbedPanel.class, "TabbedPanel.1");
    /**
     * Several file types map to the same panel when it is added through the collection overload.
     * Iteration follows FileType declaration order.
     */
    private final Map<FileType, FileManagerPanel> filePanelMap;
    private final CommandInvoker commandInvoker;
    /**
     * closeButton must not be null, because enableCloseButton does not check it. abortButton may
     * be null, and every use tests for that.
     */
    private final JButton closeButton;
    private final JButton abortButton;
    private final UIController controller;
    private boolean aborted;
    private boolean fileTransferInProgress;
    private boolean fileDeletionInProgress;
    private final Object deleteSync;
    /**
     * Created, hidden and cleared only on the event dispatch thread.
     */
    private JDialog abortWaitDialog;
    /**
     * Monitor for waiting on and notifying transferAbortFinished. The lock order is this monitor
     * first, then the panel itself through the synchronized accessors. Code holding the panel lock
     * must not then take this monitor.
     */
    final Object abortFinishSync;

    // Indicates to the abort monitor that transfer abort has completed.  It is
    // accessed by different threads through synchronized accessors.
    boolean transferAbortFinished;

    /**
     * Creates new TabbedPanel
     * 
     * @param invoker CommandInvoker
     * @param abortButton button to be used to abort any transfers
     */
    public TabbedPanel(UIController controller, CommandInvoker invoker,
            JButton closeButton, JButton abortButton) {
        // Components are built before the buttons are stored, and the abort button starts
        // disabled.
        initComponents();

        this.controller = controller;
        this.commandInvoker = invoker;
        this.closeButton = closeButton;
        this.abortButton = abortButton;
        this.enableAbortButton(false);
        this.filePanelMap = new EnumMap<>(FileType.class);
        this.abortFinishSync = new Object();
        this.deleteSync = new Object();
    }

    /**
     * Exposed so other objects can wait on the same monitor that transferAborted notifies.
     */
    public Object getAbortFinishSync() {
        return this.abortFinishSync;
    }

    /**
     * Notified when fileDeletionFinished clears the deletion flag. Waiters should hold this
     * monitor and recheck isFileDeletionInProgress.
     */
    public Object getDeleteSync() {
        return deleteSync;
    }

    public synchronized boolean isFileTransferInProgress() {
        return this.fileTransferInProgress;
    }

    private synchronized void setFileTransferInProgress(boolean fileTransferInProgress) {
        this.fileTransferInProgress = fileTransferInProgress;
    }

    private synchronized boolean isTransferAbortFinished() {
        return this.transferAbortFinished;
    }

    private synchronized void setTransferAbortFinished(boolean transferAbortFinished) {
        this.transferAbortFinished = transferAbortFinished;
    }

    public synchronized boolean isFileDeletionInProgress() {
        return this.fileDeletionInProgress;
    }

    private synchronized void setFileDeletionInProgress(boolean fileDeletionInProgress) {
        this.fileDeletionInProgress = fileDeletionInProgress;
    }

    /**
     * Gives each action a back-reference to this panel. Null actions are skipped, so a panel may
     * lack any of the three operations.
     */
    private void setFileActionTabbedPanel(FileManagerAction deleteAction,
            FileManagerAction uploadAction,
            FileManagerAction downloadAction) {

        if (deleteAction != null) {
            deleteAction.setTabbedPanel(this);
        }
        if (uploadAction != null) {
            uploadAction.setTabbedPanel(this);
        }
        if (downloadAction != null) {
            downloadAction.setTabbedPanel(this);
        }
    }

    /**
     * Add a panel to the tabbed panel
     * 
     * @param panelType File file Type
     * @param deleteAction the delete action
     * @param uploadAction the upload action
     * @param downloadAction the download action
     */
    public void addPanel(FileType panelType,
            FileManagerAction deleteAction,
            FileManagerAction uploadAction,
            FileManagerAction downloadAction) {

        setFileActionTabbedPanel(deleteAction, uploadAction, downloadAction);
        FileManagerPanel managerPanel = new FileManagerPanel(this.controller, panelType, panelType, this);
        managerPanel.setDeleteAction(deleteAction);
        managerPanel.setUploadAction(uploadAction);
        managerPanel.setDownloadAction(downloadAction);
        this.filePanelMap.put(panelType, managerPanel);
        // The tab title is panelType.toString(). enableTabbedPanels finds tabs by this title, so
        // the two must stay equal.
        this.jTabbedPane.addTab(panelType.toString(), managerPanel);
    }

    /**
     * Add a panel to the tabbed panel. Panel responds to multiple types and
     * panelType is assumed to be one of thee types of types.
     * 
     * @param panelType file Type for Panel
     * @param types list of types associated to this pane.
     * @param deleteAction the delete action
     * @param uploadAction the upload action
     * @param downloadAction the download action
     */
    public void addPanel(FileType panelType,
            Collection<FileType> types,
            FileManagerAction deleteAction,
            FileManagerAction uploadAction,
            FileManagerAction downloadAction) {

        setFileActionTabbedPanel(deleteAction, uploadAction, downloadAction);    
        FileManagerPanel managerPanel = new FileManagerPanel(this.controller, panelType, types, this);
        managerPanel.setDeleteAction(deleteAction);
        managerPanel.setUploadAction(uploadAction);
        managerPanel.setDownloadAction(downloadAction);

        // Add panel to managed map
        for (FileType extensionType : types) {
            // Each listed type points at this single panel, so progress and listing calls for any
            // of them reach it.
            this.filePanelMap.put(extensionType, managerPanel);
        }
        
        this.jTabbedPane.addTab(panelType.toString(), managerPanel);
    }
    
    /**
     * Enable or disable all tabbed panels other than the one specified with
     * panelType.
     * 
     * @param panelType
     * @param enabled true to enable the other panels and false to disable them
     */               
    public void enableTabbedPanels(FileType panelType, boolean enabled){
        // indexOfTab returns -1 when no tab has this title, for example for a type registered only
        // inside another panel's collection. Then no tab is skipped and every tab, including the
        // active one, is set.
        int panelIndex = this.jTabbedPane.indexOfTab(panelType.toString());
        for (int index = 0; index < this.jTabbedPane.getTabCount(); index++) {
            if (panelIndex != index) {
                // Set enabled only for tabbed panels other than the specified one.
                this.jTabbedPane.setEnabledAt(index, enabled);
            }
        }  
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jTabbedPane = new JTabbedPane();

        this.jTabbedPane.setPreferredSize(new Dimension(916, 466));

        jScrollPane1.setViewportView(jTabbedPane);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 926, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 476, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents

      
    /**
     * Enables the close button
     * @param enable true if it is to be enabled, false otherwise
     */
    public void enableCloseButton(boolean enable) {
        this.closeButton.setEnabled(enable);
    }
    
    /**
     * Enables abort button
     * @param enable true if it is to be enabled, false otherwise
     */
    public void enableAbortButton(boolean enable) {
        if (abortButton != null) {
            this.abortButton.setEnabled(enable);
        }
    }
    
    /**
     * Set abort button visibility
     * @param show - true to show, false to hide
     */
    public void showAbortButton(boolean show) {
        
        if (this.abortButton != null) {
            this.abortButton.setVisible(show);
        }
    }

    /**
     * Resets the progress bar
     */
    public void resetProgress() {

        // A panel shared by several types is reset once per type.
        for (FileType fileType : this.filePanelMap.keySet()) {
            FileManagerPanel mangerPanel = this.filePanelMap.get(fileType);
            mangerPanel.resetProgress();
        }
    }

    /**
     * Update listing for specified filetype panel. If type is null, then update
     * all panels.
     * 
     * @param mangerBean 
     * @param fileType 
     */
    public void update(FileManagerBean mangerBean, FileType fileType) {

        // Null means every registered type. A shared panel is then populated once per type, in
        // FileType order, each time with that type's instrument list.
        if (fileType == null) {
            // Update all panels
            for (FileType type : this.filePanelMap.keySet()) {
                populatePanel(mangerBean, type);
            }
        } else {
            populatePanel(mangerBean, fileType);
        }
    }
    
    /**
     * Update listing for specified filetype panel. If type is null, then update
     * all panels.
     * 
     * @param activeCalFile - the instrument's active CAL file
     * @param mangerBean 
     * @param fileType 
     */
    public void update(String activeCalFile, FileManagerBean mangerBean, FileType fileType) {       
        if (fileType == null) {
            // Update all panels
            for (FileType type : this.filePanelMap.keySet()) {
                populatePanel(activeCalFile, mangerBean, type);
            }
        } else {
            populatePanel(activeCalFile, mangerBean, fileType);
        }
    }
    
    /**
     * Update local listing for panel with given fileType.
     * 
     * @param fileType 
     */
    public void updateLocalListing(FileType fileType) {
        // fileType must have been registered through addPanel; otherwise the lookup yields null
        // and this throws NullPointerException. The same holds for every per-type method below.
        FileManagerPanel dataFilePanel = this.filePanelMap.get(fileType);
        dataFilePanel.populateLocalFileList();
    }

    /**
     * Populate a panel's jList using the given parameters.
     * 
     * @param fileMangerBean
     * @param fileType
     */
    private void populatePanel(FileManagerBean fileMangerBean, FileType fileType) {
        FileManagerPanel dataFilePanel = this.filePanelMap.get(fileType);
        dataFilePanel.populateInstrumentFileList(fileMangerBean.getFileList(fileType));
        dataFilePanel.populateLocalFileList();
    }

    private void populatePanel(String activeCalFile, FileManagerBean fileMangerBean, FileType fileType) {
        populatePanel(fileMangerBean, fileType);
        
        // Only the CAL panel marks an active file; for other types activeCalFile is ignored.
        if (FileType.CAL.equals(fileType)) {
            FileManagerPanel dataFilePanel = this.filePanelMap.get(fileType);
            dataFilePanel.setActiveFile(activeCalFile);
        }
    }

    /**
     * Start the progress for a specific fileType.
     * 
     * @param fileType
     * @param totalSize
     */
    public void startProgress(FileType fileType, int totalSize) {

        FileManagerPanel managerPanel = this.filePanelMap.get(fileType);
        managerPanel.startProgress(totalSize);
    }

    /**
     * Update the progress for a specific fileType
     * 
     * @param fileType
     * @param currentSize
     */
    public void updateProgress(FileType fileType, int currentSize) {

        FileManagerPanel managerPanel = this.filePanelMap.get(fileType);
        managerPanel.updateProgress(currentSize);
    }
    
    /**
     * Finished progress for a specific fileType.
     * 
     * @param fileType
     */
    public void finishProgress(FileType fileType) {

        FileManagerPanel managerPanel = this.filePanelMap.get(fileType);
        // The other tabs are re-enabled before the panel finishes its progress.
        enableTabbedPanels(fileType, true);
        managerPanel.finishProgress();
    }
    
    /**
     * Transfer started for a specific fileType. 
     * 
     * @param fileType
     * @param totalSize
     */
    public void transferStarted(FileType fileType, int totalSize) {
        // The flag is set before progress starts, so isFileTransferInProgress is already true once
        // progress is shown.
        setFileTransferInProgress(true);
        startProgress(fileType, totalSize);
    }

    /**
     * Transfer finished for a specific fileType
     * 
     * @param fileType
     */
    public void transferFinished(FileType fileType) {

        FileManagerPanel managerPanel = this.filePanelMap.get(fileType);
        managerPanel.transferFinished();
        // Restores the other tabs, disables abort and enables Close, clearing the in-progress flag
        // last.
        enableTabbedPanels(fileType, true);
        enableAbortButton(false);
        enableCloseButton(true);
        setFileTransferInProgress(false);
    }

    /**
     * Transfer aborted.
     */
    public void transferAborted() {

        // Notify the abortFinishMonitor that the transfer abort has 
        // completed and allow the monitor to end.
        synchronized (this.abortFinishSync) {
            setTransferAbortFinished(true);
            this.abortFinishSync.notifyAll();
        }
    }

    private void createWaitAbortDialog() {

        // Runs later on the event dispatch thread and checks the flag first, so no dialog appears
        // if the abort finished before it ran.
        Runnable waitDialogRunner = () -> {
            if (!isTransferAbortFinished()) {
                boolean isModal = true;
                // With no closing options and DO_NOTHING_ON_CLOSE the user cannot dismiss the
                // dialog. Only the runnable queued by waitForAbortFinish hides it.
                Object[] closingOptions = new Object[0];
                Object initCloseOption = null;

                DialogDescriptor dd = new DialogDescriptor(CANCEL_DIALOG_MSG,
                        CANCEL_DIALOG_TITLE,
                        isModal,
                        closingOptions,
                        initCloseOption,
                        DialogDescriptor.DEFAULT_ALIGN,
                        HelpCtx.DEFAULT_HELP,
                        null);

                abortWaitDialog = (JDialog) DialogDisplayer.getDefault().createDialog(dd);
                abortWaitDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
                abortWaitDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                abortWaitDialog.toFront();
                // The dialog is modal, so this call does not return until it is hidden. Events,
                // including the closing runnable, are still dispatched meanwhile.
                abortWaitDialog.setVisible(true);
            }
        };

        EventQueue.invokeLater(waitDialogRunner);
    }

    private void waitForAbortFinish() {

        Runnable waitForAbortFinished = () -> {
            synchronized (this.abortFinishSync) {
                while (!isTransferAbortFinished()) {
                    try {
                        // The 100 ms timeout rechecks the flag, so a notification sent before the
                        // wait began cannot leave the thread stuck. Interrupts are ignored, and
                        // the thread ends only once the flag is set.
                        this.abortFinishSync.wait(100);
                    } catch (InterruptedException ex) {
                    }
                }
            }
            // Queued after the dialog-creating runnable, because createWaitAbortDialog is called
            // first and the event thread runs them in order. By the time this runs, the dialog
            // exists or was skipped.
            EventQueue.invokeLater(() -> {
                if (abortWaitDialog != null) {
                    abortWaitDialog.setVisible(false);
                    abortWaitDialog.dispose();
                    abortWaitDialog = null;
                }
            });
        };

        Thread waitAbortFinishThread = new Thread(waitForAbortFinished, "WaitAbortFinishedThread");
        waitAbortFinishThread.start();
    }

    /**
     * Called when the Abort Button is clicked.
     * 
     * @param evt
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Cleared before the abort is requested, so a completion left over from an earlier abort
        // does not end the new wait at once. It is cleared for any action command.
        setTransferAbortFinished(false);
        if (evt.getActionCommand().equals(ActionUtil.ABORT_BUTTON)) {
            try {
                // Only an accepted abort shows the wait dialog and starts the waiting thread.
                // createWaitAbortDialog must stay before waitForAbortFinish so its runnable is
                // queued ahead of the one that closes the dialog.
                this.aborted = this.commandInvoker.abortFileTransfer();

                if (this.aborted) {

                    // Create a modal dialog to prevent user interaction while waiting
                    // for the abort to be confirmed through the finished state.
                    createWaitAbortDialog();

                    // Wait for the Abort to complete.
                    waitForAbortFinish();
                }
            } catch (CommInterfaceException ciEx) {
                // A communication failure is only logged, and the wait dialog is not shown.
                EventLog.instance().warn(ciEx.getEventMessage(), "SharedCommon");
            }
        }
    }
    
    /**
     * Unlike transferStarted, progress starts here before the flag is set.
     */
    public void fileDeletionStarted(FileType fileType, int totalBytes) {
        startProgress(fileType, totalBytes);
        setFileDeletionInProgress(true);
    }
    
    public void fileDeletionFinished(FileType fileType) {
        finishProgress(fileType);
        // The flag is cleared and waiters are notified under deleteSync, so a waiter holding it
        // cannot miss the change between its check and its wait. The lock order is deleteSync,
        // then the panel.
        synchronized (this.deleteSync) {
            setFileDeletionInProgress(false);
            this.deleteSync.notifyAll();
        }
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JScrollPane jScrollPane1;
    private JTabbedPane jTabbedPane;
    // End of variables declaration//GEN-END:variables
}
