/*
 * Runs nitrate post-processing of logged instrument files inside the desktop UI, adding consoles,
 * viewers and graphs to the core processing action. Every constructor routes results text to a
 * reused post-processed console and, when enabled, feeds parsed frames to the acquisition monitor.
 * Outside batch mode it also opens the processed data viewer and an optional absorbance graph and
 * registers them as consumers. ingestFile builds a file frame reader and a NitrateFileViewer,
 * attaches all consumers and runs the read, while processData attaches the viewer before
 * delegating to the base. closeOutputFile stops the writers, reports completion on the status bar
 * and records both output files as diagnostic files.
 */
package com.lorremex.isus.common.ui.processing;

import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.calibrate.CalibrateBean;
import com.lorremex.isus.common.ui.acquisition.AbsorbanceGraphTopComponent;
import com.lorremex.isus.common.ui.controller.NitrateUIController;
import com.lorremex.isus.common.util.NitratePreferences;
import com.lorremex.isus.processing.AbsorbanceCalcMethod;
import com.lorremex.isus.processing.NitrateFileViewer;
import com.lorremex.isus.processing.NitrateProcessingAction;
import com.lorremex.isus.processing.NitrateProcessingParams;
import com.lorremex.isus.util.ISUSException;
import com.lorremex.isus.util.ISUSUtils;
import com.lorremex.isus.util.NitrateBuild;
import com.lorremex.shared.data.MeasurementLookupService;
import com.lorremex.shared.dataviewer.FileFrameReader;
import com.lorremex.shared.ui.acquisition.AcquisitionMonitorTopComponent;
import com.lorremex.shared.ui.controller.AcquisitionController;
import com.lorremex.shared.ui.controller.StateController;
import com.lorremex.shared.util.ConsoleBufferedOutputStream;
import com.lorremex.shared.util.DiagnosticDataRepository;
import com.lorremex.shared.util.DiagnosticFileType;
import com.lorremex.shared.util.InstrumentPkgConfig;
import com.lorremex.shared.util.InstrumentType;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;
import com.lorremex.shared.util.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.openide.awt.StatusDisplayer;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;

public class GUINitrateProcessingAction extends NitrateProcessingAction {

    /**
     * Processed data viewer window; assigned only outside batch mode, so it stays null for batch
     * runs.
     */
    private ProcessedNitrateDataViewerTopComponent nitrateDataViewer;
    /**
     * Total absorbance graph; null in batch mode, when the graph preference is off, or when the
     * controller returns no graph.
     */
    private AbsorbanceGraphTopComponent absorbGraph;
    /**
     * Post-processed output tab, set by setupUI in each constructor and cleared after each
     * ingested file.
     */
    private InputOutput consoleIO;
    /**
     * Handed to each NitrateFileViewer built in ingestFile.
     */
    private final boolean enableChecksum;
    /**
     * When true, the viewer and graph windows are never set up and processData does not attach the
     * viewer.
     */
    private final boolean batchProcess;

    /**
     * Takes temperature and salinity lookup services as well; like the other two, it records the
     * flags, wires the console and optional acquisition monitor, then sets up the viewer windows
     * unless batch processing.
     */
    public GUINitrateProcessingAction(NitrateProcessingParams processParams, InstrumentPackage instrPkg, CalibrateBean calBean, File calFileDir,
            boolean includeMetaData, boolean useSingleFile, boolean batchProcess, MeasurementLookupService tempService,
            MeasurementLookupService salService, AbsorbanceCalcMethod absCalcMethod, boolean enableChecksum) throws SharedCoreException {
        super(processParams, instrPkg, calBean, calFileDir, includeMetaData, useSingleFile,
                tempService, salService, absCalcMethod);
        this.batchProcess = batchProcess;
        this.enableChecksum = enableChecksum;
        setupUI();
        if (!batchProcess) {
            setupNonBatchUI(calBean, useSingleFile);
        }
    }

    /**
     * Variant without lookup services; otherwise the same setup sequence.
     */
    public GUINitrateProcessingAction(NitrateProcessingParams processParams, InstrumentPackage instrPkg, CalibrateBean calBean, File calFileDir,
            boolean includeMetaData, boolean useSingleFile, boolean batchProcess, AbsorbanceCalcMethod absCalcMethod, boolean enableChecksum) throws SharedCoreException {
        super(processParams, instrPkg, calBean, calFileDir, includeMetaData, useSingleFile, absCalcMethod);
        this.batchProcess = batchProcess;
        this.enableChecksum = enableChecksum;
        setupUI();
        if (!batchProcess) {
            setupNonBatchUI(calBean, useSingleFile);
        }
    }

