package com.lorremex.shared.ui.options;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.ui.editorcomponents.ValidatingJSpinner;
import com.lorremex.shared.util.SharedPreferences;
import com.lorremex.shared.util.SharedUiUtil;

import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JSpinner;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.RollingFileAppender;

final class MessageLoggingPanel extends javax.swing.JPanel {

    private static final long serialVersionUID = -8604682295619827035L;
//---------------------------------------------------------------------------
    // *** Instance Members ***
    //---------------------------------------------------------------------------
    /**
     * FileAppender instance.
     */
    private FileAppender fileAppender;
    /**
     * ButtonGroup instance.
     */
    private javax.swing.ButtonGroup buttonGroupLogFile;
    /**
     * Error Message Dialog JCheckBox instance.
     */
    private javax.swing.JCheckBox checkBoxErrorMsgDialog;
    /**
     * JCheckBox instance.
     */
    private javax.swing.JCheckBox checkBoxLostBytesLogged;
    /**
     * JComboBox instance
     */
    private javax.swing.JComboBox<Level> comboBoxLoggingLevel;
    /**
     * JLabel instance.
     */
    private javax.swing.JLabel jLabel1;
    /**
     * JLabel instance.
     */
    private javax.swing.JLabel jLabel2;
    /**
     * JLabel instance.
     */
    private javax.swing.JLabel jLabel3;
    /**
     * JLabel instance.
     */
    private javax.swing.JLabel jLabel4;
    /**
     * JLabel instance.
     */
    private javax.swing.JLabel jLabel5;
    /**
     * JPanel instance.
     */
    private javax.swing.JPanel jPanel1;
    /**
     * JPanel instance.
     */
    private javax.swing.JPanel panelLogFile;
    /**
     * JRadioButton instance.
     */
    private javax.swing.JRadioButton radioButtonDailyFile;
    /**
     * JRadioButton instance.
     */
    private javax.swing.JRadioButton radioButtonRollingFiles;
    /**
     * Directory JTextField instance.
     */
    private javax.swing.JTextField textLogDirectory;
    /**
     * Max File Backup spinner instance.
     */
    private ValidatingJSpinner textMaxFileBkup;
    /**
     * Max File Size spinner instance.
     */
    private ValidatingJSpinner textMaxFileSize;
    //---------------------------------------------------------------------------
    // *** Member Variables ***
    //---------------------------------------------------------------------------
    private final transient MessageLoggingOptionsPanelController controller;

    /**
     * initComponents must run before the combo model is set, because the combo does not exist
     * until then. initialize() still has to be called before the spinner-related methods are used.
     */
    MessageLoggingPanel(MessageLoggingOptionsPanelController controller) {
        this.controller = controller;

        initComponents();
        
        // The levels are listed from most to least severe. Only these five can be chosen, so OFF,
        // FATAL and ALL are never offered.
        DefaultComboBoxModel<Level> levelModel = new DefaultComboBoxModel<>();
        levelModel.addElement(Level.ERROR);
        levelModel.addElement(Level.WARN);
        levelModel.addElement(Level.INFO);
        levelModel.addElement(Level.DEBUG);
        levelModel.addElement(Level.TRACE);
        comboBoxLoggingLevel.setModel(levelModel);        
    }
 
