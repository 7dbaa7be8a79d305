package com.lorremex.shared.dataviewer;

import com.lorremex.dacnet.source.TelemetrySource;
import com.lorremex.shared.DataFrameReader;

import java.io.OutputStream;

/**
 * SourceFrameReader is an implementation of the
 * DataFrameReader interface that acts as wrapper
 * for any actual TelemetrySource subclass, so that
 * data can be displayed from either a file or a
 * SerialSource without having to know anything
 * about where the data comes from.
 */
public class SourceFrameReader implements DataFrameReader {

    /**
     * Public so other code can refer to the setup stream key; the frame key stays private.
     */
    public final static String SETUP_CONSOLE_KEY = "SETUP_CONSOLE";

    private final static String FRAME_CONSOLE_KEY = "FRAME_CONSOLE";

    //
    // member data
    //

    private TelemetrySource telemSource;
    private OutputStream setupConsoleStream;
    private OutputStream frameConsoleStream;

    //
    // SourceFrameReader interface
    //

    /**
     * Wraps a given TelemetrySource. setupConsoleStream is the OutputStream where setup messages will be sent for display, can be null.
     */
    public SourceFrameReader(TelemetrySource telemSource, OutputStream setupConsoleStream) {
        // There is no frame console here, so frames are not echoed while reading.
        this(telemSource, setupConsoleStream, null);
    }

    /**
     * Wraps a given TelemetrySource. setupConsoleStream is the OutputStream where setup messages will be sent for display, can be null. frameConsoleStream is the OutputStream where
     * frames will be sent for display, can be null.
     */
    public SourceFrameReader(TelemetrySource telemSource,
                             OutputStream setupConsoleStream,
                             OutputStream frameConsoleStream) {
        // Construction attaches the setup console at once, so setup messages are shown before any
        // data frames are read.
        this.telemSource = telemSource;
        this.setupConsoleStream = setupConsoleStream;
        this.frameConsoleStream = frameConsoleStream;

        // connect setupConsoleStream to telemSource immediately
        telemSource.addOutputStream(SETUP_CONSOLE_KEY, this.setupConsoleStream);
    }

    //
    // DataFrameReader interface
    //

    @Override
    public TelemetrySource getTelemSource() {
        // Returned as given; this reader never opens or closes the source itself.
        return this.telemSource;
    }

    @Override
    public OutputStream getSetupOutputConsole() {
        return this.setupConsoleStream;
    }

    @Override
    public OutputStream getFrameOutputConsole() {
        return this.frameConsoleStream;
    }

    /**
     * if provided, connect frameConsoleStream to telemSource so that data frames will be displayed.
     */
    @Override
    public void startReadingDataFrames() {
        // disconnect setupConsoleStream from telemSource
        telemSource.removeOutputStream(SETUP_CONSOLE_KEY);

        // Setup and frame consoles are never attached together. The setup stream was just removed,
        // and a null frame stream leaves nothing attached while frames are read.
        if (this.frameConsoleStream != null) {
            telemSource.addOutputStream(FRAME_CONSOLE_KEY, this.frameConsoleStream);
        }
    }

    /**
     * if frameConsoleStream was connected, disconnect frameConsoleStream from telemSource immediately
     */
    @Override
    public void stopReadingDataFrames() {
        // The key is removed only under the same condition that added it in
        // startReadingDataFrames.
        if (this.frameConsoleStream != null) {
            telemSource.removeOutputStream(FRAME_CONSOLE_KEY);
        }

        // connect setupConsoleStream to telemSource immediately
        telemSource.addOutputStream(SETUP_CONSOLE_KEY, this.setupConsoleStream);
    }
}
