/*
 * Collects the inputs of a raw file conversion in one dialog panel and keeps the caller's OK
 * button in step with them. Each browse button fills one input through a shared file chooser, and
 * every change ends in validateInputs. OK is enabled only when a package is loaded, at least one
 * data file is chosen and the output folder exists; with the selector shown, some frame must also
 * have a checked sensor. The caller then reads the results through the getters.
 * getSelectedSensorsMap turns the check marks into sensors per frame, in one of three ways set by
 * the two selector flags.
 */
package com.lorremex.viewer.ui;

import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.sensor.SensorGroup;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.convert.ConversionParameters;
import com.lorremex.shared.ui.filefilter.ExtensionFileFormat;
import com.lorremex.shared.ui.panels.SensorSelectorPanel;
import com.lorremex.shared.util.InstrumentPkgConfig;
import com.lorremex.shared.util.SharedCoreException;
import com.lorremex.viewer.util.LogMessage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.openide.util.actions.SystemAction;

/**
 * Panel of the convert raw files dialog: the instrument package, the raw data
 * files, the sensors to convert, the conversion options and the output folder.
 * The OK button is enabled only when all of them are given.
 */
public class ConvertRawFilesPanel extends JPanel {

    private static final long serialVersionUID = -5409176387512938061L;
    private final JButton okButton;
    /**
     * Sensor ids of the previous conversion; loadPackage checks the matching sensors of a newly
     * read package. The caller's collection is stored as given.
     */
    private final Collection<String> sessionSensorIds;
    /**
     * The same object is passed to the options action and returned by getConversionParams.
     */
    private final ConversionParameters conversionParams;
    /**
     * Frame id prefixes to skip. They are copied in the constructor, so later changes to the
     * caller's collection have no effect here.
     */
    private final List<String> ignoredFrameIds;
    private final boolean isSelectorVisible;
    /**
     * Chooses between the flattened sensor tree, built from instrGroupMap, and the plain package
     * tree; it also decides how getSelectedSensorsMap matches checked sensors.
     */
    private final boolean isPkgFlattened;
    private final boolean isFittedValuesVisible;
    private final boolean isApplyImmersionVisible;
    private InstrumentPackage instrPackage;
    /**
     * Set only when a flattened package loads. getSelectedSensorsMap reads it per instrument, and
     * only while instrPackage is non-null.
     */
    private Map<Instrument, SortedMap<String, SensorGroup>> instrGroupMap;
    /**
     * Null until the first accepted browse. Each new selection replaces it as a whole.
     */
    private File[] dataFiles;
    private File outputFolder;
    /**
     * One chooser serves all three browse buttons, so its current directory carries over between
     * them. Each browse method sets the selection mode it needs.
     */
    private final JFileChooser chooser = new JFileChooser();
    private final JTextField textPackage = new JTextField(30);
    private final JTextField textOutput = new JTextField(30);
    private final JList<File> listDataFiles = new JList<>();
    private final SensorSelectorPanel sensorPanel = new SensorSelectorPanel();

    public ConvertRawFilesPanel(JButton okButton, Collection<String> sessionSensorIds,
            ConversionParameters conversionParams, Collection<String> ignoredFrameIds,
            boolean isSelectorVisible, boolean isPkgFlattened, boolean isFittedValuesVisible,
            boolean isApplyImmersionVisible) {
        this.okButton = okButton;
        this.sessionSensorIds = sessionSensorIds;
        this.conversionParams = conversionParams;
        this.ignoredFrameIds = new ArrayList<>(ignoredFrameIds);
        this.isSelectorVisible = isSelectorVisible;
        this.isPkgFlattened = isPkgFlattened;
        this.isFittedValuesVisible = isFittedValuesVisible;
        this.isApplyImmersionVisible = isApplyImmersionVisible;
        initComponents();
        // OK starts disabled because no input is set yet; from then on only validateInputs changes
        // it.
        okButton.setEnabled(false);
    }

