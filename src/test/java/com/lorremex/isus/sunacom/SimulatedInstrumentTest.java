/*
 * Each test gets its own simulator process and serial connection from connect() and loses both in
 * disconnect(), so tests share no instrument state beyond what the simulator loads from the stub
 * data folder. Tests talk to the instrument only through the program's classes: Ancillary for
 * identity and mode changes, ConfigurationV2 for settings and login, FileManager for file lists
 * and transfers, and SUNADataViewer for frames. Results are read from the Ancillary bean, loaded
 * settings or parsed spectra.
 */
package com.lorremex.isus.sunacom;

import static org.junit.jupiter.api.Assertions.*;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.source.PureJavaSerialSource;
import com.lorremex.dacnet.source.filetransfer.FileTransferListener;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.sunacom.ancillary.AncillaryBean;
import com.lorremex.isus.sunacom.command.SerialCommandInvoker;
import com.lorremex.isus.sunacom.dataviewer.SUNADataViewer;
import com.lorremex.isus.sunacom.response.SUNAResponse;
import com.lorremex.isus.sunacom.settings.SettingsV2Bean;
import com.lorremex.isus.sunacom.util.SUNAComUtils;
import com.lorremex.shared.dataviewer.SourceFrameReader;
import com.lorremex.shared.listener.DarkSpectrumListener;
import com.lorremex.shared.listener.FrameCountListener;
import com.lorremex.shared.listener.LightSpectrumListener;
import com.lorremex.shared.listener.LogFileListener;
import com.lorremex.shared.response.FileInfo;
import com.lorremex.shared.settings.OperationalControl;
import com.lorremex.shared.settings.TransferMode;
import com.lorremex.shared.util.InstrumentPkgConfig;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A serial session as the program joins it (its serial source with XModem, command invoker,
 * Ancillary, ConfigurationV2, FileManager and data viewer) over a pseudo-terminal to the
 * instrument simulator of stubs/device (built before this module; it needs socat), run as its own
 * program. Each test connects as the connect action does: wake-up, then the firmware revision
 * that selects the V2 command set.
 */
class SimulatedInstrumentTest {

    private static final Path DATA = Paths.get("../stubs/device/data");
    private static final Path SIMULATOR_CLASSES = Paths.get("../stubs/device/target/classes");
    /**
     * Passed to the simulator on its command line, so only this text logs in as factory.
     */
    private static final String FACTORY_PASSWORD = "test-only-factory-password";

    @TempDir
    Path dir;

    /**
     * The pseudo-terminal link the simulator creates and the serial source opens.
     */
    private Path link;
    private Process simulator;
    private PureJavaSerialSource source;
    private SerialCommandInvoker invoker;
    private Ancillary ancillary;
    /**
     * Receives file transfer callbacks; every call is ignored.
     */
    private final FileTransferListener transfers = listener(FileTransferListener.class);

