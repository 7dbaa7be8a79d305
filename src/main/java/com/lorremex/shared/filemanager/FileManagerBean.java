/*
 * Holds one list of file info per file type. The constructor seeds an empty list for each given
 * type, and setFileList replaces a type's list outright.
 */
package com.lorremex.shared.filemanager;

import com.lorremex.shared.response.FileInfo;
import com.lorremex.shared.util.FileType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores file lists keyed by FileType.
 */
public class FileManagerBean {

    protected Map<FileType, ArrayList<FileInfo>> fileMap = new HashMap<FileType, ArrayList<FileInfo>>();

    public FileManagerBean(Collection<FileType> fileTypes) {
        for (FileType type : fileTypes) {
            fileMap.put(type, new ArrayList<FileInfo>());
        }
    }

    public Collection<FileInfo> getFileList(FileType type) {
        // Returns null for a type that was neither passed to the constructor nor set.
        return fileMap.get(type);
    }

    public void setFileList(FileType type, ArrayList<FileInfo> fileList) {
        fileMap.put(type, fileList);
    }
}
