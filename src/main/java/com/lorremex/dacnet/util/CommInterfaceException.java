package com.lorremex.dacnet.util;

/**
 * Thrown for communication interface failures. It carries a Message and its parameters rather than
 * free text, and all four constructors pass straight through to DacnetException.
 */
public class CommInterfaceException extends DacnetException {

	private static final long serialVersionUID = 5616243746880239050L;

	/**
	 * @param evtMsg
	 * @param evtParams
	 * @param cause
	 */
	public CommInterfaceException(Message evtMsg, Object[] evtParams,
			Throwable cause) {
		super(evtMsg, evtParams, cause);
	}

	/**
	 * @param evtMsg
	 * @param evtParams
	 */
	public CommInterfaceException(Message evtMsg, Object[] evtParams) {
		super(evtMsg, evtParams);
	}

	/**
	 * @param evtMsg
	 * @param cause
	 */
	public CommInterfaceException(Message evtMsg, Throwable cause) {
		super(evtMsg, cause);
	}

	/**
	 * @param evtMsg
	 */
	public CommInterfaceException(Message evtMsg) {
		super(evtMsg);
	}
}