    //---------------------------------------------------------------------------
    //    Method: initialize.
    //
    //    Purpose: GUI Initialization.  Retrieve saved preferences from a
    //             preferences data source.
    //
    //    Parameters: FileAppender instance.
    //
    //    Returns: None.
    //---------------------------------------------------------------------------
    public void initialize(FileAppender fileAppender) {        
        // This appender is kept so that store() can tell whether the file-related settings apply.
        this.fileAppender = fileAppender;

        // ---------------------------------------------------------------------
        // Initialize the spinner ranges and values.
        // ---------------------------------------------------------------------
        textMaxFileBkup.init(1, Integer.MAX_VALUE, getStoredMaximumLogFileBackup(), 1, "#0");
        // The size spinner accepts 10 up to Integer.MAX_VALUE and steps by 32, so one step up from
        // 10 gives 42. The backup spinner above accepts 1 up to Integer.MAX_VALUE and steps by 1.
        // Both use the pattern "#0", which shows whole numbers with no grouping.
        textMaxFileSize.init(10, Integer.MAX_VALUE, getStoredMaximumLogFileSize(), 32, "#0");
        
        // ---------------------------------------------------------------------
        // Disable ALL if NULL file appender ...
        // ---------------------------------------------------------------------
        if (fileAppender == null) {
            radioButtonRollingFiles.setEnabled(false);
            radioButtonDailyFile.setEnabled(false);
            textMaxFileBkup.setEnabled(false);
            textMaxFileSize.setEnabled(false);
        }
        
        // ---------------------------------------------------------------------
        // disable textMaxFileBkup and textMaxFileSize field if radio button is
        // not selected.
        // ---------------------------------------------------------------------
        if (fileAppender instanceof DailyRollingFileAppender) {
            // setSelected does not fire an ActionEvent, so the radio action handlers do not run
            // here. The spinners' enabled state has to be set explicitly instead.
            radioButtonDailyFile.setSelected(true);

            textMaxFileBkup.setEnabled(false);
            textMaxFileSize.setEnabled(false);
        }

        // In log4j 1.2, DailyRollingFileAppender and RollingFileAppender both extend FileAppender
        // directly, so at most one of these two branches runs. A plain FileAppender matches
        // neither branch: no radio is selected, the spinners keep whatever the null check left,
        // and the file type then reads as rolling.
        if (fileAppender instanceof RollingFileAppender) {
            radioButtonRollingFiles.setSelected(true);

            textMaxFileBkup.setEnabled(true);
            textMaxFileSize.setEnabled(true);
        }
        
        // ---------------------------------------------------------------------
        // Register listener on the textFields to make the automatic updates
        // listener for all the doc listeners to pick any change and
        // set the edit to true for these textFields.
        // ---------------------------------------------------------------------
        ((JSpinner.DefaultEditor)textMaxFileBkup.getEditor()).getTextField().getDocument().addDocumentListener(doclstr);
        ((JSpinner.DefaultEditor)textMaxFileSize.getEditor()).getTextField().getDocument().addDocumentListener(doclstr);   
    }
    //---------------------------------------------------------------------------
    // DocumentListener to track changes in the text fields.
    //---------------------------------------------------------------------------
    private final transient DocumentListener doclstr = new DocumentListener() {
       // The controller and this listener are transient. A deserialized panel has them as null.
       @Override
        public void insertUpdate(DocumentEvent e) {
            // This is the same check the item listeners run. When the edited value matches the
            // stored one again, the controller is told the edit was reverted.
            if (anyChange()) {
                controller.changed();
            } else {
                controller.reverted();
            }
        }

        @Override
        public void removeUpdate(DocumentEvent de) {
            // Not implemented.
        }

        @Override
        public void changedUpdate(DocumentEvent de) {
            // Not implemented.
        }
    };
    //---------------------------------------------------------------------------
    //    Method: getMessageLogLevel
    //
    //    Purpose: Get the selected Message Log Level.
    //
    //    Parameters: None.
    //
    //    Returns: selected Level.
    //---------------------------------------------------------------------------
    private Level getMessageLogLevel() {
        // The combo model holds only Level objects, so the cast holds. It returns null if nothing
        // is selected.
        return (Level)comboBoxLoggingLevel.getSelectedItem();
    }

    //---------------------------------------------------------------------------
    //    Method: getMessageErrorDialog
    //
    //    Purpose: Check the Message Error Dialog check box.
    //
    //    Parameters: None.
    //
    //    Returns: true -> checked box
    //             false -> unchecked box
    //---------------------------------------------------------------------------
    private boolean getMessageErrorDialog() {
        return checkBoxErrorMsgDialog.isSelected();
    }

    //---------------------------------------------------------------------------
    //    Method: getLostBytesLogged
    //
    //    Purpose: check the lost bytes logged check box.
    //
    //    Parameters: None.
    //
    //    Returns: true -> checked box
    //			false -> uncheked box
    //---------------------------------------------------------------------------
    private boolean getLostBytesLogged() {
        return checkBoxLostBytesLogged.isSelected();
    }

    //---------------------------------------------------------------------------
    //    Method: isDailyLogFile
    //
    //    Purpose: Check the RadioButton for daily log
    //             event file.
    //
    //    Parameters: None.
    //
    //    Returns:	true  -> daily
    //			false -> not daily 
    //---------------------------------------------------------------------------
    private boolean isDailyLogFile() {
        return radioButtonDailyFile.isSelected();
    }
    
