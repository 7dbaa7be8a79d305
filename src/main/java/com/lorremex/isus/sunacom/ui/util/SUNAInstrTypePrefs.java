package com.lorremex.isus.sunacom.ui.util;

import com.lorremex.dacnet.instPkg.BaudRate;
import com.lorremex.isus.sunacom.settings.SettingsV2Bean;
import com.lorremex.isus.sunacom.ui.SUNAComInstaller;
import com.lorremex.shared.util.InstrumentTypePreferences;
import com.lorremex.shared.util.SharedPreferences;

/**
 * User preferences for instrument type = "SUNA".
 * <ul> <li>Baudrate (Baud300, ..., Baud115200)</li> </ul>
 * <p>Singleton class...retrieve instance by calling SUNAInstrTypePrefs.getInstance().</p>
 */
public class SUNAInstrTypePrefs extends InstrumentTypePreferences {

    /** Default baudrate used in serial I/O. */
    private static final BaudRate DEF_BAUD_RATE = SettingsV2Bean.DEF_SERIAL_BAUDRATE;

    /** KEY used to store source log file pref in replay log data mode. */
    private static final String KEY_REPLAY_LOGGED_DATA_FOLDER = "REPLAY_LOGGED_DATA_FOLDER";
    /** Source for log file in replay log data (defaults to the default data directory). */
    private static final String DEF_REPLAY_LOGGED_DATA_FOLDER = SharedPreferences.getDefaultDataDirPref();

    /**
     * Constructor. Singleton pattern private constructor called by initializer on demand holder.
     */
    private SUNAInstrTypePrefs() {
        // The node name includes the app build version, so each version keeps its own settings and
        // a new version starts from the defaults.
        super("uci_suna_instrType_" + SUNAComInstaller.getAppBuild().getVersion(), DEF_BAUD_RATE);
    }

    /** Returns the SUNAInstrTypePrefs instance. */
    public static SUNAInstrTypePrefs getInstance() {
        // The holder class is initialised on the first call, so the instance is created lazily and
        // only once, guarded by class initialisation.
        return SUNAInstrTypePrefsHolder.INSTANCE;
    }

    /** Inner static class responsible for the singleton pattern. */
    private static class SUNAInstrTypePrefsHolder {

        private static final SUNAInstrTypePrefs INSTANCE = new SUNAInstrTypePrefs();
    }

    /**
     * Stores the path name for log data source file - for re-play log data.
     *
     * @param path source directory path for log data file.
     */
    public void storeReplayLoggedDataFolder(String path) {
        preferences.put(KEY_REPLAY_LOGGED_DATA_FOLDER, path);
    }

    /**
     * Returns the folder path for log data source file - for re-play log data.
     *
     * @return the folder path for log data source file - for re-play log data.
     */
    public String getReplayLoggedDataFolder() {
        // The default was read from the data directory preference when this class loaded. A later
        // change to that preference does not affect it.
        return preferences.get(KEY_REPLAY_LOGGED_DATA_FOLDER, DEF_REPLAY_LOGGED_DATA_FOLDER);
    }
}
