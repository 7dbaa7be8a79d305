package com.lorremex.dacnet.source;

import com.lorremex.dacnet.tam.util.LogMessage;
import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.CommTimeoutException;
import com.lorremex.dacnet.util.EventLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The ControlSourceReceiveResponse class is used to consume response text 
 * from a ControlSource. The receive methods in this class provide deeper 
 * control of the behaviour of the receive process.
 * 
 */
public class ControlSourceReceiveResponse {

    /**
     * Trailing spaces, CR and LF are removed before matching. An expected string that ends in one
     * of these can therefore never match.
     */
    private static final String STRIP_CHARS = " \r\n";
    
    /**
     * Lock shared by the receive loops and abortRecvResponse to hand over the abort.
     */
    private final Object abortedObject = new Object();
    private ControlSource controlSource;
    private List<String> expResponseList;
    private StringBuilder response;
    private boolean isTerminator = true;
    private boolean responseFound = false;

    /**
     * Receive response constructor
     * 
     * @param controlSource the source to get data from
     * @param promptList the list of prompt strings to look for
     * @param terminatorList the list of terminators to look for
     */
    protected ControlSourceReceiveResponse(ControlSource controlSource, 
            List<String> promptList, List<String> terminatorList) {
        this(controlSource, promptList);
        // Prompts and terminators go into one list and are matched in the same mode, which
        // defaults to terminator (endsWith).
        expResponseList.addAll(terminatorList);
    }

    /**
     * Receive response constructor
     * 
     * @param controlSource the source to get data from
     * @param respTerm the response terminator string to search for
     * @param terminatorList the list of terminators to look for
     */
    protected ControlSourceReceiveResponse(ControlSource controlSource,
            String respTerm, List<String> terminatorList) {
       // Delegates with isTerminator set to true.
       this(controlSource, respTerm, true);
       expResponseList.addAll(terminatorList);
    }

    /**
     * Receive response constructor
     * 
     * @param controlSource the source to get data from
     * @param promptList the list of prompt strings to look for
     */
    protected ControlSourceReceiveResponse(ControlSource controlSource,
            List<String> promptList) {
       this.controlSource = controlSource;
       expResponseList = new ArrayList<>();
       expResponseList.addAll(promptList);
       // isTerminator keeps its field default of true.
       response = new StringBuilder();
    }

    /**
     * Receive response constructor
     * 
     * @param controlSource the source to get data from
     * @param response the response text to look for
     * @param isTerminator true if the response text is a terminator
     */
    protected ControlSourceReceiveResponse(ControlSource controlSource,
            String response, boolean isTerminator) {
        this.controlSource = controlSource;
        expResponseList = new ArrayList<>();
        expResponseList.add(response);
        this.isTerminator = isTerminator;
        this.response = new StringBuilder();
    }

    /**
     * Sets how the response is handled. If true comparisons with response
     * text assume strings are terminators (i.e. reponseTxt ENDS WITH expectedText),  
     * if false it is assumed the response text only contains the expected text.
     * 
     * @param isTerminator true if the expected strings are terminators, false otherwise
     */
    public void setIsTerminator(boolean isTerminator) {
        this.isTerminator = isTerminator;
    }
    
    /**
     * Add the new text to the string response.
     * 
     * @param rcvText the new text received
     */
    private synchronized void appendResponse(char[] rcvText) {
        // Synchronized with getTrimmedResponse so a reader on another thread sees whole appends.
        response.append(rcvText);
    }
    
    /**
     * Check to see if the expected response was found
     * 
     * @return true if the expected response was found, false otherwise
     */
    public boolean isResponseFound() {
        return responseFound;
    }
    
    /**
     * Trim the whitespace at the end of the response text and return the
     * results.
     * 
     * @return the trimmed text response
     */
    public synchronized String getTrimmedResponse() {
        String trimmedResponse = StringUtils.stripEnd(response.toString(), STRIP_CHARS);
        return trimmedResponse;
    }

    /**
     * Check for the expected response in the cached trimmed response. The trimmed
     * response is compared to see if it either ends with the expected text
     * (if the expected text is a terminator) or just contains the the expected
     * text (if the expected text is not a terminator) 
     * 
     * @return true if the response was found, false otherwise
     */
    private boolean checkForExpectedResponse() {
        boolean foundResponse = false;
        String trimmedResponse = getTrimmedResponse();
        // In terminator mode the text must end with an expected string. Otherwise it only has to
        // contain one anywhere.
        if (isTerminator) {
            for (String expTerminator : expResponseList) {
                if (trimmedResponse.endsWith(expTerminator)) {
                    foundResponse = true;
                    break;
                }
            }
        } else {
            for (String expResponse : expResponseList) {
                if (trimmedResponse.contains(expResponse)) {
                    foundResponse = true;
                    break;
                }
            }
        }
        return foundResponse;
    }
    
