/*
 * Static lookups of localized display names for this package's system actions. Each method passes
 * NbBundle a key spelled like the method itself, and the action classes call these from getName.
 */
package com.lorremex.shared.ui.actions.system;

import org.openide.util.NbBundle;

class Bundle {

    // System actions
    static String CTL_DACCalibrationDialogAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_DACCalibrationDialogAction");
    }

    static String CTL_DisplayInstrumentOutputAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_DisplayInstrumentOutputAction");
    }

    static String CTL_DisplayProcessedOutputAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_DisplayProcessedOutputAction");
    }

    static String CTL_ShowSensorSelectDialogAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ShowSensorSelectDialogAction");
    }

    private void Bundle() {
    }
}
