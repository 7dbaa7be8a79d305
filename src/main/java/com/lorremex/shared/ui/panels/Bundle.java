/*
 * Holds static accessors that look up FileManagerPanel messages by key in this package's resource
 * bundle through NbBundle.
 */
package com.lorremex.shared.ui.panels;

import org.openide.util.NbBundle;

class Bundle {
    /**
     * Takes no argument, so the message comes back exactly as stored.
     */
    static String FileManagerPanel_0() {
        return NbBundle.getMessage(Bundle.class, "FileManagerPanel.0");
    }

    static String FileManagerPanel_1() {
        return NbBundle.getMessage(Bundle.class, "FileManagerPanel.1");
    }

    static String FileManagerPanel_2() {
        return NbBundle.getMessage(Bundle.class, "FileManagerPanel.2");
    }

    /**
     * Passes its argument to NbBundle, which inserts it into the message's placeholder. The other
     * accessors that take one argument work the same way.
     */
    static String FileManagerPanel_3(Object number_of_local_data_files) {
        return NbBundle.getMessage(Bundle.class, "FileManagerPanel.3", number_of_local_data_files);
    }

    static String FileManagerPanel_4() {
        return NbBundle.getMessage(Bundle.class, "FileManagerPanel.4");
    }

    static String FileManagerPanel_5(Object number_of_instrument_data_files) {
        return NbBundle.getMessage(Bundle.class, "FileManagerPanel.5", number_of_instrument_data_files);
    }

    static String FileManagerPanel_6(Object number_of_local_data_files) {
        return NbBundle.getMessage(Bundle.class, "FileManagerPanel.6", number_of_local_data_files);
    }

    static String FileManagerPanel_7() {
        return NbBundle.getMessage(Bundle.class, "FileManagerPanel.7");
    }

    /**
     * The file type is only inserted into the text and is not checked here.
     */
    static String FileManagerPanel_8(Object file_type) {
        return NbBundle.getMessage(Bundle.class, "FileManagerPanel.8", file_type);
    }

    static String FileManagerPanel_9(Object local_directory_path) {
        return NbBundle.getMessage(Bundle.class, "FileManagerPanel.9", local_directory_path);
    }

    private void Bundle() {}
}