    //---------------------------------------------------------------------------
    //    Method: getLogFileAppender
    //
    //    Purpose: Get the FileAppender type from the radio button 
    //
    //    Parameters: None.
    //
    //    Returns: FileAppender.
    //---------------------------------------------------------------------------
    private FileAppender getLogFileAppender() {
        // A new appender instance is built here only so its type can be read. The instance is
        // never opened or attached to a logger. If no radio button is selected, the result is a
        // RollingFileAppender.
        Object o;
        
        if (isDailyLogFile()) {
            o = new DailyRollingFileAppender();
        } else {
            o = new RollingFileAppender();
        }
        
        return (FileAppender)o;
    }
    
    //---------------------------------------------------------------------------
    //    Method: getMessageLogFileType
    //
    //    Purpose: Check the RadioButton for daily log or
    //             rolling event log file.
    //
    //    Parameters: None.
    //
    //    Returns: logFile Type.
    //---------------------------------------------------------------------------
    private String getMessageLogFileType() {
        FileAppender logFileAppender = getLogFileAppender();

        // The simple class name gives the form that anyChange() compares, for example
        // "RollingFileAppender".
        return logFileAppender.getClass().getSimpleName();
    }

    //---------------------------------------------------------------------------
    //    Method: getMaximumLogFileBackup
    //
    //    Purpose: Retrieve from the spinner box the Maximum
    //             log file backups
    //
    //    Parameters: None.
    //
    //    Returns: Maximum log file backups value from the spinner.
    //---------------------------------------------------------------------------
    private int getMaximumLogFileBackup() {        
        // The spinner holds the Integer values set in initialize(). The cast and the unboxing
        // depend on that.
        return (Integer)textMaxFileBkup.getValue();
    }

    //---------------------------------------------------------------------------
    //    Method: getMaximumLogFileSize
    //
    //    Purpose: Get the Maximum Log File Size from the spinner box
    //
    //    Parameters: None.
    //
    //    Returns: Maximum Log File size value from the spinner.
    //---------------------------------------------------------------------------
    private int getMaximumLogFileSize() {
        // Same rule as the backup spinner: the value is an Integer and is unboxed here.
        return (Integer)textMaxFileSize.getValue();
    }

    //---------------------------------------------------------------------------
    //    Method: anyChange
    //
    //    Purpose: Check if any change is made
    //
    //    Parameters: None.
    //
    //    Returns: true -> if anything is changed
    //             false -> nothing is changed
    //---------------------------------------------------------------------------    
    private boolean anyChange() {
        // The log level is compared by reference, and every other setting by value. The file type
        // is compared as the simple class name string, so the stored type must be held in that
        // form, for example "DailyRollingFileAppender" or "RollingFileAppender". This method reads
        // SharedPreferences on every call, so it always compares against the saved values, not the
        // values shown when the panel opened.
        return ((getStoredMessageLogLevel() != getMessageLogLevel())
                || (getStoredMessageErrorDialog() != getMessageErrorDialog())
                || (getStoredLostBytesLogged() != getLostBytesLogged())
                || (!getStoredMessageLogFileType().equals(getMessageLogFileType()))
                || (getStoredMaximumLogFileBackup() != getMaximumLogFileBackup())
                || (getStoredMaximumLogFileSize() != getMaximumLogFileSize()));
    }

