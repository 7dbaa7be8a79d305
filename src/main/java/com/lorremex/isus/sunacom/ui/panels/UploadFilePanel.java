/*
 * Disables the upload button, then checks the chosen file according to its type, and enables the
 * button again only if the check finishes without a SharedCoreException. A failed check shows the
 * exception in an error dialog and leaves the button disabled. The file chooser starts in the data
 * directory stored in SUNAPreferences.
 */
package com.lorremex.isus.sunacom.ui.panels;

import com.lorremex.isus.CalFileParser;
import com.lorremex.isus.sunacom.ui.util.SUNAPreferences;
import com.lorremex.shared.ui.filefilter.ExtensionFileFormat;
import com.lorremex.shared.ui.panels.FilePanel;
import com.lorremex.shared.util.SharedCoreException;

import java.io.File;

import javax.swing.JButton;

/**
 * A file selection panel that validates the chosen XML or calibration file
 * before enabling the upload button.
 */
public class UploadFilePanel extends FilePanel {

    private static final long serialVersionUID = 8310544743696027716L;


    public UploadFilePanel(JButton uploadBn, ExtensionFileFormat extension,
                           UploadFileType fileType) {
        super(uploadBn, extension, fileType, new File(SUNAPreferences.getDefaultDataDirPref()));
    }

    /**
     * Parses the selected file with CalFileParser and validates it with a false flag. Any
     * SharedCoreException from the check propagates to validateForm, which handles it.
     */
    private void validateSelectedCalFile() throws SharedCoreException {
        boolean isV2 = false;
        CalFileParser parser = new CalFileParser(getFile());
        parser.validateCalibrationFile(isV2);
    }

    @Override
    protected void validateForm() {
        uploadBn.setEnabled(false);

        try {
            switch (uploadFileType) {
                case XML:
                    validateSelectedXMLFile();
                    break;
                case CAL:
                    validateSelectedCalFile();
                    break;
            }
            uploadBn.setEnabled(true);
        } catch (SharedCoreException ex) {
            showErrorDialog(ex);
        }
    }
}
