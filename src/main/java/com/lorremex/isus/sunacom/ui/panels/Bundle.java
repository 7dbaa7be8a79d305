/*
 * Returns localized strings for the settings panels. Each method looks up a fixed key in this
 * package's resource bundle, and the overloads with arguments pass them to NbBundle, which fills
 * them into the message pattern's placeholders in order.
 */
package com.lorremex.isus.sunacom.ui.panels;

import org.openide.util.NbBundle;

/**
 * Convenience class for obtaining localized strings contained in resource bundle.
 *
 */
class Bundle {

    static String AdvancedSettingsPanel_0() {

        return NbBundle.getMessage(Bundle.class, "AdvancedSettingsPanel.0");
    }

    /**
     * The range and units fill the first and second placeholders of the AdvancedSettingsPanel.1
     * pattern.
     */
    static String AdvancedSettingsPanel_1(Object nitrate_range_, Object nitrate_units_) {

        return NbBundle.getMessage(Bundle.class, "AdvancedSettingsPanel.1", nitrate_range_, nitrate_units_);
    }

    static String AdvancedSettingsPanel_2() {

        return NbBundle.getMessage(Bundle.class, "AdvancedSettingsPanel.2");
    }

    static String AdvancedSettingsPanel_3() {

        return NbBundle.getMessage(Bundle.class, "AdvancedSettingsPanel.3");
    }

    static String GeneralSettingsPanel_0() {

        return NbBundle.getMessage(Bundle.class, "GeneralSettingsPanel.0");
    }

    /**
     * Interval, offset and duration fill placeholders zero to two of the GeneralSettingsPanel.1
     * pattern, in that order.
     */
    static String GeneralSettingsPanel_1(Object sample_interval_, 
                                         Object sample_offset_, 
                                         Object sample_duration_) {

        return NbBundle.getMessage(Bundle.class, "GeneralSettingsPanel.1", sample_interval_, sample_offset_, sample_duration_);
    }

    /**
     * Uses the same interval and offset order as GeneralSettingsPanel_1, for a message without a
     * duration.
     */
    static String GeneralSettingsPanel_2(Object sample_interval_, Object sample_offset_) {

        return NbBundle.getMessage(Bundle.class, "GeneralSettingsPanel.2", sample_interval_, sample_offset_);
    }

    private void Bundle() {
    }
}
