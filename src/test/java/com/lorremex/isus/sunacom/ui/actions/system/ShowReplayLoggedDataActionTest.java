/*
 * Registers a live data acquisition window for the example package with the controller and writes
 * a three-row log file. It stores the package and log paths in the replay dialog's remembered
 * preferences, then runs the Replay Logged Data action and accepts the dialog with OK from a
 * helper thread. The check is that the controller still returns the very same live window for that
 * package. The finally block waits for the replay to enter and then leave ProcessingMode, so it
 * does not keep running into later tests. It also removes the stored paths.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import static org.junit.jupiter.api.Assertions.*;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.sunacom.ui.SUNAComInstaller;
import com.lorremex.isus.sunacom.ui.acquisition.DataAcquisitionWindowTopComponent;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.ui.panels.ReplayLoggedDataPanel;
import com.lorremex.isus.sunacom.util.SUNAComBuild;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.controller.ProcessingMode;
import com.lorremex.shared.ui.controller.StateController;
import com.lorremex.shared.util.InstrumentPkgConfig;
import com.lorremex.shared.util.SharedPreferences;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.util.NbPreferences;
import org.openide.util.actions.SystemAction;

/**
 * Replay Logged Data from the dashboard: the replay's windows stand beside those of the live
 * acquisition, which keeps its own, bound to the connected instrument's package.
 */
class ShowReplayLoggedDataActionTest {

    @TempDir
    Path dir;

    @Test
    void replayLeavesTheLiveAcquisitionItsWindows() throws Exception {
        File userDir = dir.toFile();
        System.setProperty("netbeans.user", userDir.getPath());
        SUNAComInstaller.setApplicationContext(new SUNAComBuild(), userDir, userDir, "Test", "Test", null);
        SharedPreferences.initialize(NbPreferences.root().node("sharedPreferences"));
        EventLog.instance().initalize(userDir, "SUNACom");
        // Absolute, so the path stored in preferences does not depend on the working directory.
        File pkgFile = new File("../stubs/device/data/SUNA1234.xml").getAbsoluteFile();
        InstrumentPackage pkg = InstrumentPkgConfig.getInstance().readPackageFile(pkgFile);
        // The number of fields in the frame definition, used to write rows of the right width.
        int fields = pkg.getTelemetryFrameDefn("SATSLF1234").getSensorSeqenceMap().size();
        File log = dir.resolve("SUNA-1234_raw.csv").toFile();
        // Each row is the frame id, three given values and fields − 3 ones, so the id is followed
        // by exactly fields values. For example, 10 fields gives 3 given values and 7 ones. The
        // CRLF-terminated row is repeated three times.
        Files.writeString(log.toPath(), ("SATSLF1234,2024015,12.5,7.5" + ",1".repeat(fields - 3) + "\r\n").repeat(3));
        // the files the dialog offers again, as picked in an earlier replay
        Preferences last = Preferences.userNodeForPackage(ReplayLoggedDataPanel.class);
        last.put("INSTR_PKG_PATH", pkgFile.getPath());
        last.put("INSTR_DATA_PATH", log.getPath());
        SUNAComUIController uiController = SUNAComUIController.getInstance();
        // The test asserts later that this exact instance is still returned for pkg.
        DataAcquisitionWindowTopComponent live = new DataAcquisitionWindowTopComponent(pkg);
        uiController.addDataAcquisitionWindow(live);

        try {
            // The helper thread polls every 100 ms for a showing window that contains a
            // ReplayLoggedDataPanel. Since the dialog offers the stored paths, pressing OK is the
            // only input it needs.
            Thread user = new Thread(() -> {
                try {
                    Window dialog = null;
                    while (dialog == null) {
                        Thread.sleep(100);
                        for (Window window : Window.getWindows()) {
                            if (window.isShowing() && find(window, ReplayLoggedDataPanel.class) != null) {
                                dialog = window;
                            }
                        }
                    }
                    Window shown = dialog;
                    // The OK button is matched by its text rather than its type, so an earlier
                    // button in the tree with other text is not taken.
                    SwingUtilities.invokeAndWait(() -> okButton(shown).doClick());
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
            });
            user.start();
            // Runs on the test thread while the helper answers the dialog. join then waits for the
            // helper to finish.
            SystemAction.get(ShowReplayLoggedDataAction.class).performAction();
            user.join();

            // Identity matters here: an equal window created by the replay would not pass.
            assertSame(live, uiController.getDataAcquisitionWindow(pkg));
        } finally {
            StateController state = uiController.getStateController();
            // First waits at most 50 × 100 ms = 5 s for the replay to reach ProcessingMode, then
            // at most 100 × 100 ms = 10 s for it to leave. If the replay never starts, the first
            // loop times out and the second ends at once.
            for (int i = 0; i < 50 && !(state.getCurrentMode() instanceof ProcessingMode); i++) {
                Thread.sleep(100);
            }
            for (int i = 0; i < 100 && state.getCurrentMode() instanceof ProcessingMode; i++) {
                Thread.sleep(100);
            }
            last.remove("INSTR_PKG_PATH");
            last.remove("INSTR_DATA_PATH");
        }
    }

    /** The dialog's OK button. */
    private static AbstractButton okButton(Component component) {
        // Returns the first AbstractButton, depth first, whose text equals ActionUtil.OK_BUTTON,
        // or null when there is none.
        if (component instanceof AbstractButton button && ActionUtil.OK_BUTTON.equals(button.getText())) {
            return button;
        }
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                AbstractButton found = okButton(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first component of the given type in the tree, depth first. */
    private static <T> T find(Component component, Class<T> type) {
        // A component of the wanted type is returned before its children are searched. The result
        // is null when nothing in the subtree matches.
        if (type.isInstance(component)) {
            return type.cast(component);
        }
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
