/*
 * Static lookup of this package's texts in its messages bundle, which is loaded for the default
 * locale when the class is first used.
 */
package com.lorremex.isus.sunacom.report;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of this package, read from its messages bundle.
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.lorremex.isus.sunacom.report.messages"; //$NON-NLS-1$

    /**
     * If the bundle itself cannot be found, getBundle throws while the class initializes, so every
     * getString call then fails.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * A missing key gives "!key!" rather than an exception, as enum constants read their texts
     * while the class loads.
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
