/*
 * Timeout subtype of CommInterfaceException; each constructor passes its message, parameters or
 * cause unchanged to the parent, so a catch block can tell timeouts apart from other communication
 * failures.
 */
package com.lorremex.dacnet.util;

public class CommTimeoutException extends CommInterfaceException {
	
	private static final long serialVersionUID = -8869001072153035903L;

	/**
	 * @param evtMsg
	 * @param evtParams
	 */
	public CommTimeoutException(Message evtMsg, Object[] evtParams) {
		// Unlike the parent, no constructor here takes both parameters and a cause.
		super(evtMsg, evtParams);
	}

	/**
	 * @param evtMsg
	 * @param cause
	 */
	public CommTimeoutException(Message evtMsg, Throwable cause) {
		super(evtMsg, cause);
	}

	/**
	 * @param evtMsg
	 */
	public CommTimeoutException(Message evtMsg) {
		super(evtMsg);
	}

}
