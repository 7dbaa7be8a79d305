package com.lorremex.shared.util;

import com.lorremex.dacnet.util.EventLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * This class add several additional methods to the standard Java Properties methods.
 */
public class TypedProperties extends Properties {

    /**
     * Fixed so that serialized instances stay compatible across recompiles.
     */
    private static final long serialVersionUID = 787501668990243749L;

    /** The UTF-8 character set name used to read the properties file. */
    private static final String UTF8_CHARSET = "UTF-8";

    /**
     * Constructor that loads the properties from the given file name and maintains them.
     * 
     * @param fileName full path and file name of the properties file
     */
    public TypedProperties(String fileName) throws SharedCoreException {
        super();

        // The file is read once, at construction. Values set later live only in memory and are
        // never written back.
        load(fileName);
    }

    /**
     * Loads the file into properties. All other setters on this class are stored in memory only. Any values set on this
     * class are used during runtime but are not saved to the properties file.
     * 
     * @param fileName
     * @throws SharedCoreException
     */
    private void load(String fileName) throws SharedCoreException {
        // load the properties file
        InputStreamReader reader;
        try {
            FileInputStream fileStream = new FileInputStream(fileName);
            // Wrapped in a UTF-8 reader because Properties.load(InputStream) would decode the file
            // as ISO-8859-1.
            reader = new InputStreamReader(fileStream, Charset.forName(UTF8_CHARSET));
        } catch (FileNotFoundException ex) {
            Object[] params = { fileName };
            EventLog.instance().debug(LogMessage.M1600, "SharedLib", params, ex);
            // Logged at debug level as well as thrown, so the file name is recorded even if the
            // caller discards the exception.
            throw new SharedCoreException(LogMessage.M1600, params, ex);
        }

        try {
            load(reader);
        } catch (IOException ex) {
            Object[] params = { fileName };
            EventLog.instance().debug(LogMessage.M1601, "SharedLib", params, ex);
            throw new SharedCoreException(LogMessage.M1601, params, ex);
        } finally {
            try {
                // Closed whether or not loading succeeded. A failure to close is ignored.
                reader.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Gets a property as a string given a default value.
     * 
     * @param key the key of the property
     * @param defaultValue the value to use in the case the property does not exist
     * 
     * @return a string representing the property value
     */
    public String getStringProperty(String key, String defaultValue) {
        // A missing key logs M1602 with the default value and then returns the default.
        String propValue = getProperty(key);
        if (propValue == null) {
            Object[] params = { key, defaultValue };
            EventLog.instance().warn(LogMessage.M1602, "SharedLib", params);
            propValue = defaultValue;
        }

        return propValue;
    }

    /**
     * Gets a property as an integer given a default value
     * 
     * @param key the key of the property
     * @param defaultValue the value to use in the case the property does not exist or is bad formatted
     * 
     * @return an integer representing the property value
     */
    public int getIntegerProperty(String key, int defaultValue) {
        String propValueStr = getProperty(key);
        int propValue;
        if (propValueStr == null) {
            Object[] params = { key, defaultValue };
            EventLog.instance().warn(LogMessage.M1602, "SharedLib", params);
            propValue = defaultValue;
        } else {
            try {
                propValue = Integer.parseInt(propValueStr);
            } catch (NumberFormatException nfEx) {
                // Badly formatted text falls back to the default and is logged twice: a debug line
                // with the raw text and an M1603 warning.
                propValue = defaultValue;
                String msg = "Problem parsing " + propValueStr + " as an integer. Resetting to default value of "
                        + defaultValue;
                EventLog.instance().debug(msg, "SharedLib", nfEx);
                Object[] params = { key, propValueStr, defaultValue };
                EventLog.instance().warn(LogMessage.M1603, "SharedLib", params, nfEx);
            }
        }

        return propValue;
    }

    /**
     * Gets a property as a long integer given a default value
     * 
     * @param key the key of the property
     * @param defaultValue the value to use in the case the property does not exist or is bad formatted
     * 
     * @return a long representing the property value
     */
    public long getLongProperty(String key, long defaultValue) {
        String propValueStr = getProperty(key);
        long propValue;
        if (propValueStr == null) {
            Object[] params = { key, defaultValue };
            EventLog.instance().warn(LogMessage.M1602, "SharedLib", params);
            propValue = defaultValue;
        } else {
            try {
                propValue = Long.parseLong(propValueStr);
            } catch (NumberFormatException nfEx) {
                propValue = defaultValue;
                String msg = "Problem parsing " + propValueStr + " as a long. Resetting to default value of "
                        + defaultValue;
                EventLog.instance().debug(msg, "SharedLib", nfEx);
                Object[] params = { key, propValueStr, defaultValue };
                EventLog.instance().warn(LogMessage.M1603, "SharedLib", params, nfEx);
            }
        }

        return propValue;
    }

    /**
     * Gets a property as a boolean given a default value
     * 
     * @param key the key of the property
     * @param defaultValue the value to use in the case the property does not exist
     * 
     * @return an boolean representing the property value
     */
    public boolean getBooleanProperty(String key, boolean defaultValue) {
        String propValueStr = getProperty(key);
        boolean propValue;
        if (propValueStr == null) {
            Object[] params = { key, defaultValue };
            EventLog.instance().warn(LogMessage.M1602, "SharedLib", params);
            propValue = defaultValue;
        } else {
            // Any value other than "true", in any case, gives false, not the default. So "yes" or
            // "1" read as false.
            propValue = Boolean.parseBoolean(propValueStr);
        }
        return propValue;
    }

    /**
     * Gets a property as a double given a default value
     * 
     * @param key the key of the property
     * @param defaultValue the value to use in the case the property does not exist or is bad formatted
     * 
     * @return a double representing the property value
     */
    public double getDoubleProperty(String key, double defaultValue) {
        String propValueStr = getProperty(key);
        double propValue;
        if (propValueStr == null) {
            Object[] params = { key, defaultValue };
            EventLog.instance().warn(LogMessage.M1602, "SharedLib", params);
            propValue = defaultValue;
        } else {
            try {
                // Accepts any form Double.parseDouble accepts, including "NaN" and "Infinity".
                // Those are returned as-is, not replaced by the default.
                propValue = Double.parseDouble(propValueStr);
            } catch (NumberFormatException nfEx) {
                String msg = "Problem parsing " + propValueStr + " as a double. Resetting to default value of "
                        + defaultValue;
                EventLog.instance().debug(msg, "SharedLib", nfEx);

                propValue = defaultValue;
                Object[] params = { key, propValueStr, defaultValue };
                EventLog.instance().warn(LogMessage.M1603, "SharedLib", params, nfEx);
            }
        }

        return propValue;
    }

    /**
     * Gets a property as a Date given a default value.
     * 
     * @param key the key of the property
     * @param format The SimpleDateFormat object to be used to parse the Date value.
     * @param defaultValue the value to use in the case the property does not exist or is bad formatted
     * 
     * @return a Date representing the property value
     */
    public Date getDateProperty(String key, SimpleDateFormat format, Date defaultValue) {
        String propValueStr = getProperty(key);
        Date propValue;
        if (propValueStr == null) {
            Object[] params = { key, defaultValue };
            EventLog.instance().warn(LogMessage.M1602, "SharedLib", params);
            propValue = defaultValue;
        } else {
            try {
                // DateFormat.parse(String) may stop before the end of the text, so trailing
                // characters after a valid date are ignored and do not trigger the default.
                propValue = format.parse(propValueStr);
            } catch (ParseException parseEx) {
                String msg = "Problem parsing " + propValueStr + " as a Date. Resetting to default value of "
                        + defaultValue;
                EventLog.instance().debug(msg, "SharedLib", parseEx);

                propValue = defaultValue;
                Object[] params = { key, propValueStr, defaultValue };
                EventLog.instance().warn(LogMessage.M1603, "SharedLib", params, parseEx);
            }
        }

        return propValue;
    }

}
