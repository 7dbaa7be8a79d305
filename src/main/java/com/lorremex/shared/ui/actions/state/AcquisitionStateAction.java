package com.lorremex.shared.ui.actions.state;

/**
 * This interface marks the actions allowed while the instrument is
 * acquiring data (see <code>AcquisitionMode</code>).
 *
 */
public interface AcquisitionStateAction {
}
