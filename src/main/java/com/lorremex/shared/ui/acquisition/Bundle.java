/*
 * Static helpers that fetch the CTL_MultiInstrTimeSeriesGraphTopComponent and
 * HINT_MultiInstrTimeSeriesGraphTopComponent strings, by key, from this package's NbBundle
 * resources.
 */
package com.lorremex.shared.ui.acquisition;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_MultiInstrTimeSeriesGraphTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_MultiInstrTimeSeriesGraphTopComponent");
    }

    static String HINT_MultiInstrTimeSeriesGraphTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_MultiInstrTimeSeriesGraphTopComponent");
    }

    private void Bundle() {}
}
