package com.lorremex.shared.ui.options;

import org.openide.util.NbBundle;

/**
 * Localized texts of the options category.
 */
class Bundle {
    
    /**
     * @return the localized text for "OptionsCategory_Keywords_MessageLogging".
     */
    static String OptionsCategory_Keywords_MessageLogging() {
        // NbBundle looks up the key in Bundle.properties of this package.
        return NbBundle.getMessage(Bundle.class, "OptionsCategory_Keywords_MessageLogging"); // NOI18N
    }

    /**
     * @return the localized text for "OptionsCategory_Name_MessageLogging".
     */
    static String OptionsCategory_Name_MessageLogging() {
        // NbBundle throws MissingResourceException if this key is absent.
        return NbBundle.getMessage(Bundle.class, "OptionsCategory_Name_MessageLogging"); // NOI18N
    }

    private void Bundle() {
    }
    
}
