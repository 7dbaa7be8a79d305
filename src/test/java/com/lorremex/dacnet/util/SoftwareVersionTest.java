/*
 * Checks that software versions compare numerically field by field, even with a leading name, and
 * that toString gives back the text as given.
 */
package com.lorremex.dacnet.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The program picks the instrument's command set and features by comparing firmware versions.
 */
class SoftwareVersionTest {

    @Test
    void comparesNumberByNumberFromMajorToBuild() {
        SoftwareVersion v229 = new SoftwareVersion("2.2.9");
        // Fields compare as numbers, so 10 ranks above 2 even though the text "10" sorts before
        // "2".
        assertTrue(new SoftwareVersion("SUNA 2.10.0").compare(v229) > 0, "10 is above 2, not below");
        assertTrue(new SoftwareVersion("1.9.9").compare(v229) < 0);
        assertEquals(0, new SoftwareVersion("2.2.9").compare(v229));
        // A fourth number after an underscore ranks the version above the same three numbers
        // without it.
        assertTrue(new SoftwareVersion("2.2.9_3").compare(v229) > 0);
        assertEquals("SUNA 2.10.0", new SoftwareVersion("SUNA 2.10.0").toString());
    }
}
