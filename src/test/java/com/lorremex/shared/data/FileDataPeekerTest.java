/*
 * Tests reading instrument frames from files, using a package parsed from a stub XML file. One
 * test peeks a file holding one frame line and a file without one. The other runs a file viewer to
 * the file's end, and only then registers for the stop notice, which must still arrive.
 */
package com.lorremex.shared.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.FileDataViewer;
import com.lorremex.shared.dataviewer.FileFrameReader;
import com.lorremex.shared.listener.FrameCountListener;
import com.lorremex.shared.util.InstrumentPkgConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDataPeekerTest {

    @TempDir
    File dir;

    @Test
    void peekFindsTheFrameTypeAndReturnsAtTheEndOfAFileWithout() throws Exception {
        EventLog.instance().initalize(dir, "SharedLib");
        InstrumentPackage pkg = InstrumentPkgConfig.getInstance().readPackageFile(
                new File("../stubs/device/data/SUNA1234.xml"), true);
        Instrument suna = pkg.getInstrument("SUNA1234");
        File withFrame = new File(dir, "frame.csv");
        // A single CRLF-ended ASCII line starting with a timestamp, followed by the identifier the
        // peek should report.
        Files.write(withFrame.toPath(), "2025-01-01T00:00:00.000,SATSLF1234,2025001,0.5\r\n".getBytes(StandardCharsets.US_ASCII));
        File withoutFrame = new File(dir, "none.csv");
        Files.write(withoutFrame.toPath(), "no frame here\r\n".getBytes(StandardCharsets.US_ASCII));

        // Running preemptively with a 20-second limit makes a peek that never returns at the end
        // of a file fail instead of hanging the run.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            assertEquals("SATSLF1234", new FileDataPeeker(pkg).doPeek(suna, withFrame).getIdentifier());
            assertNull(new FileDataPeeker(pkg).doPeek(suna, withoutFrame));
        });
    }

    @Test
    void stoppedNotificationSetUpAfterTheFileEndStillArrives() throws Exception {
        EventLog.instance().initalize(dir, "SharedLib");
        InstrumentPackage pkg = InstrumentPkgConfig.getInstance().readPackageFile(
                new File("../stubs/device/data/SUNA1234.xml"), true);
        File file = new File(dir, "frame.csv");
        Files.write(file.toPath(), "2025-01-01T00:00:00.000,SATSLF1234,2025001,0.5\r\n".getBytes(StandardCharsets.US_ASCII));
        // The listener given here does nothing on stop, so only the one registered later counts
        // down the latch.
        FileDataViewer viewer = new FileDataViewer(new FileFrameReader(file, null, null), pkg, listener(() -> { }), null);
        viewer.setupAcquisition(1000, true);
        // The acquisition runs before any stop listener is registered, so the file's end may
        // already be reached when the notice is requested.
        viewer.doAcquisition();

        CountDownLatch stopped = new CountDownLatch(1);
        viewer.setupStoppedNotification(listener(stopped::countDown));
        // The latch reaches zero only when the late listener's acquisitionStopped runs; otherwise
        // await gives false after 10 seconds.
        assertTrue(stopped.await(10, TimeUnit.SECONDS));
    }

    /**
     * Ignores frame and lost-byte counts and runs the given action when acquisition stops.
     */
    private static FrameCountListener listener(Runnable onStop) {
        return new FrameCountListener() {
            public void sourceFrameCount(String sourceID, long frameCount, int frameLength) { }
            public void sourceLostByteCount(String sourceID, long totalLostBytes) { }
            public void acquisitionStopped() {
                onStop.run();
            }
        };
    }
}
