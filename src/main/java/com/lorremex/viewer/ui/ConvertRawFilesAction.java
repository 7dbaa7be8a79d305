package com.lorremex.viewer.ui;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.convert.ConversionParameters;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;
import com.lorremex.view.util.Util;
import com.lorremex.viewer.FileDataConverter;
import com.lorremex.viewer.listener.FrameCountListener;
import com.lorremex.viewer.util.LogMessage;
import com.lorremex.viewer.util.ViewerException;

import java.awt.Cursor;
import java.awt.Dialog;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.WindowManager;

/**
 * NetBeans action that asks which raw files and sensors to convert, converts each file to ASCII on
 * a background thread, and receives frame and lost-byte counts as a FrameCountListener so it can
 * drive a per-file byte progress bar.
 */
public class ConvertRawFilesAction extends CallableSystemAction implements
        FrameCountListener, ConnectedStateAction, DisconnectedStateAction {

    private static final long serialVersionUID = 7415844981213204888L;

    // Frame IDs that should be ignored by dialog
    private final Collection<String> frameIDs = new ArrayList<String>();

    private ProgressHandle progHandle;

    private JFrame mainWin;

    /**
     * Last cumulative discarded-byte total reported for the current file. sourceLostByteCount adds
     * only the difference: reports of 100 and then 250 advance progress by 100 and then 150.
     */
    private long totalLost = 0;

    /**
     * Bytes counted so far in the current file. It is changed only inside invokeLater, so updates
     * run one at a time on the event thread in the order they were posted.
     */
    private int totalCount = 0;

    private int progTotal;

    private final boolean isFittedValuesVisible = false;

    private final boolean isApplyImmersionVisible = false;

    /* (non-Javadoc)
     * @see org.openide.util.actions.CallableSystemAction#performAction()
     */
    public void performAction() {
        // Menu entry point: shows the selector with a flattened package and hides the fitted-value
        // and immersion options.
        showDialog(true, true);
    }

    /**
     * Extract data from selected data files to produce new ASCII files.
     * Output files will be written to the selected destination folder.
     * 
     * @param instrumentPkg
     * @param selectedSensors
     * @param parameters
     * @param dataFiles
     * @param outputFolder
     */
    protected void convertRawDataFiles(InstrumentPackage instrumentPkg,
            Map<TelemetryFrameDefn, Collection<Sensor>> selectedSensors,
            ConversionParameters parameters, File[] dataFiles, File outputFolder) {

        // A visible glass pane shows the wait cursor over the whole main window until the glass
        // pane is hidden again at the end.
        mainWin.getGlassPane().setCursor(
                Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        mainWin.getGlassPane().setVisible(true);

        // Single file format - delete previous per-frame output files
        if (parameters.getEnableSingleFile()) {
            // In single-file mode every raw file writes into the same per-frame outputs, so they
            // are deleted once before the loop. Multi-file mode deletes outputs per raw file
            // inside the loop instead.
            FileDataConverter
                    .deleteSinglePerFrameOutputFiles(selectedSensors,
                            parameters.getFieldDelimiter(), outputFolder);
        }

        // Loop through multiple input raw data files
        Collection<File> outputFiles = null;
        for (File rawFile : dataFiles) {

            FileDataConverter dataConverter = null;
            try {
                dataConverter = new FileDataConverter(rawFile, instrumentPkg,
                        selectedSensors, parameters, this);
            } catch (ViewerException viewEx) {
                // A file that cannot be opened is only logged. No progress handle is started for
                // it, which is why this happens before startFileProgress.
                EventLog.instance().debug("Failed to Create DataViewer",
                        LogMessage.DATA_CONVERT_NODE, viewEx);
                continue; // Move onto next raw file - this one has format error
            }

            if (!parameters.getEnableSingleFile()) {
                // Multi file format - delete existing output files for this raw file
                dataConverter.deletePerRawFileOutputFiles(
                        parameters.getFieldDelimiter(), outputFolder);
            }

            // Starts a new handle and resets the counters after old outputs are deleted, so
            // progress covers only this file's conversion.
            startFileProgress(rawFile);
            // Export data from raw file to ASCII file
            try {
                // outputFiles keeps the result of the last file that converted. The single-file
                // load after the loop uses it, and it stays null if no file converted.
                outputFiles = dataConverter.convertDataFrames(outputFolder);

                // Load converted files
                if (!parameters.getEnableSingleFile()
                        && parameters.isLoadConvertedFile()) {
                    for (File file : outputFiles) {
                        // Listed files may not exist on disk; only those written are loaded.
                        if (file.exists()) {
                            Util.loadFile(file);
                        }
                    }
                }
            } catch (Exception genEx) {
                EventLog.instance().debug(
                        "Failed to Convert Raw Data File",
                        LogMessage.DATA_CONVERT_NODE, genEx);
            }
            // Reached after both success and a caught conversion failure, so every started handle
            // is finished.
            progHandle.finish();
        }

        // Load converted files
        if (parameters.getEnableSingleFile()
                && parameters.isLoadConvertedFile() && outputFiles != null) {
            for (File file : outputFiles) {
                if (file.exists()) {
                    Util.loadFile(file);
                }
            }
        }

        mainWin.getGlassPane().setCursor(Cursor.getDefaultCursor());
        mainWin.getGlassPane().setVisible(false);
    }

    /**
     * 
     * Initialize progress when starting raw file conversion
     * 
     * @param rawFile
     *            the raw file used as input for the conversion
     */
    protected void startFileProgress(File rawFile) {
        // Work units are bytes: total is the raw file length, and frame and discarded byte counts
        // advance it.
        progHandle = ProgressHandle.createHandle("Converting Raw File...");
        progTotal = (int) rawFile.length();
        progHandle.start(progTotal);
        totalCount = 0;
        // Counters are per file; without this reset the next file's progress and lost-byte
        // differences would start from the previous file's totals.
        totalLost = 0;
    }

    /**
     * 
     * Increment progress handler
     * 
     * @param numBytes
     *            the number of bytes that was read before the latest progress
     *            report
     * 
     *            Note: Running in Runnable allows Swing to perform the update,
     *            since we are not on the EventHandlerThread
     */
    private void incFileProgress(final long numBytes) {

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // # Bytes discarded + # read
                totalCount += numBytes;

                // Progress is reported only up to the total. Any IllegalArgumentException from the
                // handle is dropped so progress errors never interrupt the conversion.
                if (totalCount <= progTotal) {
                    try {
                        progHandle.progress(totalCount);
                    } catch (IllegalArgumentException illArg) {
                        // Do Nothing - ignore this error
                    }
                }
            }
        });
    }

    /**
     * @see com.lorremex.viewer.listener.FrameCountListener#sourceFrameCount(
     *      java.lang.String, long, int)
     */
    public void sourceFrameCount(String sourceID, long frameCount,
            int frameLength) {

        // Log the frame count message
        EventLog
                .instance()
                .debug(
                        "Frame Count: " + frameCount + " Frame Length: "
                                + frameLength, LogMessage.DATA_CONVERT_NODE);

        // Update progress
        incFileProgress(frameLength);
    }

    /**
     * @see com.lorremex.viewer.listener.FrameCountListener#sourceLostByteCount(java.lang.String,
     *      long)
     */
    public void sourceLostByteCount(String sourceID, long totalBytes) {

        // Log the discarded bytes message
        EventLog.instance().debug(
                "Discarded Byte Count: " + totalBytes,
                LogMessage.DATA_CONVERT_NODE);

        // Update progress
        incFileProgress(totalBytes - totalLost);

        // Remember total to increment on next notification
        totalLost = totalBytes;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lorremex.viewer.listener.FrameCountListener#acquisitionStopped(java
     * .io.File)
     */
    public void acquisitionStopped(File rawFile) {

        // The absolute path fills the M1104 message template.
        String[] args = { rawFile.getAbsolutePath() };
        EventLog.instance().info(LogMessage.M1104,
                LogMessage.DATA_CONVERT_NODE, args);
    }

    public String getName() {
        return NbBundle.getMessage(ConvertRawFilesAction.class,
                "CTL_ConvertRawFilesAction");
    }

    /**
     * Override initialize() to place no icon for action in main menu.
     */
    @Override
    protected void initialize() {
        super.initialize();
        // Keeps the action's icon out of the menu entry.
        putValue("noIconInMenu", Boolean.TRUE);
    }

    /**
     * Implementation of getHelpCtx(). Override as appropriate.
     * 
     * @return the default help context
     */
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Runs the action synchronously.
     */
    protected boolean asynchronous() {
        // Runs performAction on the calling thread. The conversion itself is started on its own
        // thread in showDialog.
        return false;
    }

    /**
     * Always empty, so the dialog opens with no sensors preselected.
     */
    protected Collection<String> getConversionSensorsFromSession() {
        // stub implementation: selection of sensors is not persisted
        return new ArrayList<String>();
    }

    /**
     * @param selectedSensors
     * @param convParams
     */
    private void saveSelectedSensors(
            Map<TelemetryFrameDefn, Collection<Sensor>> selectedSensors,
            ConversionParameters convParams) {
        // save selected sensors into session state for preloading if the user
        // wants to do another export of sensors from a data file.
        Set<String> sensors = new HashSet<String>();
        // A set keeps each sensor ID once even when several frames carry the same sensor.
        for (Collection<Sensor> sensorList : selectedSensors.values()) {

            for (Sensor sensor : sensorList) {
                sensors.add(sensor.getSensorId());
            }
        }

        setConversionSensorsFromSession(sensors);
        setConversionParamsFromSession(convParams);
    }

    /**
     * @param selectedSensors
     */
    protected void setConversionSensorsFromSession(
            Collection<String> selectedSensors) {
        // stub implementation: selection of sensors is not persisted
    }

    /**
     * A new default object each time, so the dialog always opens with default parameters.
     */
    protected ConversionParameters getConversionParamsFromSession() {
        // stub implementation: conversion parameters are not persisted
        return new ConversionParameters();
    }

    /**
     * @param selectedParams
     */
    protected void setConversionParamsFromSession(
            ConversionParameters selectedParams) {
        // stub implementation: conversion parameters are not persisted
    }

    /**
     * @param frameID
     */
    protected void removeFrame(String frameID) {
        // Frame IDs added here are passed to every dialog shown afterwards as frames to ignore.
        // The collection only grows.
        frameIDs.add(frameID);
    }

    /**
     * Show the convert raw files dialog
     * 
     * @param isSelectorVisible
     * @param isPkgFlattened
     */
    protected void showDialog(boolean isSelectorVisible, boolean isPkgFlattened) {
        showDialog(isSelectorVisible, isPkgFlattened, false, false);
    }

    /**
     * @param isSelectorVisible
     * @param isPkgFlattened
     * @param isFittedValuesVisible
     * @param isApplyImmersionVisible
     */
    protected void showDialog(final boolean isSelectorVisible,
            final boolean isPkgFlattened, final boolean isFittedValuesVisible,
            final boolean isApplyImmersionVisible) {

        JButton okBn = new JButton("OK");
        JButton cancelBn = new JButton("Cancel");
        // The same array serves as the dialog buttons and as the closing options, so either button
        // closes the dialog.
        Object options[] = { okBn, cancelBn };

        final ConvertRawFilesPanel panel = new ConvertRawFilesPanel(okBn,
                getConversionSensorsFromSession(),
                getConversionParamsFromSession(), frameIDs, isSelectorVisible,
                isPkgFlattened, isFittedValuesVisible, isApplyImmersionVisible);

        // Modal dialog with Cancel as the initial value; a dialog closed without pressing OK does
        // not start a conversion.
        DialogDescriptor dd = new DialogDescriptor(panel,
                "Convert Raw Data Files to ASCII", true,
                options, cancelBn, DialogDescriptor.DEFAULT_ALIGN,
                HelpCtx.DEFAULT_HELP, null);
        dd.setClosingOptions(options);
        dd.setHelpCtx(new HelpCtx("Convert_Raw_Files"));

        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        // Modal, so this blocks until the dialog closes.
        dialog.setVisible(true);
        dialog.setResizable(false);
        dialog.toFront();

        // Only an OK press starts a conversion; Cancel and window close do nothing further.
        if (dd.getValue().equals(okBn)) {

            // Obtain reference to main window to allow cursor update
            mainWin = ((JFrame) WindowManager.getDefault().getMainWindow());

            // Call extraction process in separate thread to allow cursor update
            Runnable myOperation = new Runnable() {

                // The panel is read after the dialog has closed; its values are those the user
                // confirmed.
                public void run() {

                    // Obtain parameters from dialog
                    InstrumentPackage instrPkg = panel.getInstrumentPackage();
                    File[] dataFiles = panel.getDataFiles();
                    File outputFolder = panel.getOutputFolder();
                    Map<TelemetryFrameDefn, Collection<Sensor>> selectedSensors = panel
                            .getSelectedSensorsMap();
                    ConversionParameters conversionParams = panel
                            .getConversionParams();

                    // Call conversion method
                    convertRawDataFiles(instrPkg, selectedSensors,
                            conversionParams, dataFiles, outputFolder);

                    // Save input params into session for use on future
                    // occasions
                    saveSelectedSensors(selectedSensors, conversionParams);
                }
            };
            // Keeps the long conversion off the event thread so cursor and progress updates can
            // repaint. Selections are saved only after all files have been processed.
            new Thread(myOperation).start();
        }
    }
}
