/*
 * Models the connected transition state, with state "Connected" and mode "Transition", the same
 * strings as AcquisitionTransitionMode, so getState and getMode cannot tell the two apart.
 * executeAction runs whatever it is given after logging the attempt and binding the error handler.
 * The type restriction lives only in isActionAllowed, which admits only
 * ConnectTransitionStateAction.
 */
package com.lorremex.shared.ui.controller;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.ConnectTransitionStateAction;
import com.lorremex.shared.util.LogMessage;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

public class ConnectTransitionMode extends Mode {

	public ConnectTransitionMode(UIController uiController) {
		this.uiController = uiController;

		state = "Connected";
		mode = "Transition";
		
		String thisClassName = getClass().getName();
		int lastPeriod = thisClassName.lastIndexOf(".");
		logVars[0] = thisClassName.substring(lastPeriod + 1);
	}
	
	@Override
	public void executeAction(Action action, ActionEvent evt) {

		String fullClassName = action.getClass().getName();
		int lastPeriod = fullClassName.lastIndexOf(".");
		// logVars[1] keeps this name after the call returns, so a later handleError shows it in
		// the event panel as the action attempted.
		logVars[1] = fullClassName.substring(lastPeriod + 1);
		EventLog.instance().debug(LogMessage.M1100, "SharedCommon", logVars);
		
		if (action instanceof SharedAction) {

			SharedAction sharedAction = (SharedAction) action;
			sharedAction.setErrorHandler(this);
		}
		
		if (action instanceof CallableSystemAction) {

			CallableSystemAction csa = (CallableSystemAction) action;
			csa.performAction();
		}
		// This is checked independently of the callable branch, so an action of both kinds is
		// invoked by both paths.
		if (action instanceof AbstractAction) {
			
			AbstractAction absAction = (AbstractAction) action;
			absAction.actionPerformed(evt);
		}
		
		EventLog.instance().debug(LogMessage.M1101, "SharedCommon", logVars);
	}
	
	@Override
	public boolean isActionAllowed(SystemAction action) {
		
		if (action instanceof ConnectTransitionStateAction) {
			
			return true;
		}
		
		return false;
	}
}
