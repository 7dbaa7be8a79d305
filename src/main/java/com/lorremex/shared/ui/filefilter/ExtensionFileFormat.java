/*
 * Matches a file name's last extension against a fixed list, ignoring case.
 */
package com.lorremex.shared.ui.filefilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Accepts the files with one of the given extensions, in any case. The
 * extensions are given without the dot.
 */
public class ExtensionFileFormat extends BaseFileFilter {

    private final Collection<String> extensions;

    public ExtensionFileFormat(String extension, String description) {
        super(description);
        this.extensions = new ArrayList<>();
        this.extensions.add(extension);
    }

    public ExtensionFileFormat(Collection<String> extensions, String description) {
        super(description);
        // The list is copied, so later changes to the caller's collection do not change this
        // filter.
        this.extensions = new ArrayList<>(extensions);
    }

    @Override
    public boolean accept(File dir, String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        // The last dot is used: "run.01.RAW" gives "RAW", which matches "raw". A name ending in a
        // dot gives an empty extension.
        String extension = name.substring(dot + 1);
        for (String accepted : extensions) {
            if (accepted.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }
}
