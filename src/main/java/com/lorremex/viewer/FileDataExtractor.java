package com.lorremex.viewer;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.source.TelemetrySource;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.util.InstrumentPkgConfig;
import com.lorremex.shared.util.SharedCoreException;
import com.lorremex.viewer.data.FrameDataBytesConsumer;
import com.lorremex.viewer.util.ViewerException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The main purpose of this version of the viewer is to extract a
 * science instruments raw-data from a larger raw-data file. It
 * provides a main() starting point to be used to generate a
 * distributable jar which can be used to run this extraction from a
 * command-line.
 */
public class FileDataExtractor extends FileDataViewer {
   
    /**
     * Exactly three arguments are used, in this order. Extra arguments are ignored.
     */
    private static final String USAGE =
            "Usage: com.lorremex.viewer.FileDataExtractor"
            + " Instrument-Package-XML-File Lorremex-Raw-Data-File"
            + " Output-Raw-Data-File-Prefix";

    /**
     * Every extraction uses this fixed rate for the file source, whatever the caller wants.
     */
    private static final double EXTRACT_RATE = 100.0;

    private final String packageID;
    private final FrameDataBytesConsumer frameDataConsumer;
    private final ArrayList<TelemetryFrameDefn> consumerFrames;

    private FileOutputStream extractOutput;
    private long totalLostBytes;
    private long totalFrames;
    private volatile IOException writeError;

    /**
     * The constructor for this extend viewer class, is provided with
     * a raw-data file to extract from and a science package which is
     * expected to produce that data. The package provides the
     * consumer frames used to extract the raw-data.
     */
    public FileDataExtractor(File dataFile,
                             InstrumentPackage scienPkg,
                             OutputStream consoleStream) throws ViewerException {

        // No FrameCountListener is passed, so the base-class listener callbacks do nothing. The
        // source counters are overridden below instead.
        super(dataFile, scienPkg, consoleStream, null);

        // Remove default consumer set in base-class constructor
        super.clearConsumerFrames();
        
        packageID = scienPkg.getIdentifier();
        frameDataConsumer = new FrameDataBytesConsumer(this);

        // Every frame definition in the package is extracted, not only those of one instrument.
        consumerFrames = new ArrayList<>();
        for (TelemetryFrameDefn frameDefn : scienPkg.getTelemetryFrameDefns()) {
            consumerFrames.add(frameDefn);
        }
    }

    /**
     * Internal method which writes the actual raw-data from the
     * extractable frame to the supplied output stream for data
     * extraction purposes.
     */
    private void writeRawFrameData(FileOutputStream extractOutput,
                                   byte[] sequenceBytes,
                                   byte[] dataBytes) {
        // The sequence bytes go ahead of the data bytes for each frame, and the output is flushed
        // after every frame. The first failed write is kept so that the extraction can report it,
        // and extraction carries on with the next frame.
        try {
            extractOutput.write(sequenceBytes);
            extractOutput.write(dataBytes);
            extractOutput.flush();

        } catch (IOException ioEx) {
            // Kept and reported when the extraction finishes
            EventLog.instance().debug("Write Raw Frame Data Error.", "DataConvert", ioEx);
            if (writeError == null) {
                writeError = ioEx;
            }
        }
    }

    /**
     * FrameDataBytesConsumer instance of this class method.
     */
    public void processFrameRawData(String frameIdent,
                                    byte[] sequenceBytes,
                                    byte[] dataBytes) {

        // The output stream stays null until startExtractingData opens it, so frames delivered
        // before then are dropped.
        if (extractOutput != null) {
            writeRawFrameData(extractOutput, sequenceBytes, dataBytes);
        }
    }

    private void registerFrameDataConsumer(ArrayList<TelemetryFrameDefn> frameDefns) {
       
        // Registering and unregistering are the same call with the flag flipped.
        boolean isRegister = true;
        frameDataConsumer.register(telemetryManager, frameDefns, isRegister);
    }

    private void unregisterFrameDataConsumer(ArrayList<TelemetryFrameDefn> frameDefns) {
       
        boolean isRegister = false;
        frameDataConsumer.register(telemetryManager, frameDefns, isRegister);
    }

    /**
     * Method overridden from base data viewer class, and consumer
     * frames are not registered for sensor data or error events.
     */
    @Override
    public void acquireDataFrames(double frameRate, boolean isLoop)
                                               throws Exception {
        // The counters are reset here so that a repeated run does not add to the previous run's
        // totals.
        totalFrames = 0;
        totalLostBytes = 0;
        // The file source must exist before the consumer is registered. The consumer must be
        // registered before start, so that no frames go out unseen.
        Object fileEnd = setupAcquisition(frameRate, isLoop);
        registerFrameDataConsumer(consumerFrames);
        try {
            // The wait ends when the source notifies its wait object or the thread is interrupted.
            // Either way, acquisition is then stopped.
            synchronized (fileEnd) {
                // started under the lock, so an end of file at once cannot notify before the wait
                startAcquisition();
                fileEnd.wait();
            }
        } catch (InterruptedException exAbort) {
            /* Ignore this exception as it is expected behaviour */
        }
        stopAcquisition();
    }

