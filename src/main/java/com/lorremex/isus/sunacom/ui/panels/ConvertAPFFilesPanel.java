/*
 * Collects the three inputs a data conversion needs and enables a caller-supplied OK button only
 * when all of them are usable: an instrument package XML file, one or more raw data files, and an
 * existing output folder. Each Browse button opens its own file chooser. Each dialog handler
 * records the choice in a field, saves the folder (and, for the package, the file name) to user
 * preferences, and then calls validateInputs. The constructor reads those preferences back so the
 * package and folders from the last session are preset. The caller reads the results through the
 * public getters once OK is pressed.
 */
package com.lorremex.isus.sunacom.ui.panels;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.ui.filefilter.ExtensionFileFormat;
import com.lorremex.shared.util.InstrumentPkgConfig;
import com.lorremex.shared.util.SharedCoreException;
import com.lorremex.viewer.util.LogMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileSystemView;

/**
 * Panel for converting APF-format files to CSV
 */

public class ConvertAPFFilesPanel extends JPanel {
    /** This class's preferences keys */
    private static final String KEY_FOLDER_PATH_PKG = "FolderPackage";
    private static final String KEY_FOLDER_PATH_RAW = "FolderRawData";
    private static final String KEY_FOLDER_PATH_CSV = "FolderCsvData";
    /** The package filename key and default value. */
    private static final String KEY_FILE_NAME_PKG = "FileNamePackage";
    /**
     * An empty stored name means no package has been remembered yet, and the constructor then
     * skips loading one.
     */
    private static final String DEFAULT_PKG_NAME = "";
    /** The InstrumentPackage to use for conversion */
    private InstrumentPackage instrPackage = null;
    /** The OK JButton object */
    private JButton okButton;
    /**
     * The node is keyed by this class's package, so every instance and any other class using that
     * node see the same keys.
     */
    private Preferences preferences;
    /**
     * The full array from the last approved raw-file dialog, in chooser order; null until the user
     * first approves a selection.
     */
    private File[] dataFiles;
    /**
     * These three folders are preset from preferences and replaced only by the dialog handlers
     * below.
     */
    private File dataFolder = null;
    private File pkgFolder = null;
    private File outputFolder = null;
    private ExtensionFileFormat xmlFilter;

    /** Creates new form ConvertAPFFilesPanel */
    public ConvertAPFFilesPanel(JButton okButton) {
        this.okButton = okButton;
        ArrayList<String> extensions = new ArrayList<String>();
        extensions.add("csv");
        extensions.add("raw");
        extensions.add("dat");
        // Used as the fallback for each folder key that has never been stored.
        String defaultDirPath = FileSystemView.getFileSystemView().getDefaultDirectory().
                getAbsolutePath();
        preferences = Preferences.userNodeForPackage(ConvertAPFFilesPanel.class);
        String folderPath = preferences.get(KEY_FOLDER_PATH_PKG, defaultDirPath);
        pkgFolder = new File(folderPath);
        folderPath = preferences.get(KEY_FOLDER_PATH_RAW, defaultDirPath);
        dataFolder = new File(folderPath);
        folderPath = preferences.get(KEY_FOLDER_PATH_CSV, defaultDirPath);
        outputFolder  = new File(folderPath);
        initComponents();
        okButton.setEnabled(false);
        // The raw filter accepts the csv, raw and dat extensions and is made the active one. The
        // package chooser instead gets the xml filter as its only option, because its accept-all
        // filter is turned off in initComponents.
        ExtensionFileFormat rawDataFilter = new ExtensionFileFormat(extensions,
                "Instrument Raw Data File");
        chooserRawFile.setFileFilter(rawDataFilter);
        xmlFilter = new ExtensionFileFormat("xml", "Instrument Package File");
        chooserPkgFile.addChoosableFileFilter(xmlFilter);
        textOutput.setText(outputFolder.getAbsolutePath());
        // The package is reloaded only when a name is stored and that file still exists in the
        // remembered package folder. For example, folder "pkgs" and name "a.xml" give
        // "pkgs/a.xml". If the file is missing, the text field stays empty and instrPackage stays
        // null.
        String pkgName = preferences.get(KEY_FILE_NAME_PKG, DEFAULT_PKG_NAME);
        if(!pkgName.equals(DEFAULT_PKG_NAME)) {
            File instrPkgFile = new File(pkgFolder, pkgName);
            if(instrPkgFile.exists()) {
                textPackage.setText(instrPkgFile.getAbsolutePath());
                try {
                    instrPackage = getInstrumentPackage(instrPkgFile);
                } catch(SharedCoreException scEx) {
                    instrPackage = null;
                    EventLog.instance().error(LogMessage.M6601, "DataConvert", scEx);
                }
            }
        }
    }

