/*
 * Holds the factory option flags and the lamp switch-off temperature as plain fields. Each value
 * is read through a has or get method and written through a matching setter that does no checking.
 * The string constants name one entry per stored value, so callers that build maps can key them
 * consistently; the class itself never reads those constants.
 */
package com.lorremex.isus.sunacom.settings;

/**
 *
 * FactorySettingsBean contains which PCBs are expected for your SUNA/ISUS
 * device, as well as your devices Lamp Switch Off Temperature.
 *
 */
public class FactorySettingsBean {
    // Hashmap keys
    public static final String KEY_PCB_SUPERVISOR = "PCB Supervisor";
    public static final String KEY_ANALOG_BOARD = "Analog Board";
    public static final String KEY_SDI12_BOARD = "SDI12 Board";
    public static final String KEY_RELAY_BOARD = "Relay Board";
    public static final String KEY_SUPER_CAPS = "Super Capacitors";
    public static final String KEY_USB_ENABLED = "USB Enabled";
    public static final String KEY_SCHEDULING = "Scheduling";
    public static final String KEY_DATA_LOGGING = "Data Logging";
    public static final String KEY_APF_INTERFACE = "APF Interface";
    public static final String KEY_INTEGRATED_WIPER = "Integrated Wiper";
    public static final String KEY_EXTERNAL_POWER_PORT = "External Power Port";
    public static final String KEY_LAMP_SWITCH_OFF_TEMPERATURE = "Lamp Switch Off Temperature";
    
    /**
     * Twelve matches both the number of key constants above and the number of stored values below:
     * eleven boolean flags plus the lamp temperature.
     */
    public static final int TOTAL_VALUES = 12;
    
    /**
     * A new bean starts with only the analog board present; every other flag stays false until a
     * setter changes it.
     */
    private boolean analogBoard = true;
    private boolean sdi12Board = false;
    private boolean relayBoard = false;
    private boolean superCaps = false;
    private boolean pwrSupervisor = false;
    private boolean dataLogging = false;
    private boolean scheduling = false;
    private boolean apfInterface = false;
    private boolean usbSwitch = false;
    private boolean externalPowerPort = false;
    private boolean integratedWiper = false;
    /**
     * Default lamp switch-off temperature; the setter accepts any int, including zero or negative
     * values.
     */
    private int lampSwitchOffTemperature = 35;
    
    public boolean hasAnalogBoard() {
        return analogBoard;
    }
    
    public void setAnalogBoard(boolean isPresent) {
        analogBoard = isPresent;
    }
    
    public boolean hasScheduling() {
        return scheduling;
    }
    
    public void setScheduling(boolean isPresent) {
        scheduling = isPresent;
    }
    
    public boolean hasSdi12Board() {
        return sdi12Board;
    }
    
    public void setSdi12Board(boolean isPresent) {
        sdi12Board = isPresent;
    }
    
    public boolean hasSuperCaps() {
        return superCaps;
    }
    
    public void setSuperCaps(boolean isPresent) {
        superCaps = isPresent;
    }

    public boolean hasDataLogging() {
        return dataLogging;
    }

    public void setDataLogging(boolean isPresent) {
        dataLogging = isPresent;
    }
    
    public boolean hasRelayBoard() {
        return relayBoard;
    }
    
    public void setRelayBoard(boolean isPresent) {
        relayBoard = isPresent;
    }
    
    public boolean hasPowerSupervisor() {
        return pwrSupervisor;
    }
    
    /**
     * The field is named pwrSupervisor while its map key is KEY_PCB_SUPERVISOR, so keep these two
     * paired when adding or renaming options.
     */
    public void setPowerSupervisor(boolean isPresent) {
        pwrSupervisor = isPresent;
    }
    
    public boolean hasAPFInterface() {
        return apfInterface;
    }
    
    public void setAPFInterface(boolean isPresent) {
        apfInterface = isPresent;
    }
    
    public boolean hasUSBSwitchEnabled() {
        return usbSwitch;
    }
    
    /**
     * Unlike the other flags, this one records an enabled state; it is read back by
     * hasUSBSwitchEnabled and keyed by KEY_USB_ENABLED.
     */
    public void setUSBSwitchEnabled(boolean isEnabled) {
        usbSwitch = isEnabled;
    }
    
    public boolean hasExternalPowerPort() {
        return externalPowerPort;
    }
    
    public void setExternalPowerPort(boolean isPresent) {
        externalPowerPort = isPresent;
    }
    
    public boolean hasIntegratedWiper() {
        return integratedWiper;
    }
    
    public void setIntegratedWiper(boolean isPresent) {
        integratedWiper = isPresent;
    }

    public int getLampSwitchOffTemperature() {
        return lampSwitchOffTemperature;
    }

    public void setLampSwitchOffTemperature(int lampSwitchOffTemperature) {
        this.lampSwitchOffTemperature = lampSwitchOffTemperature;
    }
}
