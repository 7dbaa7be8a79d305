/*
 * Starts the simulator with the one factory password it accepts, opens the serial port on its link
 * and wakes the instrument. It then drives the login dialog twice: a wrong password must leave the
 * controller unauthenticated, and the accepted one must authenticate it. login() starts a helper
 * thread that plays the user: it finds the shown dialog, fills the password field and clicks OK on
 * the event dispatch thread. The test thread meanwhile runs performAction and afterwards joins the
 * helper.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import static org.junit.jupiter.api.Assertions.*;

import com.lorremex.dacnet.source.PureJavaSerialSource;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.sunacom.ui.SUNAComInstaller;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.ui.panels.LoginPanel;
import com.lorremex.isus.sunacom.util.SUNAComBuild;
import com.lorremex.shared.util.SharedPreferences;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.util.NbPreferences;
import org.openide.util.actions.SystemAction;

/**
 * The login menu item: the password typed in the dialog goes to the instrument as the factory
 * password, and the controller keeps the instrument's answer. The instrument is the simulator of
 * stubs/device (it needs socat), run as its own program with the one factory password it accepts.
 */
class ShowLoginDialogActionTest {

    /**
     * Handed to the simulator with --password, and typed on the second login.
     */
    private static final String FACTORY_PASSWORD = "test-only-factory-password";

    @TempDir
    Path dir;

    private Process simulator;
    private PureJavaSerialSource source;

    @Test
    void sendsTheTypedPasswordAndKeepsTheInstrumentsAnswer() throws Exception {
        File userDir = dir.toFile();
        System.setProperty("netbeans.user", userDir.getPath());
        SUNAComInstaller.setApplicationContext(new SUNAComBuild(), userDir, userDir, "Test", "Test", null);
        SharedPreferences.initialize(NbPreferences.root().node("sharedPreferences"));
        EventLog.instance().initalize(userDir, "SUNACom");
        Path link = dir.resolve("ttySIM");
        // Same launch as the other simulator tests, plus the --password option.
        simulator = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "../stubs/device/target/classes" + File.pathSeparator + System.getProperty("java.class.path"),
                "stubs.device.InstrumentSimulator", "--link", link.toString(), "--data", "../stubs/device/data",
                "--password", FACTORY_PASSWORD)
                .redirectErrorStream(true).redirectOutput(dir.resolve("simulator.log").toFile()).start();
        // Waits at most 200 × 50 ms = 10 s for the link to appear.
        for (int i = 0; i < 200 && !Files.exists(link); i++) {
            Thread.sleep(50);
        }
        // connected as the connect action leaves it: port open, instrument awake, V2 commands
        SUNAComUIController uiController = SUNAComUIController.getInstance();
        source = uiController.getSerialSource();
        source.setPortName(link.toString());
        source.open();
        assertNotNull(uiController.getAncillary().wakeupFromSleep(1000));
        // Only the port is opened, the instrument woken and its firmware revision read; the
        // controller's connect() is never called here.
        uiController.getAncillary().retrieveFirmwareRev();
        ShowLoginDialogAction login = SystemAction.get(ShowLoginDialogAction.class);

        // The wrong password goes first: after a successful login the flag would already be true,
        // and a refusal would then prove nothing.
        login(login, "guessed");
        assertFalse(uiController.isAuthenticated(), "the instrument refuses another password");
        login(login, FACTORY_PASSWORD);
        assertTrue(uiController.isAuthenticated());
    }

    /** Shows the login dialog, types the password into it and presses OK. */
    private static void login(ShowLoginDialogAction login, String password) throws Exception {
        // Polls every 100 ms with no time limit until some showing window contains a LoginPanel.
        Thread user = new Thread(() -> {
            try {
                Window dialog = null;
                while (dialog == null) {
                    Thread.sleep(100);
                    // Window.getWindows also returns hidden windows, so isShowing filters those
                    // out. When several windows match, the last one listed wins.
                    for (Window window : Window.getWindows()) {
                        if (window.isShowing() && find(window, LoginPanel.class) != null) {
                            dialog = window;
                        }
                    }
                }
                // Copied into an effectively final local so the lambda below can capture it.
                Window shown = dialog;
                // setText and doClick run on the event dispatch thread, and invokeAndWait holds
                // the helper thread until both are done.
                SwingUtilities.invokeAndWait(() -> {
                    find(shown, JPasswordField.class).setText(password);
                    // Takes the first JButton found depth first as OK, so this relies on OK coming
                    // before any other button in the component tree.
                    JButton ok = find(shown, JButton.class);
                    ok.doClick();
                });
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        user.start();
        // performAction runs on the test thread while the helper answers the dialog. join then
        // waits until the helper has finished.
        login.performAction();
        user.join();
    }

    /** The first component of the given type in the tree, depth first. */
    private static <T> T find(Component component, Class<T> type) {
        // A component of the wanted type is returned before its children are searched. The result
        // is null when nothing in the subtree matches.
        if (type.isInstance(component)) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @AfterEach
    void disconnect() throws Exception {
        // No disconnect here, because connect() was never called in this test.
        if (source != null) {
            source.close();
        }
        simulator.destroy();
        simulator.waitFor();
    }
}