    /* Gets an InstrumentPackage from a file.
     * @param pkgFile The file describing the package to load.
     * @return The InstrumentPackage read from the file.
     * @throws SharedCoreException if the package file cannot be read.
     */
    private InstrumentPackage getInstrumentPackage(File pkgFile) throws SharedCoreException {
        // The true flag is passed straight through to readPackageFile; the result is returned
        // without any checks.
        boolean addTimeStamps = true;
        InstrumentPackage instrumentPkg = null;
        InstrumentPkgConfig pkgConfig = InstrumentPkgConfig.getInstance();
        instrumentPkg = pkgConfig.readPackageFile(pkgFile, addTimeStamps);
        return instrumentPkg;
    }

    /**
     * Null when no package was chosen or the last load failed; this is the same value
     * validateInputs tests.
     */
    public InstrumentPackage getInstrumentPackage() {
        return instrPackage;
    }

    /**
     * Returns a copy of the array, so a caller that replaces elements leaves the panel's own array
     * unchanged. It returns null when no files were chosen. The result is every file approved in
     * the dialog, not just the ones still selected in the list.
     */
    public File[] getDataFiles() {
        File[] locDataFiles = null;
        if(dataFiles != null) {
            locDataFiles = Arrays.copyOf(dataFiles, dataFiles.length);
        }
        return locDataFiles;
    }

