/*
 * Stand-in for the instrument (the simulator in stubs/device): not the instrument's firmware, only
 * the side of the serial protocol that this program speaks to, behind a pseudo-terminal.
 */
package stubs.device;

import Serialio.xmodem.XModemPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

/**
 * One instrument, serial 1234 with V2 firmware, on the far end of a pseudo-terminal that socat
 * makes and links at the given path. It answers the commands this program sends: each line is
 * echoed, then answered with "$Ok [value]" or "$Error: code" and the prompt. "$" wakes it and
 * stops an acquisition; "Exit" starts one, which sends light and dark frames of the current output
 * frame type; "Upgrade" enters the boot loader, which takes R, W (a firmware file by XModem), A
 * and S. It has no factory password built in: factory access needs the one a test starts it with.
 */
public final class InstrumentSimulator {

    static final String SERIAL = "1234";
    private static final String FIRMWARE = "2.5.0";
    private static final String PROMPT = "SUNA>";
    private static final String BOOT_PROMPT = "SATBLDR>";
    private static final int CMD_UNKNOWN = 2;
    private static final int LIST_UNKNOWN = 11;
    private static final int RCV_UNKNOWN = 12;
    private static final int INFO_UNKNOWN = 31;
    private static final int DAC_UNKNOWN = 41;
    private static final int FILE_NOT_PRESENT = 1001;
    private static final int FILES_NOT_PRESENT = 1002;
    private static final int RCV_FAILED = 1004;
    private static final int SND_FAILED = 1007;
    private static final int INVALID_SETTINGS = 1014;
    private static final int ADMIN_MODE_REQUIRED = 2600;
    private static final int INVALID_TIME_STRING = 4002;
    private static final Pattern KEY_COMMAND = Pattern.compile("(get|set|setrange|access) --(\\S+) ?(.*)");

    private final Process socat;
    private final InputStream in;
    private final OutputStream out;
    private final String password;
    private final Settings settings = new Settings(SERIAL);
    private final InstrumentFiles files;
    private FrameBuilder frames;
    private String activeCalFile;
    /** Instrument clock less the system clock (ms). */
    private long clockOffset;
    /**
     * Lamp time starts at a fixed 250 hours and grows only while light frames are emitted, unlike
     * the instrument, which reports the hours its lamp has really been used.
     */
    private long lampMillis = 250L * 3_600_000;
    private int frameCounter;
    private boolean factoryAccess;
    private boolean bootLoader;
    private boolean firmwareReceived;
    private String dacLevel = "Off";
    private Thread acquisition;

