package com.lorremex.isus.sunacom.report;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.calibrate.CalibrateBean;
import com.lorremex.isus.sunacom.SUNACoreApplicationContext;
import com.lorremex.isus.sunacom.ancillary.AncillaryBean;
import com.lorremex.isus.sunacom.settings.FactorySettingsBean;
import com.lorremex.isus.sunacom.settings.SettingsBean;
import com.lorremex.isus.sunacom.util.SUNAComException;
import com.lorremex.isus.sunacom.util.SUNAComUtils;
import com.lorremex.shared.ancillary.AncillaryBeanInterface;
import com.lorremex.shared.report.SummaryReportCustomDataSource;
import com.lorremex.shared.settings.NitrateUnits;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

/**
*
* This class provides the report generation for the configuration and
* settings report (single report) instance, optionally followed by a
* configuration text section.  The implementation uses "JasperReports" to
* fill in the report fields from the string based fields and values passed
* at instantiation of this class.
* <p>
* The report output is in PDF format only.
*/
public class SummaryReport
{

   /**
    * Resolved once when the class loads, so every report instance uses the same logo file name.
    */
   private static final String COMPANY_LOGO_FILE_NAME = SUNACoreApplicationContext
   	.getAppCompanyLogoFn();
   private static final String RESOURCE_PACKAGE = "/com/lorremex/isus/sunacom/resources/";
   private static final String SUMMARY_DESIGN_FILE = "SummaryReport.jrxml";
   private static final String TEXT_REPORT_DESIGN_FILE = "TextReport.jrxml";

   private static final String PARAM_LOGO_FILE_NAME = "CompanyLogoFileName";
   private static final String PARAM_TITLE = "ReportTitle";
   private static final String PARAM_VERSION = "SUNAVersion";
   private static final String PARAM_SERNUM = "SUNANumber";
   private static final String PARAM_CALTIME = "CalFileTime";
   private static final String PARAM_OPERATOR = "Operator";
   private static final String PARAM_COMMENT = "Comment";
   private static final String PARAM_TEXT_TYPE = "TextType";

   private AncillaryBeanInterface ancillaryBean;
   private FactorySettingsBean factorySettings = null;
   private SettingsBean settingsBean;
   private NitrateUnits dacUnits;
   private String companyLogoImgFn;
   private String calFileTime;
   private String configText;
   private String operator;
   private String comments;
   private boolean intLogging = false;

   private JasperReport summaryReport;
   private JasperReport configReport = null;

   /**
    * Creates a new instance of the report for the specific report type.
    * <p>
    * @param ancillaryBean is the ancillary data used for this report.
    * @param settingsBean is the settings data used for this report.
    * @param dacUnits are the nitrate DAC units used for this report.
    * @param calBean is the calibration information whose creation time is
    *           used for this report.
    * @param operator is the operator name to be included in the report.
    * @param comments is an optional comment regarding the report.
    * @throws SharedCoreException thrown if a problem occurs compiling the
    *            report (jrxml) file.
    */
   public SummaryReport(AncillaryBeanInterface ancillaryBean,
      SettingsBean settingsBean, NitrateUnits dacUnits,
      CalibrateBean calBean, String operator, String comments)
      throws SharedCoreException
   {
      super();
      this.ancillaryBean = ancillaryBean;
      this.settingsBean = settingsBean;
      this.dacUnits = dacUnits;
      // calBean must not be null. A null creation time is allowed and only leaves the calibration
      // time parameter unset.
      this.calFileTime = calBean.getCreationTime();
      this.operator = operator;
      this.comments = comments;

      this.companyLogoImgFn = COMPANY_LOGO_FILE_NAME;

      /* Create an instance of the jr based Jasper report */
      InputStream reportStream = this.getClass().getResourceAsStream(
         RESOURCE_PACKAGE + SUMMARY_DESIGN_FILE);
      // The summary design is loaded and compiled on every construction. A compile failure is
      // reported with "Summary" as the event parameter.
      JasperDesign jasperDesign;
      try
      {
         jasperDesign = JRXmlLoader.load(reportStream);
         this.summaryReport = JasperCompileManager.compileReport(jasperDesign);
      }
      catch (JRException jrEx)
      {
         Object[] evtParams = { "Summary" };
         throw new SUNAComException(LogMessage.M6660, evtParams, jrEx);
      }
   }

