package com.lorremex.shared.util;

import com.lorremex.dacnet.instPkg.BaudRate;

import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * Extend this class to implement preferences storage for a DACNet
 * instrument type.
 * <br><br>
 * Subclass of {@link InstrumentTypePreferences} stores and returns all
 * preferences for a DACNet instrument type. This includes preferences
 * that are common across all instrument types, such as default COM
 * port and baud rate, as well as specific preferences which are
 * specific to the instrument type.
 */
public abstract class InstrumentTypePreferences
{
    /**
     * Each key names a value under the instrument type's own node. Renaming a key leaves values
     * stored under the old name unread, so the getter falls back to its default.
     */
    private static final String KEY_BAUD_RATE = "BAUDRATE";
    private static final String KEY_COM_PORT = "COM_PORT";
    private static final String KEY_AUTOBAUD = "AUTOBAUD";
    private static final String KEY_TIME_SERIES_MODE = "TIME_SERIES_MODE";
    private static final String KEY_ACQUISITION_WIN_MODE = "ACQUISITION_WIN_MODE";
    private static final String KEY_SPECTRUM_GRAPH_MODE = "SPECTRUM_GRAPH_MODE";
    private static final String KEY_ABSORBANCE_GRAPH_MODE = "ABSORBANCE_GRAPH_MODE";
    private static final String KEY_UPGRADE_FW_FILE_FOLDER = "UPGRADE_FW_FILE_FOLDER";
    private static final String KEY_REPLAY_LOGGED_DATA_FOLDER = "REPLAY_LOGGED_DATA_FOLDER";

    /**
     * Resolved once, when this class is initialized. A later change to the shared data directory
     * preference does not change this default.
     */
    private static final String DEF_REPLAY_LOGGED_DATA_FOLDER =
            SharedPreferences.getDefaultDataDirPref();
    private static final String DEF_COM_PORT = "COM1";
    private static final boolean DEF_AUTOBAUD = false;
    private static final String DEF_TIME_SERIES_MODE = "editor";
    private static final String DEF_ACQUISITION_WIN_MODE = "acquisition";
    private static final String DEF_SPECTRUM_GRAPH_MODE = "editor";
    private static final String DEF_ABSORBANCE_GRAPH_MODE = "editor";
    private static final String DEF_UPGRADE_FW_FILE_FOLDER =
            SharedPreferences.getDefaultDataDirPref();

    /**
     * The default baud rate used by the transport (serial port) connection.
     */
    private final BaudRate defBaudRate;

    // The Java Preferences storage node for the instrument type
    protected Preferences preferences;

    /**
     * Constructor: initializes the preferences node for the subclass
     * that extends the InstrumentTypePreferences class.
     * @param prefPath the Java Preferences Storage node for the
     * instrument type
     * @param defBaudRate the default baud rate used by the transport
     * (serial port) connection
     */
    public InstrumentTypePreferences(String prefPath, BaudRate defBaudRate)
    {
        // The node is created if it does not exist. Subclasses built with the same prefPath read
        // and write the same stored values.
        preferences = NbPreferences.root().node(prefPath);
        this.defBaudRate = defBaudRate;
    }

    /**
     * Store the default baud rate for the instrument type.
     * @param baudRate the baud rate
     */
    public void storeDefaultBaudRatePref(BaudRate baudRate)
    {
        // The getter rebuilds the enum name by prefixing "B". toString must therefore return the
        // name without that prefix; if it returns "9600", the lookup is B9600.
        preferences.put(KEY_BAUD_RATE, baudRate.toString());
    }

    /**
     * Gets the baud rate for a specified instrument type.
     * @return the default baud rate
     */
    public BaudRate getDefaultBaudRatePref()
    {
        // Falls back to the constructor default when nothing is stored or the backing store cannot
        // be read.
        String baud = preferences.get(KEY_BAUD_RATE, defBaudRate.toString());
        // valueOf throws IllegalArgumentException when "B" plus the stored text names no BaudRate
        // constant.
        return BaudRate.valueOf("B" + baud);
    }

    /**
     * Store the default Com Port for the instrument type.
     * @param comPort the COM port of the instrument type
     */
    public void storeDefaultComPortPref(String comPort)
    {
        // Preferences.put rejects a null value with NullPointerException. This holds for every
        // store method here.
        preferences.put(KEY_COM_PORT,  comPort);
    }

    /**
     * Gets the Com Port for the instrument type.
     * @return the Default COM port
     */
    public String getDefaultComPortPref()
    {
        // Returns "COM1" until a port has been stored for this instrument type.
        return preferences.get(KEY_COM_PORT, DEF_COM_PORT);
    }

