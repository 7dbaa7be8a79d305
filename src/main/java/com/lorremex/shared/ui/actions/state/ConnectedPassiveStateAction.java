package com.lorremex.shared.ui.actions.state;

/**
 * This interface defines the state action where the disconnected state
 * can be transitioned into a connected passive state, or a connected
 * passive state back to a disconnected state.
 *
 */
public interface ConnectedPassiveStateAction {
}
