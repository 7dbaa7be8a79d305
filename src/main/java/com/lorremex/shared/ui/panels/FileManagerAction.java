/*
 * A Swing Action for file manager operations that carries source and destination directories, the
 * FileInfo entries to act on, and the TabbedPanel it works with.
 */
package com.lorremex.shared.ui.panels;

import com.lorremex.shared.response.FileInfo;

import java.io.File;
import java.util.Collection;

import javax.swing.Action;

public interface FileManagerAction extends Action {
    
    File getDestinDir();
    
    void setDestinDir(File destinDir);

    File getSourceDir();
    
    void setSourceDir(File sourceDir);
    
    Collection<FileInfo> getFiles();
    
    void setFiles(Collection<FileInfo> files);
    
    void setTabbedPanel(TabbedPanel panel);    

}
