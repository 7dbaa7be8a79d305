package com.lorremex.shared.settings;

/**
 * Marks an instrument's operational mode.
 */
public interface OperationalModeInterface {
}
