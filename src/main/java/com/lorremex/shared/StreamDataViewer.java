package com.lorremex.shared;

import com.lorremex.dacnet.destination.PipeDestination;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.source.PipeSource;
import com.lorremex.dacnet.source.TelemetrySource;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.dataviewer.AttachedPackage;
import com.lorremex.shared.dataviewer.SourceFrameReader;
import com.lorremex.shared.listener.FrameCountListener;
import com.lorremex.shared.listener.LogFileListener;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;

import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * StreamDataViewer uses a DataFrameReader to extract real time sensor data frames from a data stream.
 * These frames are dispatched through a TelemetryManager to the registered frame consumers.
 */
public abstract class StreamDataViewer extends DataViewer {

    // Constants
    private static final String PIPED_SOURCE_ID = "PipedOutput";
    /**
     * Source and destination share the same identifier string.
     */
    private static final String PIPED_DESTIN_ID = "PipedOutput";

    // Private data members
    private final DataFrameReader frameReader;
    /**
     * Protected so subclasses can reach it. Packages added after startAcquisition() are not
     * started until the next start.
     */
    protected List<AttachedPackage> attachedPackageList;
    private PipeDestination pipeDestin;

    /**
     * Constructs the stream data viewer.
     *
     * @param frameReader the frame reader
     * @param instrumentPkg the instrument package
     * @param acqDataListener the acquired data listener
     * @param logFileListener the log file listener
     * @throws SharedCoreException the shared core exception
     */
    public StreamDataViewer(DataFrameReader frameReader, InstrumentPackage instrumentPkg, FrameCountListener acqDataListener, LogFileListener logFileListener)
            throws SharedCoreException {
        super(instrumentPkg, acqDataListener, logFileListener);

        this.frameReader = frameReader;
        attachedPackageList = new ArrayList<AttachedPackage>(); // ArrayList allows null values and order is retained
        pipeDestin = null;
    }

    /**
     * Adds the attached package.
     *
     * @param attachedPackage the attached package
     */
    public void addAttachedPackage(AttachedPackage attachedPackage) {
        attachedPackageList.add(attachedPackage);
    }

    /**
     * Sets up and calls start on the underlying frame reading object.
     *
     * @throws SharedCoreException the shared core exception
     */
    @Override
    public void startAcquisition() throws SharedCoreException {

        EventLog.instance().debug("Starting acquisition", "SharedLib");

        totalLost = 0;

        // Setup number of bytes lost to zero so that listener knows the initial state.
        sourceLostByteCount(frameReader.getTelemSource(), 0);
        TelemetrySource telemSource = frameReader.getTelemSource();

        // Set up the telemetry source first.
        setup(instrumentPkg, telemSource);

        // Ensure header records are at top of consumers
        if (fileHeader != null) {
            // Header record consumers are registered before any package starts, so they are first
            // in line.
            registerHeaderRecordConsumers(fileHeader.getSensorHeaderRecords());
        }

        // Set up and start each attached package with its own frame reader
        for (AttachedPackage attPackage : attachedPackageList) {

            telemSource = attPackage.getSerialSource();
            // Attached readers get no console stream of their own, only the main reader's frame
            // output console.
            OutputStream frameConsoleStream = null;
            // The attached reader is not kept; stopAcquisition() stops it through its serial
            // source instead.
            SourceFrameReader attachedReader = new SourceFrameReader(telemSource, frameConsoleStream, frameReader.getFrameOutputConsole());
            setup(attPackage.getInstrumentPackage(), telemSource);
            start(attPackage.getInstrumentPackage());
            attachedReader.startReadingDataFrames();
        }

        // Start the main instrument package and its frame reader.
        start(instrumentPkg);
        // Attached packages are started before the main package, and frame consumers are
        // registered only after the main reader is running.
        frameReader.startReadingDataFrames();
        registerFrameConsumers();
    }

    /**
     * Stops reading data frames.
     */
    @Override
    public void stopAcquisition() {
        EventLog.instance().debug("Stopping acquisition", "SharedLib");

        // Teardown runs in reverse: header consumers, main reader and package, attached sources
        // and packages, then the dispatch queue is drained before shutdown.
        if (fileHeader != null) {
            unregisterHeaderRecordConsumers(fileHeader.getSensorHeaderRecords());
        }

        frameReader.stopReadingDataFrames();

        stop(instrumentPkg);

        // Stop attached packages
        for (AttachedPackage attPackage : attachedPackageList) {

            TelemetrySource serialSource = attPackage.getSerialSource();
            serialSource.stopReadingTelemetry();
            stop(attPackage.getInstrumentPackage());
        }

        telemetryManager.waitForDispatchQueue();
        telemetryManager.shutDown();
    }

    /**
     * Returns a PipeSource object that can be used as the telemetry source for a new DataViewer.
     *
     * @return the pipe source
     * @throws SharedCoreException the shared core exception
     */
    public PipeSource startPipedOutput() throws SharedCoreException {

        PipedOutputStream postOut = new PipedOutputStream();
        PipedInputStream newIn = new PipedInputStream();
        // The destination gets both pipe ends, and the returned PipeSource reads from newIn. A
        // second call replaces pipeDestin, so stopPipedOutput() closes only the latest one.
        pipeDestin = new PipeDestination(PIPED_DESTIN_ID, postOut, newIn);
        try {
            telemetryManager.openTelemDestin(pipeDestin);
        } catch (DacnetException dacEx) {
            throw new SharedCoreException(LogMessage.M6636, dacEx);
        }
        telemetryManager.enableTelemLogging(pipeDestin, true);

        PipeSource pipeSource = new PipeSource(PIPED_SOURCE_ID, newIn);

        return pipeSource;
    }

    /**
     * Stops transferring data from frame reader to a new source.
     */
    public void stopPipedOutput() {

        // Does nothing when piping was never started or is already stopped.
        if (pipeDestin != null) {
            telemetryManager.enableTelemLogging(pipeDestin, false);
            try {
                telemetryManager.closeTelemDestin(pipeDestin);
            } catch (DacnetException dacEx) {
                EventLog.instance().debug(LogMessage.M6637, "SharedLib", dacEx);
            } finally {
                // Cleared even when closing fails, so a later call does not retry the close.
                pipeDestin = null;
            }
        }
    }

}//end StreamDataViewer
