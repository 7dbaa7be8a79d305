/*
 * Stand-in for the instrument (part of the simulator in stubs/device): not the instrument's
 * firmware, only the side of the serial protocol that this program speaks to.
 */
package stubs.device;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the instrument's light and dark frames from the frame definitions of its package: the
 * header, each field in sequence order with its delimiter or binary type, the terminator, and a
 * CHECK field whose fit is VERITYBYTE. The values follow a simple model of a lamp shining through
 * water whose nitrate changes slowly, so they change from frame to frame.
 */
final class FrameBuilder {

    /** Light and dark frame id prefixes of each output frame type. */
    private static final Map<String, String[]> PREFIXES = Map.of(
            "FULL_ASCII", new String[] {"SATSLF", "SATSDF"},
            "FULL_BINARY", new String[] {"SATSLB", "SATSDB"},
            "REDUCED_BINARY", new String[] {"SATSLR", "SATSDR"},
            "CONCENTRATION", new String[] {"SATSLC", "SATSDC"});
    private static final double NITRATE_MG_PER_UM = 0.014007;

    /** One field of a frame definition. */
    private record Field(String id, String group, String asciiType, int precision, byte[] delimiter,
            String binaryType, int length, boolean checksum) {
    }

    /** One frame definition; delimiter-separated fields when ascii, else packed binary fields. */
    private record Frame(String id, byte[] header, boolean ascii, byte[] terminator, List<Field> fields) {
    }

    private final List<Frame> frames = new ArrayList<>();
    private final Random noise = new Random();

    FrameBuilder(InputStream packageXml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Element root = factory.newDocumentBuilder().parse(packageXml).getDocumentElement();
        for (Element instrument : children(root, "Instrument")) {
            for (Element frame : children(instrument, null)) {
                String kind = frame.getTagName();
                if (kind.equals("VarAsciiFrame") || kind.equals("FixedFrame") || kind.equals("VarBinaryFrame")) {
                    frames.add(frame(frame, kind.equals("VarAsciiFrame")));
                }
            }
        }
    }

    /** The frame of that output type, light or dark, built for the given moment; null when none. */
    byte[] build(String frameType, boolean light, Sample sample) {
        String[] prefixes = PREFIXES.get(frameType);
        Frame frame = prefixes == null ? null : frames.stream()
                .filter(f -> f.id().startsWith(prefixes[light ? 0 : 1])).findFirst().orElse(null);
        if (frame == null) {
            return null;
        }
        double dark = 600 + 5 * noise.nextGaussian();
        Map<Field, Double> uv = new HashMap<>();
        for (Field field : frame.fields()) {
            if (field.group().equals("UV")) {
                uv.put(field, channel(Double.parseDouble(field.id()), dark, light, sample));
            }
        }
        double specAverage = uv.values().stream().mapToDouble(Double::doubleValue).average().orElse(dark);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(frame.header());
        for (Field field : frame.fields()) {
            if (frame.ascii()) {
                out.writeBytes(field.delimiter());
            }
            double value = field.checksum() ? verityByte(out.toByteArray())
                    : uv.containsKey(field) ? uv.get(field) : value(field.id(), light, sample, dark, specAverage);
            out.writeBytes(frame.ascii() ? ascii(field, value) : binary(field, value));
        }
        out.writeBytes(frame.terminator());
        return out.toByteArray();
    }

    /** The state a frame reports. */
    record Sample(Date time, long lampSeconds, boolean bromide, int counter) {
    }

    /** The byte that brings the sum of the bytes before it to zero modulo 256. */
    private static int verityByte(byte[] bytes) {
        int sum = 0;
        for (byte b : bytes) {
            sum += b & 0xFF;
        }
        return -sum & 0xFF;
    }

    private static double nitrate(Sample sample) {
        return 20 + 8 * Math.sin(2 * Math.PI * sample.time().getTime() / 600_000.0);
    }

    /** Absorbance of the water at a wavelength (nm): nitrate below 240 nm on a small baseline. */
    private static double absorbance(double wavelength, Sample sample) {
        return 0.02 + nitrate(sample) * 0.0035 * Math.exp(-(wavelength - 220) / 10);
    }

    /** Counts of one UV channel: the lamp through the water, on the dark level. */
    private double channel(double wavelength, double dark, boolean light, Sample sample) {
        double counts = dark + 3 * noise.nextGaussian();
        if (light) {
            double lamp = 2000 + 40000 * Math.exp(-Math.pow((wavelength - 240) / 60, 2));
            counts += lamp * Math.pow(10, -absorbance(wavelength, sample)) * (1 + 0.002 * noise.nextGaussian());
        }
        return counts;
    }

