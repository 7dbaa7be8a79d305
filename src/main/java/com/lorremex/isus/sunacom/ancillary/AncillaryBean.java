/*
 * Holds the active calibration file name, calibration identity and USB flag on top of the shared
 * ancillary fields, and turns the bean into two parallel report maps: one of row titles and one of
 * row values, each keyed by row number from 1. Both builders make the same firmware check against
 * 2.0.0 and the same choices on internal logging and factory settings, so a title and its value
 * always share a key. Blank rows pad the maps so that a firmware 2 report always has 28 rows and
 * an older one 14.
 */
package com.lorremex.isus.sunacom.ancillary;

import com.lorremex.dacnet.util.SoftwareVersion;
import com.lorremex.isus.sunacom.settings.FactorySettingsBean;
import com.lorremex.shared.ancillary.AncillaryBeanInterface;
import com.lorremex.shared.ancillary.SharedAncillaryBean;

import java.util.TreeMap;

/**
 * Bean containing ancillary information obtained from
 * the device. Feeds the report being generated.
 */
public class AncillaryBean extends SharedAncillaryBean {

    /**
     * Row titles for getReportFields; their order there must match the order of the values written
     * in getReportValues.
     */
    private static final String KEY_FW_REVISION = "Firmware Revision";
    private static final String KEY_TOTAL_SPACE = "Total Disk Space (byte)";
    private static final String KEY_FREE_SPACE = "Free Disk Space (byte)";
    private static final String KEY_USED_LAMP_TIME = "Used Lamp Time (sec)";
    private static final String KEY_CLOCK_TIME = "Clock Time";

    private static final String EMPTY_STRING = "";

    /**
     * Padding counts. A firmware 2 report has 3 fixed rows, plus 2 optional disk rows and 12
     * optional factory rows; starting from 25 blanks and taking off 2 and 12 for those blocks
     * keeps it at 28 rows in every case. An older report has 2 rows plus 12 blanks.
     */
    private static final int V2_REPORT_EMPTY_LINES = 25;
    private static final int V1_REPORT_EMPTY_LINES = 12;
    private static final int DISK_SPACE_VALUES = 2;

    private String activeCalFileName;
    private boolean usbComm = false;
    private int calIdentity;

    public int getCalIdentity(){
        return calIdentity;
    }

    public void setCalIdentity(int identity){
        calIdentity = identity;
    }

    public String getActiveCalFileName(){
        return activeCalFileName;
    }

    public void setActiveCalFileName(String calFileName){
        this.activeCalFileName = calFileName;
    }

    public void setUSBComm(boolean usbComm) {
       this.usbComm = usbComm;
    }
    
    public boolean getUSBComm() {
        return usbComm;
    }

    /**
     * Get function...
     * @return Report title/field data associated with this
     * remote sensor, accounting for variations in firmware
     * revision.
     */
    public TreeMap<Integer,String> getReportFields(
            FactorySettingsBean factoryBean,
            boolean hasInternalLogging) {
        // The TreeMap keeps rows in ascending key order, and num goes up after each put, so rows
        // start at key 1 with no gaps.
        TreeMap<Integer,String> data = new TreeMap<Integer,String>();
        int num = 1;

        SoftwareVersion thisRevision = new SoftwareVersion(this.firmwareRev);
        SoftwareVersion minRevision = new SoftwareVersion("2.0.0");
        // Revisions at or above 2.0.0, including 2.0.0 itself, take the firmware 2 layout.
        boolean isV2 = ((thisRevision.compare(minRevision)) >= 0);

        data.put(num++, KEY_FW_REVISION);

        // Disk space rows appear only for firmware 2 with internal logging; for older firmware
        // hasInternalLogging has no effect.
        if((isV2) && (hasInternalLogging)){
            data.put(num++, KEY_TOTAL_SPACE);
            data.put(num++, KEY_FREE_SPACE);
        }

        data.put(num++, KEY_USED_LAMP_TIME);

        //Only for firmware v2, factory settings only when available
        if((isV2)){
            data.put(num++, KEY_CLOCK_TIME);

            // These twelve titles must stay in the same order as the twelve factory values in
            // getReportValues.
            if(factoryBean != null){
                data.put(num++, "USB Enabled");
                data.put(num++, "PCB Supervisor");
                data.put(num++, "Analog Board");
                data.put(num++, "SDI12 Board");
                data.put(num++, "Relay Board");
                data.put(num++, "Super Capacitors");
                data.put(num++, "Scheduling");
                data.put(num++, "Data Logging");
                data.put(num++, "APF Interface");
                data.put(num++, "Integrated Wiper");
                data.put(num++, "External Power Port");
                data.put(num++, "Lamp Switch Off Temperature");
            }

        }

        //Fill the empty lines
        int emptyLines = isV2? V2_REPORT_EMPTY_LINES: V1_REPORT_EMPTY_LINES;

        if ((isV2) && (hasInternalLogging)){
            emptyLines-=DISK_SPACE_VALUES;
        }

        // The factory block is 12 rows, the same as V1_REPORT_EMPTY_LINES, so this deduction keeps
        // the total fixed. Example: firmware 2 with logging and factory settings gives 5 + 12 rows
        // and 25 - 2 - 12 = 11 blanks, 28 in all.
        if((isV2) && (factoryBean != null)){
            emptyLines-=V1_REPORT_EMPTY_LINES;
        }

        for(int i=0; i<emptyLines; i++){
            data.put(num++, EMPTY_STRING);
        }

        return data;
    }

