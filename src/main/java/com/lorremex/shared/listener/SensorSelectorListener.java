package com.lorremex.shared.listener;

/**
 * This is a single-method interface, so a lambda can implement it.
 */
public interface SensorSelectorListener {

    /**
     * Called when a sensor is selected.
     * @param selected true if selected
     */
    void sensorSelected(boolean selected);

}