    /**
     * Store the Autobaud preference for the instrument type.
     * @param autobaud autobaud
     */
    public void storeDefaultAutobaudPref(boolean autobaud)
    {
        preferences.putBoolean(KEY_AUTOBAUD, autobaud);
    }

    /**
     * Gets the autobaud preference for the instrument type.
     * @return true or false for autobaud (default: false)
     */
    public boolean getDefaultAutobaudPref()
    {
        return preferences.getBoolean(KEY_AUTOBAUD, DEF_AUTOBAUD);
    }

    /**
     * Stores the docking mode of the 'Time Series' (Data Log) widget.
     * @param modeName the editor string representing graph mode
     */
    public void storeTimeSeriesDockingMode(String modeName)
    {
        // The mode text is stored as given, without checking. The getter returns "editor" until a
        // value is stored.
        preferences.put(KEY_TIME_SERIES_MODE, modeName);
    }
    
    /**
     * Gets the docking mode for the 'Time Series' (Data Log) widget
     * @return a string representing the docking mode
     */
    public String getTimeSeriesDockingMode()
    {
        return preferences.get(KEY_TIME_SERIES_MODE, DEF_TIME_SERIES_MODE);
    }
    
    /**
     * Stores the docking mode of the 'Acquisition' widget.
     * @param modeName the editor string representing graph mode
     */
    public void storeAcquisitionWindowDockingMode(String modeName)
    {
        // Unlike the graph widgets, this one defaults to "acquisition".
        preferences.put(KEY_ACQUISITION_WIN_MODE, modeName);
    }
    
    /**
     * Gets the docking mode for the 'Acquisition' widget
     * @return a string representing the docking mode
     */
    public String getAcquisitionWindowDockingMode()
    {
        return preferences.get(KEY_ACQUISITION_WIN_MODE, DEF_ACQUISITION_WIN_MODE);
    }
    
    /**
     * Stores the position for the 'Spectrum' (Graph) widget
     * @param modeName the editor string representing graph mode
     */
    public void storeSpectrumGraphDockingMode(String modeName)
    {
        preferences.put(KEY_SPECTRUM_GRAPH_MODE, modeName);
    }
    
    /**
     * Gets the docking mode for the 'Spectrum' (Graph) widget
     * @return a string representing the docking mode
     */
    public String getSpectrumGraphDockingMode()
    {
        return preferences.get(KEY_SPECTRUM_GRAPH_MODE, DEF_SPECTRUM_GRAPH_MODE);
    }
    
    /**
     * Stores the position for the 'Absorbance' (Graph) widget
     * @param modeName the editor string representing graph mode
     */
    public void storeAbsorbanceGraphDockingMode(String modeName)
    {
        preferences.put(KEY_ABSORBANCE_GRAPH_MODE, modeName);
    }
    
    /**
     * Gets the docking mode for the 'Absorbance' (Graph) widget
     * @return a string representing the docking mode
     */
    public String getAbsorbanceGraphDockingMode()
    {
        return preferences.get(KEY_ABSORBANCE_GRAPH_MODE, DEF_ABSORBANCE_GRAPH_MODE);
    }

    /**
     * Saves the parent directory for upgrading device firmware (writing firmware from the 
     * computer to the device). This is stored to avoid browsing for files from the same directory.
     * @param path the parent directory
     */
    public void storeUpgradeFwFileFolder(String path)
    {
        preferences.put(KEY_UPGRADE_FW_FILE_FOLDER, path);
    }
    
    /**
     * Gets the parent directory for the upgrading device firmware (writing firmware from the 
     * computer to the device). This is used to avoid browsing for files from the same directory.
     * @return a string representing the directory
     */
    public String getUpgradeFwFileFolder()
    {
        // Returns the last stored folder. If none is stored, it returns the data directory
        // resolved when the class was loaded.
        return preferences.get(KEY_UPGRADE_FW_FILE_FOLDER, DEF_UPGRADE_FW_FILE_FOLDER);
    }

    /**
     * Saves the path to the recent folder browsed during the 'Load Log File
     * for Replay...' operation.
     * @param path the folder where the logged data files are located
     */
    public void storeReplayLoggedDataFolder(String path)
    {
        preferences.put(KEY_REPLAY_LOGGED_DATA_FOLDER, path);
    }
    
    /**
     * Returns the folder last used to load a replay file, or the default data directory if none is
     * stored.
     */
    public String getReplayLoggedDataFolder()
    {
        return preferences.get(KEY_REPLAY_LOGGED_DATA_FOLDER,
                DEF_REPLAY_LOGGED_DATA_FOLDER);
    }

}