    /**
     * Receive a response on the control source. The receive will look for a 
     * specific string given by terminatorTxt to signify the end of the 
     * response. The flag isTerminator is used to tell this function 
     * whether the terminatorTxt String contains a terminator or if it is 
     * part of a string response. 
     * The timeout provided will be used to allow portions of text to be read from the 
     * control source.
     * 
     * @param timeout the time to read control source for
     * @throws IOException If there is a problem with the client connection
     * @throws CommInterfaceException If a server error occurs while executing
     *                                the command.
     * 
     */
    public void recvResponse(long timeout) throws IOException, CommInterfaceException {
        // There is no overall time limit. The loop ends only on a match or an abort, so an empty
        // expected list loops until aborted.
        do {
            char[] rcvText = controlSource.readText(timeout);
            // The abort is checked before appending, so text returned by the aborted read is
            // dropped. The notify wakes a thread waiting in abortRecvResponse.
            if (controlSource.isReadAborted()) {
                synchronized (abortedObject) {
                    abortedObject.notify();
                }
                break;
            } else if (rcvText.length > 0) {
                appendResponse(rcvText);
            }
            // Rechecked even when nothing new arrived. After an abort, responseFound keeps its
            // last value.
            responseFound = checkForExpectedResponse();
        } while (!responseFound);
    }

    /**
     * Receive a response on the control source. The receive will look for a 
     * specific string given by terminatorTxt to signify the end of the 
     * response. The flag isTerminator is used to tell this function 
     * whether the terminatorTxt String contains a terminator or if it is 
     * part of a string response. 
     * The timeout provided will be used to allow portions of text to be read from the 
     * control source.  The maxTimeout notifies the function to quit the receive 
     * after this time has elapsed.
     * 
     * @param timeout the time to read control source for
     * @param maxTimeout the maximum time to read the control source until
     * @throws IOException If there is a problem with the client connection
     * @throws CommInterfaceException If a server error occurs while executing
     *                                the command.
     * 
     */
    public void recvResponse(long timeout, long maxTimeout) throws IOException,
            CommInterfaceException {
        // Elapsed time uses the wall clock, so changes to the system time affect the limit.
        long startTime = System.currentTimeMillis();
        do {
            char[] rcvText = controlSource.readText(timeout);
            if (controlSource.isReadAborted()) {
                synchronized (abortedObject) {
                    abortedObject.notify();
                }
                break;
            }
            if (rcvText.length > 0) {
                appendResponse(rcvText);
            }
            responseFound = checkForExpectedResponse();
            // A maxTimeout of 0 means no limit. The check runs only after each read returns, so
            // with timeout 500 and maxTimeout 2000 the exception can come at about 2500 ms.
            if (!responseFound && (maxTimeout != 0)) {
                // Only check timeout if a max timeout has been specified
                long totalTime = System.currentTimeMillis() - startTime;
                if (totalTime > maxTimeout) {
                    EventLog.instance().debug(LogMessage.M6805, "DataAcquisition");
                    throw new CommTimeoutException(LogMessage.M6805);
                }
            }
        } while (!responseFound);
    }

    /**
     * Receive a response on the control source. The receive will wait for
     * the provided timeout and then return what it found as the response
     * 
     * @param timeout the time to read from the control source
     * @return the response converted to a string
     * @throws IOException If there is a problem with the client connection
     * @throws CommInterfaceException If a server error occurs while executing
     *                                the command.
     * 
     */
    @SuppressWarnings("UnusedAssignment")
    public String recvTimeLimitedResponse(long timeout)
            throws IOException, CommInterfaceException {
        char[] rcvText;
        // A single read. The returned string also includes any text appended by earlier receives
        // on this object, since the response is never cleared.
        rcvText = controlSource.readText(timeout);
        if (rcvText.length > 0) {
            appendResponse(rcvText);
        }
        return response.toString();
    }

    public void abortRecvResponse() {
        // Abort is requested first, so the receive loop can see isReadAborted() and send the
        // notify.
        controlSource.abortReadText();
        try {
            synchronized (abortedObject) {
                // Both sides hold abortedObject, and the loop notifies only once isReadAborted()
                // is true. Checking the flag under the lock means the wait is skipped when the
                // abort has already registered. An interrupt ends the wait and the method returns.
                if (!controlSource.isReadAborted()) {
                    abortedObject.wait();
                }
            }
        } catch (InterruptedException ex) {

        }
    }
}
