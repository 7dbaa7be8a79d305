/*
 * Writes two light frames of the example package to a raw file and replays them through a
 * SUNAFileViewer into an AcquisitionWindowTopComponent whose only sensor given is nitrate. The
 * window's table must then show a single row holding the later value to three decimals, and a
 * label must count two frames. EXAMPLE_PACKAGE, lightFrame and find are package-visible because
 * DataLoggingTopComponentTest uses them too.
 */
package com.lorremex.shared.ui.acquisition;

import static org.junit.jupiter.api.Assertions.*;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.sunacom.dataviewer.SUNAFileViewer;
import com.lorremex.shared.dataviewer.FileFrameReader;
import com.lorremex.shared.util.InstrumentPkgConfig;
import com.lorremex.shared.util.SensorLoader;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Replays frames of the example package into the sensor value window as the replay of logged data
 * does: the window shows the latest value of each selected sensor and counts the frames.
 */
class AcquisitionWindowTopComponentTest {

    /**
     * Absolute, resolved from the working directory, with the stubs folder expected beside it.
     */
    static final File EXAMPLE_PACKAGE = new File("../stubs/device/data/SUNA1234.xml").getAbsoluteFile();

    /** A light frame of the package: date, time and nitrate as given, every other field 1. */
    static String lightFrame(TelemetryFrameDefn frameDefn, String nitrate) {
        // The id is followed by three given values and size − 3 ones, one value per field. For
        // example, 10 fields gives 3 given values and 7 ones.
        return "SATSLF1234,2024015,12.5," + nitrate + ",1".repeat(frameDefn.getSensorSeqenceMap().size() - 3) + "\r\n";
    }

    /** The components of the type in the container, depth first. */
    static <T extends Component> List<T> find(Container container, Class<T> type) {
        // Unlike the single-result find helpers in other tests, this one collects every match. It
        // does not look inside a component that itself matches.
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            } else if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }

    @Test
    void showsTheLatestValuesOfTheSelectedSensors(@TempDir Path dir) throws Exception {
        EventLog.instance().initalize(dir.toFile(), "SUNACom");
        InstrumentPackage pkg = InstrumentPkgConfig.getInstance().readPackageFile(EXAMPLE_PACKAGE);
        TelemetryFrameDefn lightFrame = pkg.getInstrument("SUNA1234").getFrameDefn("SATSLF1234");
        Path raw = dir.resolve("raw.csv");
        Files.write(raw, (lightFrame(lightFrame, "20.5") + lightFrame(lightFrame, "23.4567"))
                .getBytes(StandardCharsets.US_ASCII));

        // The overrides make setSelectedSensors and setSensorLoader do nothing in this window. The
        // only sensor the window receives is the one passed to sendMetaData.
        AcquisitionWindowTopComponent window = new AcquisitionWindowTopComponent() {
            @Override
            public void setSelectedSensors(Collection<Sensor> sensors, boolean updateSensorLoader) {
            }

            @Override
            public void setSensorLoader(SensorLoader sensorLoader) {
            }
        };
        window.setInstrumentPackage(pkg);
        window.sendMetaData(lightFrame.getSensorsBySimpleId("NITRATE_UM", true));
        // The window is passed to the viewer here and is also added as a consumer below.
        SUNAFileViewer viewer = new SUNAFileViewer(new FileFrameReader(raw.toFile(), null, null), pkg, window,
                null, null, null, false);
        // Checksum verification is switched off for these hand-written frames, in which every
        // field after nitrate is 1.
        viewer.enableVerifyFrameCheckSum(false);
        viewer.addConsumer(window);
        viewer.setupAcquisition(1000, false);
        viewer.doAcquisition();
        // An empty task run with invokeAndWait returns only after the event-queue work posted
        // before it has run, so the table and labels show both frames.
        SwingUtilities.invokeAndWait(() -> { });

        JTable table = find(window, JTable.class).get(0);
        assertEquals(1, table.getRowCount());
        assertEquals("Nitrate", table.getValueAt(0, 0));
        // The later frame's 23.4567, shown to three decimals, has replaced the earlier 20.5.
        assertEquals("23.457", table.getValueAt(0, 1));
        List<String> labels = new ArrayList<>();
        for (JLabel label : find(window, JLabel.class)) {
            labels.add(label.getText());
        }
        assertTrue(labels.contains("Frames: 2"), labels.toString());
    }
}
