package com.lorremex.isus.sunacom.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.sunacom.SUNACoreApplicationContext;
import com.lorremex.shared.util.DiagnosticDataRepository;
import com.lorremex.shared.util.OutputConsoleController;
import com.lorremex.shared.util.SharedPreferences;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.awt.StatusDisplayer;
import org.openide.awt.ToolbarPool;
import org.openide.util.SharedClassObject;

/**
 * The start: restored() sets what the other classes read, under the user directory, and opens
 * the dashboard, which shows the disconnected state.
 */
class SUNAComInstallerTest {

    @Test
    void restoredSetsTheContextLogPreferencesAndOpensTheDashboard(@TempDir Path userDir) throws Exception {
        System.setProperty("netbeans.user", userDir.toString());
        // As in the application, the toolbars of the layer are built on the event queue after
        // the start has set the context and before the dashboard opens.
        CountDownLatch started = new CountDownLatch(1);
        EventQueue.invokeLater(() -> {
            awaitQuietly(started);
            ToolbarPool.getDefault().waitFinished();
        });

        SharedClassObject.findObject(SUNAComInstaller.class, true).restored();
        started.countDown();

        assertEquals("SUNACom", SUNAComInstaller.getAppBuild().getName());
        assertEquals(userDir.toFile(), SUNAComInstaller.getAppDataDir().getParentFile());
        assertTrue(SUNAComInstaller.getAppDataDir().isDirectory());
        assertNotNull(SUNAComInstaller.getAppCompanyName());
        String logo = SUNACoreApplicationContext.getAppCompanyLogoFn();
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

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
