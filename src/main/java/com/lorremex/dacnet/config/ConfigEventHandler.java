/*
 * Collects the outcome of one JAXB read or write. JAXB calls handleEvent for each validation
 * event: warnings go to the debug log and processing continues, while an error or fatal error sets
 * a flag and a message. The caller reads these afterwards through getErrorCaught and getErrorMsg.
 */
package com.lorremex.dacnet.config;

import com.lorremex.dacnet.util.EventLog;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.ValidationEventLocator;

/**
 * Records the errors JAXB reports while a configuration file is read or written. The loaders
 * check getErrorCaught after each unmarshal or marshal, since the JAXBException is not thrown on.
 */
public class ConfigEventHandler implements ValidationEventHandler {

    /**
     * Set by any event that is not a warning and never cleared, so it stays true for the life of
     * this handler.
     */
    private boolean errorCaught = false;
    private String errorMsg = "";

    /**
     * Warnings are logged and processing goes on. An error or fatal error is recorded with its
     * location and stops processing.
     */
    @Override
    public boolean handleEvent(ValidationEvent event) {

        if (event.getSeverity() == ValidationEvent.WARNING) {
            EventLog.instance().debug("JAXB warning: " + event.getMessage(), "InstrConfig");
            return true;
        }

        errorCaught = true;
        // Replaces any earlier text, so only the latest error's message is held.
        errorMsg = event.getMessage();
        ValidationEventLocator locator = event.getLocator();
        if ((locator != null) && (locator.getLineNumber() > 0)) {
            errorMsg += " (line " + locator.getLineNumber() + ", column " + locator.getColumnNumber() + ")";
        }
        // Returning false tells JAXB to abort the current unmarshal or marshal.
        return false;
    }

    public boolean getErrorCaught() {
        return errorCaught;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
