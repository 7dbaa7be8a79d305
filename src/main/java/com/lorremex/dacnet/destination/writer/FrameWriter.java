package com.lorremex.dacnet.destination.writer;

import com.lorremex.dacnet.destination.parser.TelemetryConsumerPusher;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiSensor;
import com.lorremex.dacnet.tam.util.LogMessage;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.SortedMap;

/**
 * The FrameWriter class is a base class used to process TelemetryFrames and
 * writes the output to a file.
 */
public abstract class FrameWriter extends TelemetryConsumerPusher {

    private static final String FRAME_HEADER = "Frame Header";
    private static final String CRLF = "\r\n";

    private File outputFile;
    // output writers
    protected Writer outputWriter;
    protected OutputStream consoleStream;

    /**
     * FrameWriter Constructor
     *
     * @param destinID the identifier of this destination
     * @param frameDefn the frame definition for the input frames
     * @param outputFile the file to write to
     * @param fileHeader the header string to write at the start of the file
     * @throws DacnetException if the outputFile can not be written to
     */
    public FrameWriter(String destinID, TelemetryFrameDefn frameDefn, File outputFile,
            String fileHeader) throws DacnetException {
        super(destinID, frameDefn);
        this.outputFile = outputFile;
        try {
            // An existing file at this path is truncated.
            FileOutputStream outFile = new FileOutputStream(outputFile);
            outputWriter = new BufferedWriter(new OutputStreamWriter(outFile, StandardCharsets.UTF_8));
            // The file starts with the header line and then a column line: "Frame Header" followed
            // by each sensor id, each preceded by its delimiter.
            outputWriter.write(fileHeader + CRLF);
            outputWriter.write(FRAME_HEADER);
            SortedMap<Integer, Sensor> seqMap = getTelemetryFrameDefn().getSensorSeqenceMap();
            for (Sensor sensor : seqMap.values()) {
                // first, the delimiter (for ASCII types):
                if (sensor instanceof VarAsciiSensor) {
                    // write(int) writes one character whose code is the delimiter byte. Non-ASCII
                    // sensors get a comma instead.
                    outputWriter.write(((VarAsciiSensor)sensor).getDelimiter().byteValue());
                } else {
                    outputWriter.write(",");
                }
                outputWriter.write(sensor.getSensorId());
            }
            outputWriter.write(CRLF);
            // Flushed so the header lines are in the file before any frame is written.
            outputWriter.flush();
        } catch (IOException ioEx) {
            String outputFilePath = outputFile.getAbsolutePath();
            EventLog.instance().warn(LogMessage.M6501, "DataAcquisition",
                    outputFilePath, ioEx);
            // Construction fails, so no writer is returned for a file that could not be written.
            throw new DacnetException(LogMessage.M6501, new Object[]{outputFilePath}, ioEx);
        }
    }

    public File getOutputFile() {
        return outputFile;
    }

    public Writer getOutputWriter() {
        return outputWriter;
    }

    public void setConsoleOutputStream(OutputStream outputStream) {
        this.consoleStream = outputStream;
    }

    /**
     * Keys are sensor sequence numbers and values are DecimalFormat patterns.
     */
    abstract public void setFormatter(Map<Integer, String> formatters);
}
