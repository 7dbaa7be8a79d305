package com.lorremex.shared.ui.actions.state;

/**
 * This interface marks the actions allowed while no instrument is
 * connected (see <code>DisconnectedMode</code>).
 *
 */
public interface DisconnectedStateAction {
}
