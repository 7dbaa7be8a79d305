/*
 * Describes the file kinds the program handles, each with a type label, one or more extensions, a
 * display description and a filename regular expression built once in the constructor. The
 * comma-separated extension string becomes a list, and the regex is an alternation of one
 * end-anchored branch per extension; constants given a fourth argument also require that text just
 * before the dot.
 */
package com.lorremex.shared.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

/**
 * File Type definition and manipulation.
 */
public enum FileType {

    /**
     * Type labels and extensions repeat across constants: four use txt, and RAWBIN and RAWASCII
     * share RAW. Neither getType nor an extension alone identifies a constant.
     */
    BIN("Data", "bin", "Data Files"),
    CSV("Data", "csv", "Data Files"),
    CTD("Data", "ctd", "Data Files"),
    LOG("LOG", "log", "Log Files"),
    CAL("CAL", "cal", "Calibration Files"),
    EVL("Evaluation", "evl", "Evaluation Files"),
    TXT("TXT", "txt", "STOR-X Schedule Files"),
    HCATFWTXT("HCAT_FIRMWARE_TXT", "txt", "HCAT Firmware File"),
    HCATEPFWTXT("HCATEP_FIRMWARE_TXT", "txt", "HCAT-EP Firmware File"),
    DATA("DAT", "dat,raw", "Raw Data Files"),
    ZCOEFF("ZCOEFF", "cal", "ZCeofficient Files"),
    PACKAGE("XML", "xml", "Instrument Package Files"),
    SCHEDULE("SCH", "txt", "Schedule Files"),
    /**
     * The fourth argument narrows the match to names ending in that text plus the extension, so
     * RAWBIN accepts data_raw.bin but not data.bin, while BIN accepts both.
     */
    RAWBIN("RAW", "bin", "Raw Data Files", "_raw"),
    RAWASCII("RAW", "csv", "Raw Data Files", "_raw"),
    PROASCII("PRO", "csv", "Processed Data Files", "_pro"),
    STORXLOG("LOG", "log,msg", "Log Files"),
    STORXPROG("RUN", "run", "Program Files"),
    FIRMWARE("FIRMWARE", "sfw", "Acme Firmware Files"),
    FIREPATCH("PATCH", "gz", "Firmware Patch Files"),
    FIREBLANK("BLK", "bin", "Blank Files", "_blk"),
    FIRESEQUENCE("SEQUENCE", "xml", "Profile Sequence Files");

    private final String type;
    private Collection<String> extensions;
    private String description;
    private String filenameRegExp;

    FileType(String fileType, String extensionString, String description) {
        this.type = fileType;
        this.extensions = new ArrayList<String>();
        // Splits on commas with no trimming, so "dat,raw" yields dat and raw, and a space after a
        // comma would become part of the extension.
        StringTokenizer st = new StringTokenizer(extensionString, ",");
        while (st.hasMoreElements()) {
            this.extensions.add(st.nextToken());
        }
        this.description = description;
        this.filenameRegExp = createFilenameRegExp(this.extensions);
    }

    FileType(String fileType, String extensionString, String description, String suffix) {
        this(fileType, extensionString, description);
        // Replaces the suffix-free regex that the delegated constructor already built, reusing the
        // extensions it parsed.
        this.filenameRegExp = createFilenameRegExp(this.extensions, suffix);
    }

    /**
     * Gets the file type description.
     * 
     * @return The file type description.
     */
    @Override
    public String toString() {
        // Returns the description, not the constant name, so lists display the description while
        // valueOf still needs the name.
        return this.description;
    }

    /**
     * Gets the file type.
     * 
     * @return The file type.
     */
    public String getType() {
        return this.type;
    }

    /**
     * Gets the file extensions.
     * 
     * @return The file extensions.
     */
    public Collection<String> getExtensions() {
        // Returns the enum's own list, so changes made through it persist, and they are not
        // reflected in the regex computed at construction.
        return this.extensions;
    }

    /**
     * Gets the regular expression for the file type.
     * 
     * @return The regular expression.
     */
    public String getFilenameRegExp() {
        return this.filenameRegExp;
    }

    /**
     * Create a regular expression for this file type. Only use to extend
     * functionality internally.
     * 
     * @param extList The file extension list.
     * 
     */
    private String createFilenameRegExp(Collection<String> extList) {
        String regExp = "";
        for (String extension : extList) {
            regExp += ".*\\." + extension + "$|";
        }
        // Drops the trailing bar: dat,raw builds .*\.dat$|.*\.raw$| and returns .*\.dat$|.*\.raw$.
        // An empty list would give end index -1 and throw StringIndexOutOfBoundsException.
        return regExp.substring(0, regExp.length() - 1);
    }

    private String createFilenameRegExp(Collection<String> extList, String suffix) {
        String regExp = "";
        for (String extension : extList) {
            regExp += ".*" + suffix + "\\." + extension + "$|";
        }
        return regExp.substring(0, regExp.length() - 1);
    }
}
