package com.lorremex.shared.dataviewer;

import com.lorremex.dacnet.source.FileSource;

import java.io.File;
import java.io.OutputStream;

/**
 * FileFrameReader is a sub-class of SourceFrameReader
 * that uses a FileSource as its TelemetrySource.
 */
public class FileFrameReader extends SourceFrameReader {

    /**
     * Use this constructor to read from a file on demand only.
     * @param inputFile is the file from which to read the data.
     * @param setupConsoleStream is the OutputStream where setup messages will be printed, can be null.
     * @param frameConsoleStream is the OutputStream where frames will be printed, can be null.
     */
    public FileFrameReader(File inputFile, OutputStream setupConsoleStream, OutputStream frameConsoleStream) {
        // The false flag means the file is read once and not looped.
        super(new FileSource(inputFile, false), setupConsoleStream, frameConsoleStream);
    }

    /**
     * Use this constructor to continuously loop through the file's contents.
     * @param loopRead is true if we want to continuously read the data in the file; false otherwise.
     */
    public FileFrameReader(File inputFile,
                           OutputStream setupConsoleStream,
                           OutputStream frameConsoleStream,
                           boolean loopRead) {
        // With loopRead true, the source keeps reading the file rather than stopping at its end.
        super(new FileSource(inputFile, loopRead), setupConsoleStream, frameConsoleStream);
    }

    /**
     * Use this constructor if the first skipBeginningBytes bytes of the file should be ignored, e.g. a file header.
     */
    public FileFrameReader(File inputFile,
                           OutputStream setupConsoleStream,
                           OutputStream frameConsoleStream,
                           long skipBeginningBytes) {
        // This constructor always reads in a single pass, and the skipped bytes are never
        // delivered as data. FileDataPeeker passes its headerSize through here.
        super(new FileSource(inputFile, false, skipBeginningBytes), setupConsoleStream, frameConsoleStream);
    }
}