    /**
     * Get function...
     * @return Report values associated with this
     * remote sensor, accounting for variations in firmware
     * revision.
     */
    public TreeMap<Integer,String> getReportValues(
            FactorySettingsBean factoryBean,
            boolean hasInternalLogging) {

        TreeMap<Integer,String> data = new TreeMap<Integer,String>();
        int num = 1;

        SoftwareVersion thisRevision = new SoftwareVersion(this.firmwareRev);
        SoftwareVersion minRevision = new SoftwareVersion("2.0.0");
        boolean isV2 = ((thisRevision.compare(minRevision)) >= 0);

        // Each value becomes text by appending the empty string, and the rows below follow
        // getReportFields row by row.
        data.put(num++, firmwareRev + EMPTY_STRING);

        if((isV2) && (hasInternalLogging)){
            data.put(num++, totalDiskSpace + EMPTY_STRING);
            data.put(num++, freeDiskSpace + EMPTY_STRING);
        }

        data.put(num++, lampTime + EMPTY_STRING);

        //Only for firmware v2, factory settings only when available
        if((isV2)){
            // The clock value carries a UTC suffix; its title row does not.
            data.put(num++, clockTime + " UTC");

            if(factoryBean != null){
                data.put(num++, factoryBean.hasUSBSwitchEnabled() + EMPTY_STRING);
                data.put(num++, factoryBean.hasPowerSupervisor() + EMPTY_STRING);
                data.put(num++, factoryBean.hasAnalogBoard() + EMPTY_STRING);
                data.put(num++, factoryBean.hasSdi12Board() + EMPTY_STRING);
                data.put(num++, factoryBean.hasRelayBoard() + EMPTY_STRING);
                data.put(num++, factoryBean.hasSuperCaps() + EMPTY_STRING);
                data.put(num++, factoryBean.hasScheduling() + EMPTY_STRING);
                data.put(num++, factoryBean.hasDataLogging() + EMPTY_STRING);
                data.put(num++, factoryBean.hasAPFInterface() + EMPTY_STRING);
                data.put(num++, factoryBean.hasIntegratedWiper() + EMPTY_STRING);
                data.put(num++, factoryBean.hasExternalPowerPort() + EMPTY_STRING);
                data.put(num++, factoryBean.getLampSwitchOffTemperature() + EMPTY_STRING);
            }

        }

        //Fill the empty lines
        int emptyLines = (isV2)? V2_REPORT_EMPTY_LINES: V1_REPORT_EMPTY_LINES;

        if((isV2) && (hasInternalLogging)){
            emptyLines-=DISK_SPACE_VALUES;
        }

        // Same padding arithmetic as getReportFields, so both maps end with the same set of keys.
        if((isV2) && (factoryBean != null)){
            emptyLines-=V1_REPORT_EMPTY_LINES;
        }

        for(int i=0; i<emptyLines; i++){
            data.put(num++, EMPTY_STRING);
        }

        return data;
    }

    /**
     * Not supported; report values need the factory
     * settings and logging information.
     * @throws UnsupportedOperationException always.
     */
    public TreeMap<Integer,String> getReportValues() {
        throw new UnsupportedOperationException("Not supported now.") ;
    }

    @Override
    public boolean equals(Object object){
        // Accepts any AncillaryBeanInterface, not only this class, and compares seven fields;
        // activeCalFileName, usbComm and calIdentity play no part in equality.
        if(object instanceof AncillaryBeanInterface){
            AncillaryBeanInterface bean = (AncillaryBeanInterface) object;

            return type.equals(bean.getType())
                    && version.equals(bean.getVersion())
                    && serialNumber.equals(bean.getSerialNumber())
                    && firmwareRev.equals(bean.getFirmwareRev())
                    && lampTime ==bean.getLampTime()
                    && setupMode ==bean.getSetupMode()
                    && acquireMode ==bean.getAcquireMode();
        }

        return false;
    }

    @Override
    public int hashCode(){
        // Mixes the same seven fields as equals with multiplier 83, so two equal AncillaryBeans
        // hash alike; a null reference adds 0, and the long lampTime is folded by XOR of its high
        // and low 32 bits.
        int hash = 7;
        hash = 83 * hash + (this.type != null ?
            this.type.hashCode() : 0);
        hash = 83 * hash + (this.version != null ?
            this.version.hashCode() : 0);
        hash = 83 * hash + (this.serialNumber != null ?
            this.serialNumber.hashCode() : 0);
        hash = 83 * hash + (this.firmwareRev != null ?
            this.firmwareRev.hashCode() : 0);
        hash = 83 * hash + (int) (this.lampTime ^
            (this.lampTime >>> 32));
        hash = 83 * hash + (this.setupMode ? 1 : 0);
        hash = 83 * hash + (this.acquireMode ? 1 : 0);
        return hash;
    }
}
