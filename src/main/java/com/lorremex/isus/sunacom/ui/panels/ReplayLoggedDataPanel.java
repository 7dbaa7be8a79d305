/*
 * Lets a user pick a logged raw data file, an instrument package file and, optionally, a
 * calibration file for replay. It enables a replay button, owned by the caller, only when those
 * choices check out. The constructor, each file pick and each checkbox toggle all end in
 * validateForm. validateForm reads the package either from the data file's own header or from the
 * separate package file. When total absorbance is on, it then checks the calibration file against
 * that package. Chosen paths are kept in the user Preferences node for this package and restored
 * the next time the panel is built.
 */
package com.lorremex.isus.sunacom.ui.panels;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.CalFileParser;
import com.lorremex.isus.Calibration;
import com.lorremex.isus.sunacom.ui.util.SUNAPreferences;
import com.lorremex.shared.ui.filefilter.ExtensionFileFormat;
import com.lorremex.shared.ui.filefilter.RegularExpressionFileFilter;
import com.lorremex.shared.util.FileType;
import com.lorremex.shared.util.InstrumentPkgConfig;
import com.lorremex.shared.util.SharedCoreException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

public final class ReplayLoggedDataPanel extends JPanel {

    /**
     * Status texts shown through setMessage. The header-invalid, file-invalid and mismatch texts
     * are followed by the formatted exception message; the two "needed" texts are shown alone.
     */
    private static final String PKG_FILE_NEEDED_MSG = NbBundle.getMessage(ReplayLoggedDataPanel.class, "ReplayLoggedDataPanel.text1");
    private static final String PKG_HEADER_INVALID_MSG = NbBundle.getMessage(ReplayLoggedDataPanel.class, "ReplayLoggedDataPanel.text2");
    private static final String PKG_FILE_INVALID_MSG = NbBundle.getMessage(ReplayLoggedDataPanel.class, "ReplayLoggedDataPanel.text3");
    private static final String CAL_FILE_NEEDED_MSG = NbBundle.getMessage(ReplayLoggedDataPanel.class, "ReplayLoggedDataPanel.text4");
    private static final String CAL_FILE_MISMATCH_MSG = NbBundle.getMessage(ReplayLoggedDataPanel.class, "ReplayLoggedDataPanel.text5");
    /**
     * Preference keys under which the last chosen data, package and calibration paths are stored.
     * The getLast and storeLast methods share them, so renaming a key loses the saved path.
     */
    private static final String INSTR_DATA_PATH_KEY = "INSTR_DATA_PATH"; //NOI18N
    private static final String INSTR_PKG_PATH_KEY = "INSTR_PKG_PATH"; //NOI18N
    private static final String INSTR_CAL_PATH_KEY = "INSTR_CAL_PATH"; //NOI18N
    /**
     * Filename patterns for the raw data chooser's filter.
     */
    private final ArrayList<String> dataRegExpressions;
    /**
     * Owned by the caller; this panel only toggles its enabled state, and does so only inside
     * validateForm.
     */
    private final JButton replayButton;
    /**
     * Set as a side effect of a successful header or package-file read in validateForm, and then
     * used by the calibration check. A failed read leaves the previous value in place.
     */
    private InstrumentPackage instrPackage;
    /**
     * Package XML text taken from the data file header; it is set only on the header path, not
     * when the package comes from a separate file.
     */
    private String xmlFileHeader;
    private File instrDataFile;
    private File instrPkgFile;
    private File instrCalFile;
    /**
     * True when the chosen data file carries its own package header. In that case the separate
     * package selection is cleared and its Browse button is disabled.
     */
    private boolean pkgInDataHeader;

