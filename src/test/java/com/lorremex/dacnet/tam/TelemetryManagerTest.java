/*
 * Builds a one-frame SUNA package in code and replays a byte stream through a FileSource into a
 * TelemetryManager with checksums verified. A proxy consumer copies each parsed frame's values,
 * keyed by sensor sequence, and each checksum error into lists. A FileDestination can also be
 * registered for the frame, to capture raw frames. The tests check parsed values, derived values,
 * rejection of a frame with a stale checksum, and the bytes and name of the log file.
 */
package com.lorremex.dacnet.tam;

import static org.junit.jupiter.api.Assertions.*;

import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.dataProc.BaseFitType;
import com.lorremex.dacnet.dataProc.VERITYBYTE;
import com.lorremex.dacnet.derivation.BaseDerivation;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.VarAsciiFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Coefficient;
import com.lorremex.dacnet.instPkg.frame.sensor.ConstantVariable;
import com.lorremex.dacnet.instPkg.frame.sensor.SensorVariable;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiSensor;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiSensorGroup;
import com.lorremex.dacnet.instPkg.frame.sensor.VirtualSensor;
import com.lorremex.dacnet.instPkg.frame.sensor.VirtualSensorGroup;
import com.lorremex.dacnet.destination.FileDestination;
import com.lorremex.dacnet.source.FileSource;
import com.lorremex.dacnet.util.EventLog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Replays a byte stream through a FileSource and the TelemetryManager, as the program's viewers do,
 * for a package built from the model classes: a variable ASCII light frame with a plain value, a
 * spectrum channel with an OPTIC3 fit, a VERITYBYTE checksum and a virtual sensor scaling the first.
 */
class TelemetryManagerTest {

    /**
     * Header, a plain value 12.5, a raw count 1100 and a trailing comma, after which lightFrame
     * appends the checksum field.
     */
    static final String BODY = "SATSLF1234,12.5,1100,";

    @TempDir
    Path dir;

    /** The instrument package of one SUNA light frame. */
    static InstrumentPackage lightFramePackage() throws Exception {
        VarAsciiFrameDefn frame = new VarAsciiFrameDefn();
        frame.setIdentifier("SATSLF");
        frame.setFrameType("FULL_ASCII");
        frame.setHeaderBase("SATSLF");
        frame.setHeaderSerial("1234");
        frame.setHeaderPostfix("");
        frame.setFieldDelimiter((byte) ',');
        // The terminator is given as the escape text \x0D\x0A; the frames built by lightFrame end
        // in the actual CR LF.
        frame.setTerminator("\\x0D\\x0A");
        VarAsciiSensorGroup data = new VarAsciiSensorGroup();
        data.setName("DATA");
        // Sequences 1 to 3 follow the field order after the header and are the keys under which
        // the tests read values.
        data.addSensor(sensor("NITRATE_UM", 1, "AF", null));
        BaseFitType optic3 = new BaseFitType("OPTIC3");
        // No INTTIME sensor coefficient is added here, and the expected 1.5 × 2.0 × (1100 − 100) =
        // 3000 has no integration-time factor.
        optic3.setCoefficients(new ArrayList<>(Arrays.asList(new Coefficient("a0", 100.0),
                new Coefficient("a1", 2.0), new Coefficient("Im", 1.5), new Coefficient("CInt", 1.0))));
        data.addSensor(sensor("254.00", 2, "AI", optic3));
        data.addSensor(sensor("CHECK", 3, "AI", new BaseFitType("VERITYBYTE")));
        frame.addGroupMap(data);

        // NITRATE_MG at sequence 4 is NITRATE_UM scaled by the constant 0.062, so 12.5 gives
        // 0.775.
        BaseDerivation scale = new BaseDerivation();
        scale.setClassName("ScaleSensorValue");
        SensorVariable value = new SensorVariable();
        value.setName("SensorValue");
        value.setSensorID("NITRATE_UM");
        scale.addVariable(value);
        ConstantVariable factor = new ConstantVariable();
        factor.setName("ScaleFactor");
        factor.setConstantValue(0.062);
        scale.addVariable(factor);
        VirtualSensor nitrateMg = new VirtualSensor();
        nitrateMg.setSensorId("NITRATE_MG");
        nitrateMg.setSequence(4);
        nitrateMg.setBaseDerivation(scale);
        VirtualSensorGroup derived = new VirtualSensorGroup();
        derived.setName("DERIVED");
        derived.addSensor(nitrateMg);
        frame.addVirtualGroupMap(derived);

        Instrument suna = new Instrument();
        suna.setIdentifier("SUNA");
        suna.setSerialNumber("1234");
        suna.addFrameDefn(frame);
        InstrumentPackage pkg = new InstrumentPackage();
        // attachPackage and acquisition refer to the package by this identifier, and the consumer
        // by instrument SUNA and frame SATSLF.
        pkg.setIdentifier("SUNA1234");
        pkg.addInstrument(suna);
        return pkg;
    }

    /**
     * Every field is comma-delimited; a null fit leaves the value as parsed.
     */
    static VarAsciiSensor sensor(String id, int sequence, String dataType, BaseFitType fit) throws Exception {
        VarAsciiSensor sensor = new VarAsciiSensor();
        sensor.setSensorId(id);
        sensor.setSequence(sequence);
        sensor.setDataType(dataType);
        sensor.setDelimiter((byte) ',');
        sensor.setBaseFitType(fit);
        return sensor;
    }

