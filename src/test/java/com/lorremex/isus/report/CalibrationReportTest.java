/*
 * Builds a calibration report for a SUNA 1234 from the stub calibration file, a short comment and
 * the logo resource, and checks that saveAsPDF writes a PDF.
 */
package com.lorremex.isus.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorremex.isus.sunacom.ancillary.AncillaryBean;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CalibrationReportTest {

    @TempDir
    File outDir;

    @Test
    void calibrationReportIsWrittenAsPdf() throws Exception {
        AncillaryBean ancillary = new AncillaryBean();
        ancillary.setType("SUNA");
        ancillary.setSerialNumber("1234");
        ancillary.setFirmwareRev("2.5.0");
        File graph = new File(outDir, "spectrum.png");
        // A blank 60 by 40 PNG serves as both graph images, so no chart has to be drawn.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", graph);

        File pdf = new File(outDir, "SNA1234B.pdf");
        new CalibrationReport(ancillary, new File("../stubs/device/data/SNA1234A.CAL"), graph, graph, "new lamp",
                "com/lorremex/shared/resources/lorremex.gif").saveAsPDF(pdf);

        // Every PDF file starts with the bytes %PDF, so the first four bytes show the format.
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "US-ASCII"));
    }
}
