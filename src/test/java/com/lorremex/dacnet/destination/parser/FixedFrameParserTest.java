/*
 * Loads the example package, lets a TelemetryManager build its frame parsers and only then
 * switches checksum verification on. It takes the fixed-frame parser for the SATSLB1234 binary
 * frame and checks it directly on hand-built frames: one whose last byte matches, then the same
 * frame with one body byte changed.
 */
package com.lorremex.dacnet.destination.parser;

import static org.junit.jupiter.api.Assertions.*;

import com.lorremex.dacnet.dataProc.VERITYBYTE;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.FixedFrameDefn;
import com.lorremex.dacnet.tam.FrontEndListener;
import com.lorremex.dacnet.tam.RawTelemetryFrame;
import com.lorremex.dacnet.tam.TelemetryManager;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.util.InstrumentPkgConfig;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file viewers (Convert Raw Files) turn checksum verification on after the telemetry manager
 * has made its parsers; a binary frame with a wrong verity byte is then still refused.
 */
class FixedFrameParserTest {

    @TempDir
    File dir;

    @Test
    void checksumVerifiedWhenTurnedOnAfterTheParsersAreMade() throws Exception {
        EventLog.instance().initalize(dir, "SUNACom");
        // The relative path is resolved against the working directory, so the test only finds the
        // file when run one folder below the project root.
        InstrumentPackage pkg = InstrumentPkgConfig.getInstance().readPackageFile(new File("../stubs/device/data/SUNA1234.xml"));
        FixedFrameDefn defn = (FixedFrameDefn) pkg.getTelemetryFrameDefn("SATSLB1234");
        FrontEndListener listener = (FrontEndListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {FrontEndListener.class}, (proxy, method, args) -> null);
        TelemetryManager tam = new TelemetryManager(listener, false, false, false);
        tam.addSciencePackage(pkg);
        // Verification is switched on after addSciencePackage; the parser fetched on the next line
        // must still honour it.
        tam.enableVerifyFrameCheckSum(true);
        FixedFrameParser parser = (FixedFrameParser) tam.getFrameParser(defn);
        // The parser stays usable after shutDown, since the checks below call hasCheckSumError on
        // it directly.
        tam.shutDown();

        byte[] header = defn.getFrameHeader().getBytes(StandardCharsets.US_ASCII);
        // The frame has the defined length and is all zeros after the header except its last byte,
        // which holds the VERITYBYTE checksum of the header bytes; the first assertion shows the
        // parser accepts this.
        byte[] frame = new byte[defn.getFrameLength()];
        System.arraycopy(header, 0, frame, 0, header.length);
        frame[frame.length - 1] = (byte) VERITYBYTE.getCheckSum(header, header.length);
        assertFalse(parser.hasCheckSumError(new RawTelemetryFrame(new Date(), header, frame, defn)));
        // Setting the first byte after the header to 1 leaves the stored checksum stale, so the
        // parser must now report an error.
        frame[header.length] = 1;
        assertTrue(parser.hasCheckSumError(new RawTelemetryFrame(new Date(), header, frame, defn)));
    }
}
