/*
 * Callback interface whose single method takes no arguments and returns nothing.
 */
package com.lorremex.shared.ui.panels;

public interface ToggleEventListener {
    public void togggleEvent();
}
