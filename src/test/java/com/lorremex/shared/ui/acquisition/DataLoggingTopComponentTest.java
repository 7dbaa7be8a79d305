/*
 * Two tests of DataLoggingTopComponent. The first sets up the window, a SUNAFileViewer on an empty
 * replay file and a data log header the way the live acquisition does, then presses Log Data. Only
 * then does it write two frames into the file and wait on the file source's wait object. After the
 * acquisition stops, the log folder must hold exactly one raw file with the package header, the
 * experiment header and the frames at the end. The second test builds a window with no controller
 * or package on the event dispatch thread. It checks when Log Data is enabled: after an
 * acquisition is announced, with a non-empty prefix, and for automatic logging only with a nonzero
 * duration whose minutes stay below 60.
 */
package com.lorremex.shared.ui.acquisition;

import static org.junit.jupiter.api.Assertions.*;

import com.lorremex.dacnet.destination.header.HeaderRecord;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.source.FileSource;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.sunacom.dataviewer.SUNAFileViewer;
import com.lorremex.isus.sunacom.ui.SUNAComInstaller;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.util.SUNAComBuild;
import com.lorremex.shared.dataviewer.FileFrameReader;
import com.lorremex.shared.logdata.LogDataFileHeader;
import com.lorremex.shared.util.InstrumentPkgConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The data logging window, set up as the application sets it up, logs the frames of an
 * acquisition to a file in its folder, after the package and the data log headers, while its Log
 * Data button is down.
 */
class DataLoggingTopComponentTest {