    private InstrumentSimulator(Process socat, Path dataDir, String password) throws Exception {
        this.socat = socat;
        this.in = socat.getInputStream();
        this.out = socat.getOutputStream();
        this.password = password;
        this.files = new InstrumentFiles(dataDir, SERIAL);
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(files.packageFile().toPath()))) {
            zip.getNextEntry();
            frames = new FrameBuilder(zip);
        }
        activeCalFile = newestCalFile();
        new Thread(this::serve, "instrument-simulator").start();
    }

    /**
     * Starts socat with a pseudo-terminal linked at link, and the simulator on its other end.
     *
     * @param dataDir the folder with the instrument package (.xml) and the calibration file (.CAL)
     * @param password the factory password a test gives, or null: factory access is then refused
     */
    static InstrumentSimulator start(Path link, Path dataDir, String password) throws Exception {
        Process socat = new ProcessBuilder("socat", "PTY,link=" + link + ",raw,echo=0", "STDIO")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        for (int i = 0; i < 100 && !Files.exists(link); i++) {
            Thread.sleep(50);
        }
        if (!Files.exists(link)) {
            socat.destroy();
            throw new IOException("socat made no pseudo-terminal at " + link);
        }
        return new InstrumentSimulator(socat, dataDir, password);
    }

    /**
     * Arguments: --link PATH [--data FOLDER] [--password WORD]. Runs until socat ends. Only the
     * tests give a factory password; without one, factory access is refused.
     */
    public static void main(String[] args) throws Exception {
        String link = null;
        String data = "data";
        String password = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--link" -> link = args[i + 1];
                case "--data" -> data = args[i + 1];
                case "--password" -> password = args[i + 1];
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        if (link == null) {
            System.err.println("Usage: InstrumentSimulator --link PATH [--data FOLDER]");
            System.exit(2);
        }
        InstrumentSimulator simulator = start(Paths.get(link), Paths.get(data), password);
        System.err.println("Instrument " + SERIAL + " answers on " + link);
        simulator.socat.waitFor();
    }

    private void serve() {
        StringBuilder line = new StringBuilder();
        boolean dropLine = false;
        try {
            for (int c = in.read(); c >= 0; c = in.read()) {
                if (isAcquiring()) {
                    if (c == '$') {
                        stopAcquisition();
                        write(PROMPT);
                        dropLine = true;
                    }
                } else if (bootLoader) {
                    bootCommand((char) c);
                } else if (c == '\n') {
                    if (!dropLine && line.length() > 0) {
                        command(line.toString().trim());
                    }
                    line.setLength(0);
                    dropLine = false;
                } else if (c == 0x1B) {
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
        } catch (IOException | InterruptedException ex) {
            System.err.println("Instrument simulator stopped: " + ex);
        } finally {
            stopAcquisition();
        }
    }

    private void command(String line) throws IOException, InterruptedException {
        write(line + "\r\n");
        String[] words = line.split("\\s+");
        files.appendLine(messageLogName(), stamp() + " INFO " + words[0] + (words.length > 1 ? " " + words[1] : ""),
                now());
        Matcher keyCommand = KEY_COMMAND.matcher(line);
        if (keyCommand.matches()) {
            keyCommand(keyCommand.group(1), keyCommand.group(2), keyCommand.group(3).trim());
            return;
        }
        String argument = words.length > 1 ? words[1] : "";
        String name = words.length > 2 ? words[2] : null;
        switch (words[0]) {
            case "$" -> write(PROMPT);
            case "$Info" -> reply(argument.equals("FirmwareVersion") ? 0 : INFO_UNKNOWN, FIRMWARE);
            case "List" -> list(argument);
            case "Delete" -> delete(argument, name);
            case "Send" -> send(argument, name);
            case "Receive" -> receive(argument, name);
            case "Exit" -> {
                write("$Ok\r\n");
                startAcquisition();
            }
            case "Reboot" -> {
                write("$Ok\r\n");
                factoryAccess = false;
                dacLevel = "Off";
            }
            case "Upgrade" -> {
                write("$Ok\r\n");
                factoryAccess = false;
                firmwareReceived = false;
                bootLoader = true;
            }
            case "SelfTest" -> selfTest();
            case "Special" -> swipeWiper(argument);
            case "DAC" -> dac(argument);
            default -> reply(CMD_UNKNOWN, null);
        }
    }

    private void keyCommand(String verb, String key, String value) throws IOException {
        switch (verb) {
            case "get" -> get(key);
            case "set" -> set(key, value);
            case "setrange" -> reply(key.equals("wfitboth") ? settings.setFitRange(value) : Settings.CONF_UNKNOWN, null);
            default -> {
                factoryAccess = key.equals("factory") && password != null && password.equals(value);
                reply(factoryAccess ? 0 : ADMIN_MODE_REQUIRED, null);
            }
        }
    }

    private void get(String key) throws IOException {
        switch (key) {
            case "clock" -> reply(0, clockFormat().format(now()));
            case "cfg" -> write(settings.listing() + "activecalfile " + activeCalFile + "\r\n$Ok\r\n" + PROMPT);
            case "lamptime" -> reply(0, String.valueOf(lampMillis / 1000));
            case "pkgcrc" -> reply(0, String.valueOf(InstrumentFiles.identity(files.packageFile())));
            case "calcrc" -> reply(activeCalFile == null ? FILES_NOT_PRESENT : 0, activeCalFile == null ? null
                    : String.valueOf(InstrumentFiles.identity(files.find("Cal", activeCalFile))));
            case "disktotal" -> reply(0, String.valueOf(InstrumentFiles.DISK_TOTAL));
            case "diskfree" -> reply(0, String.valueOf(files.freeSpace()));
            case "activecalfile" -> reply(activeCalFile == null ? FILES_NOT_PRESENT : 0, activeCalFile);
            default -> {
                String value = settings.get(key);
                reply(value == null ? Settings.CONF_UNKNOWN : 0, value);
            }
        }
    }

    private void set(String key, String value) throws IOException {
        switch (key) {
            case "clock" -> {
                try {
                    clockOffset = clockFormat().parse(value).getTime() - System.currentTimeMillis();
                    reply(0, null);
                } catch (ParseException ex) {
                    reply(INVALID_TIME_STRING, null);
                }
            }
            case "activecalfile" -> {
                boolean present = files.find("Cal", value) != null;
                activeCalFile = present ? value : activeCalFile;
                reply(present ? 0 : FILE_NOT_PRESENT, null);
            }
            case "brnhours" -> reply(factoryAccess ? settings.set(key, value) : ADMIN_MODE_REQUIRED, null);
            default -> reply(settings.set(key, value), null);
        }
    }

    private void list(String type) throws IOException {
        if (type.matches("Cal|Data|Log|Evl")) {
            write(files.list(type, now()) + "$Ok\r\n" + PROMPT);
        } else {
            reply(LIST_UNKNOWN, null);
        }
    }

    private void delete(String type, String name) throws IOException {
        File file = name == null || type.equals("Pkg") ? null : files.find(type, name);
        if (file != null && file.delete()) {
            activeCalFile = name.equals(activeCalFile) ? newestCalFile() : activeCalFile;
        }
        reply(file == null ? FILE_NOT_PRESENT : 0, null);
    }

    /** "Send type name": $ACK, the file by XModem, then the reply. */
    private void send(String type, String name) throws IOException {
        File file = name == null ? null : files.find(type, name);
        if (file == null) {
            reply(FILE_NOT_PRESENT, null);
            return;
        }
        write("$ACK\r\n");
        try {
            new XModemPort(out, in).send(file);
            reply(0, null);
        } catch (IOException ex) {
            reply(SND_FAILED, null);
        }
    }

    /** "Receive Cal name", "Receive Pkg", "Receive Z" (factory access only): $ACK, XModem, reply. */
    private void receive(String type, String name) throws IOException, InterruptedException {
        File target = files.target(type, name);
        if (target == null || (type.equals("Z") && !factoryAccess)) {
            reply(target == null ? RCV_UNKNOWN : ADMIN_MODE_REQUIRED, null);
            return;
        }
        File received = receiveFile("$ACK");
        if (received == null) {
            reply(RCV_FAILED, null);
            return;
        }
        if (type.equals("Pkg")) {
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(received.toPath()))) {
                zip.getNextEntry();
                frames = new FrameBuilder(zip);
            } catch (Exception ex) {
                received.delete();
                reply(RCV_FAILED, null);
                return;
            }
        }
        Files.move(received.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        target.setLastModified(now().getTime());
        activeCalFile = type.equals("Cal") ? target.getName() : activeCalFile;
        reply(0, null);
    }

    /** Writes the go-ahead, then receives a file by XModem; null when the transfer failed. */
    private File receiveFile(String goAhead) throws IOException, InterruptedException {
        File dir = Files.createTempDirectory(files.getDir().toPath(), "incoming").toFile();
        dir.deleteOnExit();
        write(goAhead);
        // give the host time to read the go-ahead before the first NAK
        Thread.sleep(250);
        XModemPort port = new XModemPort(out, in);
        port.setXModemFileName("RECEIVED");
        try {
            port.receive(dir);
            File received = new File(dir, "RECEIVED");
            received.deleteOnExit();
            return received;
        } catch (IOException ex) {
            return null;
        }
    }

    /** Boot loader: R resets it, W takes a firmware file by XModem, A accepts it, S starts it. */
    private void bootCommand(char command) throws IOException, InterruptedException {
        switch (command) {
            case '$' -> write(BOOT_PROMPT);
            case 'R' -> {
                firmwareReceived = false;
                write("$Ok\r\n" + BOOT_PROMPT);
            }
            case 'W' -> {
                // The firmware file is only received into a temporary folder and remembered as a
                // flag; nothing is installed, unlike the instrument, whose boot loader writes the
                // new firmware.
                firmwareReceived = receiveFile("") != null;
                write((firmwareReceived ? "$Ok" : "$Error: " + RCV_FAILED) + "\r\n" + BOOT_PROMPT);
            }
            case 'A' -> write((firmwareReceived ? "$Ok" : "$Error: " + FILES_NOT_PRESENT) + "\r\n" + BOOT_PROMPT);
            // Leaving the boot loader only clears the flag, so the same simulated firmware version
            // keeps answering; the instrument would start the firmware it had accepted.
            case 'S' -> bootLoader = false;
            default -> {
                // line ends and other bytes are not boot loader commands
            }
        }
    }

    private void selfTest() throws IOException, InterruptedException {
        // Only waits two seconds and reports stored values, unlike the instrument, whose self test
        // checks its hardware.
        Thread.sleep(2000);
        write("Serial number " + SERIAL + "\r\nFirmware " + FIRMWARE + "\r\nClock " + clockFormat().format(now())
                + "\r\nLamp time " + lampMillis / 1000 + " s\r\nDisk free " + files.freeSpace()
                + " bytes\r\nPackage " + (files.packageFile().isFile() ? files.packageFile().getName() : "missing")
                + "\r\nCalibration " + activeCalFile + "\r\nDAC output " + dacLevel + "\r\n");
        reply(activeCalFile == null || !files.packageFile().isFile() ? FILES_NOT_PRESENT : 0, null);
    }

    /** "Special SwipeWiper": only with a wiper fitted or set as the external device. */
    private void swipeWiper(String argument) throws IOException, InterruptedException {
        boolean wiper = settings.isOn("intwiper") || "WIPER".equals(settings.get("exdevtyp"));
        if (argument.equals("SwipeWiper") && wiper) {
            // Only waits two seconds; no wiper moves, unlike the instrument, which drives its
            // wiper through a swipe.
            Thread.sleep(2000);
        }
        reply(!argument.equals("SwipeWiper") ? CMD_UNKNOWN : wiper ? 0 : INVALID_SETTINGS, null);
    }

    /** "DAC High" / "DAC Low": drives the analog output to the top or bottom of its range. */
    private void dac(String level) throws IOException {
        boolean known = level.equals("High") || level.equals("Low");
        boolean analog = settings.isOn("analgbrd");
        // The level is only remembered for the self test report; no analog output is driven,
        // unlike the instrument, whose analog board sets its output voltage.
        dacLevel = known && analog ? level : dacLevel;
        reply(!known ? DAC_UNKNOWN : analog ? 0 : INVALID_SETTINGS, null);
    }

    private synchronized boolean isAcquiring() {
        return acquisition != null && acquisition.isAlive();
    }

    private synchronized void startAcquisition() {
        acquisition = new Thread(this::acquire, "instrument-acquisition");
        acquisition.start();
    }

    private void stopAcquisition() {
        Thread running;
        synchronized (this) {
            running = acquisition;
            acquisition = null;
        }
        if (running != null) {
            running.interrupt();
            try {
                running.join();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Acquires in the operating mode: continuous until woken, fixed time for fixddura seconds,
     * periodic in the slots of perdival from perdoffs, and no frames at all in the polled, SDI-12
     * and APF modes (those answer on their own interfaces).
     */
    private void acquire() {
        try {
            switch (settings.get("opermode")) {
                case "CONTINUOUS" -> {
                    while (true) {
                        cycle(Long.MAX_VALUE, false);
                    }
                }
                case "FIXEDTIME" -> {
                    long end = System.currentTimeMillis() + 1000L * settings.getInt("fixddura");
                    while (System.currentTimeMillis() < end) {
                        cycle(end, false);
                    }
                }
                case "PERIODIC" -> {
                    while (true) {
                        Thread.sleep(millisToNextSlot());
                        cycle(Long.MAX_VALUE, true);
                    }
                }
                default -> Thread.sleep(Long.MAX_VALUE);
            }
        } catch (InterruptedException ex) {
            // woken by "$"
        } catch (IOException ex) {
            System.err.println("Instrument simulator acquisition stopped: " + ex);
        }
    }

    /** Dark frames, then light frames, by count ("samples") or by time ("duration"). */
    private void cycle(long end, boolean periodic) throws IOException, InterruptedException {
        boolean bySamples = settings.get("operctrl").equals("samples");
        phase(false, bySamples ? settings.getInt("drksmpls") : 0, settings.getInt("drkdurat"), end, bySamples);
        int lightSamples = settings.getInt(periodic ? "perdsmpl" : "lgtsmpls");
        int lightSeconds = settings.getInt(periodic ? "perddura" : "lgtdurat");
        phase(true, lightSamples, lightSeconds, end, bySamples);
    }

    private void phase(boolean light, int samples, int seconds, long end, boolean bySamples)
            throws IOException, InterruptedException {
        long interval = Math.max(50, (long) settings.getInt("spintper") * settings.getInt(light ? "lgtavers" : "drkavers"));
        long phaseEnd = Math.min(end, System.currentTimeMillis() + 1000L * seconds);
        for (int n = 0; bySamples ? n < samples : System.currentTimeMillis() < phaseEnd; n++) {
            if (System.currentTimeMillis() >= end) {
                return;
            }
            Thread.sleep(interval);
            emit(light, interval);
        }
    }

    private void emit(boolean light, long interval) throws IOException {
        Date now = now();
        FrameBuilder.Sample sample = new FrameBuilder.Sample(now, lampMillis / 1000, settings.isOn("brmtrace"),
                ++frameCounter);
        String outputType = settings.get("outfrtyp");
        byte[] frame = frames.build(outputType, light, sample);
        if (frame != null) {
            write(frame);
        }
        String logType = settings.get("logfrtyp");
        byte[] logged = logType.equals(outputType) ? frame : frames.build(logType, light, sample);
        if (settings.isOn("intdatlg") && logged != null) {
            files.append("D" + day(now) + (logType.contains("BINARY") ? ".BIN" : ".CSV"), logged, now);
        }
        lampMillis += light ? interval : 0;
    }

    /** Time to the next start of offset + k * interval seconds in the instrument's UTC day. */
    private long millisToNextSlot() {
        String interval = settings.get("perdival");
        long unit = interval.endsWith("h") ? 3_600_000 : 60_000;
        long period = unit * Long.parseLong(interval.substring(0, interval.length() - 1));
        long sinceOffset = now().getTime() % 86_400_000L - 1000L * settings.getInt("perdoffs");
        return Math.floorMod(-sinceOffset, period);
    }

    private String newestCalFile() {
        File[] cals = files.getDir().listFiles((d, name) -> name.toUpperCase(Locale.ROOT).endsWith(".CAL"));
        File newest = null;
        for (File cal : cals) {
            newest = newest == null || cal.lastModified() >= newest.lastModified() ? cal : newest;
        }
        return newest == null ? null : newest.getName();
    }

    private String messageLogName() {
        return "M" + day(now()) + ".LOG";
    }

    /** The UTC year and day of year, as data and log file names carry them. */
    private static String day(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyDDD", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private String stamp() {
        return clockFormat().format(now());
    }

    private Date now() {
        return new Date(System.currentTimeMillis() + clockOffset);
    }

    private static SimpleDateFormat clockFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    /** "$Ok [value]" or "$Error: code", then the prompt. */
    private void reply(int errorCode, String value) throws IOException {
        write((errorCode == 0 ? "$Ok" + (value == null ? "" : " " + value) : "$Error: " + errorCode)
                + "\r\n" + PROMPT);
    }

    private void write(String text) throws IOException {
        write(text.getBytes(StandardCharsets.US_ASCII));
    }

    private synchronized void write(byte[] bytes) throws IOException {
        out.write(bytes);
        out.flush();
    }
}
