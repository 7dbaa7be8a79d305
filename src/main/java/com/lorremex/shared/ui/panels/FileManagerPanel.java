/*
 * Builds a Swing panel with two file lists side by side, files in a local directory and files
 * reported by an instrument, with arrow buttons between them for upload and download and a status
 * strip for progress. The constructors turn the given file types into regular-expression filters
 * that both lists share. `initialize` then restores this panel type's last local directory from
 * preferences, and the local list is filled at once. The instrument list is filled only when
 * outside code calls `populateInstrumentFileList`. Transfers and instrument deletes are not done
 * here: the panel hands the selected `FileInfo` items to injected `FileManagerAction` objects and
 * runs them through the controller's state controller after disabling buttons and tabs. Outside
 * code then drives the progress methods and `transferFinished`, while the `fileTransferStarted`
 * flag, read by the selection listeners, keeps delete and transfer buttons off during a transfer.
 */
package com.lorremex.shared.ui.panels;

import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.ancillary.AncillaryNitrateInterface;
import com.lorremex.shared.response.FileInfo;
import com.lorremex.shared.ui.controller.UIController;
import com.lorremex.shared.ui.filefilter.BaseFileFilter;
import com.lorremex.shared.ui.filefilter.RegularExpressionFileFilter;
import com.lorremex.shared.util.FileType;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;
import com.lorremex.shared.util.SharedPreferences;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.windows.WindowManager;

public class FileManagerPanel extends javax.swing.JPanel
{

    private static final long serialVersionUID = -733304325463161044L;   

    /**
     * Dialog texts are looked up once, when the class loads, from this class's message bundle. The
     * `*_FORMAT` strings and the two `LOCAL_DIR_MISSING` strings are `MessageFormat` patterns that
     * receive one argument: a file count, a path or the panel type.
     */
    private static final String OVERWRITE_TITLE = NbBundle.getMessage(
                                                      FileManagerPanel.class, 
                                                      "FileManagerPanel.0");
    private static final String OVERWRITE_LABEL = NbBundle.getMessage(
                                                      FileManagerPanel.class, 
                                                      "FileManagerPanel.1");
    private static final String CANCEL_LABEL    = NbBundle.getMessage(
                                                      FileManagerPanel.class, 
                                                      "FileManagerPanel.2");
    private static final String OVERWRITE_MSG_FORMAT = NbBundle.getMessage(
                                                           FileManagerPanel.class, 
                                                           "FileManagerPanel.3");
    private static final String DELETE_TITLE = NbBundle.getMessage(
                                                   FileManagerPanel.class, 
                                                   "FileManagerPanel.4");
    private static final String INSTR_DELETE_MSG_FORMAT = 
        NbBundle.getMessage(FileManagerPanel.class, "FileManagerPanel.5");
    private static final String LOCAL_DELETE_MSG_FORMAT = 
        NbBundle.getMessage(FileManagerPanel.class, "FileManagerPanel.6");
    private static final String LOCAL_CHOOSER_TITLE = 
        NbBundle.getMessage(FileManagerPanel.class, "FileManagerPanel.7");
    private static final String LOCAL_DIR_MISSING_TITLE = 
        NbBundle.getMessage(FileManagerPanel.class, "FileManagerPanel.8");
    private static final String LOCAL_DIR_MISSING_MSG = 
        NbBundle.getMessage(FileManagerPanel.class, "FileManagerPanel.9");

    /**
     * A single preferences node shared by every instance. The key is `panelType.toString()` and
     * the value is the absolute path of the last local directory used for that type, so each panel
     * type remembers its own directory.
     */
    private static final Preferences preferences =
        NbPreferences.root().node("file_manager_panel");

    /**
     * Size text that marks a directory entry in the instrument listing.
     * `populateInstrumentFileList` drops entries whose size equals it.
     */
    private static final String INSTR_DIR = "<DIR>";    //$NON-NLS-1$


    /**
     * Both constructors assign the same list object to both fields, so a name is shown locally
     * exactly when it would be accepted on the instrument side, and changing one collection
     * changes the other.
     */
    private final Collection<BaseFileFilter> localFilterList;
    private final Collection<BaseFileFilter> instrFilterList;

    /**
     * Supplies the state controller that runs every action and the ancillary interface used by Set
     * Active.
     */
    private final UIController uiController;
    /**
     * Its tabs, close button and abort button are switched off by this panel when a delete or
     * transfer starts.
     */
    private final TabbedPanel   tabbedPanel;
    /**
     * Chooses which instrument buttons are visible, whether upload can ever be enabled, and the
     * preference key for the local directory.
     */
    private final FileType      panelType;

