package com.lorremex.isus.sunacom.ui.wizard.calibrate;

import org.openide.util.NbBundle;

/**
 * Accessors for this package's localized strings; each one looks up its key in the package
 * resource bundle at call time, not once at class load.
 */
class Bundle {

    /**
     * @return the localized text for SUNACalibrationVisualPanel4.name.
     */
    static String SUNACalibrationVisualPanel4_name() {
        return NbBundle.getMessage(Bundle.class,
            "SUNACalibrationVisualPanel4.name");
    }

    /**
     * @return the localized text for reportDirFileChooserTitle.
     */
    static String reportDirFileChooserTitle() {
        return NbBundle.getMessage(Bundle.class,
            "reportDirFileChooserTitle");
    }

    /**
     * @return the localized text for reportDirPropertyKey.
     */
    static String reportDirPropertyKey() {
        return NbBundle.getMessage(Bundle.class,
            "reportDirPropertyKey");
    }

    private void Bundle() {
    }
}
