/*
 * Builds a calibration report for an instrument and saves it as a PDF. The constructor parses the
 * calibration file into a CalibrateBean, keeps the instrument details, graph files, comment and
 * logo path, and compiles the report design from the classpath once. Each saveAsPDF call runs
 * createReport, which puts those values into a parameter map, wraps the reference spectrum fields
 * and values in a two-column CustomDataSource, fills the compiled design, and then exports the
 * result. Jasper failures in every step come back as ISUSException.
 */
package com.lorremex.isus.report;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.CalFileParser;
import com.lorremex.isus.calibrate.CalibrateBean;
import com.lorremex.isus.util.ISUSException;
import com.lorremex.isus.util.ISUSLogMessage;
import com.lorremex.shared.ancillary.AncillaryBeanInterface;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.openide.util.NbBundle;

public class CalibrationReport
{
		/**
		 * The leading slash makes getResourceAsStream resolve the design from the classpath root
		 * rather than relative to this class's package.
		 */
		private static final String RESOURCE_PACKAGE = "/com/lorremex/isus/resources/";

		private static final String CAL_REPORT_DESIGN_FILE = "CalibrationReport.jrxml";

		/**
		 * These are the keys createReport puts into the parameter map, and the compiled design
		 * reads its parameters by these names.
		 */
		private static final String PARAM_TITLE = "ReportTitle";

		private static final String PARAM_INSTYPE = "InstrumentType";

		private static final String PARAM_VERSION = "Version";

		private static final String PARAM_SERNUM = "SerialNumber";

		private static final String PARAM_FIRMREV = "FirmwareRev";

		private static final String PARAM_COMMENT = "Comment";

		private static final String PARAM_CAL_FILENAME = "CalFileName";

		private static final String PARAM_CAL_FILETIME = "CalFileTime";

		private static final String PARAM_SPEC_GRAPH_PATH = "SpecGraphPath";

		private static final String PARAM_COMP_GRAPH_PATH = "CompGraphPath";
		private static final String PARAM_LOGO_FILE_NAME = "CompanyLogoFileName";
		
		/**
		 * The default logo path, used by the five-argument constructor and passed to the report
		 * unchanged as a parameter string.
		 */
		private static final String LORREMEX_LOGO_FILE_NAME = "com/lorremex/shared/resources/lorremex.gif";
		
		/**
		 * Read once when the class loads. createReport appends it directly to the instrument type
		 * with no separator, so any spacing has to come from the bundle text.
		 */
		private static final String REPORT_TITLE = NbBundle.getMessage(CalibrationReport.class, "CalibrationReport.0");
		private AncillaryBeanInterface ancillary;
		private JasperReport calReport;
		private CalibrateBean calBean;
		
		private File spectrumGraph;
		
		private File compareGraph;
		
		private String comments;
		
		private String companyLogoImgFn;

		/**
		 * Delegates to the full constructor with the default logo path.
		 */
		public CalibrationReport(AncillaryBeanInterface ancillary, File calFile, 
				File spectrumGraph, File compareGraph, String comments) throws SharedCoreException
		{
			this(ancillary, calFile, spectrumGraph, compareGraph, comments, LORREMEX_LOGO_FILE_NAME);
		}
		
