/*
 * Supplies localized display text for this package, fetched by key from the package's NetBeans
 * resource bundle.
 */
package com.lorremex.isus.common.ui.processing;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_ProcessedNitrateDataViewerAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ProcessedNitrateDataViewerAction");
    }

    private Bundle() {
    }
}
