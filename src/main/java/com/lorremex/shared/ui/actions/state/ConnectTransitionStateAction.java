package com.lorremex.shared.ui.actions.state;

/**
 * This interface marks the actions allowed while the connection
 * to the instrument is being made or closed (see <code>ConnectTransitionMode</code>).
 *
 */
public interface ConnectTransitionStateAction {
}
