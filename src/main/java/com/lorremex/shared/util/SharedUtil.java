package com.lorremex.shared.util;

import com.lorremex.dacnet.util.EventLog;

import java.io.File;

import org.apache.log4j.Level;

/**
 *
 * Utility methods for the DAC project.
 * 
 */
public class SharedUtil {

    private static final String UNIT_TEST_DIR = "test" + File.separator + "unit";

    // Prevent instantiation
    private SharedUtil() {
    }

    /**
     * Get the project directory.
     * 
     * @return The directory related to the project.
     */
    public static String getProjectDir() {
        // Requires the nbjunit.workdir property, with "build" in its path. For example,
        // "/p/mod/build/test" gives "/p/mod", since the -1 drops the separator before "build".
        String junitWorkDir = System.getProperty("nbjunit.workdir");
        int buildInd = junitWorkDir.lastIndexOf("build");
        String nbModuleDir = junitWorkDir.substring(0, buildInd - 1);

        System.out.println("nbMmoduleDir==>" + nbModuleDir);
        return nbModuleDir;
    }

    /**
     * Initializes logging for unit test
     * 
     * @param loggerName
     *            The name for the logger.
     */
    public static void initializeLogging(String loggerName) {
        String projectDir = SharedUtil.getProjectDir();
        String configPath = projectDir + File.separator + SharedUtil.UNIT_TEST_DIR; 
        EventLog.instance().initalize(new File(configPath), loggerName,
                configPath);
        // Set after initialization so unit tests always log at DEBUG.
        EventLog.instance().setLevel(Level.DEBUG);
    }
}
