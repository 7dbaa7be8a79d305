package com.lorremex.shared.ui.controller;

import com.lorremex.shared.ui.actions.state.CommandTerminalStateAction;

import org.openide.util.actions.SystemAction;

/**
 * The logical state of the application when in the command terminal
 * instrument mode.
 * 
 */
public class CommandTerminalMode extends ConnectedSetupMode {

	
	/**
	 * Creates a new <code>CommandTerminalMode</code>
	 * 
	 * @param uiController			the UIController to assign to the new <code>CommandTerminalMode</code>
	 */
	public CommandTerminalMode(UIController uiController) {
		// The parent sets the Setup values for state, mode and logVars[0]; they are overwritten
		// below.
		super(uiController);

		state = "Connected";
		mode = "Terminal";
		
		String thisClassName = getClass().getName();
		int lastPeriod = thisClassName.lastIndexOf(".");
		logVars[0] = thisClassName.substring(lastPeriod + 1);
	}
	
	/**
	 * Returns <code>true</code> if the specified SystemAction is a CommandTerminalStateAction
	 * or <code>false</code> otherwise.
	 * 
	 * @return					<code>true</code> if the specified SystemAction is a 
	 * 							CommandTerminalStateAction or	<code>false</code> otherwise.
	 * @see com.lorremex.shared.ui.actions.state.CommandTerminalStateAction
	 */
	@Override
	public boolean isActionAllowed(SystemAction action) {
		
		// Replaces the parent check rather than adding to it, so a ConnectedStateAction is refused
		// unless it is also a CommandTerminalStateAction. executeAction, inherited from Mode, does
		// not check the type.
		if (action instanceof CommandTerminalStateAction) {
			
			return true;
		}
		
		return false;
	}
}