    /**
     * Replaced with a new progress panel before each delete, download or upload and after
     * `finishProgress`. `startProgress`, `updateProgress` and `finishProgress` call into it, so
     * one of those handlers or `resetProgress` must have run first.
     */
    private FileManagerProgressPanel fmpp;

    /** Keys are file names */
    private Map<String, FileInfo> remoteFiles;

    /**
     * The action used for delete.
     */
    private FileManagerAction deleteAction;
    /**
     * The upload and download actions must be set before their buttons are pressed; the handlers
     * call into them without a check.
     */
    private FileManagerAction uploadAction;
    private FileManagerAction downloadAction;

    /**
     * The current local directory. `initialize` restores it from preferences, Browse replaces it,
     * and `checkLocalDirectoryExists` swaps in the default data directory when it no longer
     * exists.
     */
    private File localDir;
    /**
     * True from the start of an upload or download until `transferFinished`. The selection
     * listeners read it to keep the delete and transfer buttons disabled meanwhile.
     */
    private boolean fileTransferStarted;

    /**
     * Creates new form FileManager
     */
    public FileManagerPanel(UIController controller, 
                            FileType type, Collection<FileType> fileTypes,
                            TabbedPanel parent)
    {
        // Must come first: everything after it, including `initialize`, uses the buttons and
        // tables this call creates.
        initComponents();

        uiController = controller;
        panelType    = type;
        tabbedPanel  = parent;
        
        // One filter per file type, named by the type's text and matching its filename pattern.
        // For example, two types give two filters, and a file is listed if either accepts it. An
        // empty collection gives no filters, so both lists stay empty.
        instrFilterList = new ArrayList<>();
        
        for(FileType fileType : fileTypes)
        {
            BaseFileFilter instrFilter =
                new RegularExpressionFileFilter(fileType.toString(), 
                                                fileType.getFilenameRegExp());
            instrFilterList.add(instrFilter);
        }
        localFilterList = instrFilterList;

        // Runs after the final fields are set because it reads `panelType`.
        initialize();
        
        // Only the local table is filled here; the instrument table stays empty until
        // `populateInstrumentFileList` is called.
        populateLocalFileList();
            
    }


	/**
	 * Same setup as the other constructor, but a single file type gives a single filter.
	 */
	public FileManagerPanel(UIController controller, FileType type,
                            FileType fileType,
                            TabbedPanel parent)
	{
        initComponents();

        uiController = controller;
        panelType    = type;
        tabbedPanel  = parent;
        
        BaseFileFilter instrFilter =
            new RegularExpressionFileFilter(fileType.toString(), fileType.getFilenameRegExp());
        instrFilterList = new ArrayList<>();
        instrFilterList.add(instrFilter);
        localFilterList = instrFilterList;

		initialize();
        
        populateLocalFileList();
	}	
	
	
    /**
     * Each call registers one more selection listener on each table. It also resets the transfer
     * flag and re-reads the stored directory for this panel type.
     */
    public final void initialize()
    {
        // The transfer buttons start disabled and are enabled later by the selection listeners or
        // the populate methods once rows are selected.
        buttonUpload.setEnabled(false);
        buttonDownload.setEnabled(false);
        
        fileTransferStarted = false;

        localTable.getSelectionModel().clearSelection();
        instrTable.getSelectionModel().clearSelection();

        localTable.getSelectionModel().addListSelectionListener(
            new LocalTableListSelectionListener());

        instrTable.getSelectionModel().addListSelectionListener(
            new InstrTableListSelectionListener());
        
        // SCHEDULE and TXT panels never show the instrument Delete button. Nothing here makes it
        // visible again for those types.
        if(panelType.equals(FileType.SCHEDULE)||
        	panelType.equals(FileType.TXT))
        {
    	 	buttonInstrDelete.setVisible(false);
        }
        
        // Set Active appears only on CAL panels. It starts disabled, and the instrument listener
        // enables it only while exactly one row is selected.
        if(panelType.equals(FileType.CAL))
        {
        	buttonInstrActive.setVisible(true);
        }
        else
        {
        	buttonInstrActive.setVisible(false);
        }
        
        // If no directory was stored for this panel type, the default data directory is used.
        // Whether the directory exists is checked later, by `populateLocalFileList` through
        // `checkLocalDirectoryExists`.
        String defaultDirPath = SharedPreferences.getDefaultDataDirPref();
        String localDirPath = preferences.get(panelType.toString(),
                                              defaultDirPath);
        localDir = new File(localDirPath);
        textLocalDirectory.setText(localDir.getAbsolutePath());
        chooserLocalDir.setCurrentDirectory(localDir);
    }

    