    //CHECKSTYLE:OFF
    /**
     * NetBeans generated initComponents() method.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroupLogFile = new javax.swing.ButtonGroup();
        panelLogFile = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        radioButtonRollingFiles = new javax.swing.JRadioButton();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        radioButtonDailyFile = new javax.swing.JRadioButton();
        jLabel1 = new javax.swing.JLabel();
        comboBoxLoggingLevel = new javax.swing.JComboBox<>();
        checkBoxErrorMsgDialog = new javax.swing.JCheckBox();
        textMaxFileBkup = new ValidatingJSpinner();
        textMaxFileSize = new ValidatingJSpinner();
        textLogDirectory = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        checkBoxLostBytesLogged = new javax.swing.JCheckBox();

        panelLogFile.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), org.openide.util.NbBundle.getMessage(MessageLoggingPanel.class, "MessageLoggingPanel.panelLogFile.border.title")));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel4, org.openide.util.NbBundle.getMessage(MessageLoggingPanel.class, "MessageLoggingPanel.jLabel4.text")); // NOI18N

        // The shared ButtonGroup makes the two file-type radios mutually exclusive.
        buttonGroupLogFile.add(radioButtonRollingFiles);
        org.openide.awt.Mnemonics.setLocalizedText(radioButtonRollingFiles, org.openide.util.NbBundle.getMessage(MessageLoggingPanel.class, "MessageLoggingPanel.radioButtonRollingFiles.text")); // NOI18N
        radioButtonRollingFiles.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radioButtonRollingFilesActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel2, org.openide.util.NbBundle.getMessage(MessageLoggingPanel.class, "MessageLoggingPanel.jLabel2.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(jLabel3, org.openide.util.NbBundle.getMessage(MessageLoggingPanel.class, "MessageLoggingPanel.jLabel3.text")); // NOI18N

        buttonGroupLogFile.add(radioButtonDailyFile);
        org.openide.awt.Mnemonics.setLocalizedText(radioButtonDailyFile, org.openide.util.NbBundle.getMessage(MessageLoggingPanel.class, "MessageLoggingPanel.radioButtonDailyFile.text")); // NOI18N
        // Only the daily button has an item listener. Because both radios share one ButtonGroup,
        // selecting the rolling button deselects the daily one, and that fires this listener too.
        // A switch in either direction therefore re-runs the change check.
        radioButtonDailyFile.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                radioButtonDailyFileItemStateChanged(evt);
            }
        });
        radioButtonDailyFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radioButtonDailyFileActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel1, org.openide.util.NbBundle.getMessage(MessageLoggingPanel.class, "MessageLoggingPanel.jLabel1.text")); // NOI18N

        comboBoxLoggingLevel.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                // The combo fires one event for the item being deselected and one for the item
                // being selected. The check runs on each, and the last call decides the state the
                // controller ends with.
                comboBoxLoggingLevelItemStateChanged(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(checkBoxErrorMsgDialog, org.openide.util.NbBundle.getMessage(MessageLoggingPanel.class, "MessageLoggingPanel.checkBoxErrorMsgDialog.text")); // NOI18N
        checkBoxErrorMsgDialog.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                checkBoxErrorMsgDialogItemStateChanged(evt);
            }
        });

        javax.swing.GroupLayout panelLogFileLayout = new javax.swing.GroupLayout(panelLogFile);
        panelLogFile.setLayout(panelLogFileLayout);
        panelLogFileLayout.setHorizontalGroup(
            panelLogFileLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelLogFileLayout.createSequentialGroup()
                .addGroup(panelLogFileLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(panelLogFileLayout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addComponent(jLabel4)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(textMaxFileBkup, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(textMaxFileSize, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel3))
                    .addGroup(panelLogFileLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel1)
                        .addGap(178, 178, 178)
                        .addComponent(comboBoxLoggingLevel, javax.swing.GroupLayout.PREFERRED_SIZE, 101, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(panelLogFileLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(checkBoxErrorMsgDialog))
                    .addGroup(panelLogFileLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(radioButtonDailyFile))
                    .addGroup(panelLogFileLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(radioButtonRollingFiles)))
                .addGap(45, 45, 45))
        );
        panelLogFileLayout.setVerticalGroup(
            panelLogFileLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelLogFileLayout.createSequentialGroup()
                .addGroup(panelLogFileLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(comboBoxLoggingLevel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(checkBoxErrorMsgDialog)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 17, Short.MAX_VALUE)
                .addComponent(radioButtonDailyFile)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(radioButtonRollingFiles)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(panelLogFileLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jLabel3)
                    .addComponent(jLabel4)
                    .addComponent(textMaxFileBkup, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(textMaxFileSize, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    )
                .addContainerGap()
            )
        );

        // The log directory field is for display only. It can't be edited or focused, and load()
        // fills it in.
        textLogDirectory.setEditable(false);
        textLogDirectory.setText(org.openide.util.NbBundle.getMessage(MessageLoggingPanel.class, "MessageLoggingPanel.textLogDirectory.text")); // NOI18N
        textLogDirectory.setFocusable(false);

        org.openide.awt.Mnemonics.setLocalizedText(jLabel5, org.openide.util.NbBundle.getMessage(MessageLoggingPanel.class, "MessageLoggingPanel.jLabel5.text")); // NOI18N

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), org.openide.util.NbBundle.getMessage(MessageLoggingPanel.class, "MessageLoggingPanel.jPanel1.border.title"))); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(checkBoxLostBytesLogged, org.openide.util.NbBundle.getMessage(MessageLoggingPanel.class, "MessageLoggingPanel.checkBoxLostBytesLogged.text")); // NOI18N
        checkBoxLostBytesLogged.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                checkBoxLostBytesLoggedItemStateChanged(evt);
            }
        });

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(checkBoxLostBytesLogged)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(checkBoxLostBytesLogged)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(panelLogFile, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel5)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(textLogDirectory)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panelLogFile, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(textLogDirectory, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    //---------------------------------------------------------------------------
    //    Method: radioButtonRollingFilesActionPerformed
    //
    //    Purpose: Enable textMaxFileBkup and textMaxFileSize textField if
    //             rolling files radio button is true.
    //
    //    Parameters: None.
    //
    //    Returns: None.
    //---------------------------------------------------------------------------
    private void radioButtonRollingFilesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_radioButtonRollingFilesActionPerformed
        // This handler runs only on a user action on the button, not on a programmatic
        // setSelected. Choosing rolling files enables both size limits.
        textMaxFileBkup.setEnabled(true);
        textMaxFileSize.setEnabled(true);
    }//GEN-LAST:event_radioButtonRollingFilesActionPerformed

    //---------------------------------------------------------------------------
    //    Method: radioButtonDailyFileActionPerformed
    //
    //    Purpose: Disable textMaxFileBkup and textMaxFileSize textField if
    //             daily files radio button is true.
    //
    //    Parameters: None.
    //
    //    Returns: None.
    //---------------------------------------------------------------------------
    private void radioButtonDailyFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_radioButtonDailyFileActionPerformed
        // Daily files take no size or backup limits, so both spinners are disabled. Their values
        // are still read by anyChange() and written by store().
        textMaxFileBkup.setEnabled(false);
        textMaxFileSize.setEnabled(false);
    }//GEN-LAST:event_radioButtonDailyFileActionPerformed

    //---------------------------------------------------------------------------
    //    Method: checkBoxLostBytesLoggedItemStateChanged
    //
    //    Purpose: Any change in checkBox toggle the status of the changed made or not.
    //
    //    Parameters: None.
    //
    //    Returns: None.
    //---------------------------------------------------------------------------
    private void checkBoxLostBytesLoggedItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_checkBoxLostBytesLoggedItemStateChanged
        // ask to check if any change is made
        
        if (anyChange()) {
           // The decision rests on the whole form, not just this checkbox. A later toggle back to
           // the stored value reports reverted.
           controller.changed();
        } else {
           controller.reverted();
        }
    }//GEN-LAST:event_checkBoxLostBytesLoggedItemStateChanged

    
     //---------------------------------------------------------------------------
    //    Method: checkBoxErrorMsgDialogItemStateChanged
    //
    //    Purpose: Any change in checkBox toggle the status of the changed made or not.
    //
    //    Parameters: None.
    //
    //    Returns: None.
    //---------------------------------------------------------------------------
   private void checkBoxErrorMsgDialogItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_checkBoxErrorMsgDialogItemStateChanged
        // ask to check if any change is made
        
        if (anyChange()) {
           controller.changed();
        } else {
           controller.reverted();
        }
        
    }//GEN-LAST:event_checkBoxErrorMsgDialogItemStateChanged

    
     //---------------------------------------------------------------------------
    //    Method: comboBoxLoggingLevelItemStateChanged
    //
    //    Purpose: Any change in the combo box toggle the status of the changed made or not.
    //
    //    Parameters: None.
    //
    //    Returns: None.
    //---------------------------------------------------------------------------
    private void comboBoxLoggingLevelItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_comboBoxLoggingLevelItemStateChanged
        // ask to check if any change is made
        
        if (anyChange()) {
           controller.changed();
        } else {
           controller.reverted();
        }
        
    }//GEN-LAST:event_comboBoxLoggingLevelItemStateChanged

    
     //---------------------------------------------------------------------------
    //    Method: radioButtonDailyFileItemStateChanged
    //
    //    Purpose: Any change in the radio button toggle the status of the changed made or not.
    //
    //    Parameters: None.
    //
    //    Returns: None.
    //---------------------------------------------------------------------------
    private void radioButtonDailyFileItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_radioButtonDailyFileItemStateChanged
        // ask to check if any change is made
        
        if (anyChange()) {
           controller.changed();
        } else {
           controller.reverted();
        }
    }//GEN-LAST:event_radioButtonDailyFileItemStateChanged
    //CHECKSTYLE:ON
    
    
   //---------------------------------------------------------------------------
   // Methods to read the stored preferences
   //---------------------------------------------------------------------------
    /**
     * Retrieve from SharedPreferences the MessageLogLevel 
     * @return MessageLogLevel Level enum
     */
    private Level getStoredMessageLogLevel() {
        // The stored values are read fresh on each call, so anyChange() sees a new baseline as
        // soon as store() has run.
        return SharedPreferences.getMessageLogLevel();
    }

