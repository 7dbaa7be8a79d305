/*
 * Starts the instrument simulator in its own JVM, which creates a serial link in the temporary
 * folder, then sets up the application context as the application start does. It connects through
 * the UI controller and runs the Self Test action. It then polls the text recorded for the
 * instrument console until the last expected line arrives or ten seconds pass. System properties,
 * preferences, the event log and the controller singleton are process-wide, so they are set before
 * the controller is fetched. The AfterEach method disconnects, closes the port and stops the
 * simulator.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import static org.junit.jupiter.api.Assertions.*;

import com.lorremex.dacnet.source.PureJavaSerialSource;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.sunacom.ui.SUNAComInstaller;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.util.SUNAComBuild;
import com.lorremex.shared.dataviewer.SourceFrameReader;
import com.lorremex.shared.util.OutputConsoleController;
import com.lorremex.shared.util.RecordingIOProvider;
import com.lorremex.shared.util.SharedGUIConstants;
import com.lorremex.shared.util.SharedPreferences;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.util.NbPreferences;
import org.openide.util.actions.SystemAction;

/**
 * SUNA > Self Test right after connecting: the instrument's self-test lines reach the console.
 * The instrument is the simulator of stubs/device (it needs socat), run as its own program.
 */
class SelfTestActionTest {

    /**
     * JUnit creates a fresh folder for each test. It serves as the user directory and also holds
     * the simulator's link and log.
     */
    @TempDir
    Path dir;

    private Process simulator;
    /**
     * Kept in a field so the teardown can close the port even when the test fails partway through.
     */
    private PureJavaSerialSource source;

    @Test
    void showsTheSelfTestLinesInTheConsoleAfterAConnect() throws Exception {
        File userDir = dir.toFile();
        // Points the platform's user directory at the temporary folder before the application
        // context, preferences and event log are set up.
        System.setProperty("netbeans.user", userDir.getPath());
        SUNAComInstaller.setApplicationContext(new SUNAComBuild(), userDir, userDir, "Test", "Test", null);
        SharedPreferences.initialize(NbPreferences.root().node("sharedPreferences"));
        EventLog.instance().initalize(userDir, "SUNACom");
        // as the start sets it: the instrument's output goes to the instrument console
        OutputConsoleController.getInstance().setUseInstrumentConsole(true);
        Path link = dir.resolve("ttySIM");
        // The simulator runs in a separate JVM with its own classes ahead of the test class path.
        // The relative paths expect the stubs folder to sit beside the working directory. Its
        // output goes to simulator.log in the temporary folder.
        simulator = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "../stubs/device/target/classes" + File.pathSeparator + System.getProperty("java.class.path"),
                "stubs.device.InstrumentSimulator", "--link", link.toString(), "--data", "../stubs/device/data")
                .redirectErrorStream(true).redirectOutput(dir.resolve("simulator.log").toFile()).start();
        // Waits at most 200 × 50 ms = 10 s for the simulator to create the link. If the link never
        // appears, the loop just ends and the test carries on.
        for (int i = 0; i < 200 && !Files.exists(link); i++) {
            Thread.sleep(50);
        }
        SUNAComUIController uiController = SUNAComUIController.getInstance();
        source = uiController.getSerialSource();
        // as on a fresh start: no acquisition or terminal has attached a console yet
        Field acquController = SUNAComUIController.class.getDeclaredField("acquController");
        acquController.setAccessible(true);
        acquController.set(uiController, null);
        source.removeOutputStream(SourceFrameReader.SETUP_CONSOLE_KEY);

        // connected as the connect action does it
        source.setPortName(link.toString());
        source.open();
        // Same order as the connect action: wake the instrument, read its info, then connect. The
        // self test runs only after that.
        assertNotNull(uiController.getAncillary().wakeupFromSleep(1000));
        uiController.retrieveInstrumentInfo();
        uiController.connect();
        SystemAction.get(SelfTestAction.class).performAction();

        // Polls for at most 10 s for "DAC output", the last line expected. Each assertion passes
        // the whole console text as its failure message.
        for (int i = 0; i < 200 && !console().contains("DAC output"); i++) {
            Thread.sleep(50);
        }
        assertTrue(console().contains("Serial number 1234"), console());
        assertTrue(console().contains("DAC output"), console());
    }

    /** What the instrument console shows. */
    private static String console() {
        // Reads back everything recorded so far for the console named by
        // SharedGUIConstants.instrumentLog.
        return RecordingIOProvider.text(SharedGUIConstants.instrumentLog);
    }

    @AfterEach
    void disconnect() throws Exception {
        // Disconnects the shared controller singleton so later tests in the same JVM do not find
        // it connected. The waitFor after destroy makes sure the simulator has ended before JUnit
        // deletes the temporary folder.
        SUNAComUIController.getInstance().disconnect();
        if (source != null) {
            source.close();
        }
        simulator.destroy();
        simulator.waitFor();
    }
}
