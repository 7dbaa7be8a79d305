package com.lorremex.dacnet.util;

import java.util.Arrays;

/**
 * Any specific exceptions for the DACNET middleware. For now, just inherit
 * from the general exception, but the DacnetException allows for further
 * complexity in the future
 */

public class DacnetException extends Exception
{

    /**
     * Unused but required for Serializable
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * The message associated with this event (if applicable)
     */
    protected Message evtMsg;
    
    /**
     * Additional parameters for the message, if required
     */
    protected Object[] evtParams;
    
    /**
     * @return The message associated with this event
     */
    public Message getEventMessage()
    {
        return evtMsg;
    }

    /**
     * Return the parameters for the message associated with the event, if
     * given. Use a copy of the array so that control and management of the
     * parameters stays within this class.
     * @return The list of parameters associated with the message (if applicable),
     * null otherwise.
     */
    public Object[] getEventParameters()
    {
        // Hands back a copy so callers cannot change the stored parameters. Null when the
        // exception was built without parameters, including by the String and Message-only
        // constructors.
        Object[] params = null;
        if (evtParams != null)
        {
            params = Arrays.copyOf(evtParams, evtParams.length);
        }
        return params;
    }

    /**
     * Create a exception whose message is taken from the {@code Message}
     * and whose cause is given.
     * @param evtMsg The message associated with the event
     * @param cause The cause of the exception
     */
    public DacnetException(final Message evtMsg, final Throwable cause)
    {
        // evtMsg must not be null: its code string is read before the field is set and becomes the
        // detail message returned by getMessage.
        super(evtMsg.getCodeString(), cause);
        this.evtMsg = evtMsg;
    }

    /**
     * Create a exception whose message is taken from the {@code Message}
     * @param evtMsg The message associated with the event
     */
    public DacnetException(final Message evtMsg)
    {
        super(evtMsg.getCodeString());
        this.evtMsg = evtMsg;
    }

    /**
     * This exception takes a Message that may contain formatting parameters
     * to be inserted, and also takes an array of parameters.
     * Create a exception whose message is taken from the {@code Message}
     * @param evtMsg The message associated with the event
     * @param evtParams The parameters for the message
     */
    public DacnetException(final Message evtMsg, final Object[] evtParams)
    {
        super(evtMsg.getCodeString());
        this.evtMsg = evtMsg;
        // Copied so later changes to the caller's array do not alter the exception. A null array
        // makes Arrays.copyOf throw NullPointerException, so pass an empty array when there are no
        // parameters.
        this.evtParams = Arrays.copyOf(evtParams, evtParams.length);
    }

    /**
     * This exception takes a Message that may contain formatting parameters
     * to be inserted, and also takes an array of parameters.
     * Create a exception whose message is taken from the {@code Message} and
     * whose cause is given.
     * @param evtMsg
     * @param evtParams
     * @param cause 
     */
    public DacnetException(final Message evtMsg, final Object[] evtParams, 
            final Throwable cause)
    {
        super(evtMsg.getCodeString(), cause);
        this.evtMsg = evtMsg;
        this.evtParams = Arrays.copyOf(evtParams, evtParams.length);
    }

    /**
     * @deprecated Create an exception with a particular message and a cause. Please use the constructor {@code DacnetException(final Message, final Object[], final Throwable)} and pass in a formatted message
     * @param evtMsg Message describing the event that caused the exception
     * @param cause Initial cause of the exception
     */
    @Deprecated
    public DacnetException(final String evtMsg, final Throwable cause)
    {
        // The String constructors leave evtMsg and evtParams null, so getEventMessage and
        // getEventParameters return null for these exceptions.
        super(evtMsg, cause);
    }

    /**
     * @deprecated Create an exception with a particular message. Please use the constructor {@code DacnetException(final Message)} and pass in a formatted message
     * @param evtMsg The message associated with the exception
     */
    @Deprecated
    public DacnetException(final String evtMsg)
    {
        super(evtMsg);
    }
}