    @Test
    void logsThePushedFramesToAFile(@TempDir Path dir) throws Exception {
        System.setProperty("netbeans.user", dir.toString());
        EventLog.instance().initalize(dir.toFile(), "SUNACom");
        InstrumentPackage pkg = InstrumentPkgConfig.getInstance()
                .readPackageFile(AcquisitionWindowTopComponentTest.EXAMPLE_PACKAGE);
        TelemetryFrameDefn lightFrame = pkg.getInstrument("SUNA1234").getFrameDefn("SATSLF1234");
        String frames = AcquisitionWindowTopComponentTest.lightFrame(lightFrame, "20.5")
                + AcquisitionWindowTopComponentTest.lightFrame(lightFrame, "23.4567");
        Path replay = dir.resolve("replay.csv");
        // Created empty, so the later count of one file counts only the log.
        File logDir = Files.createDirectory(dir.resolve("logs")).toFile();

        // Set before the controller singleton is fetched on the next line.
        SUNAComInstaller.setApplicationContext(new SUNAComBuild(), dir.toFile(), dir.toFile(), "Lorremex",
                "Lorremex", null);
        SUNAComUIController uiController = SUNAComUIController.getInstance();
        DataLoggingTopComponent window = new DataLoggingTopComponent(uiController, pkg, false);
        window.setLogDir(logDir.getPath());
        window.setPrefix("SUNA");
        FileFrameReader reader = new FileFrameReader(replay.toFile(), null, null);
        SUNAFileViewer viewer = new SUNAFileViewer(reader, pkg, null, window, null, null, false);
        viewer.enableVerifyFrameCheckSum(false);
        // as the live acquisition sets it: the package first, then the data log headers
        LogDataFileHeader header = new LogDataFileHeader(new SUNAComBuild());
        // List.of is unmodifiable, so the record is copied into an ArrayList that can be changed.
        header.setManualHeaderRecords(new ArrayList<>(List.of(HeaderRecord.getExperimentHeader("Lake survey"))));
        viewer.setLogDataFileHeader(header);
        viewer.getLogger().setHasPackageHeader(true);
        // The acquisition controller holds this viewer, as it does during a live acquisition.
        uiController.getAcquisitionController().setDataViewer(viewer);
        viewer.setupAcquisition(1000, false);
        JToggleButton logData = null;
        // Log Data is the button whose class is exactly JToggleButton, so subclasses such as
        // JCheckBox are skipped. If several match, the last one wins.
        for (JToggleButton button : AcquisitionWindowTopComponentTest.find(window, JToggleButton.class)) {
            logData = button.getClass() == JToggleButton.class ? button : logData;
        }

        // the file source waits for its file, so the frames come once logging has started
        Object fileEnd = ((FileSource) reader.getTelemSource()).getWaitObject();
        // The monitor is held from before the start, so a notification on the wait object cannot
        // slip past before wait begins. wait releases the monitor while waiting and gives up after
        // 10 s.
        synchronized (fileEnd) {
            // Order: start the acquisition, announce it to the window, press Log Data on the event
            // dispatch thread, and confirm logging is on. Only then are the frames written, so
            // none arrive before logging starts.
            viewer.startAcquisition();
            window.updateAndValidate();
            SwingUtilities.invokeAndWait(logData::doClick);
            assertTrue(window.isLoggingStarted());
            Files.write(replay, frames.getBytes(StandardCharsets.US_ASCII));
            fileEnd.wait(10000);
        }
        viewer.stopAcquisition();
        // The second click releases Log Data, which ends logging after the acquisition has
        // stopped.
        SwingUtilities.invokeAndWait(logData::doClick);
        assertFalse(window.isLoggingStarted());

        File[] logs = logDir.listFiles();
        assertEquals(1, logs.length);
        // The name starts with the prefix set above and ends in _raw.bin, with anything between.
        assertTrue(logs[0].getName().matches("SUNA-1234_.*_raw\\.bin"), logs[0].getName());
        String logged = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.US_ASCII);
        assertTrue(InstrumentPkgConfig.hasPackageFileHeader(logs[0]));
        assertTrue(logged.contains("Lake survey"), "the data log header is logged");
        // The headers come first and the frames last, byte for byte as written.
        assertTrue(logged.endsWith(frames));
    }

    @Test
    void logDataWaitsForAnAcquisitionAndValidSettings() throws Exception {
        // Everything runs on the event dispatch thread, where Swing components are meant to be
        // built and changed.
        SwingUtilities.invokeAndWait(() -> {
            DataLoggingTopComponent window = new DataLoggingTopComponent(null, null, false);
            window.setLogDir("logs");
            JToggleButton logData = null;
            JTextField duration = null;
            JCheckBox autoLogging = null;
            for (JToggleButton button : AcquisitionWindowTopComponentTest.find(window, JToggleButton.class)) {
                logData = button.getClass() == JToggleButton.class ? button : logData;
                // The automatic-logging box is the toggle button with that text, cast to
                // JCheckBox.
                autoLogging = button.getText().equals("Automatic logging") ? (JCheckBox) button : autoLogging;
            }
            for (JTextField field : AcquisitionWindowTopComponentTest.find(window, JTextField.class)) {
                // The duration field is the first text field whose text looks like hh:mm:ss.
                duration = field.getText().matches("\\d\\d:\\d\\d:\\d\\d") && duration == null ? field : duration;
            }
            window.setPrefix("SUNA");
            assertFalse(logData.isEnabled(), "no acquisition yet");
            // Two clicks return the box to where it was but still run its handler twice.
            autoLogging.doClick();
            autoLogging.doClick();
            assertFalse(logData.isEnabled(), "ticking a box starts no acquisition");
            // The assertion that follows shows that updateAndValidate is what enables Log Data.
            window.updateAndValidate();
            assertTrue(logData.isEnabled());
            window.setPrefix("");
            assertFalse(logData.isEnabled(), "no file name prefix");
            window.setPrefix("SUNA");
            // Makes sure automatic logging is on, whatever the two clicks above left.
            if (!autoLogging.isSelected()) {
                autoLogging.doClick();
            }
            duration.setText("00:00:00");
            assertFalse(logData.isEnabled(), "automatic logging for no time");
            // A one-digit minute is accepted, and 1 min 30 s is a nonzero duration.
            duration.setText("00:1:30");
            assertTrue(logData.isEnabled());
            duration.setText("00:90:00");
            assertFalse(logData.isEnabled(), "minutes past 59");
            // With logging switched off, even a valid duration leaves Log Data disabled.
            window.enableLogging(false);
            duration.setText("00:01:30");
            assertFalse(logData.isEnabled(), "the acquisition has stopped");
        });
    }
}
