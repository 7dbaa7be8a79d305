/*
 * Shared string constants: the titles of the output console tabs and a set of key names.
 */
package com.lorremex.shared.util;

public class SharedGUIConstants
{
    /**
     * SharedInputOutputTabs passes each of these seven names to IOProvider.getIO as the title of
     * its output tab. Changing one renames that tab everywhere it is looked up through these
     * constants.
     */
    public static final String ideLog = "IDE Log";
    public static final String setupLog = "Setup Console";
    public static final String acquisitionLog = "Acquisition Console";
    public static final String applicationLog = "Application Console";
    public static final String instrumentLog = "Instrument Console";
    public static final String postProcessedLog = "Post-Processed Console";
    public static final String propertiesLog = "Properties Console";
    
    /**
     * The key strings are all distinct, so no two of these keys can clash when used together in
     * one map or property set.
     */
    public static final String rawKey = "RAW_FILE";
    public static final String xmlKey = "XML_FILE";
    public static final String opModeKey = "OPERATION_MODE";
    public static final String transModeKey = "TRANSFER_MODE";
    public static final String chemSpecKey = "CHEM_SPECIES";
    public static final String calibrationKey = "CALIBRATION";
    public static final String compareChartKey = "COMPARE_CHART";
    public static final String spectrumChartKey = "SPECTRUM_CHART";
    public static final String saveEnabledKey = "SAVE_ENABLED";
    public static final String saveLocationKey = "SAVE_LOCATION";
    public static final String chartLocationKey = "CHART_LOCATION";
    public static final String reportLocationKey = "REPORT_LOCATION";
    public static final String reportCommentKey = "REPORT_COMMENT";
    public static final String uploadKey = "UPLOAD";
    public static final String overwriteKey = "OVERWRITE";
    public static final String editorViewKey = "EDITOR_VIEW";
    public static final String reportViewKey = "REPORT_VIEW";
    public static final String packageKey = "PACKAGE";
    public static final String packageFileKey = "PACKAGEFILE";
    public static final String referenceFileKey = "REFERENCEFILE";
    public static final String refFileNameKey = "REFERENCE_FNAME";
}
