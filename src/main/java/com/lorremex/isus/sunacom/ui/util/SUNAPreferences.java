package com.lorremex.isus.sunacom.ui.util;

import com.lorremex.dacnet.util.InvalidParamException;
import com.lorremex.isus.common.util.NitratePreferences;
import com.lorremex.shared.settings.NitrateUnits;

/**
 * Holds only static accessors over the inherited preferences store. Instances cannot be created.
 */
public class SUNAPreferences extends NitratePreferences {
    
    // KEYs.
    private static final String KEY_DAC_UNITS = "DAC_UNITS";
    /**
     * Key strings are what is persisted. Renaming one loses the values users have already stored
     * under it.
     */
    private static final String KEY_MAX_STEST_TIME = "MAX_SELF_TEST";
    private static final String KEY_MAX_REBOOT_TIME = "MAX_REBOOT_TIME";
    private static final String KEY_MAX_WAKEUP_ATTEMPTS = "MAX_WAKEUP_ATTEMPTS";

    // Default values.
    public static final NitrateUnits DEF_DAC_UNITS = NitrateUnits.U_MOLAR;
     /**
      * Milliseconds: 65000 ms is 65 seconds for a self test, and 5000 ms is 5 seconds for a
      * reboot.
      */
     private static final long DEF_MAX_STEST_TIME = 65000;
     private static final long DEF_MAX_REBOOT_TIME = 5000;
     private static final int DEF_WAKEUP_ATTEMPTS = 5;
     
     // Bounds for configurable wakeup attempts.
     public static final int MIN_WAKEUP_ATTEMPTS = 5;
     /**
      * Neither storeMaxWakeupAttempts nor the getter applies these bounds, so callers must check
      * the range. The default of 5 sits at the minimum.
      */
     public static final int MAX_WAKEUP_ATTEMPTS = 15;
    
    /**
     * Constructor (private so instances of this class can not be created).
     */
    private SUNAPreferences() {
    }

    /**
     * Retrieves the preferred NitrateUnits.
     * 
     * @return DAC units type (NitrateUnits)
     * @throws InvalidParamException if the stored units value is not valid
     */
    public static NitrateUnits getDACUnitsPref() throws InvalidParamException {
        
        String units = preferences.get(KEY_DAC_UNITS, DEF_DAC_UNITS.toString());
        // Units are stored with toString(), so getValue must accept that same text. A stored value
        // it rejects raises InvalidParamException.
        return NitrateUnits.getValue(units);
    }

    /**
     * Returns a max time to wait for the instrument reboot before giving
     *         up and throwing an error.
     *
     * @return the max reboot wait time
     */
    public static long getMaxRebootTime() {
        return preferences.getLong(KEY_MAX_REBOOT_TIME, DEF_MAX_REBOOT_TIME);
    }

    /**
     * Returns a max time to wait for the instrument to self test before giving
     * up and throwing an error.
     *
     * @return the max self test wait time
     */
    public static long getMaxSelfTestTime() {
        return preferences.getLong(KEY_MAX_STEST_TIME, DEF_MAX_STEST_TIME);
    }

    /**
     * Returns maximum number of wakeup attempts to be used when
     * instrument communication is attempted.
     *
     * @return max number of times to attempt communicating with instrument
     */
    public static int getMaxWakeupAttempts() {
        return preferences.getInt(KEY_MAX_WAKEUP_ATTEMPTS, DEF_WAKEUP_ATTEMPTS);
    }

    /**
     * Store DAC unit pref..
     *
     * @param dacUnits the DAC units type to store (NitrateUnits)
     */
    public static void storeDACUnitsPref(NitrateUnits dacUnits) {
        // A null dacUnits throws a NullPointerException from toString().
        preferences.put(KEY_DAC_UNITS, dacUnits.toString());
    }

    /**
     * Store max self test time value.
     *
     * @param selfTestTime max self test wait time (ms)
     */
    public static void storeMaxSelfTestTime(long selfTestTime) {
        preferences.putLong(KEY_MAX_STEST_TIME, selfTestTime);
    }

    /**
     * Stores number of times communication with an instrument should be
     * attempted.
     *
     * @param maxAttempts max number of times to attempt communication with an
     * instrument
     */
    public static void storeMaxWakeupAttempts(int maxAttempts) {
        preferences.putInt(KEY_MAX_WAKEUP_ATTEMPTS, maxAttempts);
    }
    
   
}
