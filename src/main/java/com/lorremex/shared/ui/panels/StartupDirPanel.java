/*
 * Offers a Swing panel where the user picks a startup directory, either from a combo box of up to
 * four past paths stored in a preferences node or by browsing for a new folder. The constructor
 * builds the components, loads the stored history into the combo's model, and then adds and
 * selects the caller's current default. Callers read getDirectoryPath and isCheckSelected once the
 * panel has been shown, and call saveHistory to push the chosen path to the front of the stored
 * history. Browsing creates the chosen folder if it is absent and lists it only if it is writable;
 * otherwise it shows an information dialog.
 */
package com.lorremex.shared.ui.panels;

import com.lorremex.shared.util.FileUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.prefs.Preferences;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.windows.WindowManager;

/**
 * Provides a panel with a file chooser that allows users to select a default
 * startup directory for the application. Stores and restores the selected
 * directories from preferences.
 */
public class StartupDirPanel extends javax.swing.JPanel {

    private static final long serialVersionUID = -6703297356748006963L;

    // Preferences node holding the directory history
    private static final Preferences PREFERENCES = NbPreferences.root().node("startup_dir_panel");

    /**
     * These texts are resolved from the resource bundle once, when the class is initialized, so
     * they are shared by every panel instance.
     */
    private static final String CHOOSER_TITLE = NbBundle.getMessage(StartupDirPanel.class,
            "StartupDirPanel.chooserDefaultDir.title");

    private static final String INFO_TITLE = NbBundle.getMessage(StartupDirPanel.class,
            "ShowStartupDialogAction.0");

    private static final String INFO_MSG1 = NbBundle.getMessage(StartupDirPanel.class,
            "ShowStartupDialogAction.1");

    private static final String INFO_MSG2 = NbBundle.getMessage(StartupDirPanel.class,
            "ShowStartupDialogAction.2");

    // Preferences keys
    private static final String VALUE1 = "VALUE1";
    /**
     * These keys act as ordered history slots, with VALUE1 the most recent path and VALUE4 the
     * oldest, as saveHistory writes them.
     */
    private static final String VALUE2 = "VALUE2";
    private static final String VALUE3 = "VALUE3";
    private static final String VALUE4 = "VALUE4";
    
    // Last selected values
    private String value1;
    /**
     * These fields hold the values last read by loadHistory, and saveHistory shifts them down from
     * these copies rather than re-reading the preferences.
     */
    private String value2;
    private String value3;
    private String value4;
    
