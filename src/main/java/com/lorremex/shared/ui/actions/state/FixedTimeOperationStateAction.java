package com.lorremex.shared.ui.actions.state;

/**
 * This interface marks the actions allowed while the instrument
 * is set up for fixed-time operation (see <code>FixedTimeOperationMode</code>).
 *
 */
public interface FixedTimeOperationStateAction {
}
