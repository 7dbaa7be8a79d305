/*
 * Opens files for writing after asking the user before an overwrite, and opens files in the
 * NetBeans editor. Failures in either path are logged to EventLog under the InstrFileUtil node.
 */
package com.lorremex.common.util;

import com.lorremex.dacnet.util.EventLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;

import org.openide.cookies.EditorCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;

public class NetbeansFileUtil {
    
    /**
     * Returns a UTF-8 writer that the caller must close, or null when the user declines the
     * overwrite, the parent directory is missing, or the file cannot be written or opened.
     */
    public static BufferedWriter openfile(File file){ 
        boolean writeCal = true;
        if (file.exists()) {
            // Shows a modal Swing dialog with no parent window, so this call blocks until the user
            // answers.
            int retValue = JOptionPane.showConfirmDialog(null, "Are you sure you want to overwrite \n"
                    + file.getName(), "File Exists", JOptionPane.OK_CANCEL_OPTION);
            // only overwrite when the user explicitly confirmed
            if (retValue != JOptionPane.OK_OPTION) {
                writeCal = false;
            }
        } else {
            // The file must have a parent path, since getParentFile returns null otherwise.
            if (file.getParentFile().exists()) {
                try {
                    file.createNewFile();
                } catch (IOException io) {
                    // Creation failure is only logged; the canWrite check below then fails for the
                    // missing file and null is returned.
                    EventLog.instance().debug("Error creating new file " + file.getAbsolutePath(), LogMessage.INSTR_FILE_UTIL_NODE);
                }
            } else {
                EventLog.instance().error(LogMessage.NO_DIRECTORY, LogMessage.INSTR_FILE_UTIL_NODE, file.getParent());
                writeCal = false;
            }
        }
        if (file.canWrite() && writeCal) {
            try {
                // Opening the stream truncates an existing file, so the old contents are lost once
                // the user confirms.
                FileOutputStream outFile = new FileOutputStream(file);
                return new BufferedWriter(new OutputStreamWriter(outFile,StandardCharsets.UTF_8));   
            } catch (IOException io) {
                EventLog.instance().debug("Error writing to file " + file.getAbsolutePath(), LogMessage.INSTR_FILE_UTIL_NODE);
            }
        }
        return null;
    }
    
    public static void loadFile(File newFile) {
        FileObject fo = FileUtil.toFileObject(newFile);
        try {
            DataObject d = DataObject.find(fo);
            EditorCookie ec = d.getLookup().lookup(EditorCookie.class);
            // open() shows the editor and openDocument() loads its contents before the opened
            // panes are repainted.
            ec.open();

            ec.openDocument();
            final JEditorPane[] panes = ec.getOpenedPanes();
            for (JEditorPane pane : panes) {
                pane.repaint();
            }
        } catch (DataObjectNotFoundException ex) {
            // Both failure kinds log the same LOAD_FILE_FAILED message with the file's absolute
            // path.
            EventLog.instance().error(LogMessage.LOAD_FILE_FAILED, LogMessage.INSTR_FILE_UTIL_NODE, newFile.getAbsolutePath());
        } catch (IOException ioex) {
            EventLog.instance().error(LogMessage.LOAD_FILE_FAILED, LogMessage.INSTR_FILE_UTIL_NODE, newFile.getAbsolutePath());
        }

    }
}