    /**
     * Gives the status strip a fresh progress panel, which the progress methods then drive.
     */
    public void resetProgress()
    {
        fmpp = new FileManagerProgressPanel(statusPanel);
    }
    
    /**
     * Upload can be enabled only for CAL, TXT and SCHEDULE panels. For any other type,
     * `buttonUpload` stays disabled because both places that enable it check this first.
     */
    private boolean localFileUploadAllowed()
    {
        boolean allowed = false;
        
        if(panelType.equals(FileType.CAL)      ||
           panelType.equals(FileType.TXT)      ||
           panelType.equals(FileType.SCHEDULE))
        {
            allowed = true;
        }
        
        return allowed;
    }
    
    
    /**
     * True only on a CAL panel with exactly one instrument row selected. For example, two selected
     * rows or a TXT panel both give false.
     */
    private boolean setActiveCalAllowed()
    {
        boolean allowed = false;
       
        if(panelType.equals(FileType.CAL))
        {
            Collection<FileInfo> selectedFiles = getSelectedInstrumentFiles();
            int numberOfFiles = selectedFiles.size(); 
            if(numberOfFiles == 1)
            {
                allowed = true;
            }
        }
        return allowed;
    }

    
    /**
     * Scans every row of the instrument model, comparing column 0 with the given name ignoring
     * case. Each match is marked active and becomes the single selected row. If nothing matches,
     * the table is unchanged, though the panel UI is still refreshed.
     */
    public void setActiveFile(String activeFileName)
    {
        TableSorter model = (TableSorter)instrTable.getModel();
        int rowIdx = model.getRowCount() - 1;

        for(int i=0; i<=rowIdx; i++)
        {
            String fileName = (String)model.getValueAt(i, 0);
            if(fileName.equalsIgnoreCase(activeFileName))
            {
                ((FileListTable)instrTable).setActiveRow(activeFileName);
                ((FileListTable)instrTable).getSelectionModel().setSelectionInterval(i,i);
            }
        }
        
        updateUI();    
    }
    
    
    public FileManagerAction getDeleteAction()
    {
        return deleteAction;
    }

    public void setDeleteAction(FileManagerAction deleteAction)
    {
        this.deleteAction = deleteAction;
    }

    public FileManagerAction getUploadAction()
    {
        return uploadAction;
    }

    /**
     * A null action hides the upload button. A later non-null action does not show it again.
     */
    public void setUploadAction(FileManagerAction uploadAction)
    {
        if(uploadAction == null)
            buttonUpload.setVisible(false);
        this.uploadAction = uploadAction;
    }

    public FileManagerAction getDownloadAction()
    {
        return downloadAction;
    }

    public void setDownloadAction(FileManagerAction downloadAction)
    {
        this.downloadAction = downloadAction;
    }
    
    
    /**
     * Hands the expected total to the current progress panel, and `updateProgress` reports the
     * running amount. Both need `fmpp` to exist.
     */
    public void startProgress(int totalSize)
    {
        fmpp.start(totalSize);
    }

    
    public void updateProgress(int currentSize)
    {
        fmpp.progress(currentSize);
    }

    
    /**
     * Completes the current bar and then blocks the calling thread for one second before a new
     * progress panel replaces it. An interrupt only ends that wait early and is otherwise ignored.
     */
    public void finishProgress()
    {
        fmpp.finish();
        try
        {
            Thread.sleep(1000L);
        }
        catch(InterruptedException e)
        {
        }
        resetProgress();
    }


