package com.lorremex.shared.ui.actions.state;

/**
 * This interface defines the state action where the
 * connected passive state can be transitioned into an
 * acquiring state or the acquiring state back to a connected
 * passive state. The acquiring state in this case is an
 * acquiring check state for "scheduled" acquisitions, not a "real"
 * acquiring state - see <code>AcquisitionTransitionStateAction</code>.
 * Also, this "state action" refers to specific implementations of
 * the actions; i.e., this is not a generic acquiring check state.
 *
 */
public interface ScheduledOperationStateAction {
}
