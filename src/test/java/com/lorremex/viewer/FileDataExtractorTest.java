/*
 * Builds a logged file as the program writes it: the example package first, then one dark frame
 * and nineteen light frames, each with a time stamp in front and three stray bytes before the
 * tenth light frame. It then runs FileDataExtractor in a separate JVM on the test's classpath. The
 * extractor must end within a minute with exit code 0, and its output file for the instrument must
 * hold exactly the frames in order, without time stamps or stray bytes. The combined console
 * output is the failure message.
 */
package com.lorremex.viewer;

import static org.junit.jupiter.api.Assertions.*;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.shared.util.InstrumentPkgConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the command-line extractor as a user does, on a logged file of time-stamped frames made from
 * the instrument's example package, with a few stray bytes between two frames.
 */
class FileDataExtractorTest {

    static final File EXAMPLE_PACKAGE = new File("../stubs/device/data/SUNA1234.xml").getAbsoluteFile();

    @Test
    void extractsThePackagesFramesWithoutTimeStampsOrStrayBytes(@TempDir Path dir) throws Exception {
        InstrumentPackage pkg = InstrumentPkgConfig.getInstance().readPackageFile(EXAMPLE_PACKAGE);
        String light = frame(pkg, "SATSLF1234");
        String dark = frame(pkg, "SATSDF1234");
        // twenty frames, so that the file ends after the extractor has begun to wait for its end
        StringBuilder raw = new StringBuilder("2024-01-15T12:00:00.000," + dark);
        // The expected output: the same frames in the same order, with neither time stamps nor the
        // stray bytes.
        StringBuilder frames = new StringBuilder(dark);
        for (int i = 1; i < 20; i++) {
            raw.append(i == 10 ? "#?!" : "").append("2024-01-15T12:00:01.000,").append(light);
            frames.append(light);
        }
        // logged as the program logs it, its package first
        InstrumentPkgConfig.getInstance().writePackageFile(pkg, dir.resolve("raw.csv").toFile());
        Files.write(dir.resolve("raw.csv"), raw.toString().getBytes(StandardCharsets.US_ASCII), StandardOpenOption.APPEND);

        File console = dir.resolve("console.txt").toFile();
        // The process runs in the temporary folder, so the relative names raw.csv and out resolve
        // there, and the output file is expected under the name out joined to the instrument id.
        Process extractor = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), FileDataExtractor.class.getName(),
                EXAMPLE_PACKAGE.getPath(), "raw.csv", "out")
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(console).start();
        // waitFor with a timeout returns false while the process still runs, so a hung extractor
        // fails the test instead of blocking it.
        assertTrue(extractor.waitFor(60, TimeUnit.SECONDS), "the extractor ends");

        String output = new String(Files.readAllBytes(console.toPath()), StandardCharsets.UTF_8);
        assertEquals(0, extractor.exitValue(), output);
        assertEquals(frames.toString(),
                new String(Files.readAllBytes(dir.resolve("out-SUNA1234.raw")), StandardCharsets.US_ASCII));
    }

    /**
     * A frame of the package's definition: header, one value a sensor, terminator.
     */
    private static String frame(InstrumentPackage pkg, String frameId) {
        int sensors = pkg.getInstrument("SUNA1234").getFrameDefn(frameId).getSensorSeqenceMap().size();
        // The day 2024015 fills the first sensor and 1 each of the others; three sensors give the
        // id, ",2024015,1,1" and CRLF. A frame with no sensors would make repeat throw on a
        // negative count.
        return frameId + ",2024015" + ",1".repeat(sensors - 1) + "\r\n";
    }
}