    /**
     * Retrieve from SharedPreferences the ErrorDialogBox
     * @return Message dialog ErrorBox value
     */
    private boolean getStoredMessageErrorDialog() {
        return SharedPreferences.getMessageErrorDialog();
    }

    /**
     * Retrieve from SharedPreferences the Lost Bytes Logged flag.
     * @return Lost Bytes Logged flag
     */
    private boolean getStoredLostBytesLogged() {
        return SharedPreferences.getLostBytesLogged();
    }
    
    /**
     * Retrieve from sharedPreferences the Message Log File Type.
     * @return Message Log File Type
     */
    private String getStoredMessageLogFileType() {
        return SharedPreferences.getMessageLogFileType();
    }
    
    /**
     * Retrieve from sharedPreferences the Maximum Log File Backup.
     * @return Maximum Log File Backup
     */    
    private int getStoredMaximumLogFileBackup() {
        return SharedPreferences.getMaximumLogFileBackup();
    }
    
    /**
     * Retrieve from sharedPreferences the Maximum Log File Size.
     * @return Maximum Log File Size
     */    
    private int getStoredMaximumLogFileSize() {
        return SharedPreferences.getMaximumLogFileSize();
    }       

    //---------------------------------------------------------------------------
    // Access to panel variables for use by external classes.
    //---------------------------------------------------------------------------
    //---------------------------------------------------------------------------
    //    Method: Load and set the logging events
    //
    //    Parameters: None.
    //
    //    Returns: None.
    //---------------------------------------------------------------------------    
    void load() {
        // These setters fire the item listeners, which call anyChange() and then report changed or
        // reverted to the controller. load() does not touch the radios or spinners. Those are set
        // once, in initialize().
        Level logLevel = getStoredMessageLogLevel();
        // JComboBox only selects an item the model contains. A stored level outside ERROR through
        // TRACE leaves the selection as it was.
        comboBoxLoggingLevel.setSelectedItem(logLevel);
        
        boolean errorDialog = getStoredMessageErrorDialog();
        checkBoxErrorMsgDialog.setSelected(errorDialog);
                
        boolean lostBytesLogged = getStoredLostBytesLogged();
        checkBoxLostBytesLogged.setSelected(lostBytesLogged);
        
        // If there is no event log directory, the field keeps its text from the resource bundle.
        File logFileDir = EventLog.instance().getEventLogDir();
        if (logFileDir != null) {
            textLogDirectory.setText(logFileDir.getAbsolutePath());
        }
    }   
    //---------------------------------------------------------------------------
    //    Method: Store the content of the various combo box and check box
    //            before closing the message logging panel
    //    Parameters: None.
    //
    //    Returns: None.
    //---------------------------------------------------------------------------
    void store() {
        Level logLevel = getMessageLogLevel();
        SharedPreferences.storeMessageLogLevel(logLevel);
        
        boolean showDialog = getMessageErrorDialog();
        SharedPreferences.storeMessageErrorDialog(showDialog);
        
        // These four preferences are written only when initialize() received an appender. Without
        // one, their stored values stay as they were.
        if (fileAppender != null) {
            boolean lostBytesLogged = getLostBytesLogged();
            SharedPreferences.storeLostBytesLogged(lostBytesLogged);
 
            int maxSize = getMaximumLogFileSize();
            SharedPreferences.storeMaximumLogFileSize(maxSize);
            
            int maxBkup = getMaximumLogFileBackup();
            SharedPreferences.storeMaximumLogFileBackup(maxBkup);

            // The file type is stored from a fresh appender instance that matches the current
            // radio selection.
            FileAppender logFileAppender = getLogFileAppender();
            SharedPreferences.storeMessageLogFileType(logFileAppender);    
        }
        
        // This call must run after every store call above, so that the logging parameters it
        // applies are read from the values just saved.
        SharedUiUtil.updateLoggingParamsFromPreferences();
    }
    //---------------------------------------------------------------------------
    //    Method: Valid the content of the various field (so far jSpinner) 
    //            box and check box combo or check box before closing
    //
    //    Parameters: None.
    //
    //    Returns: true -> if the content of the spinners is valid.
    //    		false -> if the content of the spinners is invalid.
    //---------------------------------------------------------------------------
    boolean valid() {
        // Both spinners must pass their own validation. The checkboxes and the combo always hold a
        // valid choice.
        return (textMaxFileBkup.valid() && textMaxFileSize.valid());
    }
}
