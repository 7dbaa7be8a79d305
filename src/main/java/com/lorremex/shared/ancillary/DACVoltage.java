/*
 * The three DAC voltage output states: OFF, LOW and HIGH.
 */
package com.lorremex.shared.ancillary;

public enum DACVoltage {
    OFF, LOW, HIGH;
}
