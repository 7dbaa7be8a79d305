package com.lorremex.shared.ui.actions.state;

/**
 * This interface marks the actions allowed while an instrument is
 * connected in setup mode (see <code>ConnectedSetupMode</code>).
 *
 */
public interface ConnectedStateAction {

	/**
	 * Refreshes the menu item of the action for the connected instrument.
	 * Does nothing unless the action has such a menu item.
	 */
	default void updateMenuItem() {
	}
}
