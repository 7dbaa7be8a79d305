/*
 * Collects what is needed to save a summary report as a PDF: operator name, comments, target
 * directory, file name, whether to view the report and whether to overwrite an existing file. The
 * caller passes in its own Save button, and validateForm enables it only when the directory field
 * names an existing directory, the file name is non-empty, and either overwrite is checked or the
 * resolved file does not exist yet. Typing in the file name, browsing, and toggling overwrite each
 * run validateForm. The default file name is rebuilt whenever the instrument type or serial number
 * changes, and the caller reads the choices back through the public getters.
 */
package com.lorremex.shared.ui.panels;

import com.lorremex.shared.util.DocumentSizeFilter;
import com.lorremex.shared.util.FileUtils;
import com.lorremex.shared.util.InstrumentType;
import com.lorremex.shared.util.SharedPreferences;
import com.lorremex.shared.util.SharedUiUtil;
import com.lorremex.shared.util.SharedUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.TimeZone;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.text.AbstractDocument;

import org.openide.util.NbBundle;

/**
 * A panel used to get details on where to save the File of the summaryReport,
 * and what filename to use.
 *
 */
public class SummaryReportPanel extends JPanel {

    private static final long serialVersionUID = -4022682440899483821L;
    private static final String PDF_EXTENSION = ".pdf";

    /**
     * Owned by the enclosing dialog; this panel only switches its enabled state, and the
     * constructor relies on it being set before the first validateForm call.
     */
    private final JButton saveBn;
    private JButton browseButton;
    private JCheckBox checkView;
    private JFileChooser chooserReportDir;
    /**
     * Shown only when the resolved report file already exists and overwrite is not checked; hidden
     * at the start of every validation.
     */
    private JLabel jExistsWarningLabel;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel5;
    /**
     * Stays blank unless the maxLimit constructor fills it in.
     */
    private JLabel limitLabel;
    private JCheckBox overwriteCheckBox;
    private JScrollPane textAreaComments;
    private JTextArea textComments;
    private JTextField textFileName;
    /**
     * Not editable by the user, so only setupReportDir writes it; it holds either a directory that
     * passed the validity check or an empty string.
     */
    private JTextField textLocalDir;
    private JTextField textOperator;
    /**
     * Starts as SUNA until setInstrumentType changes it; its toString becomes part of the default
     * file name.
     */
    private InstrumentType instrumentType = InstrumentType.SUNA;
    /**
     * Kept non-null (empty rather than null) so the case-insensitive comparison in setSerialNumber
     * and the file name builder always get a string.
     */
    private String serialNumber = "";

    /**
     * Overload constructor for including a max number of character verification
     * for the comments text.
     *
     * @param saveBn
     * @param maxLimit
     */
    public SummaryReportPanel(JButton saveBn, int maxLimit) {
        // Delegating first builds every component, so textComments and limitLabel exist before the
        // filter and label text are applied below.
        this(saveBn);

        final AbstractDocument pDoc = (AbstractDocument) textComments.getDocument();
        // The filter goes on the comment area's document created in initComponents, and the label
        // repeats the same number; for example maxLimit 500 shows "(Maximum length: 500)".
        pDoc.setDocumentFilter(new DocumentSizeFilter(maxLimit));
        limitLabel.setText("(Maximum length: " + maxLimit + ")");
    }

    /**
     * Creates new SummaryReportPanel
     */
    public SummaryReportPanel(JButton saveBn) {
        // Must be stored before validateForm at the end of this constructor, which calls
        // setEnabled on it.
        this.saveBn = saveBn;
        initComponents();
        // Defaults the operator to the JVM's user.name property, or to an empty string when that
        // property is absent.
        this.textOperator.setText(System.getProperty("user.name", ""));
        // At this point the name is built from the initial SUNA type and an empty serial number.
        this.textFileName.setText(getDefaultFilename());
        this.textFileName.setEnabled(true);
        String dataDirPath = SharedPreferences.getDefaultDataDirPref();
        File dataDir = new File(dataDirPath);
        // The saved data directory goes through the same validity check as a browsed one; if it
        // fails, the directory field stays empty and Save stays disabled.
        setupReportDir(dataDir);
        // Sets the Save button and warning label to match the initial field values.
        validateForm();
    }

    /**
     * Checks a candidate report directory and either adopts it into the directory field and
     * chooser, or clears the field so the form cannot validate.
     */
    private void setupReportDir(File directory) {

        String dirType = NbBundle.getMessage(SummaryReportPanel.class,
                "SummaryReportPanel.dirType");
        boolean showDialogOnErr = true;
        boolean validDir = FileUtils.checkDirectoryValidity(dirType, directory,
                showDialogOnErr);

        if (validDir) {
            // Opens the next Browse one level above the adopted directory, so that directory
            // appears as an entry to pick; a root directory has no parent, and JFileChooser then
            // falls back to its default directory.
            this.chooserReportDir.setCurrentDirectory(directory.getParentFile());
            this.textLocalDir.setText(directory.getPath());
        } else {
            // Clearing rather than keeping the previous path means an invalid choice makes
            // validOptionsSelected fail and Save go disabled.
            this.textLocalDir.setText("");
        }
    }