		public CalibrationReport(AncillaryBeanInterface ancillary, File calFile, 
				File spectrumGraph, File compareGraph, String comments, String companyLogoFileName) 
				throws SharedCoreException
		{
			  // The calibration file is parsed before any field is set, and calBean later supplies
			  // the file name, creation time and spectrum data.
			  CalFileParser calParser = new CalFileParser(calFile);
			  this.ancillary = ancillary;
				calBean = calParser.getCalibrationBean();
				this.spectrumGraph = spectrumGraph;
				this.compareGraph = compareGraph;
				this.comments = comments;
				this.companyLogoImgFn = companyLogoFileName;				
				InputStream reportStream =  getClass().getResourceAsStream(RESOURCE_PACKAGE + CAL_REPORT_DESIGN_FILE);
				try
				{				
					// The design is loaded and compiled only here, and each createReport call
					// reuses calReport. A load or compile error becomes ISUSException M6660 with
					// argument "calibration", which fits the throws clause because ISUSException
					// extends SharedCoreException.
					JasperDesign jasperDesign = JRXmlLoader.load(reportStream);
					calReport = JasperCompileManager.compileReport(jasperDesign);					
				}
				catch (JRException jrEx)
				{
					 throw new ISUSException(LogMessage.M6660, new Object[] {"calibration"}, jrEx);
				}				
		}
		
		
		private JasperPrint createReport() throws ISUSException
		{
			// The trace is logged under the nitrate library node.
			EventLog.instance().trace("Entering method createReport", ISUSLogMessage.SHARED_ISUS_CORE_NODE);
			HashMap<String, Object> reportParams = new HashMap<String, Object>();
			// With type "X" the title is "X" followed by the bundle text.
			reportParams.put(PARAM_TITLE, ancillary.getType() + REPORT_TITLE);
			reportParams.put(PARAM_INSTYPE, ancillary.getType());
			reportParams.put(PARAM_SERNUM, ancillary.getSerialNumber());
			reportParams.put(PARAM_VERSION, ancillary.getVersion());
			reportParams.put(PARAM_FIRMREV, ancillary.getFirmwareRev());
			reportParams.put(PARAM_COMMENT, comments);
			reportParams.put(PARAM_CAL_FILENAME, calBean.getCalFileName());
			reportParams.put(PARAM_CAL_FILETIME, calBean.getCreationTime());
			// Both graph files must be non-null here, because getAbsolutePath is called on them
			// directly. The report receives absolute paths, so they do not depend on the working
			// directory.
			reportParams.put(PARAM_SPEC_GRAPH_PATH, spectrumGraph.getAbsolutePath());
			reportParams.put(PARAM_COMP_GRAPH_PATH, compareGraph.getAbsolutePath());
			reportParams.put(PARAM_LOGO_FILE_NAME, companyLogoImgFn);
			
			// Each map becomes one column of the data source, named by its key: "spectrum" holds
			// the field labels and "spectrumValues" holds the values. Rows follow the ascending
			// integer keys of each TreeMap.
			Collection<HashMap<String, SortedMap>> collection = new ArrayList<HashMap<String, SortedMap>>();
			
			TreeMap<Integer, String> spectrumFieldMap = calBean.getReferenceSpectrumReportFields();
			HashMap<String, SortedMap> dataMap = new HashMap<String, SortedMap>();			
			dataMap.put("spectrum", spectrumFieldMap);
						
			collection.add(dataMap);
						
			TreeMap<Integer, String> spectrumValueMap = calBean.getReferenceSpectrumReportValues();
			
			dataMap = new HashMap<String, SortedMap>();
			dataMap.put("spectrumValues", spectrumValueMap);
			collection.add(dataMap);
			
		  CustomDataSource calibrationData = new CustomDataSource(collection);
			try
			{
				// The result is built from the compiled design, the parameters and the two-column
				// data; a fill error becomes ISUSException M6661.
				JasperPrint reportPrint = JasperFillManager.fillReport(calReport, reportParams, calibrationData);
				return reportPrint;
			}
			catch (JRException jrEx)
			{
				throw new ISUSException(LogMessage.M6661, new Object[] {"calibration"}, jrEx);
			}		
		}
		
		/**
		 * Fills the calibration report and exports it as a PDF file.
		 * @param pdfFile - destination PDF file.
		 * @throws ISUSException - if the report cannot be filled or exported.
		 */
		public void saveAsPDF(File pdfFile) throws ISUSException
		{
			// The report is refilled on every save, and fill errors (M6661) propagate unchanged.
			// Only export errors are wrapped here, as M6665.
			JasperPrint report = createReport();
			try
			{
				JasperExportManager.exportReportToPdfFile(report, pdfFile.getAbsolutePath());
			}
			catch (JRException jrEx)
			{
				throw new ISUSException(LogMessage.M6665, jrEx);
			}			
		}
		
}