    /** Creates new form ReplayLoggedDataPanel */
    public ReplayLoggedDataPanel(final JButton replayButton) {
        pkgInDataHeader = false;
        this.replayButton = replayButton;

        // Configure file choosers for valid file types;
        dataRegExpressions = new ArrayList<String>();
        // Accepts raw ASCII, raw binary and CSV names. This list must be filled before
        // initComponents, which passes it to the raw file filter.
        dataRegExpressions.add(FileType.RAWASCII.getFilenameRegExp());
        dataRegExpressions.add(FileType.RAWBIN.getFilenameRegExp());
        dataRegExpressions.add(FileType.CSV.getFilenameRegExp());
        initComponents();

        // Set the current directory for the file choosers
        chooserPkgFile.setCurrentDirectory(new File(SUNAPreferences.getDefaultDataDirPref()));
        chooserCalFile.setCurrentDirectory(new File(SUNAPreferences.getDefaultDataDirPref()));
        chooserRawFile.setCurrentDirectory(new File(SUNAPreferences.getDefaultDataDirPref()));

        // Enable Cal file button only if total absorbance is selected
        buttonCalFile.setEnabled(checkTotalAbsorbance.isSelected());

        // restore instrument pkg, data and cal file paths if available
        if (getLastPkgFile() != null && !getLastPkgFile().equals("")) { //NOI18N

            String lastPkgFile = getLastPkgFile();
            File tempFile = new File(lastPkgFile);
            if (tempFile.exists()) {
                textPkgFile.setText(lastPkgFile);
                instrPkgFile = tempFile;
            }
            chooserPkgFile.setCurrentDirectory(tempFile.getParentFile());
        }
        // Because this runs after the package restore, a restored data file that has its own
        // package header makes updateInstrumentPackageUI clear the package path just restored.
        if (getLastRawFile() != null && !getLastRawFile().equals("")) { //NOI18N

            String lastRawFile = getLastRawFile();
            File tempFile = new File(lastRawFile);
            if (tempFile.exists()) {
                textRawFile.setText(lastRawFile);
                instrDataFile = tempFile;
                // When the file has no header, this also enables the package Browse button, which
                // initComponents left disabled.
                pkgInDataHeader = InstrumentPkgConfig.hasPackageFileHeader(instrDataFile);
                updateInstrumentPackageUI(pkgInDataHeader);
            }
            chooserRawFile.setCurrentDirectory(tempFile.getParentFile());
        }
        if (getLastCalFile() != null && !getLastCalFile().equals("")) { //NOI18N

            String lastCalFile = getLastCalFile();
            File tempFile = new File(lastCalFile);
            if (tempFile.exists()) {
                textCalFile.setText(lastCalFile);
                instrCalFile = tempFile;
            }
            chooserCalFile.setCurrentDirectory(tempFile.getParentFile());
        }
        // Checks the restored selection, so the replay button and status match it from the start.
        validateForm();
    }

    /**
     * Holds the package from the most recent successful read in validateForm.
     */
    public InstrumentPackage getInstrPackage() {
        return instrPackage;
    }

    public String getXmlFileHeader() {
        return xmlFileHeader;
    }

    public File getInstrDataFile() {
        return instrDataFile;
    }

    public File getInstrPkgFile() {
        return instrPkgFile;
    }

    public File getInstrCalFile() {
        return instrCalFile;
    }

    public boolean isPkgInDataHeader() {
        return pkgInDataHeader;
    }

    public boolean isTotalAbsorbanceSelected() {
        return checkTotalAbsorbance.isSelected();
    }