    public StartupDirPanel(final String currentDefault) {
        // This must run before loadHistory, because the combo box and its model are created here.
        initComponents();
        
        loadHistory();
        
        chooserDefaultDir.setDialogTitle(CHOOSER_TITLE);

        // A null or empty default is ignored, so the combo shows only the stored history.
        if (currentDefault != null && !currentDefault.equals("")) {
        	final DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>)jComboBox1.getModel();
        	// The check stops the default from being listed twice when it is already in the
        	// history.
        	if (model.getIndexOf(currentDefault) < 0) {
        		model.addElement(currentDefault);
            }
            File currentDir = new File(currentDefault);
            // A default that is missing on disk stays in the list, but it is neither selected nor
            // used as the chooser's starting folder.
            if (currentDir.exists()) {
                chooserDefaultDir.setCurrentDirectory(currentDir);
                jComboBox1.setSelectedItem(currentDefault);
            }
        }
    }
      
    /**
     * @return Default folder path.
     */  
    public String getDirectoryPath() {
    	// This can be null if the model is empty and nothing has been chosen.
    	return (String)jComboBox1.getSelectedItem();
    }
    
    /**
     * @return {@code true} if the default checkbox has been
     * selected.
     */
    public boolean isCheckSelected() {
        return checkDefault.isSelected();
    }
    
    /**
     * This is final because the constructor calls it. Each field is passed as its own fallback, so
     * a missing key keeps the previous value, which is null on the first call.
     */
    public final void loadHistory() {
        this.value1 = PREFERENCES.get(VALUE1, this.value1);
        this.value2 = PREFERENCES.get(VALUE2, this.value2);
        this.value3 = PREFERENCES.get(VALUE3, this.value3);
        this.value4 = PREFERENCES.get(VALUE4, this.value4);
        
        final DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>)jComboBox1.getModel();
        // Null, empty and already-listed paths are skipped, so the model lists the history newest
        // first without repeats.
        if (this.value1 != null && !this.value1.equals("") && model.getIndexOf(this.value1) < 0) {
            model.addElement(this.value1);
        }
        if (this.value2 != null && !this.value2.equals("") && model.getIndexOf(this.value2) < 0) {
            model.addElement(this.value2);
        }
        if (this.value3 != null && !this.value3.equals("") && model.getIndexOf(this.value3) < 0) {
            model.addElement(this.value3);
        }
        if (this.value4 != null && !this.value4.equals("") && model.getIndexOf(this.value4) < 0) {
            model.addElement(this.value4);
        }
    }
    
    /**
     * This shifts the history down one slot. For example, with stored A, B, C, D and a call with
     * E, the stored result is E, A, B, C, and D is dropped. A null argument leaves VALUE1
     * unchanged while the older slots still shift.
     */
    public void saveHistory(final String currentDirectory) {
        if (currentDirectory != null) {
            PREFERENCES.put(VALUE1, currentDirectory);
        }
        if (this.value1 != null) {
            PREFERENCES.put(VALUE2, this.value1);
        }
        if (this.value2 != null) {
            PREFERENCES.put(VALUE3, this.value2);
        }
        if (this.value3 != null) {
            PREFERENCES.put(VALUE4, this.value3);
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

        chooserDefaultDir = new javax.swing.JFileChooser();
        jLabel1 = new javax.swing.JLabel();
        checkDefault = new javax.swing.JCheckBox();
        buttonBrowse = new javax.swing.JButton();
        jComboBox1 = new JComboBox<String>();

        // start the chooser in the system's default directory
        File defaultDir = FileSystemView.getFileSystemView().getDefaultDirectory();
        // The chooser starts in the platform's default folder, and the constructor may later point
        // it at an existing current default.
        chooserDefaultDir.setCurrentDirectory(defaultDir);
        // Only folders can be chosen, so getSelectedFile in the browse handler returns a directory
        // path.
        chooserDefaultDir.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        jLabel1.setText(org.openide.util.NbBundle.getMessage(StartupDirPanel.class, "StartupDirPanel.jLabel1.text")); // NOI18N

        checkDefault.setFont(checkDefault.getFont());
        checkDefault.setText(org.openide.util.NbBundle.getMessage(StartupDirPanel.class, "StartupDirPanel.checkDefault.text")); // NOI18N
        checkDefault.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        buttonBrowse.setText(org.openide.util.NbBundle.getMessage(StartupDirPanel.class, "StartupDirPanel.buttonBrowse.text")); // NOI18N
        buttonBrowse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonBrowseActionPerformed(evt);
            }
        });

        // The combo box stretches horizontally with the browse button on its right, and the label
        // sits above them while the checkbox sits below.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jComboBox1, 0, 354, Short.MAX_VALUE)                    
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonBrowse))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(checkDefault))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // The combo box and button share a baseline row, set 31 pixels below the label and 13
        // pixels above the checkbox.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addGap(31, 31, 31)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBox1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonBrowse))
                .addGap(13, 13, 13)
                .addComponent(checkDefault)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Shows a message to the user about the chosen default data directory not
     * being writable. Also shows the location of the directory that is not
     * writable.
     * 
     * @param dataDirectory the data directory that is not writable
     */
    public static void showNotWritableDirectoryMessage(final File dataDirectory) {
        // INFO_MSG1 is formatted with the absolute path as argument {0}, and INFO_MSG2 is appended
        // without formatting. The dialog is parented to the application's main window.
        JOptionPane.showMessageDialog(
                WindowManager.getDefault().getMainWindow(),
                MessageFormat.format(INFO_MSG1, dataDirectory.getAbsolutePath()) + INFO_MSG2,
                INFO_TITLE,
                JOptionPane.INFORMATION_MESSAGE
                );
    }

    private void buttonBrowseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonBrowseActionPerformed
        // This blocks until the user approves or cancels, and nothing changes unless the result is
        // APPROVE_OPTION.
        final int returnValue = chooserDefaultDir.showOpenDialog(this);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            File dataDirectory = chooserDefaultDir.getSelectedFile();
            // A missing folder is created with its parents, and the writability test that follows
            // decides whether the path is accepted.
            if (!dataDirectory.exists()) {
                dataDirectory.mkdirs();
            }
            if (FileUtils.isWritable(dataDirectory)) {
                final DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>)jComboBox1.getModel();
                // The path is added and selected so that getDirectoryPath returns it. Unlike the
                // constructor and loadHistory, this step does not check for an existing entry.
                model.addElement(dataDirectory.getAbsolutePath());
                jComboBox1.setSelectedItem(dataDirectory.getAbsolutePath());
            } else {
                showNotWritableDirectoryMessage(dataDirectory);
            }
        }
    }//GEN-LAST:event_buttonBrowseActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton buttonBrowse;
    private javax.swing.JCheckBox checkDefault;
    /**
     * The casts to DefaultComboBoxModel elsewhere rely on this combo being built with its
     * no-argument constructor, which installs that model type.
     */
    private JComboBox<String> jComboBox1;
    private javax.swing.JFileChooser chooserDefaultDir;
    private javax.swing.JLabel jLabel1;
    // End of variables declaration//GEN-END:variables
}