    private void initComponents() {
        setLayout(new BorderLayout(6, 6));
        textPackage.setEditable(false);
        textOutput.setEditable(false);

        JButton packageButton = new JButton("Browse...");
        packageButton.addActionListener(evt -> browsePackage());
        add(row("Instrument Package File", textPackage, packageButton), BorderLayout.NORTH);

        JPanel center = new JPanel(new BorderLayout(6, 6));
        JButton dataFileButton = new JButton("Browse...");
        dataFileButton.addActionListener(evt -> browseDataFiles());
        JPanel filesPanel = new JPanel(new BorderLayout());
        filesPanel.setBorder(BorderFactory.createTitledBorder("Raw Data Files"));
        filesPanel.add(dataFileButton, BorderLayout.NORTH);
        JScrollPane filesScroll = new JScrollPane(listDataFiles);
        filesScroll.setPreferredSize(new Dimension(250, 200));
        filesPanel.add(filesScroll, BorderLayout.CENTER);
        center.add(filesPanel, BorderLayout.CENTER);
        sensorPanel.setBorder(BorderFactory.createTitledBorder("Sensors"));
        // The panel is still filled by loadPackage when hidden. While it is hidden, validateInputs
        // skips the sensor check and getSelectedSensorsMap takes every sensor.
        sensorPanel.setVisible(isSelectorVisible);
        center.add(sensorPanel, BorderLayout.WEST);
        add(center, BorderLayout.CENTER);

        JButton outputButton = new JButton("Browse...");
        outputButton.addActionListener(evt -> browseOutputFolder());
        JButton optionsButton = new JButton("Options...");
        optionsButton.addActionListener(evt -> showOptions());
        JPanel south = row("Output Directory", textOutput, outputButton);
        // The options button sits below the output row, inside the same bordered panel.
        south.add(optionsButton, BorderLayout.SOUTH);
        add(south, BorderLayout.SOUTH);
    }

    private static JPanel row(String title, JTextField text, JButton button) {
        JPanel row = new JPanel(new BorderLayout(6, 6));
        row.setBorder(BorderFactory.createTitledBorder(title));
        row.add(text, BorderLayout.CENTER);
        row.add(button, BorderLayout.EAST);
        return row;
    }