    /**
     * Clears the flag first so that later selection changes may re-enable the delete and transfer
     * buttons. It does not itself touch the tabbed panel, the transfer buttons, either Delete
     * button or Set Active.
     */
    public void transferFinished()
    {

        fileTransferStarted = false;

        finishProgress();
        buttonLocalBrowse.setEnabled(true);
        buttonLocalSelectAll.setEnabled(true);
        buttonLocalRefresh.setEnabled(true);
        buttonInstrSelectAll.setEnabled(true);
    }


    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents()
    {
        // All components are created before any listener or layout refers to them.
        chooserLocalDir = new javax.swing.JFileChooser();
        jPanel1 = new javax.swing.JPanel();
        textLocalDirectory = new javax.swing.JTextField();
        buttonLocalBrowse = new javax.swing.JButton();
        localScrollPane = new javax.swing.JScrollPane();
        localTable = new FileListTable();
        buttonLocalSelectAll = new javax.swing.JButton();
        buttonLocalDelete = new javax.swing.JButton();
        buttonLocalRefresh = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        instrScrollPane = new javax.swing.JScrollPane();
        instrTable = new FileListTable();
        buttonInstrSelectAll = new javax.swing.JButton();
        buttonInstrDelete = new javax.swing.JButton();
        buttonInstrActive = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        buttonUpload = new javax.swing.JButton();
        buttonDownload = new javax.swing.JButton();
        statusPanel = new javax.swing.JPanel();
        progress = new javax.swing.JProgressBar();

        // The chooser offers directories only, so the file the Browse handler gets back is always
        // a directory.
        chooserLocalDir.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Local Filesystem"));
        jPanel1.setPreferredSize(new java.awt.Dimension(416, 413));

        // The directory field is read-only and changed only by code. Local delete and download
        // read their directory from this text, not from `localDir`.
        textLocalDirectory.setEditable(false);

        buttonLocalBrowse.setText("Browse");
        buttonLocalBrowse.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                buttonLocalBrowseActionPerformed(evt);
            }
        });

        localTable.setMaximumSize(new java.awt.Dimension(450, 400));
        localTable.setMinimumSize(new java.awt.Dimension(225, 240));
        localScrollPane.setViewportView(localTable);

        buttonLocalSelectAll.setText("Select All");
        buttonLocalSelectAll.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                buttonLocalSelectAllActionPerformed(evt);
            }
        });

        buttonLocalDelete.setText("Delete");
        buttonLocalDelete.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                buttonLocalDeleteActionPerformed(evt);
            }
        });

        buttonLocalRefresh.setText("Refresh");
        buttonLocalRefresh.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                buttonLocalRefreshActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(localScrollPane, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 391, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                        .addComponent(buttonLocalSelectAll)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonLocalDelete)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(buttonLocalRefresh))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(textLocalDirectory, GroupLayout.DEFAULT_SIZE, 318, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonLocalBrowse)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(buttonLocalBrowse)
                    .addComponent(textLocalDirectory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(localScrollPane, GroupLayout.DEFAULT_SIZE, 306, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(buttonLocalSelectAll)
                    .addComponent(buttonLocalDelete)
                    .addComponent(buttonLocalRefresh))
                .addContainerGap())
        );

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Instrument Filesystem"));
        instrScrollPane.setViewportView(instrTable);

        buttonInstrSelectAll.setText("Select All");
        buttonInstrSelectAll.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                buttonInstrSelectAllActionPerformed(evt);
            }
        });

        buttonInstrDelete.setText("Delete");
        buttonInstrDelete.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                buttonInstrDeleteActionPerformed(evt);
            }
        });

        buttonInstrActive.setText("Set Active");
        // Set Active starts disabled until the instrument selection listener allows it.
        buttonInstrActive.setEnabled(false);
        buttonInstrActive.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                buttonInstrActiveActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGap(18, 18, 18)
                        .addComponent(instrScrollPane, GroupLayout.DEFAULT_SIZE, 376, Short.MAX_VALUE))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(buttonInstrSelectAll)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonInstrDelete)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 149, Short.MAX_VALUE)
                        .addComponent(buttonInstrActive, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(instrScrollPane, GroupLayout.DEFAULT_SIZE, 335, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(buttonInstrSelectAll)
                    .addComponent(buttonInstrDelete)
                    .addComponent(buttonInstrActive))
                .addContainerGap())
        );

        // "->" sends selected local files to the instrument, and "<-" copies selected instrument
        // files to the local directory.
        buttonUpload.setText("->");
        buttonUpload.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                buttonUploadActionPerformed(evt);
            }
        });

        buttonDownload.setText("<-");
        buttonDownload.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                buttonDownloadActionPerformed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(buttonDownload, GroupLayout.Alignment.TRAILING)
            .addComponent(buttonUpload, GroupLayout.Alignment.TRAILING)
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(buttonUpload)
                .addGap(19, 19, 19)
                .addComponent(buttonDownload)
                .addContainerGap(15, Short.MAX_VALUE))
        );

        statusPanel.setPreferredSize(new java.awt.Dimension(799, 36));
        progress.setMaximum(14);
        progress.setPreferredSize(new java.awt.Dimension(904, 14));
        GroupLayout statusPanelLayout = new GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(progress, GroupLayout.DEFAULT_SIZE, 876, Short.MAX_VALUE)
                .addContainerGap())
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(progress, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Local panel, arrow column and instrument panel sit in one row with the status strip
        // below them. The fixed 176-pixel gap pushes the arrow buttons down beside the tables.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(statusPanel, GroupLayout.DEFAULT_SIZE, 896, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 423, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(176, 176, 176)
                        .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(11, 11, 11)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addGap(18, 18, 18)
                .addComponent(statusPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
    }// </editor-fold>

    /**
     * Action for local delete button
     *
     *
     */
    private void buttonLocalDeleteActionPerformed(ActionEvent evt)
    {
        // The list is re-read even when the user cancels the confirmation, so the table always
        // reflects the directory afterwards.
        deleteLocalFiles();
        populateLocalFileList();
    }


    /**
     * Action for local select all button
     */
    private void buttonLocalSelectAllActionPerformed(ActionEvent evt)
    {
        // Selecting all rows fires the selection listener, which enables Delete and, where
        // allowed, Upload.
        localTable.selectAll();
    }


    /**
     * Action for instrument select all button
     */
    private void buttonInstrSelectAllActionPerformed(ActionEvent evt)
    {
        instrTable.selectAll();
    }


    /**
     * Action for instrument delete button
     */
    private void buttonInstrDeleteActionPerformed(ActionEvent evt)
    {
        // The selection is mapped to `FileInfo` objects before the confirmation shows the count.
        // If nothing is selected, the handler only writes a debug log entry.
        Collection<FileInfo> selectedFiles = getSelectedInstrumentFiles();

        if(!selectedFiles.isEmpty())
        {
            int numberOfFiles = selectedFiles.size();
            String message = MessageFormat.format(INSTR_DELETE_MSG_FORMAT, 
                                                  numberOfFiles);
            int retValue = JOptionPane.showConfirmDialog(
                               WindowManager.getDefault().getMainWindow(), 
                               message, DELETE_TITLE,
                               JOptionPane.OK_CANCEL_OPTION);
            if(retValue == JOptionPane.OK_OPTION)
            {
                // A new progress panel is created and other tabs are disabled before the action
                // runs. `fileTransferStarted` is not set for a delete.
                fmpp = new FileManagerProgressPanel(statusPanel);
                tabbedPanel.enableTabbedPanels(panelType, false);

                // The delete action receives the selected files and is run by the state
                // controller; this panel does not remove the rows itself.
                deleteAction.setFiles(selectedFiles);
                uiController.getStateController().executeAction(deleteAction);
            }
        }
        else
        {
            EventLog.instance().debug("No files to delete", 
                                      "SharedCommon");
        }
    }


    /**
     * Switches the three instrument-side buttons together; used to lock them during a transfer.
     */
    private void enableInstrumentFilesButtons(boolean enable)
    {
        buttonInstrDelete.setEnabled(enable);
        buttonInstrSelectAll.setEnabled(enable);
        buttonInstrActive.setEnabled(enable);
    }


    /**
     * Switches all four local-side buttons together; `transferFinished` re-enables all of them
     * except Delete.
     */
    private void enableLocalFilesButtons(boolean enable)
    {
        buttonLocalBrowse.setEnabled(enable);
        buttonLocalDelete.setEnabled(enable);
        buttonLocalSelectAll.setEnabled(enable);
        buttonLocalRefresh.setEnabled(enable);
    }

    /**
     * If the current directory is gone, the user is told, then the default data directory replaces
     * it in the field, the chooser and the stored preference, so the next start also uses it. The
     * default directory itself is not checked.
     */
    private void checkLocalDirectoryExists()
    {
        if(!localDir.exists())
        {
            String title = 
                MessageFormat.format(LOCAL_DIR_MISSING_TITLE, panelType.toString());
            String message =
                MessageFormat.format(LOCAL_DIR_MISSING_MSG, 
                                     localDir.getAbsolutePath());
            JOptionPane.showMessageDialog(WindowManager.getDefault().getMainWindow(), 
                                          message, title, 
                                          JOptionPane.INFORMATION_MESSAGE);
            localDir = new File(SharedPreferences.getDefaultDataDirPref());
            textLocalDirectory.setText(localDir.getAbsolutePath());
            preferences.put(panelType.toString(), localDir.getAbsolutePath());  
            chooserLocalDir.setCurrentDirectory(localDir);
        }
    }

    /**
     * Action for download button
     *
     *
     */
    private void buttonDownloadActionPerformed(ActionEvent evt)
    {
        // Counts how many selected instrument files already exist locally by listing the local
        // directory with the same filters. For example, selecting `A.cal` and `B.cal` when only
        // `A.cal` is local gives a count of 1 and shows the overwrite dialog.
        FileInfo fileInfo;
        
        Collection<FileInfo> allSelectedFiles = getSelectedInstrumentFiles();
        Collection<String> localFiles = new ArrayList<>();

        // Runs before the listing so that `localDir` points at an existing directory.
        checkLocalDirectoryExists();
        List<File> files = new ArrayList<>();
        for (BaseFileFilter localFilter : localFilterList)
        {
            File[] filteredFiles = localDir.listFiles(localFilter);
            if (filteredFiles != null)
            {
                files.addAll(Arrays.asList(filteredFiles));
            }
        }
        for(File file : files)
        {
            localFiles.add(file.getName());
        }
        
        // Names are compared exactly, so `a.cal` and `A.cal` are counted as different files.
        int numberSameFileName = 0;
        for(FileInfo fi : allSelectedFiles)
        {
            fileInfo = fi;
            if(localFiles.contains(fileInfo.getName()))
            {
                numberSameFileName++;
            }
        }

        // The destination comes from the text field, which `checkLocalDirectoryExists` just
        // updated. It is set even if the user then cancels.
        downloadAction.setDestinDir(new File(textLocalDirectory.getText()));

        // The dialog defaults to Cancel. Any result other than the overwrite button, including
        // closing the dialog, ends the handler with nothing started.
        if (numberSameFileName > 0)
        {
            JButton overwrBtn = new JButton(OVERWRITE_LABEL);
            JButton cancelBtn = new JButton(CANCEL_LABEL);
            Object[] options = {overwrBtn, cancelBtn};

            String message = MessageFormat.format(OVERWRITE_MSG_FORMAT, 
                                                  numberSameFileName);
            NotifyDescriptor descriptor =
                new NotifyDescriptor(message, OVERWRITE_TITLE,
                                     NotifyDescriptor.DEFAULT_OPTION,
                                     NotifyDescriptor.QUESTION_MESSAGE,
                                     options,
                                     cancelBtn);
            DialogDisplayer.getDefault().notify(descriptor);
            if (!descriptor.getValue().equals(overwrBtn))
            {
                return;
            }
        }

        // Buttons, tabs and the close button are locked and the abort button is enabled before the
        // action starts. The flag stops the selection listeners from turning buttons back on until
        // `transferFinished`.
        downloadAction.setFiles(allSelectedFiles);

        fmpp = new FileManagerProgressPanel(statusPanel);
        buttonDownload.setEnabled(false);
        enableInstrumentFilesButtons(false);
        enableLocalFilesButtons(false);
        tabbedPanel.enableCloseButton(false);
        tabbedPanel.enableAbortButton(true);
        tabbedPanel.enableTabbedPanels(panelType, false);
        
        fileTransferStarted = true;

        uiController.getStateController().executeAction(downloadAction);
    }


    /**
     * Action for upload button
     *
     *
     */
    private void buttonUploadActionPerformed(ActionEvent evt)
    {
        String filename;
        File file;
        String ext;
        FileInfo fileInfo;
        FileType type;
        
        Collection<FileInfo> selectedFiles = new ArrayList<>();
        // Each selected row's name in column 0 becomes a `FileInfo` whose type comes from the
        // extension and whose size is the file's length as text. For example, a 1024-byte file
        // gives "1024".
        int[] selectedRows = localTable.getSelectedRows();

        for(int i=0; i<selectedRows.length; i++)
        {
            int aSelectedRow = selectedRows[i];
            filename = (String)localTable.getModel().getValueAt(aSelectedRow, 0);
            file = new File(localDir, filename);
            // The extension is everything after the last period. For example, "A1.cal" gives
            // "cal", then CAL. A name with no period uses the whole name. FileType.valueOf throws
            // IllegalArgumentException when no constant matches.
            int periodIdx = filename.lastIndexOf('.');
            ext = filename.substring(periodIdx+1);
            type = FileType.valueOf(ext.toUpperCase());
            fileInfo = new FileInfo(filename, ""+file.length(), "", "", type);
            selectedFiles.add(fileInfo);
        }

        uploadAction.setFiles(selectedFiles);
        // The source is `localDir`, while download and local delete use the directory text field.
        uploadAction.setSourceDir(localDir);

        // Locks the panel the same way as download before running the upload action.
        fmpp        = new FileManagerProgressPanel(statusPanel);
        buttonUpload.setEnabled(false);
        enableLocalFilesButtons(false);
        enableInstrumentFilesButtons(false);
        tabbedPanel.enableCloseButton(false);
        tabbedPanel.enableAbortButton(true);
        tabbedPanel.enableTabbedPanels(panelType, false);
        
        fileTransferStarted = true;

        uiController.getStateController().executeAction(uploadAction);
    }


    /**
     * Action for local browse button
     *
     *
     */
    private void buttonLocalBrowseActionPerformed(ActionEvent evt)
    {
        // Only an approved choice changes the directory. It is then stored under this panel type
        // and the local list is reloaded; Cancel leaves everything as it was.
        chooserLocalDir.setDialogTitle(LOCAL_CHOOSER_TITLE);
        int returnValue = chooserLocalDir.showOpenDialog(this);
        if (returnValue == JFileChooser.APPROVE_OPTION)
        {
            localDir = chooserLocalDir.getSelectedFile();
            textLocalDirectory.setText(localDir.getAbsolutePath());
            chooserLocalDir.setCurrentDirectory(localDir);
            preferences.put(panelType.toString(), localDir.getAbsolutePath());  
            populateLocalFileList();
        }
    }


    /**
     * Action for instrument active button
     *
     *
     */
    private void buttonInstrActiveActionPerformed(ActionEvent evt)
    {
        // Needs exactly one selected file. The controller's ancillary interface is cast to
        // `AncillaryNitrateInterface`, and the table is marked only after the update call
        // succeeds. Either failure is logged with the file name and leaves the table as it was.
        List<FileInfo> selectedFiles = getSelectedInstrumentFiles();

        int numberOfFiles = selectedFiles.size();
        if(numberOfFiles == 1)
        {
            AncillaryNitrateInterface ancillary =
                (AncillaryNitrateInterface)uiController.getAncillaryInterface();
            String fileName = selectedFiles.get(0).getName();
            try
            {
                ancillary.updateActiveCalFileName(fileName);
                setActiveFile(fileName);
            }
            catch(CommInterfaceException ex)
            {
                EventLog.instance().error(LogMessage.M6914,
                                          "SharedLib", 
                                          fileName, ex);
            }
            catch(SharedCoreException ex)
            {
                EventLog.instance().error(LogMessage.M6915, 
                                          "SharedLib", 
                                          fileName, ex);
            }
        }
        else
        {
            EventLog.instance().debug("Must select one file", 
                                      "SharedCommon");
        }
    }


    /**
     * Action for local refresh button
     *
     *
     */
    private void buttonLocalRefreshActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Clearing the selection first means the reload sees no selection, so Delete and Upload
        // end up disabled.
        localTable.clearSelection();
        populateLocalFileList();
    }


    /**
     * Add files to instrument files table
     *
     *
     */
    public void populateInstrumentFileList(Collection<FileInfo> remoteFileList)
    {
        // Each call replaces the previous map. Directory entries are skipped, and a file is kept
        // if any filter accepts its trimmed name, though the map key is the untrimmed name. A name
        // accepted by several filters is stored once, because later puts overwrite the same key.
        remoteFiles = new HashMap<>();

        for (FileInfo file : remoteFileList)
        {
            if (!file.getSize().equals(INSTR_DIR)) //$NON-NLS-1$
            {
                for (BaseFileFilter instrFilter : instrFilterList)
                {
                    if (instrFilter.accept(null,
                                           file.getName().trim()))
                    {
                        remoteFiles.put(file.getName(), file);
                    }
                }
            }
        }

        // The table is given the map's values, whose order `HashMap` does not define.
        instrTable.setFileList(remoteFiles.values());
        instrScrollPane.setViewportView(instrTable);

        boolean isEmpty = remoteFiles.isEmpty();
        boolean rowSelectionEmpty = instrTable.getSelectionModel().isSelectionEmpty();

        // Select All needs at least one file. Delete and Download also need a current selection.
        buttonInstrSelectAll.setEnabled(!isEmpty);
        buttonInstrDelete.setEnabled(!isEmpty && !rowSelectionEmpty);
        buttonDownload.setEnabled(!isEmpty && !rowSelectionEmpty);
    }


    /**
     * Populate local files list
     *
     *
     */
    protected final List<File> populateLocalFileList()
    {
        // Files are gathered filter by filter. `File.listFiles` returns null when the directory
        // cannot be listed, and that filter then adds nothing. The list is returned as well as
        // shown.
        checkLocalDirectoryExists();

        textLocalDirectory.setText(localDir.getAbsolutePath());

        List<File> localFiles = new ArrayList<>();
        for(BaseFileFilter localFilter : localFilterList)
        {
            File[] filteredFiles = localDir.listFiles(localFilter);
            if (filteredFiles != null)
            {
                localFiles.addAll(Arrays.asList(filteredFiles));
            }
        }

        localTable.setFileList(localFiles);
        localScrollPane.setViewportView(localTable);

        boolean isEmpty = localFiles.isEmpty();
        boolean rowSelectionEmpty = localTable.getSelectionModel().isSelectionEmpty();

        buttonLocalSelectAll.setEnabled(!isEmpty);
        buttonLocalDelete.setEnabled(!isEmpty && !rowSelectionEmpty);

        // For panel types that cannot upload, the upload button is left untouched.
        if(localFileUploadAllowed())
        {
            buttonUpload.setEnabled(!isEmpty && !rowSelectionEmpty);
        }
        
        return localFiles;
    }


    /**
     * Delete the selected files in the local files table
     *
     *
     */
    private void deleteLocalFiles()
    {
        // Asks for confirmation with the number of selected rows, then builds each path from the
        // directory text field and the name in column 0. The checks short-circuit, so deletion is
        // tried only on a file that exists and is writable. Each file is logged as deleted or as
        // failed, and a failure does not stop the loop.
        String filename;

        int[] selectedFiles = localTable.getSelectedRows();

        String message = MessageFormat.format(LOCAL_DELETE_MSG_FORMAT, 
                                              selectedFiles.length);
        int retValue = JOptionPane.showConfirmDialog(
                           WindowManager.getDefault().getMainWindow(),
                           message,
                           DELETE_TITLE,
                           JOptionPane.OK_CANCEL_OPTION);
        if(retValue == JOptionPane.OK_OPTION)
        {
            for (int i = 0; i < selectedFiles.length; i++)
            {
                filename = (String)localTable.getModel().getValueAt(selectedFiles[i], 0);
                String fullFileName = textLocalDirectory.getText() + File.separator + filename;
                File file = new File(fullFileName);
                if (!file.exists() ||
                    !file.canWrite() ||
                     !file.delete())
                {
                    EventLog.instance().error(LogMessage.M4609, 
                                              "SharedCommon", 
                                              fullFileName);
                }
                else
                {
                    EventLog.instance().info(LogMessage.M1107, 
                                             "SharedCommon", 
                                             fullFileName);
                }
            }
        }
    }


    /**
     * Get the instrument files that have been selected
     *
     *
     */
    private List<FileInfo> getSelectedInstrumentFiles()
    {
        // Reads the name from column 0 of the sorter model for each selected row, in the order
        // `getSelectedRows` returns, and looks it up in `remoteFiles`. So this depends on
        // `populateInstrumentFileList` having built the map.
        List<FileInfo> files = new ArrayList<>();

        TableSorter model = (TableSorter)instrTable.getModel();
        int[] selectedRows = instrTable.getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++)
        {
            String fileName = (String)model.getValueAt(selectedRows[i], 0);
            files.add(remoteFiles.get(fileName));
        }

        return files;
    }

    
    /////////////////////////////////////////////////////////////////
    // Inner Classes
    /////////////////////////////////////////////////////////////////

    private class LocalTableListSelectionListener implements ListSelectionListener
    {

        /**
         * Delete and, for allowed types, Upload follow the selection but stay off while a transfer
         * runs.
         */
        public void valueChanged(ListSelectionEvent e)
        {
            boolean selectionEmpty = 
                localTable.getSelectionModel().isSelectionEmpty();
            buttonLocalDelete.setEnabled(!selectionEmpty &&
                                         !fileTransferStarted);
            if(localFileUploadAllowed())
            {
                buttonUpload.setEnabled(!selectionEmpty &&
                                        !fileTransferStarted);
            }
        }
    }

    private class InstrTableListSelectionListener implements ListSelectionListener
    {

        /**
         * Set Active follows `setActiveCalAllowed`. Delete and Download follow the selection and
         * the transfer flag.
         */
        public void valueChanged(ListSelectionEvent e)
        {
            boolean selectionEmpty = 
                instrTable.getSelectionModel().isSelectionEmpty();
            buttonInstrActive.setEnabled(!selectionEmpty &&
                                         setActiveCalAllowed());
            buttonInstrDelete.setEnabled(!selectionEmpty &&
                                         !fileTransferStarted);
            buttonDownload.setEnabled(!selectionEmpty &&
                                      !fileTransferStarted);
        }
    }


    // Variables declaration - do not modify
    private javax.swing.JButton buttonDownload;
    private javax.swing.JButton buttonInstrActive;
    private javax.swing.JButton buttonInstrDelete;
    private javax.swing.JButton buttonInstrSelectAll;
    private javax.swing.JButton buttonLocalBrowse;
    private javax.swing.JButton buttonLocalDelete;
    private javax.swing.JButton buttonLocalRefresh;
    private javax.swing.JButton buttonLocalSelectAll;
    private javax.swing.JButton buttonUpload;
    private javax.swing.JFileChooser chooserLocalDir;
    private javax.swing.JScrollPane instrScrollPane;
    /**
     * The instrument table's model is read as a `TableSorter` by `setActiveFile` and
     * `getSelectedInstrumentFiles`.
     */
    private FileListTable instrTable;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JScrollPane localScrollPane;
    private FileListTable localTable;
    private javax.swing.JProgressBar progress;
    private javax.swing.JPanel statusPanel;
    private javax.swing.JTextField textLocalDirectory;
    // End of variables declaration

}
