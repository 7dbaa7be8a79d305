package com.lorremex.shared.ui.actions;

import com.lorremex.shared.ui.controller.ErrorHandler;

/**
 * An action that reports its errors to an <code>ErrorHandler</code>. The
 * current <code>Mode</code> sets itself as the handler before it runs the action.
 */
public interface SharedAction {

	/**
	 * Sets the handler that receives the errors of this action.
	 * 
	 * @param handler			the error handler
	 */
	public void setErrorHandler(ErrorHandler handler);
}
