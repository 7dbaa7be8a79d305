/*
 * Stand-in for the instrument (part of the simulator in stubs/device): not the instrument's
 * firmware, only the side of the serial protocol that this program speaks to.
 */
package stubs.device;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * The instrument's settings: every key the program reads with "get --key" or writes with
 * "set --key value", with its type and range. Values are kept as the instrument prints them.
 */
final class Settings {

    static final int CONF_UNKNOWN = 21;
    static final int MISSING_VALUE = 99;
    static final int INVALID_VALUE = 2612;

    private final Map<String, String> values = new LinkedHashMap<>();
    /** Keys that set may write: each rule gives the value as kept, or null when it is refused. */
    private final Map<String, UnaryOperator<String>> rules = new LinkedHashMap<>();

    Settings(String serialNumber) {
        fixed("serialno", serialNumber);
        fixed("senstype", "SUNA");
        fixed("sensvers", "V2");
        fixed("bl_order", "1");
        fixed("polltout", "30");
        fixed("activeCalSpecies", "1");
        fixed("lamptoff", "35");
        fixed("usbcom", "Off");
        fixed("extpower", "On");
        for (String board : List.of("usbswtch", "sdi12brd", "relaybrd", "suprcaps", "pwrsvisr", "apfiface",
                "extpport")) {
            fixed(board, "Off");
        }
        for (String board : List.of("analgbrd", "schdling", "intdatlg", "intwiper")) {
            fixed(board, "On");
        }
        choice("baudrate", "57600", "1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200", "230400");
        choice("opermode", "CONTINUOUS", "CONTINUOUS", "PERIODIC", "FIXEDTIME", "POLLED", "SDI12", "APF");
        String[] frameTypes = {"NONE", "FULL_ASCII", "FULL_BINARY", "CONCENTRATION", "REDUCED_BINARY", "APF"};
        choice("outfrtyp", "FULL_ASCII", frameTypes);
        choice("logfrtyp", "FULL_ASCII", frameTypes);
        whole("fixddura", 60, 1, 1000000);
        whole("spintper", 200, 10, 6400);
        fixed("wfit_low", "217.0");
        fixed("wfit_hgh", "240.0");
        decimal("dcminno3", -5);
        decimal("dcmaxno3", 100);
        whole("lgtsmpls", 20, 1, 65535);
        whole("drksmpls", 1, 1, 65535);
        choice("operctrl", "duration", "duration", "samples");
        whole("lgtdurat", 120, 1, 65535);
        whole("drkdurat", 10, 1, 65535);
        whole("lgtavers", 1, 1, 200);
        whole("drkavers", 1, 1, 200);
        values.put("perdival", "1h");
        List<String> intervals = Arrays.asList("1m", "2m", "5m", "6m", "10m", "15m", "20m", "30m", "1h", "2h",
                "3h", "4h", "6h", "8h", "12h", "24h");
        rules.put("perdival", v -> intervals.contains(v) ? v : null);
        whole("perdoffs", 0, 0, 86400);
        whole("perddura", 60, 0, 86400);
        whole("perdsmpl", 5, 1, 65535);
        choice("logftype", "DAILY", "ACQUISITION", "CONTINUOUS", "DAILY");
        whole("datfsize", 10, 1, 65);
        whole("msgfsize", 2, 0, 65);
        choice("msglevel", "INFO", "OFF", "FATAL", "ERROR", "WARN", "INFO", "DEBUG", "TRACE", "ALL");
        whole("sdi12add", '0', '0', '9');
        choice("exdevtyp", "NONE", "NONE", "PUMP", "WIPER");
        whole("exdevpre", 15, 0, 65535);
        choice("intpradj", "ON", "ON", "OFF", "PERSISTENT");
        choice("brmtrace", "Off", "On", "Off");
        whole("fitconcs", 1, 1, 3);
        whole("countdwn", 3, 3, 30);
        whole("brnhours", 0, 0, 10000);
    }

    /** The value of a key, or null for a key the instrument does not have. */
    String get(String key) {
        return values.get(key);
    }

    int getInt(String key) {
        return Integer.parseInt(values.get(key));
    }

    boolean isOn(String key) {
        return "On".equals(values.get(key));
    }

    /** @return 0 when the value was taken, else the instrument's error code. */
    int set(String key, String value) {
        UnaryOperator<String> rule = rules.get(key);
        if (rule == null) {
            return CONF_UNKNOWN;
        }
        if (value.isEmpty()) {
            return MISSING_VALUE;
        }
        String kept = rule.apply(value);
        if (kept == null) {
            return INVALID_VALUE;
        }
        values.put(key, kept);
        return 0;
    }

    /** "setrange --wfitboth low,high": both in 210-290 nm, low below high. */
    int setFitRange(String range) {
        String[] bounds = range.split(",");
        try {
            double low = Double.parseDouble(bounds[0]);
            double high = Double.parseDouble(bounds[1]);
            if (low < 210 || high > 290 || low >= high) {
                return INVALID_VALUE;
            }
            values.put("wfit_low", String.valueOf(low));
            values.put("wfit_hgh", String.valueOf(high));
            return 0;
        } catch (RuntimeException ex) {
            return bounds.length < 2 ? MISSING_VALUE : INVALID_VALUE;
        }
    }

    /** One "key value" line a setting, as "get --cfg" prints them. */
    String listing() {
        StringBuilder text = new StringBuilder();
        values.forEach((key, value) -> text.append(key).append(' ').append(value).append("\r\n"));
        return text.toString();
    }

    private void fixed(String key, String value) {
        values.put(key, value);
    }

    /** Any case is taken and kept in the spelling listed. */
    private void choice(String key, String initial, String... allowed) {
        values.put(key, initial);
        rules.put(key, v -> Arrays.stream(allowed).filter(a -> a.equalsIgnoreCase(v)).findFirst().orElse(null));
    }

    private void whole(String key, int initial, int min, int max) {
        values.put(key, String.valueOf(initial));
        rules.put(key, v -> {
            try {
                int n = Integer.parseInt(v);
                return n >= min && n <= max ? String.valueOf(n) : null;
            } catch (NumberFormatException ex) {
                return null;
            }
        });
    }

    private void decimal(String key, double initial) {
        values.put(key, String.valueOf(initial));
        rules.put(key, v -> {
            try {
                double d = Double.parseDouble(v);
                return d >= -10000 && d <= 10000 ? String.valueOf(d) : null;
            } catch (NumberFormatException ex) {
                return null;
            }
        });
    }
}
