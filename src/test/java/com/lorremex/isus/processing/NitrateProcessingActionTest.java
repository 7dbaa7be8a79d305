/*
 * Drives NitrateProcessingAction end to end on synthetic logs. Each test reads the stub instrument
 * package and calibration, builds frames with frame() from the package's frame definitions, writes
 * them to a .CSV in the temporary directory and runs processData on that file. Results are read
 * back from the _pro.csv and -ABS_pro.csv files beside the input, or from the chart of a processed
 * nitrate viewer registered as a consumer of the action's results. Each test first initialises the
 * event log in the temporary directory.
 */
package com.lorremex.isus.processing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.CalFileParser;
import com.lorremex.isus.calibrate.CalibrateBean;
import com.lorremex.isus.common.ui.processing.ProcessedNitrateDataViewerTopComponent;
import com.lorremex.isus.util.ISUSUtils;
import com.lorremex.shared.util.InstrumentPkgConfig;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.apache.log4j.Level;
import org.jfree.chart.ChartPanel;
import org.jfree.data.time.TimeSeriesCollection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Processes a raw log of dark and light frames, whose spectra carry a known nitrate absorbance,
 * into the processed and absorbance files, and into the processed nitrate viewer.
 */
class NitrateProcessingActionTest {

    /**
     * Relative to the working directory: the data folder of the stub instrument beside this
     * module.
     */
    static final File DATA = new File("../stubs/device/data");
    /**
     * The nitrate built into the light spectra of the first test, which processing must recover.
     */
    static final double NITRATE = 10.0;
    /**
     * Dark counts used for every dark channel and for the DARK_AVG field of every frame.
     */
    static final long DARK = 500;

    @TempDir
    File outDir;

    @Test
    void processesFramesIntoProcessedAndAbsorbanceFiles() throws Exception {
        EventLog.instance().initalize(outDir, "NitrateLib");
        EventLog.instance().setLevel(Level.INFO);
        InstrumentPackage pkg = InstrumentPkgConfig.getInstance().readPackageFile(new File(DATA, "SUNA1234.xml"), true);
        CalibrateBean calBean = new CalFileParser(new File(DATA, "SNA1234A.CAL"), true).getCalibrationBean();
        Instrument suna = pkg.getInstrument("SUNA1234");

        // Light counts = dark + reference * 10^(-nitrate * extinction coefficient).
        SortedMap<Double, Double> reference = calBean.getBaseReferenceSpectrum();
        SortedMap<Double, Double> no3 = calBean.getSpeciesValueMap("NO3");
        StringBuilder log = new StringBuilder();
        // With an extinction coefficient of, say, 0.01 at a wavelength, light is 500 + reference ×
        // 10^-0.1, so log10(reference / (light − dark)) is 0.1 = 10 × 0.01; the counts are rounded
        // to whole numbers, which is why the check below allows 0.05.
        for (int i = 1; i <= 3; i++) {
            log.append(frame(suna.getFrameDefn("SATSLF1234"), "2025-01-01T00:00:0" + i + ".000",
                    wl -> DARK + Math.round(reference.get(wl) * Math.pow(10, -NITRATE * no3.get(wl)))));
        }
        // One dark frame follows the three light frames.
        log.append(frame(suna.getFrameDefn("SATSDF1234"), "2025-01-01T00:00:04.000", wl -> DARK));
        // logged as the program logs it, its package first
        File dataFile = new File(outDir, "D2025001.CSV");
        InstrumentPkgConfig.getInstance().writePackageFile(pkg, dataFile);
        // APPEND keeps the package text written just above in front of the frames.
        Files.write(dataFile.toPath(), log.toString().getBytes(StandardCharsets.US_ASCII), StandardOpenOption.APPEND);

        NitrateProcessingAction action = new NitrateProcessingAction(new NitrateProcessingParams(false), pkg,
                calBean, outDir, true, false);
        action.processData(dataFile);

        List<String> pro = Files.readAllLines(new File(outDir, "D2025001_pro.csv").toPath());
        List<String> abs = Files.readAllLines(new File(outDir, "D2025001-ABS_pro.csv").toPath());
        assertTrue(pro.get(0).startsWith("Nitrate Processing Program"));
        // Only SATNPRO lines are frame results; the header and any other lines are dropped.
        List<String> proFrames = pro.stream().filter(l -> l.startsWith("SATNPRO")).toList();
        assertEquals(3, proFrames.size());
        for (String line : proFrames) {
            // Comma field 5, counted from 0, holds the nitrate; the line is printed on failure.
            assertEquals(NITRATE, Double.parseDouble(line.split(",")[5]), 0.05, line);
        }
        assertEquals(3, abs.stream().filter(l -> l.startsWith("SATNABS")).count());
    }

    @Test
    @Timeout(60)
    void framesLoggedByTheInstrumentTakeTheirTimeFromDateAndTime() throws Exception {
        EventLog.instance().initalize(outDir, "NitrateLib");
        InstrumentPackage pkg = InstrumentPkgConfig.getInstance().readPackageFile(new File(DATA, "SUNA1234.xml"), true);
        CalibrateBean calBean = new CalFileParser(new File(DATA, "SNA1234A.CAL"), true).getCalibrationBean();
        Instrument suna = pkg.getInstrument("SUNA1234");
        File dataFile = new File(outDir, "D2025001.CSV");
        // A null stamp leaves off the leading timestamp, so a frame's only time is its DATE
        // 2025001 and TIME 13.5 fields; no package text is written before the frames here.
        Files.write(dataFile.toPath(), (frame(suna.getFrameDefn("SATSDF1234"), null, wl -> DARK)
                + frame(suna.getFrameDefn("SATSLF1234"), null, wl -> 2 * DARK)).getBytes(StandardCharsets.US_ASCII));

        new NitrateProcessingAction(new NitrateProcessingParams(false), pkg, calBean, outDir, true, false)
                .processData(dataFile);

        List<String> pro = Files.readAllLines(new File(outDir, "D2025001_pro.csv").toPath());
        // 2025001 read as year and day of year gives 2025-01-01, and 13.5 hours gives
        // 13:30:00.000; the whole file is printed on failure.
        assertTrue(pro.stream().anyMatch(l -> l.startsWith("SATNPRO1234,2025-01-01,13:30:00.000,")), pro.toString());
    }