    @BeforeEach
    void connect() throws Exception {
        EventLog.instance().initalize(dir.toFile(), "SUNACom");
        link = dir.resolve("ttySIM");
        // the simulator's own classes, then this JVM's class path, which holds its XModem engine
        simulator = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", SIMULATOR_CLASSES + File.pathSeparator + System.getProperty("java.class.path"),
                "stubs.device.InstrumentSimulator", "--link", link.toString(), "--data", DATA.toString(),
                "--password", FACTORY_PASSWORD)
                .redirectErrorStream(true).redirectOutput(dir.resolve("simulator.log").toFile()).start();
        // Waits up to 200 × 50 ms = 10 s for the link; if it never appears the loop just ends and
        // the connection is tried anyway.
        for (int i = 0; i < 200 && !Files.exists(link); i++) {
            Thread.sleep(50);
        }
        source = new PureJavaSerialSource("SUNA-SOURCE", link.toString(), SUNAResponse.getCommandPrompts());
        // The instrument echoes each command itself, as the echoed line in ResponseParserTest's
        // replies shows.
        source.setDoLocalEcho(false);
        // The XModem transfer is attached before the source is opened.
        SUNAComUtils.setXModemFileTransfer(source);
        source.open();
        invoker = new SerialCommandInvoker(source, 5000);
        ancillary = new Ancillary(invoker, 5);
        // A reply to the wake-up shows the instrument answers before any other command is sent.
        assertNotNull(ancillary.wakeupFromSleep(1000));
        ancillary.retrieveFirmwareRev();
    }

    @AfterEach
    void disconnect() throws Exception {
        // The serial source closes before the simulator is stopped, and waitFor ensures the
        // process has ended before the link is checked.
        source.close();
        simulator.destroy();
        simulator.waitFor();
        // socat removes its link once the simulator is gone
        for (int i = 0; i < 100 && Files.exists(link, LinkOption.NOFOLLOW_LINKS); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    void readsTheInstrumentsInformation() throws Exception {
        ancillary.retrieveSerialNumber();
        ancillary.retrieveVersion();
        // True only because connect() retrieved the firmware revision.
        assertTrue(invoker.isV2Commands());
        assertEquals("1234", bean().getSerialNumber());
        assertEquals("V2", bean().getVersion());
    }

    /** As the settings dialog does: load all, save the edited bean against the loaded one, load again. */
    @Test
    void savesAnEditedSettingAndReadsItBack() throws Exception {
        ConfigurationV2 configuration = new ConfigurationV2(invoker);
        // Two separate loads give two beans with equal values: the edited one becomes current, the
        // untouched one is passed to saveAllSettings as the comparison.
        SettingsV2Bean loaded = configuration.loadAllSettings();
        SettingsV2Bean edited = new ConfigurationV2(invoker).loadAllSettings();
        edited.setNumLightAvg(loaded.getNumLightAvg() + 4);
        configuration.setSettingsV2(edited);
        configuration.saveAllSettings(loaded);
        // A fresh ConfigurationV2 reads the value back from the instrument, not from either bean.
        assertEquals(loaded.getNumLightAvg() + 4, new ConfigurationV2(invoker).loadAllSettings().getNumLightAvg());
    }

    /** The downloaded package matches the identity the instrument reports, as the connect check compares. */
    @Test
    void listsTheFilesAndDownloadsThePackage() throws Exception {
        FileManager files = new FileManager(invoker, transfers);
        files.retrieveCalibrationFileList();
        // SNA1234A.CAL must be the first entry of the listed calibration files.
        assertEquals("SNA1234A.CAL",
                files.getFileManagerBean().getCalibrationFileList().stream().map(FileInfo::getName).findFirst().get());
        File zip = dir.resolve("SUNA1234.ZIP").toFile();
        // The identity below is computed right after, so the download must be complete when this
        // call returns.
        files.downloadPackageFile("SUNA1234.ZIP", zip.getPath());
        ancillary.retrievePkgIdentity();
        assertEquals(bean().getPkgIdentity(), Ancillary.calculateIdentity(zip));
    }

    @Test
    void uploadsACalibrationFileThatBecomesActive() throws Exception {
        File cal = DATA.resolve("SNA1234A.CAL").toFile();
        // The local file is sent under the new name SNA1234B.CAL; no other command makes it active
        // before the check.
        new FileManager(invoker, transfers).uploadCalibrationFile(cal.getPath(), "SNA1234B.CAL");
        ancillary.retrieveActiveCalFileName();
        ancillary.retrieveCalIdentity();
        assertEquals("SNA1234B.CAL", bean().getActiveCalFileName());
        assertEquals(Ancillary.calculateIdentity(cal), bean().getCalIdentity());
    }

    @Test
    void refusesAFactoryLoginWithAnotherPassword() throws Exception {
        ConfigurationV2 configuration = new ConfigurationV2(invoker);
        configuration.getSettingsV2().setFactoryPassword("guessed");
        assertFalse(configuration.authenticate());
        configuration.getSettingsV2().setFactoryPassword(FACTORY_PASSWORD);
        // The same ConfigurationV2 succeeds right after a refused attempt.
        assertTrue(configuration.authenticate());
    }

    /** Exit starts the frames, which the viewer parses into spectra; "$" stops them. */
    @Test
    void acquiresLightAndDarkSpectra() throws Exception {
        // Set before acquisition; frames only start at exitSetupMode below.
        new ConfigurationV2(invoker).updateOperationalControl(OperationalControl.Samples);
        InstrumentPackage pkg = InstrumentPkgConfig.getInstance().readPackageFile(DATA.resolve("SUNA1234.xml").toFile());
        BlockingQueue<SortedMap<Double, Long>> light = new LinkedBlockingQueue<>();
        BlockingQueue<SortedMap<Double, Long>> dark = new LinkedBlockingQueue<>();
        // A hand-built proxy rather than listener(): it passes one-argument calls, the spectra,
        // into the queue and returns 0 for int methods, since a proxy returning null for a
        // primitive return type throws NullPointerException.
        LightSpectrumListener lightListener = (LightSpectrumListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {LightSpectrumListener.class}, (proxy, method, args) -> {
                    if (args != null && args.length == 1) {
                        light.add((SortedMap<Double, Long>) args[0]);
                    }
                    return method.getReturnType() == int.class ? 0 : null;
                });
        // A method reference works because DarkSpectrumListener has a single abstract method
        // taking the spectrum.
        DarkSpectrumListener darkListener = dark::add;
        SUNADataViewer viewer = new SUNADataViewer(new SourceFrameReader(source, OutputStream.nullOutputStream()),
                pkg, TransferMode.FULL_ASCII, new TreeMap<>(), listener(FrameCountListener.class),
                listener(LogFileListener.class), lightListener, darkListener, null, false);
        // Acquisition starts before the instrument leaves setup mode, so the first frames are
        // already read.
        viewer.startAcquisition();
        ancillary.exitSetupMode(2000);
        // Up to 20 s for the first light spectrum, then only 1 s more for a dark one.
        SortedMap<Double, Long> lightSpectrum = light.poll(20, TimeUnit.SECONDS);
        SortedMap<Double, Long> darkSpectrum = dark.poll(1, TimeUnit.SECONDS);
        // The viewer is stopped and the instrument woken before any assertion, so a failing check
        // does not leave frames streaming.
        viewer.stopAcquisition();
        assertNotNull(ancillary.wakeupFromSleep(1000));

        assertNotNull(lightSpectrum, "no light frame parsed");
        assertNotNull(darkSpectrum, "no dark frame parsed");
        // 256 channels from 190 to 394, the first and last keys of the sorted map.
        assertEquals(256, lightSpectrum.size());
        assertEquals(190.0, lightSpectrum.firstKey(), 0.001);
        assertEquals(394.0, lightSpectrum.lastKey(), 0.001);
        assertEquals(256, darkSpectrum.size());
        // Light counts above dark counts at 250 show the two spectra were not swapped.
        assertTrue(lightSpectrum.get(250.0) > darkSpectrum.get(250.0));
    }

    private AncillaryBean bean() {
        return (AncillaryBean) ancillary.getAncillaryBean();
    }

    /** A listener whose calls are of no interest here. */
    private static <T> T listener(Class<T> type) {
        // Every method returns null, which fits void and object results; an interface with a
        // primitive-returning method needs its own handler, as the light listener has.
        return type.cast(Proxy.newProxyInstance(SimulatedInstrumentTest.class.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> null));
    }
}
