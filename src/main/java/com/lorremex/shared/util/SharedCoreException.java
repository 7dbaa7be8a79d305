package com.lorremex.shared.util;

import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.Message;

/**
 * Customized Exception for Shared Core.
 * 
 *        This class allows for a Shared Core Exception to be generated
 *        with cause, or error message in various forms.
 * 
 */
public class SharedCoreException extends DacnetException {

    /**
     * Keep this value unchanged so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 3736788118360626016L;

    /**
     * Constructs a new core exception caused by a precipitating exception.
     * 
     * @param evtMsg
     *            a  event representing an error condition that caused this
     *            exception to be raised. See
     *            {@link com.lorremex.dacnet.util.Message Message}
     * @param cause
     *            the exception that generated this exception
     */
    public SharedCoreException(Message evtMsg, Throwable cause) {
        // Adds no state of its own. Every constructor passes straight to DacnetException, so a
        // catch of DacnetException also catches this.
        super(evtMsg, cause);
    }

    /**
     * Constructs a new core exception caused by generic event.
     * 
     * @param evtMsg
     *            a core event representing an error condition that caused this
     *            exception to be raised. See
     *            {@link com.lorremex.dacnet.util.Message Message}.
     */
    public SharedCoreException(Message evtMsg) {
        super(evtMsg);
    }

    /**
     * Constructs a new Exception with the given event and message parameters.
     * 
     * @param evtMsg
     *            a core event representing an error condition that caused this
     *            exception to be raised. See
     *            {@link com.lorremex.dacnet.util.Message Message}.
     * @param params
     *            the raw parameters, which will be used to substitute
     *            placeholders in the message text of the event message
     */
    public SharedCoreException(Message evtMsg, Object params[]) {
        super(evtMsg, params);
    }

    /**
     * Constructs a new Exception with the given event and message parameters.
     * 
     * @param evtMsg
     *            a core error event representing an error condition that caused
     *            this exception to be raised. See
     *            {@link com.lorremex.dacnet.util.Message Message}.
     * @param params
     *            the raw parameters, which will be used to substitute
     *            placeholders in the message text of the event message
     * @param cause
     *            the exception that generated this exception
     */
    public SharedCoreException(Message evtMsg, Object params[], Throwable cause) {
        // InstrumentPkgConfig uses this form with the package file path or name as the single
        // parameter.
        super(evtMsg, params, cause);
    }
}
