package com.lorremex.shared.ui.controller;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.openide.util.actions.SystemAction;

/**
 * A logical state of the application. The <code>StateController</code> holds
 * the current mode, which decides the actions that are allowed and runs them.
 * The mode is also the error handler of the actions it runs.
 */
public interface SharedMode extends ErrorHandler {

	/**
	 * @return					the state of the instrument
	 */
	public String getState();

	/**
	 * @return					the mode of the instrument
	 */
	public String getMode();

	/**
	 * Returns whether the action may be used in this mode.
	 * 
	 * @param action			the action to check
	 * @return					<code>true</code> if the action is allowed
	 */
	public boolean isActionAllowed(SystemAction action);

	/**
	 * Executes the action with an internally created event.
	 * 
	 * @param action			the action to execute
	 */
	public void executeAction(Action action);

	/**
	 * Executes the action with the given event.
	 * 
	 * @param action			the action to execute
	 * @param evt				the event passed to the action
	 */
	public void executeAction(Action action, ActionEvent evt);
}
