package com.lorremex.view.util;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.viewer.util.LogMessage;

import java.io.File;
import java.io.IOException;

import org.openide.cookies.EditorCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.UserQuestionException;

/**
 * General Utility methods for use in this package.
 */

public class Util {
    
    /**
     * Utility method to load in the supplied file for editing. Used
     * for loading in a log file to be viewed, or a package file to
     * be edited. So it knows which editor to use based on the file
     * extension.
     */
    public static void loadFile(File textFile) {

        // The lookup below can fail. When it does, the path and the failure message are logged and
        // nothing is opened.
        DataObject dObj;
        FileObject fObj = FileUtil.toFileObject(textFile);

        try {
            dObj = DataObject.find(fObj);

        } catch (DataObjectNotFoundException nfEx) {
            String[] args = { textFile.getAbsolutePath(), nfEx.getMessage() };
            EventLog.instance().error(LogMessage.M6650, "DataConvert", args);
            return;
        }
        try {
            // A file type with no editor support has no EditorCookie, so the call returns without
            // opening anything and without logging.
            EditorCookie cookie = (EditorCookie) dObj.getLookup().lookup(EditorCookie.class);
            if (cookie != null) {
                // The editor is opened before the document is loaded. A UserQuestionException from
                // either call is ignored, while any other IOException is logged with the file
                // path.
                cookie.open();
                cookie.openDocument();
            }

        } catch (UserQuestionException e) {
            // Ignore these special exceptions

        } catch (IOException ioEx) {
            String[] args = { textFile.getAbsolutePath(), ioEx.getMessage() };
            EventLog.instance().error(LogMessage.M6660, "DataConvert", args);
        }
    }
}
