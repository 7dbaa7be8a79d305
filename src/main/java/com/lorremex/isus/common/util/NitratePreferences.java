/*
 * Typed static accessors for nitrate-specific user settings, built on the preferences store
 * inherited from SharedPreferences. Each setting pairs a store method with a get method over one
 * string key, and the getter returns a fixed default when nothing is stored under that key.
 * Nothing is cached here, so a value stored anywhere is seen by the next get call. The class is
 * abstract and has only static members, so it is used without instances.
 */
package com.lorremex.isus.common.util;

import com.lorremex.shared.util.SharedPreferences;

public abstract class NitratePreferences extends SharedPreferences {

    /**
     * Keys under which values are persisted; renaming one makes previously stored values
     * unreachable, and its getter then returns the default.
     */
    private static final String NITRATE_MOLAR = "NITRATE_MOLAR";
    private static final String LAMP_THRESHOLD = "LAMP_THRESHOLD";
    private static final String MBYTE_ERASURE_TIME = "MBYTE_ERASURE_TIME";
    private static final String ENABLE_ABSORBANCE_GRAPH = "ENABLE_ABSORBANCE_GRAPH";
    private static final String ABSORBANCE_MIN_WLENGTH = "ABSORBANCE_MIN_WLENGTH";
    private static final String ABSORBANCE_HISTORY_LIMIT = "ABSORBANCE_HISTORY_LIMIT";
    private static final String ABSORBANCE_HISTORY_UNLIMITED = "ABSORBANCE_HISTORY_UNLIMITED";
    private static final String PROCESSED_HISTORY_LIMIT = "PROCESSED_HISTORY_LIMIT";
    private static final String PROCESSED_HISTORY_UNLIMITED = "PROCESSED_HISTORY_UNLIMITED";

    /**
     * Both unlimited flags default to false; each flag and its numeric limit are stored under
     * separate keys and combined by callers.
     */
    private static final boolean DEF_PROCESSED_HISTORY_UNLIMITED = false;
    private static final boolean DEF_ABSORBANCE_HISTORY_UNLIMITED = false;
    private static final boolean DEF_ENABLE_ABSORBANCE_GRAPH = true;
    private static final boolean DEF_NITRATE_MOLAR = true;

    /**
     * Returned by getAbsorbanceMinWaveLength until a value has been stored.
     */
    private static final double DEF_ABSORBANCE_MIN_WLENGTH = 210;

    private static final long DEF_LAMP_THRESHOLD = 1000;
    private static final long DEF_MBYTE_ERASURE_TIME = 5000;
    private static final int DEF_PROCESSSED_HISTORY_LIMIT = 500;
    private static final int DEF_ABSORBANCE_HISTORY_LIMIT = 500;

    /**
     * Public range bounds for key command response time and retry count, offered to callers; no
     * accessor in this class stores these settings.
     */
    public static final int MIN_KEY_COMMAND_RESPONSE_TIME = 5;
    public static final int MAX_KEY_COMMAND_RESPONSE_TIME = 10;
    public static final int MIN_KEY_COMMAND_RETRIES = 0;
    public static final int MAX_KEY_COMMAND_RETRIES = 5;

    /**
     * Stored as a long; getLampThresholdPref returns 1000 until a value has been stored.
     */
    public static void storeLampThreshold(long lampThreshold) {
        preferences.putLong(LAMP_THRESHOLD, lampThreshold);
    }

    public static long getLampThresholdPref() {
        return preferences.getLong(LAMP_THRESHOLD, DEF_LAMP_THRESHOLD);
    }

    public static void storeUseNitrateMolar(boolean useNitrateMolar) {
        preferences.putBoolean(NITRATE_MOLAR, useNitrateMolar);
    }

    public static boolean getUseNitrateMolarPref() {
        return preferences.getBoolean(NITRATE_MOLAR, DEF_NITRATE_MOLAR);
    }

    /**
     * Example: after storing 220.5, getAbsorbanceMinWaveLength returns 220.5; before any store it
     * returns 210.
     */
    public static void storeAbsoranceMinWaveLength(double minWaveLength) {
        preferences.putDouble(ABSORBANCE_MIN_WLENGTH, minWaveLength);
    }

    public static double getAbsorbanceMinWaveLength() {
        return preferences.getDouble(ABSORBANCE_MIN_WLENGTH, DEF_ABSORBANCE_MIN_WLENGTH);
    }

    /**
     * Flag and limit use separate keys, so turning unlimited on leaves the stored limit intact for
     * when it is turned off again.
     */
    public static void storeAbsorbanceGraphHistoryUnlimited(boolean unlimitedHistory) {
        preferences.putBoolean(ABSORBANCE_HISTORY_UNLIMITED, unlimitedHistory);
    }

    public static boolean getAbsorbanceGraphHistoryUnlimited() {
        return preferences.getBoolean(ABSORBANCE_HISTORY_UNLIMITED, DEF_ABSORBANCE_HISTORY_UNLIMITED);
    }

    public static void storeAbsorbanceGraphHistoryLimit(int historyLimit) {
        preferences.putInt(ABSORBANCE_HISTORY_LIMIT, historyLimit);
    }

    public static int getAbsorbanceGraphHistoryLimit() {
        return preferences.getInt(ABSORBANCE_HISTORY_LIMIT, DEF_ABSORBANCE_HISTORY_LIMIT);
    }

    /**
     * GUINitrateProcessingAction reads this to decide whether to create the total absorbance
     * graph; it defaults to enabled.
     */
    public static void storeEnableAbsorbanceGraph(boolean enableAbsorbGraph) {
        preferences.putBoolean(ENABLE_ABSORBANCE_GRAPH, enableAbsorbGraph);
    }

    public static boolean getEnableAbsorbanceGraph() {
        return preferences.getBoolean(ENABLE_ABSORBANCE_GRAPH, DEF_ENABLE_ABSORBANCE_GRAPH);
    }

    public static void storeProcessedNitrateGraphHistoryUnlimited(boolean unlimitedHistory) {
        preferences.putBoolean(PROCESSED_HISTORY_UNLIMITED, unlimitedHistory);
    }

    public static boolean getProcessedNitrateGraphHistoryUnlimited() {
        return preferences.getBoolean(PROCESSED_HISTORY_UNLIMITED, DEF_PROCESSED_HISTORY_UNLIMITED);
    }

    /**
     * Example: with nothing stored, getProcessedNitrateGraphHistoryLimit returns 500; after
     * storing 200 it returns 200.
     */
    public static void storeProcessedNitrateGraphHistoryLimit(int historyLimit) {
        preferences.putInt(PROCESSED_HISTORY_LIMIT, historyLimit);
    }

    public static int getProcessedNitrateGraphHistoryLimit() {
        return preferences.getInt(PROCESSED_HISTORY_LIMIT, DEF_PROCESSSED_HISTORY_LIMIT);
    }

    /**
     * Stored as a long, with a default of 5000 when unset.
     */
    public static void storeMaxMByteErasureTime(long eraseTime) {
        preferences.putLong(MBYTE_ERASURE_TIME, eraseTime);
    }

    public static long getMaxMByteErasureTime() {
        return preferences.getLong(MBYTE_ERASURE_TIME, DEF_MBYTE_ERASURE_TIME);
    }

}
