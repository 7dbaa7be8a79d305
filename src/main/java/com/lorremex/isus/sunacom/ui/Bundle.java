package com.lorremex.isus.sunacom.ui;

import org.openide.util.NbBundle;

/**
 * Strongly typed helper class to access the contents of Bundle.properties.
 * This class is automatically recreated by the NetBeans IDE when
 * Bundle.properties is changed; it may also be recreated whenever
 * a static method is used that is not yet present in this file.
 * The code in this file is designed to reduce compilation warnings.
 * It specifically accounts for the case of a resource bundle
 * without any localizing bundles, such as this one.
 * @see NbBundle
 */
class Bundle {

    /**
     * Name for the SUNA dashboard action.
     */
    static String CTL_SUNADashboardAction() {
        // Each accessor reads its key from this package's Bundle.properties at call time, so
        // renaming a key there means renaming it here too. NbBundle throws
        // MissingResourceException when a key is absent.
        return NbBundle.getMessage(Bundle.class, "CTL_SUNADashboardAction");
    }
    /**
     * Title for the SUNA Dashboard window.
     */
    static String CTL_SUNADashboardTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_SUNADashboardTopComponent");
    }
    /**
     * Help text displayed when the user hovers the mouse over the SUNA
     * dashboard.
     */
    static String HINT_SUNADashboardTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_SUNADashboardTopComponent");
    }
    private void Bundle() {
    }
}
