/*
 * Orders and prints four-part version numbers, comparing the parts numerically from most to least
 * significant; no equals is defined, so whether two versions are the same is tested by compare
 * returning 0.
 */
package com.lorremex.dacnet.instPkg;

import java.io.Serializable;

/**
 * A version number Major.Minor[.Patch[_Build]]; parts that are not given are 0.
 */
public class Version implements Serializable {

    private static final long serialVersionUID = -2739502713464813337L;
    protected int majorVersion;
    protected int minorVersion;
    protected int patchVersion;
    protected int buildNumber;

    public Version() {
    }

    /**
     * Compares major, then minor, patch and build number.
     *
     * @param other the version to compare with.
     * @return a negative number, zero or a positive number as this version is lower than, equal
     * to or higher than the other.
     */
    public int compare(Version other) {
        // Numeric comparison ranks 1.10.0 above 1.2.0, unlike a string comparison of their texts.
        int result = Integer.compare(majorVersion, other.majorVersion);
        if (result == 0) {
            result = Integer.compare(minorVersion, other.minorVersion);
        }
        if (result == 0) {
            result = Integer.compare(patchVersion, other.patchVersion);
        }
        if (result == 0) {
            result = Integer.compare(buildNumber, other.buildNumber);
        }
        return result;
    }

    /**
     * @return Major.Minor.Patch, followed by _Build when there is a build number.
     */
    @Override
    public String toString() {
        String text = majorVersion + "." + minorVersion + "." + patchVersion;
        // The patch part is always printed, even when 0: a default Version prints 0.0.0, and build
        // 7 on 2.1.0 prints 2.1.0_7.
        return buildNumber != 0 ? text + "_" + buildNumber : text;
    }
}
