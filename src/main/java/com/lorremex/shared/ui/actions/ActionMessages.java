/*
 * Serves action texts and icon paths from one bundle loaded when the class initialises, so a
 * missing bundle makes the class fail to load. Every lookup then reads that single bundle
 * instance, and a missing key never throws.
 */
package com.lorremex.shared.ui.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts and icon paths of the actions, read from the messages bundle of this package.
 */
public final class ActionMessages {

    private static final String BUNDLE_NAME = "com.lorremex.shared.ui.actions.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private ActionMessages() {
    }

    /**
     * Returns the text for the key, or the key between '!' when the bundle lacks it.
     *
     * @param key The key of the text.
     * @return The text.
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
