/*
 * Checks how file logging names and reuses its files, using the temporary folder. Each helper call
 * opens a FileDestination through its own DestinationManager, enables it, writes one raw frame and
 * closes it, so two calls are two separate sessions on the same day. The checks then count files
 * by name prefix and read their contents.
 */
package com.lorremex.dacnet.destination;

import static org.junit.jupiter.api.Assertions.*;

import com.lorremex.dacnet.instPkg.frame.VarAsciiFrameDefn;
import com.lorremex.dacnet.tam.DestinationManager;
import com.lorremex.dacnet.tam.FrontEndListener;
import com.lorremex.dacnet.tam.RawTelemetryFrame;
import com.lorremex.dacnet.util.EventLog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A log file is named for the day it was started; in append mode a later session of the same day
 * carries on in that file, and only in a file of its own name.
 */
class FileDestinationTest {

    @TempDir
    Path dir;

    /**
     * Both sessions pass true as the sixth constructor argument, the setting under which the
     * second session of a day must reuse the first one's file.
     */
    void logSession(String baseName, String frameText) throws Exception {
        VarAsciiFrameDefn frameDefn = new VarAsciiFrameDefn();
        frameDefn.setHeaderBase("SATSLF");
        frameDefn.setHeaderSerial("1234");
        frameDefn.setHeaderPostfix("");
        FileDestination log = new FileDestination("log", baseName, "_raw", ".csv", dir.toString(), true, false);
        DestinationManager manager = new DestinationManager();
        // A proxy that answers null to every call serves as the front-end listener; that holds
        // only while no listener method with a primitive return type is invoked.
        FrontEndListener listener = (FrontEndListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {FrontEndListener.class}, (proxy, method, args) -> null);
        manager.openTelemDestin(log, new Date(), listener);
        log.setLoggingEnabled(true);
        byte[] bytes = frameText.getBytes(StandardCharsets.US_ASCII);
        // The frame bytes are expected back in the file unchanged, CR LF included.
        log.acceptFrame(new RawTelemetryFrame(new Date(), frameDefn.getHeader(), bytes, frameDefn));
        manager.closeTelemDestin(log);
    }

    @Test
    void appendModeCarriesOnInTheDaysLog() throws Exception {
        EventLog.instance().initalize(dir.toFile(), "SUNACom");
        logSession("SUNA-1234", "SATSLF1234,1\r\n");
        logSession("SUNA-1234", "SATSLF1234,2\r\n");

        // One file carrying both lines shows the second session appended to the first one's dated
        // file rather than starting a new one.
        File[] files = dir.toFile().listFiles((d, name) -> name.startsWith("SUNA-1234_"));
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith("_raw.csv"), files[0].getName());
        assertEquals("SATSLF1234,1\r\nSATSLF1234,2\r\n", Files.readString(files[0].toPath()));
    }

    @Test
    void appendModeLeavesAnotherNamesLogAlone() throws Exception {
        EventLog.instance().initalize(dir.toFile(), "SUNACom");
        logSession("XSUNA-1234", "SATSLF1234,1\r\n");
        logSession("SUNA-1234", "SATSLF1234,2\r\n");

        // startsWith keeps the two names apart, because "XSUNA-1234_..." does not start with
        // "SUNA-1234_"; the SUNA session must get its own file and leave the X file with only its
        // first line.
        File[] files = dir.toFile().listFiles((d, name) -> name.startsWith("XSUNA-1234_"));
        assertEquals(1, files.length);
        assertEquals("SATSLF1234,1\r\n", Files.readString(files[0].toPath()));
        assertEquals(1, dir.toFile().listFiles((d, name) -> name.startsWith("SUNA-1234_")).length);
    }
}
