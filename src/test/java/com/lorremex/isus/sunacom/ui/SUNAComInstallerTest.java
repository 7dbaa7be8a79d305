/*
 * Runs SUNAComInstaller.restored() once inside a prepared NetBeans user and home directory and
 * checks what it leaves behind: application context values, the event log and diagnostic
 * repository, the GUI log appender and level, and the opened dashboard. The logging, preference
 * and system property state it changes is put back in the finally block.
 */
package com.lorremex.isus.sunacom.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.sunacom.SUNACoreApplicationContext;
import com.lorremex.shared.util.DiagnosticDataRepository;
import com.lorremex.shared.util.OutputConsoleController;
import com.lorremex.shared.util.SharedPreferences;
import com.lorremex.shared.util.SharedUiUtil;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.awt.StatusDisplayer;
import org.openide.awt.ToolbarPool;
import org.openide.util.NbPreferences;
import org.openide.util.SharedClassObject;

/**
 * The start: restored() sets what the other classes read, under the user directory, sets up the
 * event log from the application's settings and the stored preferences, and opens the dashboard,
 * which shows the disconnected state.
 */
class SUNAComInstallerTest {

    @Test
    void restoredSetsTheContextLogPreferencesAndOpensTheDashboard(@TempDir Path userDir) throws Exception {
        // Everything restored() creates under the user directory lands in the JUnit temporary
        // directory.
        System.setProperty("netbeans.user", userDir.toString());
        // an application folder as the build lays it out: the platform cluster (netbeans.home, as the
        // launcher sets it) beside the application's etc/log4j.properties
        Path app = userDir.resolve("app");
        Files.createDirectories(app.resolve("platform"));
        Files.createDirectories(app.resolve("etc"));
        // Copied from the application module's own etc folder, relative to this module.
        Files.copy(Path.of("../application/src/main/app/etc/log4j.properties"), app.resolve("etc/log4j.properties"));
        System.setProperty("netbeans.home", app.resolve("platform").toString());
        SharedPreferences.initialize(NbPreferences.root().node("sharedPreferences"));
        // ERROR differs from the INFO restored in the finally block, so applying it is visible.
        SharedPreferences.storeMessageLogLevel(Level.ERROR);
        // Kept to put the root logger back afterwards, since log4j state outlives the test.
        Level rootLevel = Logger.getRootLogger().getLevel();
        // As in the application, the toolbars of the layer are built on the event queue after
        // the start has set the context and before the dashboard opens.
        CountDownLatch started = new CountDownLatch(1);
        // The event queue blocks on the latch until restored() has returned and then waits for the
        // toolbars, holding back every later event until both are done.
        EventQueue.invokeLater(() -> {
            awaitQuietly(started);
            ToolbarPool.getDefault().waitFinished();
        });

        try {
            SharedClassObject.findObject(SUNAComInstaller.class, true).restored();
            assertNotNull(SharedUiUtil.getGUIAppender(), "errors are shown to the user");
            assertEquals(Level.ERROR, Logger.getRootLogger().getLevel(), "the stored level is applied");
        } finally {
            // Released even when restored() fails, or the event queue would stay blocked.
            started.countDown();
            SharedPreferences.storeMessageLogLevel(Level.INFO);
            Logger.getRootLogger().removeAppender(SharedUiUtil.getGUIAppender());
            Logger.getRootLogger().setLevel(rootLevel);
            System.clearProperty("netbeans.home");
        }

        assertEquals("SUNACom", SUNAComInstaller.getAppBuild().getName());
        // The data directory is a direct child of the user directory.
        assertEquals(userDir.toFile(), SUNAComInstaller.getAppDataDir().getParentFile());
        assertTrue(SUNAComInstaller.getAppDataDir().isDirectory());
        assertNotNull(SUNAComInstaller.getAppCompanyName());
        String logo = SUNACoreApplicationContext.getAppCompanyLogoFn();
        // Both classes must name the same logo file, and it must be on the class path.
        assertEquals(SUNAComInstaller.getAppCompanyLogoFn(), logo);
        assertNotNull(getClass().getClassLoader().getResource(logo), "the reports find the logo");

        assertTrue(EventLog.instance().isInitComplete());
        assertEquals(new File(userDir.toFile(), "eventlogs"), EventLog.instance().getEventLogDir());
        assertTrue(EventLog.instance().getEventLogDir().isDirectory());
        assertNotNull(SharedPreferences.getDefaultDataDirPref());
        assertTrue(DiagnosticDataRepository.instance().isInitComplete());
        assertTrue(OutputConsoleController.getInstance().isUseInstrumentConsole(),
                "the instrument's output goes to the instrument console that the self test shows");

        // the dashboard is opened on the event queue once the window system is ready
        EventQueue.invokeAndWait(() -> { });
        EventQueue.invokeAndWait(() -> {
            SUNAComDashboardTopComponent dashboard = SUNAComDashboardTopComponent.findInstance();
            assertTrue(dashboard.isOpened());
            assertTrue(StatusDisplayer.getDefault().getStatusText().startsWith("Disconnected"));
        });
    }

    /**
     * An interrupt ends the wait and sets the thread's interrupt flag again instead of throwing.
     */
    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
