/*
 * Runs the reference update of SUNACalibration on the stub package and calibration file in its
 * required order: initReferenceSpectra, one processLightSpectrumData per spectrum,
 * finishReferenceSpectraAcquistion, createReferenceSpectra, then saveCalibrationFile. The written
 * file is parsed, validated and compared with the base file: serial number, NO3 values and species
 * map stay the same while the creation time and the reference spectrum change.
 */
package com.lorremex.isus.sunacom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.lorremex.isus.CalFileParser;
import com.lorremex.isus.calibrate.CalibrateBean;
import com.lorremex.shared.util.InstrumentPkgConfig;

import java.io.File;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Parses the instrument's calibration file, takes a new reference spectrum from light spectra and
 * writes the file back.
 */
class SUNACalibrationTest {

    static final File DATA = new File("../stubs/device/data");
    static final long DARK = 400;

    @TempDir
    File outDir;

    @Test
    void newReferenceSpectrumIsWrittenIntoTheCalibrationFile() throws Exception {
        File baseFile = new File(DATA, "SNA1234A.CAL");
        SUNACalibration calibration = new SUNACalibration(
                InstrumentPkgConfig.getInstance().readPackageFile(new File(DATA, "SUNA1234.xml"), true), baseFile);
        SortedMap<Double, Double> baseReference = calibration.getCalibrateBean().getBaseReferenceSpectrum();

        // 30 light spectra, base reference + i counts above the dark; the last 24 are averaged.
        calibration.initReferenceSpectra();
        for (int i = 1; i <= 30; i++) {
            TreeMap<Double, Long> spectrum = new TreeMap<>();
            for (Map.Entry<Double, Double> entry : baseReference.entrySet()) {
                // Each count is the base reference value as a whole number plus DARK plus i, so
                // once the dark is removed spectrum i lies i counts above the reference.
                spectrum.put(entry.getKey(), entry.getValue().longValue() + DARK + i);
            }
            // DARK is passed as the dark value to subtract from every channel.
            calibration.processLightSpectrumData(spectrum, DARK);
        }
        calibration.finishReferenceSpectraAcquistion();
        calibration.createReferenceSpectra();
        File newFile = new File(outDir, "SNA1234B.CAL");
        calibration.saveCalibrationFile("SUNA", newFile.getPath(), "1.0");

        CalFileParser parser = new CalFileParser(newFile, true);
        parser.validateCalibrationFile(true);
        CalibrateBean written = parser.getCalibrationBean();
        CalibrateBean base = new CalFileParser(baseFile, true).getCalibrationBean();
        assertEquals("1234", written.getSerialNumber());
        // A new creation time shows the file was written anew by saveCalibrationFile.
        assertNotEquals(base.getCreationTime(), written.getCreationTime());
        // Averaging spectra 7 to 30 gives an offset of (7 + 30) / 2 = 18.5 above the base
        // reference.
        assertEquals(baseReference.get(250.0) + 18.5, written.getBaseReferenceSpectrum().get(250.0), 1e-6);
        assertEquals(base.getSpeciesValueMap("NO3"), written.getSpeciesValueMap("NO3"));
        assertEquals(base.getSpeciesMap(), written.getSpeciesMap());
    }
}
