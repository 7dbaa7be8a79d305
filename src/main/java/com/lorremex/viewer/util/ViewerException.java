package com.lorremex.viewer.util;

import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.Message;

/**
 * Viewer-level exception carrying a log Message. ConvertRawFilesAction catches it when a
 * FileDataConverter cannot be built and moves on to the next raw file.
 */
public class ViewerException extends DacnetException {

    // to avoid serialization warning
    private static final long serialVersionUID = -5579470782431987509L;

    /**
     * Constructor accepting a message Template plus an Throwable
     * 
     * @param evtMsg
     * @param cause
     */
    public ViewerException(Message evtMsg, Throwable cause) {
        super(evtMsg, cause);
    }

    /**
     * Constructor accepting an Event Message
     * 
     * @param evtMsg
     */
    public ViewerException(Message evtMsg) {
        super(evtMsg);
    }

    /**
     * Constructor accepting a message template and array of parameters
     * 
     * @param evtMsg
     * @param evtParams
     */
    public ViewerException(Message evtMsg, Object[] evtParams) {
        // The parameters fill the message template's placeholders when the text is built.
        super(evtMsg, evtParams);
    }

    /**
     * Constructor accepting a message template, array of parameters and a cause
     * 
     * @param evtMsg
     * @param evtParams
     * @param cause
     */
    public ViewerException(Message evtMsg, Object[] evtParams, Throwable cause) {
        super(evtMsg, evtParams, cause);
    }
}