    /**
     * Extracts the package's raw frames, at a fixed frame rate, into
     * a file in the supplied folder named from the prefix and the
     * package identifier. Returns the total number of bytes
     * discarded.
     */
    public long startExtractingData(File outputFolder, String outputPrefix)
            throws Exception {

        // Without looping, the source reads the file once, so the wait in acquireDataFrames ends
        // at end of file.
        final boolean isLoop = false;
        // For example, folder "out", prefix "run1" and package identifier "PKG" give
        // "out/run1-PKG.raw", with the platform separator between folder and name.
        String fName = outputFolder.getAbsolutePath() + File.separator + outputPrefix
                        + "-" + packageID + ".raw";
        File outFile = new File(fName);
        // An existing file of that name is truncated. If the file cannot be created, the exception
        // propagates and no acquisition starts.
        extractOutput = new FileOutputStream(outFile);
        writeError = null;
        acquireDataFrames(EXTRACT_RATE, isLoop);
        if (writeError != null) {
            throw writeError;
        }
        // This total is the sum of increments added up by sourceLostByteCount during this run.
        return totalLostBytes;
    }

    /**
     * Records the source frame count for the extraction summary.
     */
    @Override
    public void sourceFrameCount(TelemetrySource fileSource,
									 long totalCount,
									 int frameLength) {
        EventLog.instance().debug("Frame Count: " + totalCount
                                    + " Frame Length: " + frameLength, "DataConvert");
        // The source reports a running total, so the value is assigned rather than added.
        totalFrames = totalCount;
    }

    /**
     * Accumulates the discarded byte count for the extraction
     * summary.
     */
    @Override
    public void sourceLostByteCount(TelemetrySource fileSource, int byteCount) {
        EventLog.instance().debug("Discarded Byte Count: " + byteCount, "DataConvert");
        // Each call reports an increment, so the values are summed. This override replaces the
        // base-class one, so the base-class total and listener are never updated.
        totalLostBytes += byteCount;
    }

    @Override
    public void acquireStopped(InstrumentPackage scienPkg, long duration) {
        // Queued frames are drained first. This lets late frames still be written before the
        // consumer is unregistered and the stream is closed.
        telemetryManager.waitForDispatchQueue();
        unregisterFrameDataConsumer(consumerFrames);
        takedown(scienPkg);
        try {
            extractOutput.close();
        } catch (IOException ioEx) {
            // Yes, ignore this on purpose as there's no course of action
        }
        // The summary goes to standard output, separate from the event log.
        System.out.println("Extraction Total Frames: " + totalFrames
                           + " Total Lost Bytes: " + totalLostBytes);
    }

    public static void main(String[] argv) {

        boolean isEnableTimeStamps = true;
        // With fewer than three arguments, usage is printed and the process exits with status 1.
        if (argv.length < 3) {
            System.out.println(USAGE);
            System.exit(1);
        }
        String packageFPath = argv[0];
        String inputRawFPath = argv[1];
        String outputPrefix = argv[2];
        File packageFile = new File(packageFPath);
        File inputRawFile = new File(inputRawFPath);
        // The extracted file is written into the same folder as the input raw file.
        File outputFolder = inputRawFile.getAbsoluteFile().getParentFile();

        // The event log is initialized before any package or extractor is created, because they
        // log through it.
        EventLog.instance().initalize("DataConvert");
        InstrumentPkgConfig pkgConfig = null;
        try {
            pkgConfig = InstrumentPkgConfig.getInstance();
        } catch (SharedCoreException viewEx) {
            System.err.println("Failed to Create Instrument Package Config: " + viewEx);
            System.exit(1);
        }
        InstrumentPackage scienPkg = null;
        try {
            // Time-stamp handling is always enabled for packages read from the command line.
            scienPkg = pkgConfig.readPackageFile(packageFile, isEnableTimeStamps);
        } catch (SharedCoreException viewEx) {
            System.err.println("Failed to Create Instrument Package: " + viewEx);
            System.exit(1);
        }
        FileDataExtractor dataExtractor = null;
        try {
            // A null console stream is passed on to the base-class console destination.
            dataExtractor = new FileDataExtractor(inputRawFile, scienPkg, null);
        } catch (ViewerException viewEx) {
            System.err.println("Failed to create dataExtractor: " + viewEx);
            System.exit(1);
        }
        try {
            dataExtractor.startExtractingData(outputFolder, outputPrefix);
        } catch (Exception genEx) {
            System.err.println("Failed to extract raw data: " + genEx);
            System.exit(1);
        }
        // System.exit ends the JVM with status 0 even if non-daemon threads are still alive.
        System.exit(0);
    }
}