    private double value(String id, boolean light, Sample sample, double dark, double specAverage) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyDDD", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        double concentration = light ? nitrate(sample) : 0;
        return switch (id) {
            case "DATE" -> Double.parseDouble(day.format(sample.time()));
            case "TIME" -> sample.time().getTime() % 86_400_000L / 3_600_000.0;
            case "NITRATE_UM" -> concentration;
            case "NITRATE_MG" -> concentration * NITRATE_MG_PER_UM;
            case "ABS_254" -> light ? absorbance(254, sample) : 0;
            case "ABS_350" -> light ? absorbance(350, sample) : 0;
            case "BR_TRACE" -> light && sample.bromide() ? 0.5 : 0;
            case "SPEC_AVG" -> specAverage;
            case "DARK_AVG" -> dark;
            case "INT_FACTOR" -> 1;
            case "T_SPEC" -> 18 + 0.1 * noise.nextGaussian();
            case "T_LAMP" -> light ? 24 + 0.1 * noise.nextGaussian() : 18;
            case "LAMP_TIME" -> sample.lampSeconds();
            case "HUMIDITY" -> 5 + 0.05 * noise.nextGaussian();
            case "VOLT_MAIN" -> 12 + 0.02 * noise.nextGaussian();
            case "COUNTER", "FRAME" -> sample.counter();
            default -> 0;
        };
    }

    private static byte[] ascii(Field field, double value) {
        String text = field.asciiType().equals("AF")
                ? String.format(Locale.US, "%." + field.precision() + "f", value)
                : Long.toString(Math.round(value));
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] binary(Field field, double value) {
        switch (field.binaryType()) {
            case "BF":
                return ByteBuffer.allocate(4).putFloat((float) value).array();
            case "BD":
                return ByteBuffer.allocate(8).putDouble(value).array();
            default:
                byte[] bytes = new byte[field.length()];
                long whole = Math.round(value);
                boolean littleEndian = field.binaryType().endsWith("LE");
                for (int i = 0; i < bytes.length; i++) {
                    bytes[littleEndian ? i : bytes.length - 1 - i] = (byte) (whole >> (8 * i));
                }
                return bytes;
        }
    }

    private static Frame frame(Element frame, boolean ascii) {
        Element header = children(frame, "Header").get(0);
        String headerText = text(header, "Base") + text(header, "SerialNumber") + text(header, "Postfix");
        byte[] frameDelimiter = unescape(text(frame, "FieldDelimiter"));
        List<Field> fields = new ArrayList<>();
        List<Integer> sequences = new ArrayList<>();
        for (Element group : children(frame, "SensorList")) {
            Element binaryInteger = children(group, "BinaryIntegerData").stream().findFirst().orElse(null);
            String floating = text(group, "BinaryFloatingPointData");
            String precision = text(group, "Precision");
            for (Element sensor : children(group, "SensorField")) {
                String delimiter = text(sensor, "Delimiter");
                String fit = children(sensor, "Fit").stream().map(f -> text(f, "Type")).findFirst().orElse("");
                sequences.add(Integer.parseInt(text(sensor, "Sequence")));
                fields.add(new Field(text(sensor, "Identifier"), text(group, "Name"), text(group, "Data"),
                        precision.isEmpty() ? 2 : Integer.parseInt(precision),
                        delimiter.isEmpty() ? frameDelimiter : unescape(delimiter),
                        binaryInteger != null ? text(binaryInteger, "Type") : floating,
                        binaryInteger != null ? Integer.parseInt(text(binaryInteger, "Length")) : 0,
                        fit.equals("VERITYBYTE")));
            }
        }
        List<Field> ordered = new ArrayList<>(fields);
        ordered.sort(Comparator.comparingInt(f -> sequences.get(fields.indexOf(f))));
        return new Frame(text(frame, "Identifier"), unescape(headerText), ascii, unescape(text(frame, "Terminator")),
                ordered);
    }

    /** The text of a package string, with its \xHH escapes turned into bytes. */
    private static byte[] unescape(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            if (text.startsWith("\\x", i) && i + 4 <= text.length()) {
                bytes.write(Integer.parseInt(text.substring(i + 2, i + 4), 16));
                i += 3;
            } else {
                bytes.write(text.charAt(i));
            }
        }
        return bytes.toByteArray();
    }

    /** Child elements of that tag (any tag when null), ignoring namespaces. */
    private static List<Element> children(Element parent, String tag) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element element && (tag == null || tag.equals(localName(element)))) {
                found.add(element);
            }
        }
        return found;
    }

    private static String localName(Element element) {
        String name = element.getTagName();
        return name.substring(name.indexOf(':') + 1);
    }

    private static String text(Element parent, String tag) {
        List<Element> found = children(parent, tag);
        return found.isEmpty() ? "" : found.get(0).getTextContent().trim();
    }
}
