package com.lorremex.shared.ui.controller;

import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.system.ControllerSystemAction;
import com.lorremex.shared.ui.panels.EventDetails;
import com.lorremex.shared.util.GUIAppender;
import com.lorremex.shared.util.LogMessage;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.util.actions.CallableSystemAction;

/**
 * The logical state of the application.
 * 
 */
public abstract class Mode implements SharedMode {

	
	/**
	 * Trigger indicating an internal action
	 */
	protected static final String INTERNAL = "Internal";
	
	/**
	 * The UIController to which this Mode is assigned
	 */
	protected UIController uiController;
	
	/**
	 * Variables to pass to EventLog
	 */
	protected Object[] logVars = new Object[2];
	
	/**
	 * The state of the instrument
	 */
	protected String state;
	
	/**
	 * The mode of the instrument
	 */
	protected String mode;
	
	/**
	 * Returns the state of the instrument, as defined by the <code>state</code>
	 * attribute in the <code>Mode</code>.
	 * 
	 * @return					String representation of the instrument state
	 */
	public String getState() {
		return state;
	}
	
	/**
	 * Returns the mode of the instrument, as defined by the <code>mode</code>
	 * attribute in the <code>Mode</code>.
	 * 
	 * @return					String representation of the mode
	 */
	public String getMode() {
		return mode;
	}
	
	/**
	 * Executes the <code>Action</code> with an internally created
	 * <code>ActionEvent</code>.
	 * 
	 * @param action			the <code>Action</code> to execute
	 */
	public void executeAction(Action action) {
		
		// The event has this mode as its source, id 1 and the command "Internal". This marks it as
		// internal rather than from the GUI.
		executeAction(action, new ActionEvent(this, 1, INTERNAL));
	}
	
	/**
	 * Executes the <code>Action</code> with the given <code>ActionEvent</code> as if it
	 * came from the GUI.
	 *  
	 * @param action			the generic <code>Action</code> referenced
	 * @param evt				the <code>ActionEvent</code> to attempt to enforce
	 */
	public void executeAction(Action action, ActionEvent evt) {
		
		// Stored in logVars[1], so a later handleError reports this as the action attempted.
		String className = action.getClass().getSimpleName();
		logVars[1] = className;
		EventLog.instance().debug(LogMessage.M1100, "SharedCommon", logVars);
		// Set before the action runs, so errors the action reports come back to handleError on
		// this mode.
		if (action instanceof SharedAction) {

			SharedAction sharedAction = (SharedAction) action;
			sharedAction.setErrorHandler(this);
		}
		
		if (action instanceof CallableSystemAction) {

			// A ControllerSystemAction gets the UIController before performAction so it can act on
			// it.
			if (action instanceof ControllerSystemAction) {
				
				ControllerSystemAction sysAction = (ControllerSystemAction) action;
				sysAction.setUIController(uiController);
			}
			CallableSystemAction csa = (CallableSystemAction) action;
			csa.performAction();
		}
		// Independent of the check above; an action of both types is performed by each branch.
		if (action instanceof AbstractAction) {
			
			AbstractAction absAction = (AbstractAction) action;
			absAction.actionPerformed(evt);
		}
		
		EventLog.instance().debug(LogMessage.M1101, "SharedCommon", logVars);
	}

	/**
	 * Logs the given exception, shows its cause in the event panel and
	 * notifies the UIController of communication interface errors.
	 * 
	 * @param logEx				the exception to handle
	 * @see com.lorremex.dacnet.util.EventLog
	 */
	public void handleError(DacnetException logEx) {
		
		// Order: log the event, show the cause in the event panel, then notify the UIController.
		// Only a CommInterfaceException reaches the UIController, and only if one is set.
		EventLog.instance().error(logEx.getEventMessage(), "SharedCommon", logEx.getEventParameters());
		populateEventUI(logEx.getCause());
		if (logEx instanceof CommInterfaceException
				&& uiController != null)
			uiController.handleCommInterfaceError();
		
	}
	
	/**
	 * Fills the event panel from logVars with the mode class name and the last action attempted. A
	 * null entry shows as an empty string.
	 */
	private void populateEventUI(Throwable e) {
		
		String mode = "";
		String action = "";
		
		if (logVars[0] != null)
			mode = logVars[0].toString(); 
		if (logVars[1] != null)
			action = logVars[1].toString();
		
		EventDetails eventPanel = GUIAppender.getEventPanel();
		eventPanel.setInstrumentMode(mode);
		eventPanel.setActionAttempted(action);
		eventPanel.setStackTrace(e);
		
	}
}
