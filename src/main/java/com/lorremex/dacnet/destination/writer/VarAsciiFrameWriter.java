package com.lorremex.dacnet.destination.writer;

import com.lorremex.dacnet.consumer.FitSensorData;
import com.lorremex.dacnet.instPkg.frame.VarAsciiFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiSensor;
import com.lorremex.dacnet.tam.FitTelemetryFrame;
import com.lorremex.dacnet.tam.TelemetryFrame;
import com.lorremex.dacnet.tam.util.LogMessage;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.Message;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;

/**
 * The VarAsciiFrameWriter class provides methods for processing TelemetryFrames
 * and writes the output to the file.
 */
public class VarAsciiFrameWriter extends FrameWriter {
    private static final String ID_PREFIX = "VarAsciiFW_";

    private Map<Integer, String> formatters = new HashMap<>();
    private final DecimalFormat formatter;
    private final byte[] frameSyncWord;
    private final byte[] terminator;

    /**
     * VarAsciiFrameWriter Constructor
     *
     * @param frameDefn the frame definition for the input frames
     * @param outputFile the file to write to
     * @param fileHeader the header string to write at the start of the file
     * @throws DacnetException if the outputFile can not be written to
     */
    public VarAsciiFrameWriter(VarAsciiFrameDefn frameDefn, File outputFile,
            String fileHeader) throws DacnetException {
        super(ID_PREFIX + frameDefn.getIdentifier(), frameDefn, outputFile, fileHeader);
        this.frameSyncWord = frameDefn.getHeader();
        this.terminator = frameDefn.getTerminator();
        // The cast relies on the number instance being a DecimalFormat. Locale.US fixes '.' as the
        // decimal separator whatever the default locale is.
        formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.US);
        // Sets plain-text spellings for infinity and NaN instead of the locale's symbols.
        formatSymbols.setInfinity("Infinity");
        formatSymbols.setNaN("NaN");
        formatter.setDecimalFormatSymbols(formatSymbols);
    }

    /**
     * A map of formatters used to format the data
     *
     * @param formatters map where the key is the sensor seqence number and the
     * value is the string format
     */
    @Override
    public void setFormatter(Map<Integer, String> formatters) {
        // The map is used as given, not copied. It must not be null, because createASCIIFrame
        // calls get on it.
        this.formatters = formatters;
    }

    /**
     * Creates a ASCII TelemetryFrame as a string
     *
     * @param frame the FitTelemetryFrame to be formated to a string
     * @return the frame as a ASCII string
     */
    public String createASCIIFrame(FitTelemetryFrame frame) {
        StringBuilder frameBuilder = new StringBuilder();
        frameBuilder.append(new String(frameSyncWord, StandardCharsets.UTF_8));
        SortedMap<Integer, FitSensorData> frameData = frame.getFrameData();
        for (FitSensorData data : frameData.values()) {
            Sensor sensor = data.getSensor();
            // Every sensor in the frame must be a VarAsciiSensor, or this cast throws
            // ClassCastException.
            Byte delimiter = ((VarAsciiSensor) sensor).getDelimiter();
            // The delimiter is written even when the value is null, so columns stay aligned with
            // the column line written in the file header.
            frameBuilder.append((char)delimiter.byteValue());
            if (data.getValue() != null) {
                String format = formatters.get(sensor.getSequence());
                if (format != null) {
                    // The one formatter is re-patterned for each sensor, so concurrent calls on
                    // this writer would disturb each other's output.
                    formatter.applyPattern(format);
                    frameBuilder.append(formatter.format(data.getValue()));
                } else {
                    frameBuilder.append(data.getValue().toString());
                }
            }
            // Runs for every sensor, including those with a null value.
            processFrameSensor(data);
        }
        frameBuilder.append(new String(terminator, StandardCharsets.UTF_8));
        return frameBuilder.toString();
    }
    
    /**
     * Process the sensors from a frame
     * 
     * @param fitFrame The frame to process
     * @param ASCIIFrame the frame formatted as an ASCII string
     */
    public void acceptFrame(FitTelemetryFrame fitFrame, String ASCIIFrame) {

        // write output to the file and console stream (if not null):
        try {
            // Write errors are only logged. The frame still goes to the console and is pushed to
            // consumers.
            outputWriter.write(ASCIIFrame);
            outputWriter.flush();
        } catch (IOException ioEx) {
            String filePath = getOutputFile().getAbsolutePath();
            EventLog.instance().warn(LogMessage.M4320, "DataAcquisition",
                    filePath, ioEx);
        }
        if (consoleStream != null) {
            try {
                consoleStream.write(ASCIIFrame.getBytes(StandardCharsets.UTF_8));
            } catch (IOException ioEx) {
                EventLog.instance().warn(LogMessage.M4321, "DataAcquisition", ioEx);
            }
        }        
        //Sets the newest frame
        setFrame(fitFrame);
        //Pushes the frame sensor values
        pushFrameSensorValues();
        
    }

    /**
     * Write a VarAscii frame to an output file.
     *
     * @param frame the TelemetryFrame to be written to the ASCII file
     */
    @Override
    public void acceptFrame(TelemetryFrame frame) {
        FitTelemetryFrame fitFrame = (FitTelemetryFrame)frame;
        String frameText = createASCIIFrame(fitFrame);
        acceptFrame(fitFrame, frameText);
    }

    /**
     * Notification that the frames are being paused due to an error
     *
     * @param frameID The frame ID related to the error
     * @param message The pause procedure message explaining the error
     * @param parms Optional parameterized data related to the pauseProcedure
     */
    @Override
    public void pushErrorCondition(String frameID, Message message, Object[] parms) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
