package com.lorremex.shared.ui.actions.state;

/**
 * This interface marks the actions allowed while logged data are
 * processed (see <code>ProcessingMode</code>).
 *
 */
public interface ProcessingStateAction {
}
