/*
 * Defines the SUNA-specific exception, whose four constructors pass a Message, optional parameters
 * and an optional cause straight to ISUSException.
 */
package com.lorremex.isus.sunacom.util;

import com.lorremex.dacnet.util.Message;
import com.lorremex.isus.util.ISUSException;

public class SUNAComException extends ISUSException {

	public SUNAComException(Message evtMsg, Object[] evtParams, Throwable cause) {
		super(evtMsg, evtParams, cause);
	}

	public SUNAComException(Message evtMsg, Throwable cause) {
		super(evtMsg, cause);
	}

	public SUNAComException(Message evtMsg) {
		super(evtMsg);
	}

	public SUNAComException(Message evtMsg, Object[] evtParams) {
		super(evtMsg, evtParams);
	}

}
