package com.lorremex.shared.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class DiagnosticDataRepository {
    
    public static final String DIAGNOSTIC_DIR = "diagnostics";
    public static final String ZIP_EXT = ".zip";

    private File diagnosticDir;
    /**
     * Set only by initialize; it stays false until a base directory has been accepted and the
     * diagnostics folder recreated.
     */
    private boolean initCompleted = false;
    
    // Disable constructor
    protected DiagnosticDataRepository() {
        // Before initialize, paths resolve under the working directory, so getRepositoryPath still
        // returns a path.
        diagnosticDir = new File(".");
    }
    
    // Static singleton instance holder
    private static class DiagnosticDataRepositoryHolder {
        private static final DiagnosticDataRepository INSTANCE = new DiagnosticDataRepository();
    }

    // Retrieve singleton instance
    public static DiagnosticDataRepository instance() {
        return DiagnosticDataRepositoryHolder.INSTANCE;
    }

    public boolean initialize(File repositoryBaseDir) {
        File reposBaseDir;
        // A null or missing base falls back to the working directory rather than failing.
        if ((repositoryBaseDir == null) || (!repositoryBaseDir.exists())) {
            reposBaseDir = new File(".");
        } else {
            reposBaseDir = repositoryBaseDir;
        }

        diagnosticDir = new File(reposBaseDir, DIAGNOSTIC_DIR);
        // If the base exists but is a plain file, diagnosticDir still moves under it while
        // initCompleted keeps its previous value.
        if (reposBaseDir.isDirectory()) {
            initCompleted = checkDiagnosticsDirectory(true);
        }
        
        return initCompleted;
    }
    
    public boolean isInitComplete() {
        return initCompleted;
    }
    
    public void addDiagnosticFile(InstrumentType instType, DiagnosticFileType diagType, File toCopy) throws IOException {
        if (!initCompleted) {
            return;
        }

        // Passing false keeps existing content and only recreates the folder if it was removed
        // after initialize.
        if (!checkDiagnosticsDirectory(false)) {
            return;
        }
        
        File deviceDir = new File(diagnosticDir, instType.toString());
        if (!deviceDir.exists()) {
            if (!deviceDir.mkdir()) {
                throw new IOException("Unable to create directory " + deviceDir.getAbsolutePath());
            }
        }

        File typeDir = new File(deviceDir, diagType.toString());
        if (!typeDir.exists()) {
            if (!typeDir.mkdir()) {
                throw new IOException("Unable to create directory " + typeDir.getAbsolutePath());
            }
        }

        // A null file still leaves the instrument and type folders created.
        if (toCopy == null) {
            return;
        }

        Path source = toCopy.toPath();
        Path dest = typeDir.toPath();
        
        // Resolve file name to be different from the target
        File destFile = dest.resolve(toCopy.getName()).toFile();
        // A clashing name gets "(n)" inserted before its first dot: if "run.log.txt" exists,
        // "run(1).log.txt" is tried, then "run(2).log.txt", until a free name is found.
        if (destFile.exists()) {
            boolean exists = true;
            int count = 1;
            
            String name = toCopy.getName();
            int dotIndex = name.indexOf('.');
            while (exists) {
                String newName;
                if (dotIndex == -1) {
                    newName = name + "(" + count + ")";
                } else {
                    newName = name.substring(0, dotIndex) + "(" + count + ")" + name.substring(dotIndex);
                }
                
                File newDestFile = dest.resolve(newName).toFile();
                if (newDestFile.exists()) {
                    count++;
                } else {
                    exists = false;
                    name = newName;
                    destFile = newDestFile;
                }
            }
        }
        
        // Files.copy without REPLACE_EXISTING throws if the target exists, so the renaming above
        // has to find a free name first.
        Files.copy(source, destFile.toPath());
    }

    private boolean checkDiagnosticsDirectory(boolean deleteIfExists) {
        if (!diagnosticDir.exists()) {
            // mkdir creates only one level, so the base folder must already exist.
            if (!diagnosticDir.mkdir()) {
                return false;
            }
        } else if (deleteIfExists) {
            String path =  diagnosticDir.getAbsolutePath();
            // The delete result is not checked; success depends only on whether mkdir then
            // recreates the folder.
            FileUtils.deleteDir(diagnosticDir);
            diagnosticDir = new File(path);
            if (!diagnosticDir.mkdir()) {
                return false;
            }
        }
        
        return true;
    }
    
    public String getRepositoryPath(InstrumentType instType, DiagnosticFileType diagType) {
       File deviceDir = new File(diagnosticDir, instType.toString());
       File typeDir = new File(deviceDir, diagType.toString());
       
       return typeDir.getAbsolutePath();
    }
    
    /**
     * Only direct children of the type folder are deleted; File.delete returns false without
     * throwing on a non-empty subfolder.
     */
    public void cleanRepositoryDirectory(InstrumentType instType, DiagnosticFileType diagType) {
        File deviceDir = new File(diagnosticDir, instType.toString());
        File typeDir = new File(deviceDir, diagType.toString());

        if (typeDir.exists()) {
            File[] fileList = typeDir.listFiles();
            if (fileList != null) {
                for (File file : fileList) {
                    file.delete();
                }
            }
        }
    }
    
    public File createRepositoryZipfile(File outputDirectory, String fileName) throws IOException {
        // Returns null instead of throwing when the target folder is missing or not a folder, or
        // when the name is null.
        if (!outputDirectory.exists() || !outputDirectory.isDirectory() || (fileName == null)) {
            return null;
        }
        
        File outputFile = new File(outputDirectory, fileName);
        FileUtils.zipFolder(diagnosticDir, outputFile);
        
        return outputFile;
    }
}
