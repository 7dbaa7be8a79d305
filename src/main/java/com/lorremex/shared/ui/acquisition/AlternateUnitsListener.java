/*
 * Callbacks that report alternate units being chosen for a sensor type, or being removed.
 */
package com.lorremex.shared.ui.acquisition;

public interface AlternateUnitsListener {
    
    void alternateUnitsSelected(String sensorType, String units);
    void alternateUnitsRemoved();
    
}
