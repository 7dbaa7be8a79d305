package com.lorremex.shared.ui.actions.state;

/**
 * This interface defines the state action where the acquiring state
 * can be transitioned into a command terminal and the command terminal
 * back to an acquiring state. The acquiring pressure state <code>(@link
 * com.lorremex.shared.ui.AcquiringPressureState)</code> has similarities
 * with the "real" acquiring state, but points to specific implementations of the
 * state actions.
 *
 */
public interface CommandTerminalStateAction {
}
