/*
 * Covers the XML loader for instrument packages in two ways. A round trip validates and reads the
 * example file, spot-checks the model, writes it back out to a string, reads that string and
 * compares text summaries of both models. A second check removes a required element and expects a
 * DacnetException carrying the loader's message and the element's name.
 */
package com.lorremex.dacnet.instPkg.jaxbConfig;

import static org.junit.jupiter.api.Assertions.*;

import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.LogMessage;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Reads the example package of the instrument (stubs/device/data), writes it back as the data
 * logger does and reads it again; a package the schema refuses gives the loader's message.
 */
class InstrumentPkgConfigurationLoaderTest {

    /**
     * Relative to the working directory, so the module must be run one folder below the project
     * root.
     */
    static final File EXAMPLE_PACKAGE = new File("../stubs/device/data/SUNA1234.xml");

    @Test
    void examplePackageReadsBackAsWritten() throws Exception {
        InstrumentPkgConfigurationLoader loader = new InstrumentPkgConfigurationLoader();
        // createInstrumentPkg builds the model from what the previous call read, so validation
        // must come first.
        loader.validatePackageFile(EXAMPLE_PACKAGE);
        InstrumentPackage read = loader.createInstrumentPkg(false);

        Instrument suna = read.getInstrument("SUNA1234");
        TelemetryFrameDefn light = suna.getFrameDefn("SATSLF1234");
        // Spot checks from the example file: six frames, 256 UV channels with the channel at
        // sequence 11 being 190.00, and the checksum sensor at sequence 272.
        assertEquals(6, suna.getFrameDefns().size());
        assertEquals("SATSLF1234", new String(light.getHeader(), StandardCharsets.US_ASCII));
        assertEquals(256, light.getSensorSequenceMap("UV").size());
        assertEquals("190.00", light.getSensorSequenceMap("UV").get(11).getSensorId());
        assertEquals("VERITYBYTE", light.getSensorSeqenceMap().get(272).getBaseFitType().getClassName());

        // writePackage writes the package set here, so the round trip is set, write to a string,
        // readConfiguration from it, then a fresh createInstrumentPkg.
        loader.setInstrumentPackage(read);
        StringWriter written = new StringWriter();
        loader.writePackage(written);
        loader.readConfiguration(written.toString());
        InstrumentPackage readAgain = loader.createInstrumentPkg(false);

        // Only what describe prints is compared, so a field it leaves out could change in the
        // round trip unnoticed.
        assertEquals(describe(read), describe(readAgain));
    }

    @Test
    void packageWithoutRequiredElementIsRefused() throws Exception {
        // replace needs the element in exactly this form; if the file spelled it otherwise the
        // text would be unchanged and no exception would come.
        String text = new String(Files.readAllBytes(EXAMPLE_PACKAGE.toPath()), StandardCharsets.UTF_8)
                .replace("<PowerUpTime>5</PowerUpTime>", "");
        InstrumentPkgConfigurationLoader loader = new InstrumentPkgConfigurationLoader();

        DacnetException refused = assertThrows(DacnetException.class, () -> loader.readConfiguration(text));
        // The second event parameter carries the refusal text, which must name the missing
        // element; the failure message prints all parameters.
        assertEquals(LogMessage.M5004, refused.getEventMessage());
        assertTrue(refused.getEventParameters()[1].toString().contains("PowerUpTime"),
                Arrays.toString(refused.getEventParameters()));
    }

    /**
     * Every frame of the package with its header, type and sensors in sequence order.
     */
    private static String describe(InstrumentPackage pkg) {
        // Starts with the package identifier and adds one line per instrument, frame and sensor,
        // so two summaries are equal only if all of these match in iteration order.
        StringBuilder text = new StringBuilder(pkg.getIdentifier());
        for (Instrument instrument : pkg.getInstruments()) {
            text.append('\n').append(instrument.getIdentifier()).append(' ').append(instrument.getSerialNumber());
            for (TelemetryFrameDefn frame : instrument.getFrameDefns()) {
                text.append('\n').append(frame.getClass().getSimpleName()).append(' ').append(frame.getIdentifier())
                        .append(' ').append(new String(frame.getHeader(), StandardCharsets.US_ASCII))
                        .append(' ').append(frame.getSpectrumType());
                for (Map.Entry<Integer, Sensor> entry : frame.getSensorSeqenceMap().entrySet()) {
                    Sensor sensor = entry.getValue();
                    text.append('\n').append(entry.getKey()).append(' ').append(sensor.getUniqueId())
                            .append(' ').append(sensor.getDataType()).append(' ').append(sensor.getUnits())
                            .append(' ').append(sensor.getIsUseable()).append(' ')
                            .append(sensor.getBaseFitType() == null ? null : sensor.getBaseFitType().getClassName());
                }
            }
        }
        return text.toString();
    }
}