    @Test
    void processedViewerPlotsReprocessedAndOriginalNitrateAgainstTime() throws Exception {
        EventLog.instance().initalize(outDir, "NitrateLib");
        InstrumentPackage pkg = InstrumentPkgConfig.getInstance().readPackageFile(new File(DATA, "SUNA1234.xml"), true);
        CalibrateBean calBean = new CalFileParser(new File(DATA, "SNA1234A.CAL"), true).getCalibrationBean();
        Instrument suna = pkg.getInstrument("SUNA1234");
        StringBuilder log = new StringBuilder(frame(suna.getFrameDefn("SATSDF1234"), "2025-01-01T00:00:00.000", wl -> DARK));
        for (int i = 1; i <= 3; i++) {
            log.append(frame(suna.getFrameDefn("SATSLF1234"), "2025-01-01T00:00:0" + i + ".000", wl -> 2 * DARK));
        }
        File dataFile = new File(outDir, "D2025001.CSV");
        Files.write(dataFile.toPath(), log.toString().getBytes(StandardCharsets.US_ASCII));
        NitrateProcessingAction action = new NitrateProcessingAction(new NitrateProcessingParams(false), pkg,
                calBean, outDir, true, false);

        // wired as the Reprocess Nitrate window does with "Graph results"
        ProcessedNitrateDataViewerTopComponent viewer = new ProcessedNitrateDataViewerTopComponent();
        // Package, time stamp flag, consumer and metadata are all set before processData runs, so
        // the viewer is ready for the first result.
        viewer.setInstrumentPackage(action.getInstrumentPackage());
        viewer.setHasTimeStamp(ISUSUtils.hasTimeStamp(suna));
        action.getResultsHandler().addConsumer(viewer);
        viewer.sendMetaData(action.getInstrumentPackage(), action.getMatrixColumns());
        action.processData(dataFile);

        TimeSeriesCollection series = timeSeries(viewer);
        // One point per light frame in each series; the dark frame adds none.
        assertEquals(3, series.getSeries("Reprocessed Nitrate").getItemCount());
        assertEquals(3, series.getSeries("Original Nitrate").getItemCount());
    }

    /** The data set of the viewer's time series chart. */
    private static TimeSeriesCollection timeSeries(Container container) {
        // Depth-first in component order: returns the first ChartPanel whose XY plot holds a
        // TimeSeriesCollection.
        for (Component component : container.getComponents()) {
            if (component instanceof ChartPanel chart
                    && chart.getChart().getXYPlot().getDataset() instanceof TimeSeriesCollection series) {
                return series;
            }
            // A match inside a nested container is returned; a container without one lets the loop
            // go on to the next sibling.
            if (component instanceof Container child && timeSeries(child) != null) {
                return timeSeries(child);
            }
        }
        // Null when no such chart lies anywhere below this container.
        return null;
    }

    /** One time-stamped ASCII frame as the instrument sends it, its checksum last. */
    private static String frame(TelemetryFrameDefn defn, String stamp, java.util.function.ToLongFunction<Double> counts) {
        // Each field value is appended after its own comma, so the header is followed directly by
        // ",value".
        StringBuilder line = new StringBuilder(defn.getFrameHeader());
        // Fields follow the sensor sequence map's iteration order; everything from the CHECK
        // sensor on is left out, since the checksum is appended last.
        for (Map.Entry<Integer, Sensor> entry : defn.getSensorSeqenceMap().entrySet()) {
            String id = entry.getValue().getSensorId();
            if (id.equals("CHECK")) {
                break;
            }
            line.append(',');
            // Ids of the form digits.digits are wavelengths, e.g. "250.0" gets counts(250.0).
            if (id.matches("\\d+\\.\\d+")) {
                line.append(counts.applyAsLong(Double.valueOf(id)));
            } else if (id.equals("DARK_AVG")) {
                line.append(DARK);
            } else if (id.equals("DATE")) {
                // DATE and TIME are fixed, which the second test reads back as 2025-01-01 13:30.
                line.append("2025001");
            } else if (id.equals("TIME")) {
                line.append("13.5");
            } else {
                // Integration factor 1, the unscaled case of TotalAbsorbanceProcessorTest; every
                // other field is 0.
                line.append(id.equals("INT_FACTOR") ? "1" : "0");
            }
        }
        // A comma also ends the last field and is counted in the checksum.
        line.append(',');
        // The checksum is the low byte of the negated byte sum, so those bytes plus the checksum
        // add to 0 modulo 256; a sum of 0x1A3 gives (−0x1A3) & 0xFF = 0x5D, and 0xA3 + 0x5D =
        // 0x100.
        int sum = 0;
        for (byte b : line.toString().getBytes(StandardCharsets.US_ASCII)) {
            sum += b & 0xFF;
        }
        // The stamp and its comma sit in front of the checksummed text and are not counted; each
        // frame ends in CR LF.
        return (stamp == null ? "" : stamp + ",") + line + ((-sum) & 0xFF) + "\r\n";
    }
}