   /**
    * Creates a new instance of the report for the specific report type.
    * <p>
    * @param ancillaryBean is the ancillary data used for this report.
    * @param settingsBean is the settings data used for this report.
    * @param factorySettings is the factory settings data used for this report.
    * @param dacUnits are the nitrate DAC units used for this report.
    * @param calBean is the calibration information whose creation time is
    *           used for this report.
    * @param configText is configuration text for this report.
    * @param operator is the operator name to be included in the report.
    * @param comments is an optional comment regarding the report.
    * @param hasIntLogging indicates whether internal logging is included in
    *           the ancillary report data.
    * @throws SharedCoreException thrown if a problem occurs compiling the
    *            report (jrxml) file.
    */
   public SummaryReport(AncillaryBeanInterface ancillaryBean,
      SettingsBean settingsBean, FactorySettingsBean factorySettings, 
      NitrateUnits dacUnits, CalibrateBean calBean, String configText, String operator,
      String comments, boolean hasIntLogging) throws SharedCoreException
   {
      // The chained constructor compiles the summary design first, so if that fails the
      // configuration design is never loaded.
      this(ancillaryBean, settingsBean, dacUnits, calBean, operator, comments);
      // These fields are assigned only after the summary design compiles. Only createReport reads
      // them.
      this.factorySettings = factorySettings;
      this.configText = configText;
      this.intLogging = hasIntLogging;
      
      /* Create an instance of the jr based Jasper report */
      InputStream reportStream = this.getClass().getResourceAsStream(
         RESOURCE_PACKAGE + TEXT_REPORT_DESIGN_FILE);
      JasperDesign jasperDesign;
      try
      {
         jasperDesign = JRXmlLoader.load(reportStream);
         // Only this constructor sets configReport. createReport appends the configuration text
         // section only when it is non-null.
         this.configReport = JasperCompileManager.compileReport(jasperDesign);
      }
      catch (JRException jrEx)
      {
         Object[] evtParams = { "Configuration" };
         throw new SUNAComException(LogMessage.M6660, evtParams, jrEx);
      }
      
   }

