package com.lorremex.shared.ui.acquisition;

import com.lorremex.shared.settings.NitrateUnits;

/**
 * Holds a sensor type with its original and newly selected nitrate units.
 * 
 */
public class AlternateUnits {
    
    private AlternateUnitsListener alternateUnitsListener;
    private String sensorType;
    private NitrateUnits origUnits;
    private NitrateUnits newUnits;
    
    /**
     * Stores the arguments as given, with no null checks. This class never calls the listener; it
     * only carries it for whoever handles the selection.
     */
    public AlternateUnits(String sensorType, NitrateUnits origUnits, NitrateUnits newUnits, 
            AlternateUnitsListener alternateUnitsListener) {
        
        this.sensorType = sensorType;
        this.origUnits = origUnits;
        this.newUnits = newUnits;
        this.alternateUnitsListener = alternateUnitsListener;
    }

    /**
     * @return the alternateUnitsListener
     */
    public AlternateUnitsListener getAlternateUnitsListener() {
        return alternateUnitsListener;
    }

    /**
     * @param alternateUnitsListener the alternateUnitsListener to set
     */
    public void setAlternateUnitsListener(AlternateUnitsListener alternateUnitsListener) {
        this.alternateUnitsListener = alternateUnitsListener;
    }
    
    

    /**
     * @return the sensorType
     */
    public String getSensorType() {
        return sensorType;
    }

    /**
     * @param sensorType the sensorType to set
     */
    public void setSensorType(String sensorType) {
        this.sensorType = sensorType;
    }

    /**
     * @return the origUnits
     */
    public NitrateUnits getOrigUnits() {
        return origUnits;
    }

    /**
     * @param origUnits the origUnits to set
     */
    public void setOrigUnits(NitrateUnits origUnits) {
        this.origUnits = origUnits;
    }

    /**
     * @return the newUnits
     */
    public NitrateUnits getNewUnits() {
        return newUnits;
    }

    /**
     * @param newUnits the newUnits to set
     */
    public void setNewUnits(NitrateUnits newUnits) {
        this.newUnits = newUnits;
    }
}