    /**
     * Variant without lookup services or an absorbance calculation method, leaving those to the
     * base class.
     */
    public GUINitrateProcessingAction(NitrateProcessingParams processParams, InstrumentPackage instrPkg, CalibrateBean calBean, File calFileDir,
            boolean includeMetaData, boolean useSingleFile, boolean batchProcess, boolean enableChecksum) throws SharedCoreException {
        super(processParams, instrPkg, calBean, calFileDir, includeMetaData, useSingleFile);
        this.batchProcess = batchProcess;
        this.enableChecksum = enableChecksum;
        setupUI();
        if (!batchProcess) {
            setupNonBatchUI(calBean, useSingleFile);
        }
    }

    /**
     * Wires the UI pieces needed in both batch and interactive modes.
     */
    private void setupUI() {
        // Passing false reuses an existing tab with this name instead of opening a new one on each
        // run.
        consoleIO = IOProvider.getDefault().getIO("Post-Processed Console", false);
        consoleIO.select();
        // Results text written by the handler goes to this tab through a buffering stream.
        resultsHandler.setOutputConsole(new ConsoleBufferedOutputStream(consoleIO.getOut()));
        // When the monitor is enabled, the package is registered and reset in the monitor window,
        // which is then added as a frame consumer so ingestFile hands it every parsed frame.
        if (NitratePreferences.getEnableAcquisitionMonitor()) {
            AcquisitionMonitorTopComponent acqMonWindow = AcquisitionMonitorTopComponent.findInstance();
            InstrumentPackage instrPkg = getInstrumentPackage();
            acqMonWindow.addInstrumentPackage(instrPkg);
            acqMonWindow.reset(instrPkg);
            ((Collection) getConsumers()).add(acqMonWindow);
        }
    }

    /**
     * Configures and opens the processed data viewer, optionally opens the absorbance graph, and
     * sends metadata to both.
     */
    private void setupNonBatchUI(CalibrateBean calBean, boolean useSingleFile) throws ISUSException {
        NitrateUIController uiController = NitrateUIController.getInstance();
        StateController stateController = uiController.getStateController();
        boolean hasTimeStamp = ISUSUtils.hasTimeStamp(instrument);
        nitrateDataViewer = ProcessedNitrateDataViewerTopComponent.findInstance();
        nitrateDataViewer.setDisplayDigits(SharedPreferences.getDecimalPlacesPref());
        nitrateDataViewer.setInstrumentPackage(this.getInstrumentPackage());
        nitrateDataViewer.setHasTimeStamp(hasTimeStamp);
        // With a single output file the viewer is attached to the results handler right away,
        // before any file is processed.
        if (useSingleFile) {
            resultsHandler.addConsumer(nitrateDataViewer);
        }
        // Opens and activates the viewer window through the state controller, which runs
        // ProcessedNitrateDataViewerAction.
        stateController.executeAction(new ProcessedNitrateDataViewerAction());

        if (NitratePreferences.getEnableAbsorbanceGraph()) {
            absorbGraph = uiController.createTotalAbsorbanceGraph(getInstrumentPackage());
            // If sending calibration metadata fails, the error goes to the UI error handler and
            // the graph is left out of the consumers, yet it is still opened.
            if (absorbGraph != null) {
                try {
                    absorbGraph.sendMetaData(calBean);
                    this.getConsumers().add(absorbGraph);
                }
                catch (SharedCoreException ex) {
                    stateController.getErrorHandler().handleError(ex);
                }
                absorbGraph.openInStoredDockingMode();
            }
        }
        // The viewer receives species absorbance updates and the matrix column map before it is
        // made the active window.
        setSpeciesAbsorbanceListener(nitrateDataViewer);
        Map<Integer, String> matrixColumns = getMatrixColumns();
        nitrateDataViewer.sendMetaData(getInstrumentPackage(), matrixColumns);
        nitrateDataViewer.requestActive();
    }

    /**
     * In non-batch mode the viewer is attached to the results handler before the file is handed to
     * the base class for processing.
     */
    @Override
    public void processData(File inputFile) throws ISUSException {
        if (!batchProcess && resultsHandler != null) {
            resultsHandler.addConsumer(nitrateDataViewer);
        }
        super.processData(inputFile);
    }