    /**
     * Replaces rather than appends the status text, so only the last message set during a
     * validation stays visible.
     */
    private void setMessage(final String text) {
        textStatus.setText(text);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        chooserPkgFile = new JFileChooser();
        chooserCalFile = new JFileChooser();
        chooserRawFile = new JFileChooser();
        labelPkgFile = new JLabel();
        textPkgFile = new JTextField();
        buttonPkgFile = new JButton();
        labelCalFile = new JLabel();
        textCalFile = new JTextField();
        buttonCalFile = new JButton();
        labelStatus = new JLabel();
        labelRawFile = new JLabel();
        textRawFile = new JTextField();
        buttonDataFile = new JButton();
        checkTotalAbsorbance = new JCheckBox();
        scrollPaneStatus = new JScrollPane();
        textStatus = new JTextArea();

        // Limits the package chooser to XML files and the calibration chooser to CAL files through
        // extension filters.
        chooserPkgFile.setFileFilter(new ExtensionFileFormat("XML", "Instrument Package XML File"));

        chooserCalFile.setFileFilter(new ExtensionFileFormat("CAL", "Instrument Calibration File"));

        chooserRawFile.setFileFilter(new RegularExpressionFileFilter("Logged Raw Data File", dataRegExpressions));

        Mnemonics.setLocalizedText(labelPkgFile, "Instrument Package File:"); // NOI18N

        textPkgFile.setEditable(false);

        Mnemonics.setLocalizedText(buttonPkgFile, "Browse"); // NOI18N
        // Starts disabled; updateInstrumentPackageUI enables it once a data file without a package
        // header is chosen.
        buttonPkgFile.setEnabled(false);
        buttonPkgFile.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                buttonPkgFileActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(labelCalFile, "SUNA Calibration File:"); // NOI18N

        textCalFile.setEditable(false);

        Mnemonics.setLocalizedText(buttonCalFile, "Browse"); // NOI18N
        buttonCalFile.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                buttonCalFileActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(labelStatus, "Status:"); // NOI18N

        Mnemonics.setLocalizedText(labelRawFile, "SUNA Raw Data File:"); // NOI18N

        textRawFile.setEditable(false);

        Mnemonics.setLocalizedText(buttonDataFile, "Browse"); // NOI18N
        buttonDataFile.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                buttonDataFileActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(checkTotalAbsorbance, "Display Total Absorbance"); // NOI18N
        checkTotalAbsorbance.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                checkTotalAbsorbanceActionPerformed(evt);
            }
        });

        // Read-only, unfocusable, word-wrapped status area three rows high, scrolled by
        // scrollPaneStatus.
        textStatus.setEditable(false);
        textStatus.setColumns(20);
        textStatus.setLineWrap(true);
        textStatus.setRows(3);
        textStatus.setWrapStyleWord(true);
        textStatus.setFocusable(false);
        scrollPaneStatus.setViewportView(textStatus);

        // Labels sit in one column, 337-wide path fields in the next and Browse buttons in the
        // last. Rows run: data file, package file, checkbox, calibration file, status.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(checkTotalAbsorbance)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(labelPkgFile)
                                    .addComponent(labelRawFile))
                                .addGap(10, 10, 10))
                            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(labelCalFile)
                                .addPreferredGap(ComponentPlacement.UNRELATED)))
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(textCalFile, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 337, GroupLayout.PREFERRED_SIZE)
                            .addComponent(textPkgFile, GroupLayout.PREFERRED_SIZE, 337, GroupLayout.PREFERRED_SIZE)
                            .addComponent(textRawFile, GroupLayout.PREFERRED_SIZE, 337, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                            .addComponent(buttonDataFile)
                            .addComponent(buttonCalFile)
                            .addComponent(buttonPkgFile)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(labelStatus)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(scrollPaneStatus, GroupLayout.PREFERRED_SIZE, 494, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(labelRawFile)
                    .addComponent(buttonDataFile)
                    .addComponent(textRawFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(4, 4, 4)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(buttonPkgFile)
                    .addComponent(labelPkgFile)
                    .addComponent(textPkgFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(checkTotalAbsorbance)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(buttonCalFile)
                    .addComponent(textCalFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelCalFile))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(labelStatus)
                    .addComponent(scrollPaneStatus, GroupLayout.DEFAULT_SIZE, 39, Short.MAX_VALUE))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * With a header present, the separate package selection is dropped, so validateForm takes the
     * header path and getInstrPkgFile returns null. The Browse button is enabled only when there
     * is no header.
     */
    private void updateInstrumentPackageUI(final boolean pkgFileHeader) {
        if (pkgFileHeader) {
            textPkgFile.setText("");
            instrPkgFile = null;
        }

        buttonPkgFile.setEnabled(!pkgFileHeader);
    }

    /**
     * After the user approves a file, re-detects the package header, adjusts the package controls,
     * shows and saves the path, then revalidates. Cancelling changes nothing.
     */
    private void buttonDataFileActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_buttonDataFileActionPerformed
        chooserRawFile.setDialogTitle("Select Raw Data File"); //NOI18N
        int returnValue = chooserRawFile.showOpenDialog(this);
        if (returnValue == JFileChooser.APPROVE_OPTION) {

            instrDataFile = chooserRawFile.getSelectedFile();
            pkgInDataHeader = InstrumentPkgConfig.hasPackageFileHeader(instrDataFile);
            updateInstrumentPackageUI(pkgInDataHeader);
            buttonPkgFile.setEnabled(!pkgInDataHeader);
            textRawFile.setText(instrDataFile.getPath());
            // Saved under INSTR_DATA_PATH_KEY so the constructor can restore it next time.
            storeLastRawFile(instrDataFile.getPath());
            validateForm();
        }
    }//GEN-LAST:event_buttonDataFileActionPerformed

    /**
     * Shows and saves the chosen calibration file without checking it. validateForm parses it only
     * when total absorbance is selected.
     */
    private void buttonCalFileActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_buttonCalFileActionPerformed
        chooserCalFile.setDialogTitle("Select Calibration File"); //NOI18N
        int returnValue = chooserCalFile.showOpenDialog(this);
        if (returnValue == JFileChooser.APPROVE_OPTION) {

            instrCalFile = chooserCalFile.getSelectedFile();
            textCalFile.setText(instrCalFile.getPath());
            storeLastCalFile(instrCalFile.getPath());
            validateForm();
        }
    }//GEN-LAST:event_buttonCalFileActionPerformed

    /**
     * Used only when the data file has no package header. The file is parsed by
     * isInstrPackageFileValid during the revalidation below.
     */
    private void buttonPkgFileActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_buttonPkgFileActionPerformed
        chooserPkgFile.setDialogTitle("Select Instrument Package File"); //NOI18N
        int returnValue = chooserPkgFile.showOpenDialog(this);
        if (returnValue == JFileChooser.APPROVE_OPTION) {

            instrPkgFile = chooserPkgFile.getSelectedFile();
            textPkgFile.setText(instrPkgFile.getPath());
            storeLastPkgFile(instrPkgFile.getPath());
            validateForm();
        }
    }//GEN-LAST:event_buttonPkgFileActionPerformed

    /**
     * Toggling the checkbox adds or removes the calibration requirement, so the Browse button
     * follows it and the form is rechecked. An already chosen calibration file is kept when the
     * box is unchecked.
     */
    private void checkTotalAbsorbanceActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_checkTotalAbsorbanceActionPerformed
        buttonCalFile.setEnabled(checkTotalAbsorbance.isSelected());
        validateForm();
    }//GEN-LAST:event_checkTotalAbsorbanceActionPerformed

    /**
     * When the key is absent, the current field text is returned; at construction that text is
     * empty.
     */
    private String getLastRawFile() {
        return Preferences.userNodeForPackage(ReplayLoggedDataPanel.class).get(INSTR_DATA_PATH_KEY, textRawFile.getText());
    }

    private String getLastPkgFile() {
        return Preferences.userNodeForPackage(ReplayLoggedDataPanel.class).get(INSTR_PKG_PATH_KEY, textPkgFile.getText());
    }

    private String getLastCalFile() {
        return Preferences.userNodeForPackage(ReplayLoggedDataPanel.class).get(INSTR_CAL_PATH_KEY, textCalFile.getText());
    }

    private void storeLastRawFile(final String fullPath) {
        Preferences.userNodeForPackage(ReplayLoggedDataPanel.class).put(INSTR_DATA_PATH_KEY, fullPath);
    }

    private void storeLastPkgFile(final String fullPath) {
        Preferences.userNodeForPackage(ReplayLoggedDataPanel.class).put(INSTR_PKG_PATH_KEY, fullPath);
    }

    private void storeLastCalFile(final String fullPath) {
        Preferences.userNodeForPackage(ReplayLoggedDataPanel.class).put(INSTR_CAL_PATH_KEY, fullPath);
    }

    /**
     * Reads the package from the data file header with timestamps turned on, storing both the
     * package and its header text. A SharedCoreException becomes a status message and a false
     * result.
     */
    private boolean isInstrPackageHeaderValid() {
        boolean isValid = true;

        try {
            InstrumentPkgConfig pkgConfig = InstrumentPkgConfig.getInstance();
            boolean addTimeStamps = true;
            instrPackage = pkgConfig.readPackageFileHeader(instrDataFile, addTimeStamps);
            xmlFileHeader = pkgConfig.getPackageFileHeader();
        } catch (SharedCoreException scEx) {
            isValid = false;
            String message = EventLog.formatMessage(scEx.getEventMessage(), scEx.getEventParameters());
            setMessage(PKG_HEADER_INVALID_MSG + message);
        }

        return isValid;
    }

    /**
     * Reads the package from the separate package file with timestamps turned on. xmlFileHeader is
     * left untouched, and a SharedCoreException is reported with the file-invalid prefix.
     */
    private boolean isInstrPackageFileValid() {
        boolean isValid = true;

        try {
            InstrumentPkgConfig pkgConfig = InstrumentPkgConfig.getInstance();
            boolean addTimeStamps = true;
            instrPackage = pkgConfig.readPackageFile(instrPkgFile, addTimeStamps);
        } catch (SharedCoreException scEx) {
            isValid = false;
            String message = EventLog.formatMessage(scEx.getEventMessage(), scEx.getEventParameters());
            setMessage(PKG_FILE_INVALID_MSG + message);
        }

        return isValid;
    }

    /**
     * Parses the calibration file and checks its serial numbers against instrPackage, so it must
     * run only after a package read has succeeded. Any SharedCoreException, from parsing or from
     * the serial check, is reported with the mismatch prefix.
     */
    private boolean isCalibrationFileValid() {
        boolean isValid = true;

        try {
            CalFileParser parser = new CalFileParser(instrCalFile);
            Calibration.validateSerialNumbers(instrPackage, parser.getCalibrationBean());
        } catch (SharedCoreException scEx) {
            isValid = false;
            String message = EventLog.formatMessage(scEx.getEventMessage(), scEx.getEventParameters());
            setMessage(CAL_FILE_MISMATCH_MSG + message);
        }

        return isValid;
    }

    /**
     * Recomputes everything from the current fields on each call. It disables replay and clears
     * the status first, so an early return leaves replay off and shows only the message from the
     * first failing step.
     */
    private void validateForm() {
        boolean isValid = false;

        replayButton.setEnabled(false);
        setMessage("");

        // Without an existing data file nothing is checked: isValid stays false and the status
        // stays empty.
        if ((instrDataFile != null) && instrDataFile.exists()) {
            // Example: a data file with a package header takes the header branch and ignores any
            // package file. A file without a header and with no package file chosen shows the
            // package-needed message and keeps replay disabled.
            if (isPkgInDataHeader()) {
                isValid = isInstrPackageHeaderValid();
            } else {
                if ((instrPkgFile != null) && instrPkgFile.exists()) {
                    isValid = isInstrPackageFileValid();
                } else {
                    setMessage(PKG_FILE_NEEDED_MSG);
                    isValid = false;
                }
            }

            // Stops before the calibration check, which needs the instrPackage set by a successful
            // read.
            if (!isValid) {
                return;
            }

            // Example: the header read succeeds, total absorbance is checked and no calibration
            // file is chosen, giving the calibration-needed message with replay off. With the box
            // unchecked, the package read alone decides.
            if (isTotalAbsorbanceSelected()) {
                if ((instrCalFile != null) && instrCalFile.exists()) {
                    isValid = isCalibrationFileValid();
                } else {
                    setMessage(CAL_FILE_NEEDED_MSG);
                    isValid = false;
                }
            }
        }

        replayButton.setEnabled(isValid);
    }

// <editor-fold defaultstate="collapsed" desc="Variables">//GEN-BEGIN:variables
    private JButton buttonCalFile;
    /**
     * Component fields created in initComponents. The constructor reads several of them, so
     * initComponents must run before its restore steps.
     */
    private JButton buttonDataFile;
    private JButton buttonPkgFile;
    private JCheckBox checkTotalAbsorbance;
    private JFileChooser chooserCalFile;
    private JFileChooser chooserPkgFile;
    private JFileChooser chooserRawFile;
    private JLabel labelStatus;
    private JScrollPane scrollPaneStatus;
    private JLabel labelCalFile;
    private JLabel labelPkgFile;
    private JLabel labelRawFile;
    private JTextField textCalFile;
    private JTextField textPkgFile;
    private JTextField textRawFile;
    private JTextArea textStatus;
    // End of variables declaration//GEN-END:variables
// </editor-fold>
}
