package com.lorremex.shared.ui.actions.state;

/**
 * This interface defines the state action where the
 * connected passive state can be transitioned into an
 * acquiring state or the acquiring state back to a connected
 * passive state. The acquiring state in this case is a "real"
 * acquiring state, not an acquiring check state (in case of
 * scheduled acquisitions) - see <code>ScheduledOperationStateAction</code>.
 *
 */
public interface AcquisitionTransitionStateAction {
}
