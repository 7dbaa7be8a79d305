package com.lorremex.shared.ui.controller;

import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.state.ContinuousOperationStateAction;

import org.openide.util.actions.SystemAction;

/**
 * The logical state of the application when in the CONTINUOUS_OPERATION
 * instrument mode.
 * 
 */
public class ContinuousOperationMode extends ConnectedSetupMode {
	
	/**
	 * Creates a new <code>ContinuousOperationMode</code>
	 * 
	 * @param uiController			the UIController to assign to the new <code>ContinuousOperationMode</code>
	 */
	public ContinuousOperationMode(UIController uiController) {
		// Sets no state or mode of its own, so getState and getMode return "Connected" and
		// "Setup". logVars[0] comes from getClass(), so it still reads "ContinuousOperationMode".
		super(uiController);
	}
	
	/**
	 * Returns <code>true</code> if the specified SystemAction is a 
	 * ContinuousOperationStateAction or a ConnectedStateAction,
	 * or <code>false</code> otherwise.
	 * 
	 * @return					<code>true</code> if the specified SystemAction is a 
	 * 							ContinuousOperationStateAction or a ConnectedStateAction 
	 * 							or	<code>false</code> otherwise.
	 * @see com.lorremex.shared.ui.actions.state.ContinuousOperationStateAction
	 * @see com.lorremex.shared.ui.actions.state.ConnectedStateAction
	 */
	@Override
	public boolean isActionAllowed(SystemAction action) {
		
		// Adds this mode's own action type to the ConnectedStateAction check of
		// ConnectedSetupMode.
		if (action instanceof ContinuousOperationStateAction) {
			
			return true;
		}
		else if (action instanceof ConnectedStateAction) {
			
			return true;
		}
		
		return false;
	}
}
