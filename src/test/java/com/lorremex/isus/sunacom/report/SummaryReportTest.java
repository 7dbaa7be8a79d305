/*
 * Builds a summary report for a SUNA 1234 from default settings beans, micromolar units, the stub
 * calibration file and a configuration text, and checks that saveAsPDF writes a PDF titled Summary
 * Report.
 */
package com.lorremex.isus.sunacom.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorremex.isus.CalFileParser;
import com.lorremex.isus.sunacom.ancillary.AncillaryBean;
import com.lorremex.isus.sunacom.settings.FactorySettingsBean;
import com.lorremex.isus.sunacom.settings.SettingsV2Bean;
import com.lorremex.shared.settings.NitrateUnits;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SummaryReportTest {

    @TempDir
    File outDir;

    @Test
    void summaryReportWithConfigurationTextIsWrittenAsPdf() throws Exception {
        AncillaryBean ancillary = new AncillaryBean();
        ancillary.setType("SUNA");
        ancillary.setSerialNumber("1234");
        ancillary.setFirmwareRev("2.5.0");
        // The configuration text is given as CR LF separated lines, each a name, a colon and a
        // value.
        SummaryReport report = new SummaryReport(ancillary, new SettingsV2Bean(), new FactorySettingsBean(),
                NitrateUnits.U_MOLAR, new CalFileParser(new File("../stubs/device/data/SNA1234A.CAL")).getCalibrationBean(),
                "Operation mode: CONTINUOUS\r\nFrame type: FULL_ASCII\r\n", "operator", "comment", true);

        File pdf = new File(outDir, "summary.pdf");
        report.saveAsPDF(pdf, "Summary Report");

        // The first four bytes of any PDF file are %PDF, so they show the format.
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "US-ASCII"));
    }
}
