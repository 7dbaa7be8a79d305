/*
 * Lets one filter class serve both a file chooser and File.listFiles. The File form delegates to
 * the name form, so a subclass writes its rule once, on the name alone.
 */
package com.lorremex.shared.ui.filefilter;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter usable both by a <code>JFileChooser</code> and by
 * <code>File.listFiles</code>. Subclasses decide on the file name alone.
 */
public abstract class BaseFileFilter extends FileFilter implements FilenameFilter {

    private final String description;

    protected BaseFileFilter(String description) {
        this.description = description;
    }

    /**
     * Accepts directories, so the chooser can browse them, and the files
     * whose name is accepted.
     */
    @Override
    public boolean accept(File file) {
        // getParentFile() is null for a bare name such as "a.xml", which is why the name form must
        // accept a null directory. Directories pass whatever their name, so a chooser filtered to
        // xml can still enter folders.
        return file.isDirectory() || accept(file.getParentFile(), file.getName());
    }

    /**
     * Accepts the file name; the directory may be <code>null</code>.
     *
     * @param dir The directory of the file, or null.
     * @param name The file name.
     * @return True if the name is accepted.
     */
    @Override
    public abstract boolean accept(File dir, String name);

    @Override
    public String getDescription() {
        return description;
    }
}