    /**
     * Changing the serial number replaces whatever file name the user typed with a fresh default
     * name.
     */
    public void setSerialNumber(String serialNum) {

        // Null is treated the same as no serial number.
        if (serialNum == null) {
            serialNum = "";
        }

        // The comparison ignores case, so changing "abc" to "ABC" keeps the stored serial and
        // leaves the file name untouched.
        if (!serialNum.equalsIgnoreCase(this.serialNumber)) {
            this.serialNumber = serialNum;
            // Save state is not re-evaluated here; it changes on the next validation event.
            this.textFileName.setText(getDefaultFilename());
        }
    }

    public void setInstrumentType(InstrumentType instrType) {

        // Enum identity comparison; setting the same type again keeps a file name the user has
        // edited.
        if (this.instrumentType != instrType) {
            this.instrumentType = instrType;
            this.textFileName.setText(getDefaultFilename());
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

        chooserReportDir = new JFileChooser();
        jLabel1 = new JLabel();
        textAreaComments = new JScrollPane();
        textComments = new JTextArea();
        textFileName = new JTextField();
        jLabel2 = new JLabel();
        jLabel5 = new JLabel();
        textLocalDir = new JTextField();
        browseButton = new JButton();
        checkView = new JCheckBox();
        jLabel3 = new JLabel();
        textOperator = new JTextField();
        limitLabel = new JLabel();
        overwriteCheckBox = new JCheckBox();
        jExistsWarningLabel = new JLabel();

        // The chooser only returns directories, matching what setupReportDir expects.
        chooserReportDir.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        jLabel1.setText("Summary Report Comments");

        textComments.setColumns(20);
        textComments.setLineWrap(true);
        textComments.setRows(5);
        textComments.setWrapStyleWord(true);
        textAreaComments.setViewportView(textComments);

        // Enter in the file name field revalidates, and so does every key release below, so Save
        // follows the name as it is typed.
        textFileName.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                textFileNameActionPerformed(evt);
            }
        });
        textFileName.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                textFileNameKeyReleased(evt);
            }
        });

        jLabel2.setText("File Name ");

        jLabel5.setText("Directory");

        // Because the field is read-only, its action and focus listeners only trigger revalidation
        // and never bring in typed paths.
        textLocalDir.setEditable(false);
        textLocalDir.setOpaque(false);
        textLocalDir.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                textLocalDirActionPerformed(evt);
            }
        });
        textLocalDir.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                textLocalDirFocusLost(evt);
            }
        });

        browseButton.setText("Browse");
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                browseButtonActionPerformed(evt);
            }
        });

        // Viewing the finished report is on by default.
        checkView.setSelected(true);
        checkView.setText("View Report");

        jLabel3.setText("Operator Name");

        // Labels come from the panel's resource bundle rather than literals.
        overwriteCheckBox.setText(NbBundle.getMessage(SummaryReportPanel.class,
                "SummaryReportPanel.overwriteCheckBox.text")); // NOI18N
        overwriteCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                overwriteCheckBoxActionPerformed(evt);
            }
        });

        jExistsWarningLabel.setText(NbBundle.getMessage(SummaryReportPanel.class,
                "SummaryReportPanel.jExistsWarningLabel.Text")); // NOI18N

        // GroupLayout stacks operator, comments header, comments area, file name with View
        // checkbox, directory with Browse, then overwrite with its warning label.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabel3)
                                                .addGap(15, 15, 15)
                                                .addComponent(textOperator))
                                        .addComponent(textAreaComments)
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel2)
                                                        .addComponent(jLabel5))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addComponent(textLocalDir)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(browseButton))
                                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                                .addComponent(textFileName)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(checkView)
                                                                .addGap(41, 41, 41))))
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addComponent(jLabel1)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addComponent(limitLabel, GroupLayout.PREFERRED_SIZE, 294, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addComponent(overwriteCheckBox)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(jExistsWarningLabel)))
                                                .addGap(0, 1, Short.MAX_VALUE)))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel3)
                                        .addComponent(textOperator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(limitLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(textAreaComments, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel2)
                                        .addComponent(textFileName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(checkView))
                                .addGap(6, 6, 6)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel5)
                                        .addComponent(browseButton)
                                        .addComponent(textLocalDir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(overwriteCheckBox)
                                        .addComponent(jExistsWarningLabel))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Lets the user pick a target directory, then revalidates the form.
     */
    private void browseButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_browseButtonActionPerformed
        this.chooserReportDir.setDialogTitle("Select Destination Directory");
        // Blocks until the dialog closes; cancelling leaves the current directory field unchanged.
        int returnValue = this.chooserReportDir.showOpenDialog(this);

        if (returnValue == JFileChooser.APPROVE_OPTION) {
            File directory = this.chooserReportDir.getSelectedFile();
            // A browsed directory gets the same validity check as the default one; if it fails,
            // the field is cleared instead of keeping the earlier directory.
            setupReportDir(directory);
        }

        // Runs whether or not a directory was chosen.
        validateForm();
    }//GEN-LAST:event_browseButtonActionPerformed

    private String getDefaultFilename() {
        // The time zone comes from UI preferences, so the name reflects the user's chosen zone;
        // the exact name format is produced by SharedUtils.
        TimeZone timeZone = SharedUiUtil.getPreferredTimeZone();
        return SharedUtils.getDefaultFilename(timeZone, this.instrumentType.toString(),
                this.serialNumber, "Summary", PDF_EXTENSION);
    }

    /**
     * The directory field is read-only, so this and the next handler just re-check the current
     * state.
     */
    private void textLocalDirFocusLost(FocusEvent evt) {//GEN-FIRST:event_textLocalDirFocusLost
        validateForm();
    }//GEN-LAST:event_textLocalDirFocusLost

    private void textLocalDirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_textLocalDirActionPerformed
        validateForm();
    }//GEN-LAST:event_textLocalDirActionPerformed

    private void textFileNameActionPerformed(ActionEvent evt) {//GEN-FIRST:event_textFileNameActionPerformed
        validateForm();
    }//GEN-LAST:event_textFileNameActionPerformed

    private void textFileNameKeyReleased(KeyEvent evt) {//GEN-FIRST:event_textFileNameKeyReleased
        validateForm();
    }//GEN-LAST:event_textFileNameKeyReleased

    /**
     * Toggling overwrite can switch Save on or off for an existing file without any other change.
     */
    private void overwriteCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_overwriteCheckBoxActionPerformed
        validateForm();
    }//GEN-LAST:event_overwriteCheckBoxActionPerformed

    public String getOperator() {
        return this.textOperator.getText();
    }

    public String getComments() {
        return this.textComments.getText();
    }

    /**
     *
     * @return a File based on the text Directory and File name
     */
    public File getFile() {
        // Builds the save target. For example, directory "/data" with name "report" gives
        // "/data/report.pdf", and "report.pdf" is used as is.
        String fileDir = this.textLocalDir.getText();
        String fileName = this.textFileName.getText();

        // The suffix check is case-sensitive, so "report.PDF" becomes "report.PDF.pdf".
        if (!fileName.endsWith(PDF_EXTENSION)) {
            fileName = fileName + PDF_EXTENSION;
        }

        return new File(new File(fileDir), fileName);
    }

    /**
     *
     * @return true if the [View Summary Report] checkbox is selected
     */
    public boolean isViewSelected() {
        return this.checkView.isSelected();
    }

    // Verify that the options selected comprise valid summary report options.
    // Return true if the user selections are consistent with valid options.
    private boolean validOptionsSelected() {

        // The directory is checked on disk each time, so one deleted after it was chosen fails
        // here.
        String reportDir = this.textLocalDir.getText();
        String fileName = this.textFileName.getText();

        // Only emptiness is tested, so a name made only of spaces still passes.
        boolean validOptions = !reportDir.isEmpty() && (new File(reportDir)).isDirectory()
                && !fileName.isEmpty();

        return validOptions;
    }

    private void validateForm() {

        // By default, disable the Save (action button) - to be re-enabled if
        // the form items are correct.
        this.saveBn.setEnabled(false);
        // Both controls are reset first, so any failed check below leaves Save disabled and the
        // warning hidden.
        this.jExistsWarningLabel.setVisible(false);

        // Check whether the required option fields are specified
        if (validOptionsSelected()) {
            // Option fields are specified - now determine whether 
            // to enable the Save button
            Boolean overwriteValid;
            // The boxed Boolean is unboxed for the test; the checkbox never yields null.
            Boolean overwrite = getOverwriteExisting();
            if (overwrite) {
                // If user selected Overwrite - regardless, Save button should be enabled
                overwriteValid = true;
            } else {
                // The Overwrite option has not been selected.  However, we may
                // still accept the options if the file does not already exist.
                File reportFile = getFile();
                if (reportFile.exists()) {
                    // The report file exists.  We can save only if user selects Overwrite
                    overwriteValid = false;
                    // Only this case shows the warning, which tells the user to tick overwrite or
                    // change the name.
                    this.jExistsWarningLabel.setVisible(true);
                } else {
                    // The report file does not exist so, we're ok
                    overwriteValid = true;
                }
            }
            // Enabled the save button based on whether the user's Overwrite selection is valid.
            this.saveBn.setEnabled(overwriteValid);
        }
    }

    /**
     * Read by validateForm and by the caller; it returns the checkbox state boxed as a Boolean.
     */
    public Boolean getOverwriteExisting() {
        return this.overwriteCheckBox.isSelected();
    }
}
