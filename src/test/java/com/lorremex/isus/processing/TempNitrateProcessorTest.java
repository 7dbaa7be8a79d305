/*
 * Checks that the temperature-compensated nitrate fit recovers a known concentration. It builds a
 * synthetic light spectrum from calibration-file data plus the processor's own temperature
 * absorbance, feeds one temperature and dark reading at the same instant, and expects 10 back.
 */
package com.lorremex.isus.processing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.CalFileParser;
import com.lorremex.isus.calibrate.CalibrateBean;
import com.lorremex.shared.data.SimpleMeasurementService;

import java.io.File;
import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.math3.linear.RealMatrix;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Nitrate fitted beside the temperature absorbance of the sample's temperature.
 */
class TempNitrateProcessorTest {

    @TempDir
    File dir;

    @Test
    void fitsNitrateBesideTheTemperatureAbsorbance() throws Exception {
        // The event log is set up in the temporary folder before the calibration file is parsed.
        EventLog.instance().initalize(dir, "NitrateLib");
        CalibrateBean calBean = new CalFileParser(new File("../stubs/device/data/SNA1234A.CAL"), true).getCalibrationBean();
        Date time = new Date(0);
        SimpleMeasurementService temperature = new SimpleMeasurementService("TEMP");
        temperature.addMeasurement(time, 20.0);
        SimpleMeasurementService dark = new SimpleMeasurementService("DARK");
        dark.addMeasurement(time, 500.0);
        TempNitrateProcessor processor = new TempNitrateProcessor(temperature, dark, calBean,
                new NitrateProcessingParams(false));

        // Light counts = dark + reference * 10^-(10 µM nitrate + half the temperature absorbance).
        SortedMap<Double, Double> reference = calBean.getBaseReferenceSpectrum();
        SortedMap<Double, Double> no3 = calBean.getSpeciesValueMap("NO3");
        SortedMap<Double, Long> light = new TreeMap<>();
        for (Double wl : reference.keySet()) {
            double absorbance = 10 * no3.get(wl) + 0.5 * processor.tempAbsorbanceContribution(20.0, wl);
            // Counts are rounded to whole numbers. Where absorbance is 0, a wavelength reads 500
            // plus its reference value; an absorbance of 1 cuts the reference part to a tenth.
            light.put(wl, 500 + Math.round(reference.get(wl) * Math.pow(10, -absorbance)));
        }

        RealMatrix result = (RealMatrix) processor.calculateNitrate(time, light, 1)[0];
        // The fitted nitrate must match the factor 10 used above, within 0.05, despite the added
        // temperature term.
        assertEquals(10.0, result.getEntry(0, 0), 0.05);
    }
}
