package com.lorremex.shared.ui.actions.state;

/**
 * This interface marks the actions allowed while the instrument
 * is set up for continuous operation (see <code>ContinuousOperationMode</code>).
 *
 */
public interface ContinuousOperationStateAction {
}