   /**
    * Creates a JasperPrint report containing printed text, based on the
    * lines of the given text and their respective line numbers.
    * <p>
    * @param configReport is a report instance for configuration data.
    * @param configText is text to format for the report.
    * @param reportTitle is the title for the text section.
    * @param textType is text describing the type name of the text.
    * @return a JasperPrint report is returned for the text.
    * @throws SUNAComException thrown if a processing problem is encountered,
    *            possibly including problems reading the text lines.
    */
   private JasperPrint createTextSection(JasperReport configReport,
      String configText, String reportTitle, String textType)
      throws SUNAComException
   {
      /* Generate report fields/values from parameters */
      HashMap<String, Object> textParams = new HashMap<String, Object>();
      // The text section header uses the same logo, version and serial number as the summary
      // header.
      textParams.put(PARAM_LOGO_FILE_NAME, companyLogoImgFn);

      textParams.put(PARAM_TITLE, reportTitle);
      textParams.put(PARAM_VERSION, ancillaryBean.getVersion());
      textParams.put(PARAM_SERNUM, ancillaryBean.getSerialNumber());
      textParams.put(PARAM_TEXT_TYPE, textType);

      /* Setup the string readers for text lines */

      /* Start with the configuration settings */
      Collection<HashMap<String, TreeMap<Integer, String>>> collection =
              new ArrayList<HashMap<String, TreeMap<Integer, String>>>();

      HashMap<String, TreeMap<Integer, String>> dataMap = 
              new HashMap<String, TreeMap<Integer, String>>();
      try
      {        
         // The key "textline" names the field the text design reads. The lines are keyed by line
         // number in a TreeMap, so they are filled in ascending line order.
         dataMap.put("textline", SUNAComUtils.getLines(configText));
      }
      catch (SharedCoreException ex)
      {
         Object[] param = { textType };
         throw new SUNAComException(LogMessage.M6661, param, ex);
      }
      // A single map means the data source supplies the text design with exactly one section.
      collection.add(dataMap);

      /* Generate each of the sections using JasperPrint */
      SummaryReportCustomDataSource configureData = 
              new SummaryReportCustomDataSource(collection);

      /* Fill in the header and fields */
      JasperPrint jasperPrint;
      try
      {
         jasperPrint = JasperFillManager.fillReport(configReport, textParams,
                 configureData);
      }
      catch (JRException jrEx)
      {
         // Fill failures are reported with the text type name, so the log shows which section
         // failed.
         Object[] evtParams = { textType };
         throw new SUNAComException(LogMessage.M6661, evtParams, jrEx);
      }
      return jasperPrint;
   }

   
   /**
    * Creates a JasperPrint report from the internal data set of field and 
    * value pairs.
    * <p>
    * @param reportTitle is the title for the report.
    * @return a JasperPrint report is returned.
    * @throws SUNAComException thrown if a processing problem is encountered
    *            while filling the report sections.
    */
   private JasperPrint createReport(String reportTitle) 
           throws SUNAComException
   {
      EventLog.instance().trace("Entering method createReport",
              "SUNACore");

      /* Generate report fields/values from parameters */
      HashMap<String, Object> summaryParams = new HashMap<String, Object>();
      summaryParams.put(PARAM_LOGO_FILE_NAME, companyLogoImgFn);

      // The report title is prefixed with the ancillary type and a space. For example, type "X"
      // and title "Summary" give "X Summary".
      summaryParams.put(PARAM_TITLE, ancillaryBean.getType() + " " + reportTitle);
      summaryParams.put(PARAM_VERSION, ancillaryBean.getVersion());
      summaryParams.put(PARAM_SERNUM, ancillaryBean.getSerialNumber());
      summaryParams.put(PARAM_OPERATOR, operator);
      summaryParams.put(PARAM_COMMENT, comments);
      // The calibration time parameter is left out rather than passed as null when the calibration
      // file gives no creation time.
      if (this.calFileTime != null)
      {
         summaryParams.put(PARAM_CALTIME, calFileTime);
      }

      /* Setup the string readers for each of the summary sections */

      /* Start with the ancillary data */
      Collection<HashMap<String, TreeMap<Integer, String>>> collection =
              new ArrayList<HashMap<String, TreeMap<Integer, String>>>();
      
      HashMap<String, TreeMap<Integer, String>> dataMap =
              new HashMap<String, TreeMap<Integer, String>>();
      // This cast requires the concrete AncillaryBean and throws ClassCastException for any other
      // implementation. With the short constructor, factorySettings is null and intLogging is
      // false here.
      TreeMap<Integer, String> ancFields =
       ((AncillaryBean) ancillaryBean).getReportFields(factorySettings, intLogging);
      // The keys "ancillary", "ancValues", "settings" and "setValues" name the fields the summary
      // design reads. The order of the adds below is the order in which the sections are supplied.
      dataMap.put("ancillary", ancFields);

      collection.add(dataMap);

      // A new map is made for each section so that each collection element carries only one key.
      dataMap = new HashMap<String, TreeMap<Integer, String>>();
      TreeMap<Integer, String> ancValues = ((AncillaryBean) ancillaryBean).getReportValues(
                                             factorySettings, intLogging);
      dataMap.put("ancValues", ancValues);

      collection.add(dataMap);

      dataMap = new HashMap<String, TreeMap<Integer, String>>();
      // dacUnits must not be null. Its string form is passed in for the settings field labels.
      dataMap.put("settings", settingsBean.getReportFields(dacUnits.toString()));

      collection.add(dataMap);
      
      dataMap = new HashMap<String, TreeMap<Integer, String>>();   
      dataMap.put("setValues", settingsBean.getReportValues());

      collection.add(dataMap);

      /* Generate each of the sections using JasperPrint */
      SummaryReportCustomDataSource summaryData =
              new SummaryReportCustomDataSource(collection);

      /* Fill in the header and fields */
      JasperPrint reportPrint;
      try
      {
         reportPrint = JasperFillManager.fillReport(summaryReport,
                 summaryParams, summaryData);
      }
      catch (JRException jrEx)
      {
         Object[] evtParams = { "Summary" };
         throw new SUNAComException(LogMessage.M6661, evtParams, jrEx);
      }
      
      if (configReport != null)
      {
         // Both strings come from the message bundle, so the section title and type name follow
         // the current locale.
         String title = Messages.getString("SummaryReport.2");  //$NON-NLS-1$
         String type = Messages.getString("SummaryReport.3");  //$NON-NLS-1$        
         // The text section is filled as a separate print, and its pages are then appended after
         // the summary pages.
         JasperPrint jasperPrint = this.createTextSection(configReport, configText, 
                                                          title, type);
         
         List<JRPrintPage> reportPages = jasperPrint.getPages();
         for (JRPrintPage page : reportPages)
         {
            // Pages are appended in their original order at the end of the summary print.
            reportPrint.addPage(page);
         }
         
      }      
      return reportPrint;
   }

   /**
    * save the summary report in PDF format.
    * <p>
    * @param pdfFile is the pdf output file for the report.
    * @param reportTitle is the title for the summary report.
    * @throws SUNAComException thrown if a processing problem is encountered
    *            including problems writing the report file.
    */
   public void saveAsPDF(File pdfFile, String reportTitle)
      throws SUNAComException
   {
      // The report is refilled on every save, so each PDF reflects the current bean contents.
      JasperPrint report = createReport(reportTitle);

      try
      {
         // The absolute path is passed, so a relative File resolves against the process working
         // directory.
         JasperExportManager.exportReportToPdfFile(report, 
            pdfFile.getAbsolutePath());
      }
      catch (JRException jrEx)
      {
         throw new SUNAComException(LogMessage.M6665, jrEx);
      }
   }   
}
