/*
 * Stand-in for the instrument (part of the simulator in stubs/device): not the instrument's
 * firmware, only the side of the serial protocol that this program speaks to.
 */
package stubs.device;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The instrument's disk: a folder of its own holding the package, the calibration files, the data
 * files written while acquiring and the message log. Names and listings are those the program
 * reads: "SUNA&lt;serial&gt;.ZIP", "*.CAL", data "*.CSV"/"*.BIN", "*.LOG", "*.EVL".
 */
final class InstrumentFiles {

    static final long DISK_TOTAL = 2L * 1024 * 1024 * 1024;
    private static final byte XMODEM_PAD = 0x1A;

    private final File dir;
    private final String packageName;

    /**
     * Copies the calibration files of the data folder and zips its package XML (the only .xml
     * file there) as the package file.
     */
    InstrumentFiles(Path dataDir, String serialNumber) throws IOException {
        dir = Files.createTempDirectory("suna-sim-disk").toFile();
        dir.deleteOnExit();
        packageName = "SUNA" + serialNumber + ".ZIP";
        try (var data = Files.list(dataDir)) {
            for (Path file : (Iterable<Path>) data::iterator) {
                String name = file.getFileName().toString();
                if (name.toUpperCase(Locale.ROOT).endsWith(".CAL")) {
                    Files.copy(file, new File(dir, name).toPath());
                } else if (name.toLowerCase(Locale.ROOT).endsWith(".xml")) {
                    try (ZipOutputStream zip = new ZipOutputStream(
                            Files.newOutputStream(new File(dir, packageName).toPath()))) {
                        zip.putNextEntry(new ZipEntry(name));
                        Files.copy(file, zip);
                    }
                }
            }
        }
        for (File file : dir.listFiles()) {
            file.deleteOnExit();
        }
    }

    File getDir() {
        return dir;
    }

    File packageFile() {
        return new File(dir, packageName);
    }

    /** The file of that type ("Cal", "Data", "Log", "Evl", "Pkg") and name, or null. */
    File find(String type, String name) {
        File file = new File(dir, name);
        return file.isFile() && isOfType(type, name) ? file : null;
    }

    /** A file that "Receive" writes: a calibration file under its name, the package or Z file. */
    File target(String type, String name) {
        String fileName = switch (type) {
            case "Cal" -> name != null && isOfType("Cal", name) && !name.contains("/") ? name : null;
            case "Pkg" -> packageName;
            case "Z" -> "ZCOEFF.Z";
            default -> null;
        };
        if (fileName == null) {
            return null;
        }
        File file = new File(dir, fileName);
        file.deleteOnExit();
        return file;
    }

    /** The listing printed by "List type": a header ending in "Name", a line a file, a total. */
    String list(String type, Date now) {
        SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.US);
        stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder text = new StringBuilder("      Size  Date        Time      Name\r\n");
        File[] files = dir.listFiles((d, name) -> isOfType(type, name));
        Arrays.sort(files);
        long total = 0;
        for (File file : files) {
            text.append(String.format(Locale.US, "%10d  %s  %s\r\n", file.length(),
                    stamp.format(new Date(file.lastModified())), file.getName()));
            total += file.length();
        }
        return text.append(String.format(Locale.US, "Total %d files, %d bytes\r\n", files.length, total))
                .toString();
    }

    long freeSpace() {
        return DISK_TOTAL - Arrays.stream(dir.listFiles()).mapToLong(File::length).sum();
    }

    /** Appends to a data or log file, stamping it with the instrument's clock. */
    void append(String name, byte[] bytes, Date now) throws IOException {
        File file = new File(dir, name);
        file.deleteOnExit();
        try (OutputStream out = Files.newOutputStream(file.toPath(), StandardOpenOption.CREATE,
                StandardOpenOption.APPEND)) {
            out.write(bytes);
        }
        file.setLastModified(now.getTime());
    }

    void appendLine(String name, String line, Date now) throws IOException {
        append(name, (line + "\r\n").getBytes(StandardCharsets.US_ASCII), now);
    }

    /**
     * The identity the program compares "pkgcrc" and "calcrc" with: CRC-16 (polynomial 0x1021,
     * starting at 0, most significant bit first) over the file's bytes, XModem pad bytes left out.
     */
    static int identity(File file) throws IOException {
        int crc = 0;
        for (byte b : Files.readAllBytes(file.toPath())) {
            if (b == XMODEM_PAD) {
                continue;
            }
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }

    private boolean isOfType(String type, String name) {
        String upper = name.toUpperCase(Locale.ROOT);
        List<String> endings = switch (type) {
            case "Cal" -> List.of(".CAL");
            case "Data" -> List.of(".CSV", ".BIN");
            case "Log" -> List.of(".LOG");
            case "Evl" -> List.of(".EVL");
            case "Pkg" -> List.of(packageName);
            default -> List.of();
        };
        return endings.stream().anyMatch(upper::endsWith);
    }
}