    /**
     * Status text is posted to the Swing event thread with invokeLater, so this can be called from
     * a processing thread; each call replaces the previous text.
     */
    public void updateProgress(String message) {
        SwingUtilities.invokeLater(() -> {
            StatusDisplayer sd = StatusDisplayer.getDefault();
            sd.setStatusText(message);
        });
    }

    /**
     * Supplies this nitrate build's version and build string to the base class.
     */
    @Override
    protected String getBuildInfo() {
        NitrateBuild build = new NitrateBuild();
        return build.getVersionAndBuild();
    }

    /**
     * Writers are stopped first so both output files are finished before they are named on the
     * status bar and registered.
     */
    @Override
    public void closeOutputFile() {
        getResultsHandler().stopWriters();

        File processedFile = getResultsHandler().getProcessedFrameWriter().getOutputFile();
        File absorbanceFile = getResultsHandler().getAbsorbanceFrameWriter().getOutputFile();
        updateProgress("Completed Processed File: " + processedFile.getName());
        DiagnosticDataRepository diagRepo = DiagnosticDataRepository.instance();
        // Both the processed and the absorbance file are recorded as SUNA processing diagnostics;
        // if the first registration fails, the second is skipped.
        try {
            diagRepo.addDiagnosticFile(InstrumentType.SUNA,
                    DiagnosticFileType.PROCESSING,
                    processedFile);
            diagRepo.addDiagnosticFile(InstrumentType.SUNA,
                    DiagnosticFileType.PROCESSING,
                    absorbanceFile);
        }
        catch (IOException ioEx) {
            // The IOException is wrapped with the operation name and its message and reported
            // through the UI error handler, not rethrown, so closing still returns normally.
            Object[] msgParams = {"Nitrate Processing",
                ioEx.getMessage()};
            ISUSException isusEx = new ISUSException(LogMessage.M6930, msgParams, ioEx);
            NitrateUIController uiController = NitrateUIController.getInstance();
            uiController.getStateController().getErrorHandler().handleError(isusEx);
        }
    }

    /**
     * Reads one logged file frame by frame and pushes each parsed frame to every registered
     * consumer, using the acquisition controller's consoles for output.
     */
    @Override
    protected void ingestFile(InstrumentPackage instrPkg, File inputFile, boolean armed) {
        NitrateUIController uiController = NitrateUIController.getInstance();
        AcquisitionController ac = uiController.getAcquisitionController();
        try {
            // a logged file begins with its instrument package: reading starts after it
            long headerSize = InstrumentPkgConfig.hasPackageFileHeader(inputFile)
                    ? InstrumentPkgConfig.parsePackageXML(inputFile).length() : 0;
            FileFrameReader ffr = new FileFrameReader(inputFile,
                    ac.getConsole(false),
                    ac.getAcquisitionOutputConsole(false), headerSize);
            // The new viewer goes into the inherited fileViewer field and becomes the acquisition
            // controller's current data viewer.
            fileViewer = new NitrateFileViewer(ffr, instrPkg, this, enableChecksum);
            fileViewer.setupAcquisition(1000, armed);
            ac.setDataViewer(fileViewer);
        }
        catch (SharedCoreException scEx) {
            EventLog.instance().error(LogMessage.M6632, "NitrateModule", scEx);
            return;
        }
        // Consumers are attached after setup, so they are all in place before doAcquisition starts
        // reading.
        for (ParsedFrameConsumer consumer : getConsumers()) {
            fileViewer.addComsumer(consumer);
        }
        try {
            fileViewer.doAcquisition();
        }
        catch (SharedCoreException scEx) {
            EventLog.instance().error(LogMessage.M6655, "NitrateModule", scEx);
        }
        try {
            // Clears the post-processed tab after the file; a failure here is logged at debug
            // level and ignored.
            consoleIO.getOut().reset();
        }
        catch (IOException ioEx) {
            EventLog.instance().debug("Reset of Reprocessed Console failed.", "NitrateLib", ioEx);
        }
    }

    /**
     * Closes the absorbance graph if one was created; does nothing in batch mode or when no graph
     * exists.
     */
    public void closeAbsorbanceGraph() {
        if (absorbGraph != null) {
            absorbGraph.close();
        }
    }
}