    /**
     * The folder may come from preferences and may no longer exist; existence is checked only
     * inside validateInputs.
     */
    public File getOutputFolder() {
        return outputFolder;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        chooserPkgFile = new JFileChooser();
        chooserRawFile = new JFileChooser();
        chooserOutputDir = new JFileChooser();
        jPanel2 = new JPanel();
        dataFileButton = new JButton();
        jScrollPane1 = new JScrollPane();
        listDataFiles = new JList();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        textPackage = new JTextField();
        packageButton = new JButton();
        jPanel3 = new JPanel();
        jLabel2 = new JLabel();
        textOutput = new JTextField();
        buttonOutput = new JButton();

        // With the accept-all filter off, the package dialog lists only what the xml filter added
        // by the constructor accepts.
        chooserPkgFile.setAcceptAllFileFilterUsed(false);
        // These "." starting folders are replaced by the remembered folder just before each dialog
        // opens.
        chooserPkgFile.setCurrentDirectory(new File("."));

        chooserRawFile.setCurrentDirectory(new File("."));
        // Multi-selection lets getSelectedFiles return several raw files at once.
        chooserRawFile.setMultiSelectionEnabled(true);

        chooserOutputDir.setCurrentDirectory(new File("."));
        // Directories-only mode makes getSelectedFile return a folder, which becomes the output
        // folder.
        chooserOutputDir.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        jPanel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.
            createEtchedBorder(), "Raw Data Files"));

        dataFileButton.setText("Browse...");
        dataFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dataFileButtonActionPerformed(evt);
            }
        });

        // Revalidates on every selection change, so clearing the list selection disables OK even
        // though dataFiles is unchanged.
        listDataFiles.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                listDataFilesValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(listDataFiles);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).
            addGroup(jPanel2Layout.createSequentialGroup().addContainerGap().
            addGroup(jPanel2Layout.createParallelGroup(
                GroupLayout.Alignment.LEADING).
            addComponent(dataFileButton, GroupLayout.Alignment.TRAILING).
            addComponent(jScrollPane1)).addContainerGap()));
        // The scroll pane's preferred height is 87 and its maximum is unbounded, so the raw-file
        // list is what grows when the panel is stretched vertically.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).
            addGroup(jPanel2Layout.createSequentialGroup().
            addComponent(dataFileButton).addPreferredGap(LayoutStyle.
                ComponentPlacement.RELATED).
            addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 87,
                Short.MAX_VALUE).addContainerGap()));

        jPanel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.
            createEtchedBorder(), "Standard Instrument Package File:"));

        jLabel1.setText("Instrument Package File:");

        textPackage.setOpaque(false);

        packageButton.setText("Browse...");
        packageButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                packageButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).
            addGroup(jPanel1Layout.createSequentialGroup().addContainerGap().
            addGroup(jPanel1Layout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addComponent(textPackage).
            addGroup(jPanel1Layout.createSequentialGroup().
            addComponent(jLabel1).
            addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1,
                Short.MAX_VALUE).
            addComponent(packageButton))).addContainerGap()));
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).
            addGroup(jPanel1Layout.createSequentialGroup().
            addGroup(jPanel1Layout.createParallelGroup(
                GroupLayout.Alignment.BASELINE).addComponent(packageButton).
            addComponent(jLabel1)).
            addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
            addComponent(textPackage, GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
            addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        jPanel3.
            setBorder(BorderFactory.createTitledBorder(BorderFactory.
            createEtchedBorder(), "Converted Data Files"));

        jLabel2.setText("Output Directory: ");

        textOutput.setOpaque(false);

        buttonOutput.setText("Browse...");
        buttonOutput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonOutputActionPerformed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).
            addGroup(GroupLayout.Alignment.TRAILING,
                jPanel3Layout.createSequentialGroup().
                addGap(17, 17, 17).
                addGroup(jPanel3Layout.createParallelGroup(
                    GroupLayout.Alignment.LEADING).
                addComponent(textOutput, GroupLayout.Alignment.TRAILING,
                    GroupLayout.DEFAULT_SIZE, 409, Short.MAX_VALUE).
                addGroup(GroupLayout.Alignment.TRAILING,
                    jPanel3Layout.createSequentialGroup().
                    addComponent(jLabel2).
                    addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
                        242, Short.MAX_VALUE).
                    addComponent(buttonOutput))).addContainerGap()));
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).
            addGroup(
                jPanel3Layout.createSequentialGroup().
                addGroup(jPanel3Layout.createParallelGroup(
                    GroupLayout.Alignment.BASELINE).addComponent(jLabel2).
                    addComponent(buttonOutput)).
                addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
                addComponent(textOutput, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
                addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).
            addGroup(layout.createSequentialGroup().addContainerGap().
            addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).
            addComponent(jPanel2, GroupLayout.Alignment.TRAILING,
                GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE).
            addComponent(jPanel3, GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
            addComponent(jPanel1, GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).
            addContainerGap()));
        // Only the raw data panel in the middle may stretch; the package panel above and the
        // output panel below stay at their preferred heights.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).
            addGroup(layout.createSequentialGroup().addContainerGap().
            addComponent(jPanel1, GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
            addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
            addComponent(jPanel2, GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
            addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
            addComponent(jPanel3, GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
            addGap(0, 0, 0)));
    }
    // </editor-fold>

    private void packageButtonActionPerformed(ActionEvent evt) {
        // The folder the user browsed to is saved even when the dialog is cancelled, so the next
        // dialog reopens there. The package name is saved separately from its folder, and the
        // constructor joins the two again. loadXMLFile runs before validateInputs so the check
        // sees the new package. The name is stored even when loading fails.
        chooserPkgFile.setDialogTitle("Select Instrument Package File");
        chooserPkgFile.setCurrentDirectory(pkgFolder);
        int returnValue = chooserPkgFile.showOpenDialog(this);
        pkgFolder = chooserPkgFile.getCurrentDirectory();
        preferences.put(KEY_FOLDER_PATH_PKG, pkgFolder.getAbsolutePath());
        if(returnValue == JFileChooser.APPROVE_OPTION) {
            File instrPkgFile = chooserPkgFile.getSelectedFile();
            textPackage.setText(instrPkgFile.getAbsolutePath());
            loadXMLFile(instrPkgFile);
            preferences.put(KEY_FILE_NAME_PKG, instrPkgFile.getName());
            validateInputs();
        }
    }

    /**
     * Only an approved choice changes the output folder, the text field and the stored path;
     * cancelling leaves all three as they were.
     */
    private void buttonOutputActionPerformed(ActionEvent evt) {
        chooserOutputDir.setDialogTitle("Select Output Directory");
        chooserOutputDir.setCurrentDirectory(outputFolder);
        int returnValue = chooserOutputDir.showOpenDialog(this);
        if(returnValue == JFileChooser.APPROVE_OPTION) {
            outputFolder = chooserOutputDir.getSelectedFile();
            String filename = outputFolder.getAbsolutePath();
            textOutput.setText(filename);
            preferences.put(KEY_FOLDER_PATH_CSV, outputFolder.getAbsolutePath());
            validateInputs();
        }
    }

    /**
     * Unlike the package dialog, the raw-data folder is saved only when the user approves. A new
     * list model replaces the old one, so earlier choices are dropped rather than added to.
     */
    private void dataFileButtonActionPerformed(ActionEvent evt) {
        chooserRawFile.setDialogTitle("Select Data Files");
        chooserRawFile.setCurrentDirectory(dataFolder);
        int returnValue = chooserRawFile.showOpenDialog(this);
        if(returnValue == JFileChooser.APPROVE_OPTION) {
            dataFiles = chooserRawFile.getSelectedFiles();
            DefaultListModel model = new DefaultListModel();
            for (File f : dataFiles) {
                model.addElement(f);
            }
            listDataFiles.setModel(model);
            dataFolder = chooserRawFile.getCurrentDirectory();
            preferences.put(KEY_FOLDER_PATH_RAW, dataFolder.getAbsolutePath());
            // Every entry is selected so that validateInputs sees a selection. The selection
            // listener already revalidates here, and the explicit call below repeats that check.
            listDataFiles.setSelectionInterval(0,
                    listDataFiles.getModel().getSize() - 1);
            validateInputs();
        }
    }

    private void listDataFilesValueChanged(ListSelectionEvent evt) {
        validateInputs();
    }

    /**
     * OK is switched off first and switched on only when all conditions hold. For example, with a
     * loaded package, three data files and an existing output folder, OK still stays off if no
     * list entry is selected.
     */
    private void validateInputs() {
        okButton.setEnabled(false);
        if(instrPackage != null && dataFiles != null && dataFiles.length > 0 &&
                outputFolder != null && outputFolder.exists() &&
                listDataFiles.getMinSelectionIndex() != -1) {
            okButton.setEnabled(true);
        }
    }

    /** Load an XML file and unmarshal it into an InstrumentPackage
     * @param instrPkgFile The File to load.
     */
    private void loadXMLFile(File instrPkgFile) {
        try {
            instrPackage = getInstrumentPackage(instrPkgFile);
        } catch(SharedCoreException scEx) {
            instrPackage = null;
            EventLog.instance().error(LogMessage.M6601, "DataConvert", scEx);
        }
    }

    // Variables declaration - do not modify
    private JButton buttonOutput;
    private JFileChooser chooserOutputDir;
    private JFileChooser chooserPkgFile;
    private JFileChooser chooserRawFile;
    private JButton dataFileButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    /**
     * The list model holds File objects, so each row shows the file's toString path.
     */
    private JList listDataFiles;
    private JButton packageButton;
    private JTextField textOutput;
    private JTextField textPackage;
    // End of variables declaration
}