    /** A light frame as the instrument sends it, its CHECK field computed as the APF converter does. */
    static String lightFrame(String body) {
        byte[] bytes = body.getBytes(StandardCharsets.US_ASCII);
        // The checksum covers the body including its trailing comma and is appended as decimal
        // text, followed by CR LF.
        return body + VERITYBYTE.getCheckSum(bytes, bytes.length) + "\r\n";
    }

    /**
     * Replays the stream through a FileSource into the TelemetryManager with checksums verified,
     * handing each parsed frame's values and each checksum error to the lists, and the raw frames to
     * the log file if one is given; returns when the file is read and the queue is dispatched.
     */
    void replay(String stream, List<Map<Integer, Object>> values, List<String> checkSumErrors,
            FileDestination log) throws Exception {
        // The stream goes to a file because the FileSource reads from disk.
        File file = dir.resolve("stream.bin").toFile();
        Files.write(file.toPath(), stream.getBytes(StandardCharsets.US_ASCII));
        // pushSensorValues hands over its sequence-to-value map in args[1], copied into a TreeMap
        // of plain values; pushCheckSumFrameError gives the frame identifier in args[0].
        ParsedFrameConsumer consumer = (ParsedFrameConsumer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ParsedFrameConsumer.class}, (proxy, method, args) -> {
                    if (method.getName().equals("pushSensorValues")) {
                        Map<Integer, Object> frameValues = new TreeMap<>();
                        for (Map.Entry<Integer, SensorValue> entry : ((SortedMap<Integer, SensorValue>) args[1]).entrySet()) {
                            frameValues.put(entry.getKey(), entry.getValue().getValue());
                        }
                        values.add(frameValues);
                    } else if (method.getName().equals("pushCheckSumFrameError")) {
                        checkSumErrors.add((String) args[0]);
                    }
                    return null;
                });
        FrontEndListener listener = (FrontEndListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {FrontEndListener.class}, (proxy, method, args) -> null);

        EventLog.instance().initalize(dir.toFile(), "SUNACom");
        InstrumentPackage pkg = lightFramePackage();
        TelemetryManager tam = new TelemetryManager(listener, true, false, true);
        FileSource source = new FileSource(file, false);
        source.setTimeStamped(false);
        tam.addSciencePackage(pkg);
        // The package must be added before a source is attached and a consumer registered against
        // its instrument and frame.
        tam.attachPackage(pkg.getIdentifier(), source);
        tam.registerFrameConsumer(consumer, "SUNA", "SATSLF", true);
        if (log != null) {
            // The log is opened, registered for the frame and enabled before acquisition starts,
            // so the first frame already reaches it.
            tam.openTelemDestin(log, new Date());
            tam.registerDestination(pkg.getTelemetryFrameDefn("SATSLF"), log);
            log.setLoggingEnabled(true);
        }
        // Holding the wait object before starting means a notify from the source cannot come
        // before wait releases the monitor; after 10 seconds the replay carries on regardless.
        synchronized (source.getWaitObject()) {
            tam.startAcquisition(pkg.getIdentifier());
            source.getWaitObject().wait(10000);
        }
        tam.stopAcquisition(pkg.getIdentifier());
        // Draining the dispatch queue after stopping lets every queued frame reach the consumer
        // before the lists are read.
        tam.waitForDispatchQueue();
        tam.shutDown();
        if (log != null) {
            tam.closeTelemDestin(log);
        }
    }

    @Test
    void framesInAByteStreamAreParsedAndCorruptOnesRejected() throws Exception {
        String good = lightFrame(BODY);
        List<Map<Integer, Object>> values = new ArrayList<>();
        List<String> checkSumErrors = new ArrayList<>();
        // Leading noise comes before the first frame, and the copy with 12.5 changed to 13.5 keeps
        // the old checksum, so only the first frame is parsed and the copy is reported as a
        // checksum error.
        replay("noise" + good + good.replace("12.5", "13.5"), values, checkSumErrors, null);

        assertEquals(1, values.size(), "only the frame with the good checksum is parsed");
        Map<Integer, Object> frameValues = values.get(0);
        assertEquals(12.5, frameValues.get(1));
        assertEquals(1.5 * 2.0 * (1100 - 100), (Double) frameValues.get(2), 1e-9);
        assertEquals(0L, frameValues.get(3));
        assertEquals(12.5 * 0.062, (Double) frameValues.get(4), 1e-9, "the derived NITRATE_MG");
        assertEquals(List.of("SATSLF"), checkSumErrors);
    }

    @Test
    void rawFramesAreLoggedToAFile() throws Exception {
        String first = lightFrame(BODY);
        String second = lightFrame("SATSLF1234,7.25,1200,");
        // The sixth argument is false here, and the file is named from the base name with a date
        // and time inserted before "_raw", not from the first argument.
        FileDestination log = new FileDestination("SUNA-1234_raw.csv", "SUNA-1234", "_raw", ".csv",
                dir.toString(), false, false);
        replay(first + second, new ArrayList<>(), new ArrayList<>(), log);

        assertTrue(log.getLogFile().getName().matches("SUNA-1234_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d_raw\\.csv"),
                log.getLogFile().getName());
        // The log holds the two frames byte for byte, checksum and CR LF included, without the
        // noise-free stream's terminators being altered.
        assertEquals(first + second, Files.readString(log.getLogFile().toPath()));
    }
}
