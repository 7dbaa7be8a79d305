/*
 * Maps each adaptive integration setting to its display text and back; getValue walks every
 * constant and returns the first whose text matches, throwing InvalidParamException when none
 * does.
 */
package com.lorremex.isus.sunacom.settings;

import com.lorremex.dacnet.util.InvalidParamException;

public enum AdaptiveIntegration {
    ON("On"),
    OFF("Off"),
    PERSISTENT("Persistent");

    private final String adptiveIntegration;

    AdaptiveIntegration(String adaptiveIntegration) {
        this.adptiveIntegration = adaptiveIntegration;
    }

    /**
     * @param text Human readable Adaptive Integration
     * @return Adaptive Integration
     * @throws InvalidParamException Invalid Adaptive Integration
     */
    public static AdaptiveIntegration getValue(String text) throws InvalidParamException {
        AdaptiveIntegration[] aiArray = AdaptiveIntegration.values();

        for (AdaptiveIntegration ai : aiArray) {
            // Matching ignores case and uses the display text, not the constant name: "persistent"
            // returns PERSISTENT, while null or "Auto" matches nothing and reaches the throw.
            if (ai.toString().equalsIgnoreCase(text)) {
                return ai;
            }
        }

        throw new InvalidParamException("Invalid AdaptiveIntegration");
    }

    /**
     * @return Human readable Adaptive Integration
     */
    @Override
    public String toString() {
        return adptiveIntegration;
    }

}
