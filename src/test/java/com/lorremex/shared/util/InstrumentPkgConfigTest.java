/*
 * Writes the example package to a new file, appends one CSV data line after it as a logger would,
 * and checks three things: InstrumentPkgConfig finds the package header, parsePackageXML returns
 * text that stops before the data line, and readPackageFileHeader rebuilds a package with as many
 * frame definitions as the original.
 */
package com.lorremex.shared.util;

import static org.junit.jupiter.api.Assertions.*;

import com.lorremex.dacnet.instPkg.InstrumentPackage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A logged data file starts with the package the data logger wrote into it; replay and
 * reprocessing read that header back and stop at the package's end.
 */
class InstrumentPkgConfigTest {

    @Test
    void packageHeaderOfALoggedFileIsReadBack(@TempDir File dir) throws Exception {
        InstrumentPkgConfig pkgConfig = InstrumentPkgConfig.getInstance();
        InstrumentPackage pkg = pkgConfig.readPackageFile(new File("../stubs/device/data/SUNA1234.xml"));
        File logFile = new File(dir, "D2026349.CSV");
        pkgConfig.writePackageFile(pkg, logFile);
        // Appended in US-ASCII with a CRLF ending, so the package stays at the start of the file
        // and the data follows it.
        Files.write(logFile.toPath(), "SATSDF1234,2026349,4.5,1,2,3\r\n".getBytes(StandardCharsets.US_ASCII),
                StandardOpenOption.APPEND);

        assertTrue(InstrumentPkgConfig.hasPackageFileHeader(logFile));
        assertFalse(InstrumentPkgConfig.parsePackageXML(logFile).contains("SATSDF1234,"));
        InstrumentPackage header = pkgConfig.readPackageFileHeader(logFile, false);
        assertEquals(pkg.getInstrument("SUNA1234").getFrameDefns().size(),
                header.getInstrument("SUNA1234").getFrameDefns().size());
    }
}
