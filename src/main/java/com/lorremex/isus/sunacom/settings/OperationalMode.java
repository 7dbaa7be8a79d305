package com.lorremex.isus.sunacom.settings;

import com.lorremex.dacnet.util.InvalidParamException;
import com.lorremex.shared.settings.OperationalModeInterface;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each mode holds a V1 command, a V2 command and a display label. getValue only recognises the
 * commands, so a label such as "Fixed Time" does not parse back.
 */
public enum OperationalMode implements OperationalModeInterface {

    /**
     * Continuous operational mode.
     */
    CONTINUOUS("CONTINUOUS", "Continuous"),
    /**
     * Periodic operational mode.
     */
    PERIODIC("PERIODIC", "Periodic"),
    /**
     * Fixed-time operational mode.
     */
    FIXEDTIME("FIXEDTIME", "Fixed Time"),
    /**
     * Polled operational mode.
     */
    POLLED("POLLED", "Polled"),
    /**
     * SDI-12 operational mode.
     */
    SDI_12("SDI-12", "SDI12", "SDI 12"),
    /**
     * APF operational mode.
     */
    APF("APF", "APEX Float");
    private final String operationalMode;
    private final String operationalModeV2;
    private final String label;
    /**
     * This field is initialised after the enum constants, so the constructors must not read it.
     */
    private static final String INVALID_MODE = Messages.getString("OperationalMode.1");

    /**
     * Constructor.
     *
     * @param operationalMode Operational Mode
     * @param label Human readable operational mode description
     */
    private OperationalMode(String operationalMode, String label) {
        // The same command serves both firmware generations. Only SDI_12 differs: "SDI-12" for V1
        // and "SDI12" for V2.
        this(operationalMode, operationalMode, label);
    }

    /**
     * Constructor.
     *
     * @param operationalMode Operational Mode
     * @param operationalModeV2 Operational Mode for V2 firmware
     * @param label Human readable operational mode description
     */
    private OperationalMode(String operationalMode, String operationalModeV2, String label) {
        this.operationalMode = operationalMode;
        this.operationalModeV2 = operationalModeV2;
        this.label = label;
    }

    /**
     * @return Human readable operational mode description
     */
    @Override
    public String toString() {
        return label;
    }

    /**
     * @param value desired operational mode text
     * @return OperationalMode operational mode.
     * @throws InvalidParamException invalid operational mode string.
     */
    public static OperationalMode getValue(String value) throws InvalidParamException {
        int index;
        
        OperationalMode[] modes = OperationalMode.values();

        for (index = 0; index < modes.length; index++) {
            // Either firmware's spelling is accepted, ignoring case. Null matches nothing and ends
            // in the exception.
            if (modes[index].operationalMode.equalsIgnoreCase(value) || modes[index].operationalModeV2.equalsIgnoreCase(value)) {
                return modes[index];
            }
        }

        throw new InvalidParamException(INVALID_MODE);
    }

    public String getV1Cmd() {
        return operationalMode;
    }

    public String getV2Cmd() {
        return operationalModeV2;
    }

    /**
     * Drops modes the hardware cannot run: APF and SDI_12 need their interfaces, and PERIODIC
     * needs scheduling. The remaining modes keep their declaration order.
     */
    public static OperationalMode[] values(boolean hasAPF, boolean hasSDI12, boolean hasSchedule) {
        ArrayList<OperationalMode> modeValues = new ArrayList<>(Arrays.asList(values()));
        if (!hasAPF) {
            modeValues.remove(APF);
        }
        if (!hasSDI12) {
            modeValues.remove(SDI_12);
        }
        if (!hasSchedule) {
            modeValues.remove(PERIODIC);
        }
        return modeValues.toArray(new OperationalMode[0]);
    }
    /**
     * SettingsV1Bean uses this as a report prefix for every mode except SDI_12.
     */
    public static final String RS_232 = "RS-232";
}