    private void browsePackage() {
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Filters from an earlier browse are removed so only package files are offered. Cancelling
        // leaves the loaded package and its text unchanged.
        chooser.resetChoosableFileFilters();
        chooser.setFileFilter(new ExtensionFileFormat("xml", "Instrument Package File"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File pkgFile = chooser.getSelectedFile();
            textPackage.setText(pkgFile.getAbsolutePath());
            // loadPackage calls validateInputs on both success and failure, so OK follows the new
            // package.
            loadPackage(pkgFile);
        }
    }

    private void browseDataFiles() {
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.resetChoosableFileFilters();
        // The extensions are matched in any case. A new selection replaces the list instead of
        // adding to it.
        chooser.setFileFilter(new ExtensionFileFormat(Arrays.asList("raw", "dat", "bin", "csv"), "Raw Data Files"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            dataFiles = chooser.getSelectedFiles();
            listDataFiles.setListData(dataFiles);
            validateInputs();
        }
    }

    private void browseOutputFolder() {
        chooser.setMultiSelectionEnabled(false);
        // Filters are not reset here, so the data file filter may still be set. BaseFileFilter
        // accepts every directory, so folders are listed either way.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            outputFolder = chooser.getSelectedFile();
            textOutput.setText(outputFolder.getAbsolutePath());
            // The existence of the folder is tested inside validateInputs, so a folder deleted
            // after it was chosen disables OK at the next validation.
            validateInputs();
        }
    }

    private void showOptions() {
        // SystemAction.get returns the shared instance of the action, so this panel's values are
        // set on it just before each run.
        ConversionParamsAction paramsAction = SystemAction.get(ConversionParamsAction.class);
        paramsAction.setConversionParameters(conversionParams);
        paramsAction.setFittedValuesVisible(isFittedValuesVisible);
        paramsAction.setApplyImmersionVisible(isApplyImmersionVisible);
        paramsAction.performAction();
    }

    /**
     * Reads the package and shows its sensors, with the sensors of the last
     * conversion checked.
     */
    private void loadPackage(File pkgFile) {
        try {
            instrPackage = InstrumentPkgConfig.getInstance().readPackageFile(pkgFile, true);
        } catch (SharedCoreException scEx) {
            // On a read error the previous package is dropped, the error is logged and OK is
            // disabled. The sensor tree is left as it was.
            instrPackage = null;
            EventLog.instance().error(LogMessage.M6601, LogMessage.DATA_CONVERT_NODE, scEx);
            validateInputs();
            return;
        }
        Collection<Sensor> shownSensors = new ArrayList<>();
        // Flattened mode shows the sensors of every group in the map built with ignoredFrameIds;
        // plain mode shows all sensors of the package.
        if (isPkgFlattened) {
            instrGroupMap = instrPackage.getFlattedPackage(ignoredFrameIds);
            // The callback revalidates on every check change, so OK follows the selection.
            sensorPanel.initPackageTree(instrPackage, instrGroupMap, selected -> validateInputs());
            for (SortedMap<String, SensorGroup> groups : instrGroupMap.values()) {
                for (SensorGroup group : groups.values()) {
                    shownSensors.addAll(group.getSensors());
                }
            }
        } else {
            sensorPanel.initPackageTree(instrPackage, selected -> validateInputs());
            shownSensors = instrPackage.getAllSensors();
        }
        // Only sensors shown in the tree are pre-checked, and ids absent from this package are
        // dropped. For example, previous ids {A, B} and a package holding B and C check only B.
        Collection<Sensor> sessionSensors = new ArrayList<>();
        for (Sensor sensor : shownSensors) {
            if (sessionSensorIds.contains(sensor.getSensorId())) {
                sessionSensors.add(sensor);
            }
        }
        sensorPanel.setSelectedSensors(sessionSensors);
        validateInputs();
    }

    private void validateInputs() {
        // The && chain short-circuits, so the sensor map is built only when every other input is
        // set and the selector is visible.
        okButton.setEnabled(instrPackage != null && dataFiles != null && dataFiles.length > 0
                && outputFolder != null && outputFolder.exists()
                && (!isSelectorVisible || !getSelectedSensorsMap().isEmpty()));
    }

    public InstrumentPackage getInstrumentPackage() {
        return instrPackage;
    }

    public File[] getDataFiles() {
        // Returns a copy, so callers cannot change the array shown in the list.
        return dataFiles == null ? null : Arrays.copyOf(dataFiles, dataFiles.length);
    }

    public File getOutputFolder() {
        return outputFolder;
    }

    public ConversionParameters getConversionParams() {
        return conversionParams;
    }

    /**
     * The sensors to convert per frame. In a flattened package a sensor checked
     * once is converted in every frame that holds it; without the selector all
     * sensors are converted. Ignored frames are left out.
     *
     * @return the selected sensors of each frame holding any
     */
    public Map<TelemetryFrameDefn, Collection<Sensor>> getSelectedSensorsMap() {
        Map<TelemetryFrameDefn, Collection<Sensor>> selectedMap = new HashMap<>();
        if (instrPackage == null) {
            return selectedMap;
        }
        // With the selector visible, exactly one of checkedSensors and checkedIds is filled:
        // checkedSensors for the plain tree, checkedIds per instrument for the flattened tree.
        Collection<Sensor> checkedSensors = isSelectorVisible && !isPkgFlattened
                ? sensorPanel.getSelectedSensors(instrPackage) : null;
        for (Instrument instrument : instrPackage.getInstruments()) {
            // Instruments of the SAT_HEADER_INSTR_TYPE type never contribute frames.
            if (Instrument.SAT_HEADER_INSTR_TYPE.equals(instrument.getInstrumentType())) {
                continue;
            }
            Collection<String> checkedIds = null;
            if (isSelectorVisible && isPkgFlattened) {
                checkedIds = sensorPanel.getSelectedSensors(instrument, instrGroupMap.get(instrument)).keySet();
            }
            for (TelemetryFrameDefn frameDefn : instrument.getFrameDefns()) {
                // Ignored ids are compared with the first six characters of the frame identifier,
                // so an ignored "ABCDEF" skips frame "ABCDEF12".
                if (ignoredFrameIds.contains(frameDefn.getIdentifier().substring(0, 6))) {
                    continue;
                }
                Collection<Sensor> sensors = new ArrayList<>();
                for (Sensor sensor : frameDefn.getSensorSeqenceMap().values()) {
                    // Without the selector every sensor passes. Otherwise a sensor passes by id in
                    // flattened mode or as the same object in plain mode.
                    if (!isSelectorVisible
                            || (checkedIds != null && checkedIds.contains(sensor.getSensorId()))
                            || (checkedSensors != null && checkedSensors.contains(sensor))) {
                        sensors.add(sensor);
                    }
                }
                // Frames with no passing sensor are left out. An empty map therefore means nothing
                // to convert, and it keeps OK disabled while the selector is shown.
                if (!sensors.isEmpty()) {
                    selectedMap.put(frameDefn, sensors);
                }
            }
        }
        return selectedMap;
    }
}
