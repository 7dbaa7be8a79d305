package com.lorremex.shared.ui.actions.simple;

import com.lorremex.dacnet.instPkg.BaudRate;
import com.lorremex.dacnet.source.PureJavaSerialSource;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.ancillary.AncillaryInterface;
import com.lorremex.shared.listener.SerialDeviceConnectListener;
import com.lorremex.shared.listener.SerialDeviceListener;
import com.lorremex.shared.response.Response;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.ui.controller.UIController;
import com.lorremex.shared.util.LogMessage;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.StatusDisplayer;
import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;

/**
 * The SerialConnectAction attempts to connect to the instrument on a serial
 * port, either with the given port settings or in autoconnect mode.
 *
 */
public class SerialConnectAction extends AbstractAction implements SharedAction,
                                                                   DisconnectedStateAction,
                                                                   SerialDeviceConnectListener {

    /** The dialog box title the user gets when there is a connection
     * problem.
     **/
    private static final String FAILED_TITLE =
            NbBundle.getMessage(SerialConnectAction.class, "SerialConnectAction.0");

    /** The first line of the information box for a connection problem **/
    private static final String FAILED_LINE1 =
            NbBundle.getMessage(SerialConnectAction.class, "SerialConnectAction.1");

    /** The second line of the messgage for a connection problem in auto baud**/
    private static final String FAILED_LINE2_A =
            NbBundle.getMessage(SerialConnectAction.class, "SerialConnectAction.2A");

    /** The second line of the message for a connection problem in manual baud **/
    private static final String FAILED_LINE2_B =
            NbBundle.getMessage(SerialConnectAction.class, "SerialConnectAction.2B");

    /** The third line of the messgae for a connection problem **/
    private static final String FAILED_LINE3 =
            NbBundle.getMessage(SerialConnectAction.class, "SerialConnectAction.3");

    /** This listener will be notified of progress if the UI needs to be updated **/
    protected SerialDeviceListener autoListener = null;

    /**
     * The progress handle that can be displayed at the bottom of the
     * screen in the status bar.
     */
    protected ProgressHandle connectProgress;

    /**
     * A reference to the master controller, used to access other
     * controllers.
     */
    protected UIController uiController;

    /**
     * A reference to the error handler that can be used to show exceptions.
     */
    protected ErrorHandler handler;

    /**
     * The array of baud rates to try in autoconnect mode.
     */
    private BaudRate[] autoBaudRates = new BaudRate[0];

    /**
     * The user requested baud rate.
     */
    private BaudRate initBaudRate;

    /**
     * A reference to the main window in order to set it's cursor when a
     * long process is taking place.
     */
    protected JFrame mainWin;

    /**
     * The names com port to open.
     */
    private String portName;

    /**
     * The Bootloader Prompt string.
     * A null value will cause a check not to be performed.
     */
    protected String bootLoaderPrompt = null;

    /**
     * Flag as to whether auto baud detection will be employed or the
     * user selected baud rate is to be used to attempt connection.
     */
    private boolean autoBaud;

    /**
     * Flag indicating whether this is an auto-connection request.
     */
    private boolean autoConnect;

    /**
     * Flag if the user clicked cancel on autobaud.
     * Need to set this so that the no response dialog does not appear.
     */
    private boolean wasAborted = false;

    /**
     * This is used to keep track of our overall counter for autobauding so
     * we can indicate progress to the user.
     */
    private int autobaudCounter = 0;

    /**
     * Constructs the action.
     *
     * @param uiController A reference to the application's UI controller.
     * @param initBaudRate The baudRate specified by the user.
     * @param selectedPortName The name of the user selected serial port.
     * @param selectedAutoBaud Whether auto baud detection will be used to find
     *                         an instrument connection, as opposed to connecting
     *                         on the user-selected baud rate.  If this value is
     *                         false, then the initBaudRate is connected to as is.
     */
    public SerialConnectAction(UIController uiController, BaudRate initBaudRate,
            String selectedPortName, boolean selectedAutoBaud) {
        this.uiController = uiController;
        this.initBaudRate = initBaudRate;
        portName = selectedPortName;
        autoBaud = selectedAutoBaud;
        // In this mode actionPerformed uses initBaudRate, portName and autoBaud; the failure
        // dialog is only shown when this is false.
        autoConnect = false;
    }

    /**
     * Constructs the action in autoconnect mode.
     *
     * @param uiController The UI controller.
     */
    public SerialConnectAction(UIController uiController) {
        this.uiController = uiController;
        // initBaudRate and portName stay null and autoBaud stays false; the autoconnect path in
        // actionPerformed reads none of them.
        autoConnect = true;
    }

    /**
     * Sets the baudrates to be used when autocnnnecting.
     *
     * @param instrBaudRates an array of baud rates.
     */
    protected final void setAutoBaudRates(BaudRate[] instrBaudRates) {
        // The array is stored as given, not copied. Its length sets the progress maximum, so null
        // makes startConnectProgress throw; the default empty array gives a single unit.
        autoBaudRates = instrBaudRates;
    }

    /**
     * Sets the error handler to be used to display errors.
     *
     * @param handler The ErrorHandler to set.
     * @see com.lorremex.shared.ui.controller.ErrorHandler
     */
    @Override
    public void setErrorHandler(ErrorHandler handler) {
        this.handler = handler;
    }

    /**
     * Set the listener for serial device actions.
     *
     * @param listener The listener to set.
     */
    public void setAutoListener(SerialDeviceListener listener) {
        autoListener = listener;
    }

    /**
     * Set the boot loader prompt string.
     *
     * @param prompt the string returned from Acquisition Engine when in Bootloader.
     */
    public void setBootLoaderPrompt(String prompt) {
        bootLoaderPrompt = prompt;
    }

    /**
     * Invoked when an action occurs.
     *
     * @param e ActionEvent from event firing source.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        final AncillaryInterface ancillary = uiController.getAncillaryInterface();
        mainWin = (JFrame) WindowManager.getDefault().getMainWindow();
        // The handler is replaced from the state controller on every action, so a handler set
        // earlier through setErrorHandler does not survive this call.
        setErrorHandler(uiController.getStateController().getErrorHandler());

        // if autoconnecting we register ourselves as listener and let
        // the auto baud detection take it's course.
        if (autoConnect) {
            // In autoconnect no progress is started here; it starts when the first
            // attemptConnect(PureJavaSerialSource) callback arrives.
            BaudRate defaultBaud = uiController.getInstrumentTypePrefs().getDefaultBaudRatePref();
            ancillary.startAutoConnectAttempt(defaultBaud, this);
        } else {
            // this is preconfigured based on user's choice
            try {
                // Progress is started only after this call returns. If it throws, the return below
                // also skips the wait cursor and the state transition.
                ancillary.startConnectPortAttempt(initBaudRate, portName,
                        autoBaud, this);

                // now start progress
                startConnectProgress(portName);
            } catch (DacnetException logEx) {
                handler.handleError(logEx);
                return;
            }
        }

        // now wait for call backs via the SerialDeviceConnectListener interface.
        SwingUtilities.invokeLater(() -> {
            mainWin = (JFrame) WindowManager.getDefault().getMainWindow();
            mainWin.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            mainWin.getGlassPane().setVisible(true);
        });

        // Reached on both paths once an attempt has started. It is not reached when starting the
        // explicit-port attempt throws.
        uiController.getStateController().startTransition(true);
    }

    /**
     * Clean up progress bar if it was used and handle unsuccessful autoconnect.
     *
     * @param doDisconnect whether to disconnect the AE
     */
    public void finishAutoConnect(boolean doDisconnect) {
        // Does nothing for an explicit-port action. There, connectedToPort does the cleanup
        // itself.
        if (autoConnect) {
            if (connectProgress != null) {
                connectProgress.finish();
            }

            // Only a disconnecting finish restores the cursor and hides the glass pane. Otherwise
            // both are left as they are.
            if (doDisconnect) {
                uiController.disconnect();
                uiController.safeUpdateUIforMode(false);
                mainWin.getGlassPane().setCursor(Cursor.getDefaultCursor());
                mainWin.getGlassPane().setVisible(false);
            }
        }
    }

    /**
     * Notifies any listeners that AE is about to try connecting to the given serial port.
     *
     * @param serSource The serial source we are attempting to connect on.
     */
    @Override
    public void attemptConnect(PureJavaSerialSource serSource) {
        String comPortName = serSource.getPortName();
        EventLog.instance().debug(LogMessage.M1119, "SharedCommon", comPortName);
        if (autoListener != null) {
            autoListener.attemptConnect(serSource);
        }

        // The counter and the progress handle restart for each port. The bar therefore counts baud
        // attempts on the current port only.
        autobaudCounter = 0;
        startConnectProgress(comPortName);
        StatusDisplayer.getDefault().setStatusText("Attempting Connect on " + comPortName);
    }

    /**
     * Starts the ProgressHandle on the status bar.
     *
     * @param portName The name of the port that is being checked.
     */
    private void startConnectProgress(String portName) {
        //display name is same as succeeded connect until baud is available
        String displayName = "Attempt Connect on " + portName + "...";//NOI18N
        connectProgress = ProgressHandle.createHandle(displayName);
        // One unit per auto baud rate plus one. With 3 rates the maximum is 4, the last attempt
        // shows 3 of 4, and finish() completes the bar.
        connectProgress.start(autoBaudRates.length + 1);
    }

    /**
     * Updates the progress bar to reflect the number of baud rates we've tested.
     */
    private void updateConnectProgress() {
        //increment the counter on the handle before updating
        autobaudCounter++;
        // The counter advances even when there is no handle. The lambda reads the field when it
        // runs on the event thread, so it shows the value current at that time.
        if (connectProgress != null) {
            SwingUtilities.invokeLater(() -> {
                connectProgress.progress(autobaudCounter);
            });
        }
    }

    /**
     * Notifies any listeners that AE is about to try connecting on the given baud rate.
     *
     * @param baudRate The baud rate that will be tried.
     */
    @Override
    public void attemptConnect(BaudRate baudRate) {
        EventLog.instance().debug(LogMessage.M1120, "SharedCommon", baudRate.toString());
        if (autoListener != null) {
            autoListener.attemptConnect(baudRate);
        }
        // Increase the progress
        updateConnectProgress();
        StatusDisplayer.getDefault().setStatusText("Attempting Connect at " + baudRate.toString());
    }

    /**
     * Tests if the response contained a bootloader prompt.
     *
     * @param response The Response to check for the bootloader prompt.
     * @return true if the prompt was found, false otherwise.
     */
    protected boolean checkForBootLoader(Response response) {
        // A null prompt disables the check. The comparison is on the prompt, so a null response
        // value gives false, but response itself must not be null.
        return bootLoaderPrompt != null && bootLoaderPrompt.equals(response.getValue());
    }

    /**
     * Set whether or not the auto-baud detection was aborted.
     *
     * @param wasAborted true if the autobauding was aborted, false otherwise.
     */
    public void attemptAborted(boolean wasAborted) {
        // Only this setter changes the flag. Once true, the failure dialog for an explicit-port
        // attempt stays suppressed until it is set back to false.
        this.wasAborted = wasAborted;
    }

    /**
     * Notifies any listeners that AE has either connected or failed a connect attempt.
     *
     * @param serSource   the serial source that was opened
     * @param response    the response received from the instrument.
     * @param established the state of the connection that was tried.
     */
    @Override
    public void connectedToPort(final PureJavaSerialSource serSource, Response response, final boolean established) {
        
        if (established) {
            if (connectProgress != null) {
                connectProgress.finish();
            }

            // store the successful com port for persistance
            uiController.getInstrumentTypePrefs().storeDefaultComPortPref(serSource.getPortName());

            // The listener is told before the bootloader check, so it also hears about connections
            // that end in a firmware upload.
            if (autoListener != null) {
                autoListener.connectedToPort(serSource, response, established);
            }

            // we need to check for bootloader state.
            if (checkForBootLoader(response)) {
                try {
                    uiController.uploadFirmwareFile();
                } catch (DacnetException dacEx) {
                    handler.handleError(dacEx);
                }
                // A bootloader connection does not store the baud rate preference, and it skips
                // instrument info and file download.
                mainWin.getGlassPane().setCursor(Cursor.getDefaultCursor());
                mainWin.getGlassPane().setVisible(false);
                return;
            }

            // store the successful baud rate for persistance
            uiController.getInstrumentTypePrefs().storeDefaultBaudRatePref(serSource.getBaudRate());

            // This work runs on a separate thread, so the callback returns without waiting for
            // instrument info and file download.
            Runnable myOperation = () -> {
                try {
                    // first retrieve instrument info...
                    uiController.retrieveInstrumentInfo();
                    // ... then the files
                    if (!uiController.downloadInstrumentFiles()) {
                        // A failed file download disconnects without showing an error. The finally
                        // block still restores the cursor.
                        uiController.disconnect();
                        uiController.safeUpdateUIforMode(false);
                        return;
                    }
                    // The connected UI is set up and connect() is called only after info and files
                    // were both retrieved without an exception.
                    uiController.setupConnectedUI();
                    uiController.connect();
                    uiController.safeUpdateUIforMode(true);
                } catch (DacnetException ex) {
                    // The instrument is disconnected and the UI reset before the error is shown.
                    uiController.disconnect();
                    uiController.safeUpdateUIforMode(false);
                    handler.handleError(ex);
                } finally {
                    // This runs on every exit from the block, including the early return after a
                    // failed download.
                    mainWin.getGlassPane().setCursor(Cursor.getDefaultCursor());
                    mainWin.getGlassPane().setVisible(false);
                }
            };

            Thread thread = new Thread(myOperation);
            thread.start();

        } else {
            // connection failed, finish the progress bar
            if (connectProgress != null) {
                connectProgress.finish();
            }

            if (autoListener != null) {
                autoListener.connectedToPort(serSource, response, established);
            }

            // if we're not autoconnecting then display an error message,
            // otherwise we will relegate notification to the instrument
            // type selection
            if (!autoConnect) {
                // Only explicit-port failures reset the UI and cursor here. In autoconnect this is
                // left to finishAutoConnect and the listener.
                uiController.disconnect();
                uiController.safeUpdateUIforMode(false);
                mainWin.getGlassPane().setCursor(Cursor.getDefaultCursor());
                mainWin.getGlassPane().setVisible(false);

                // notify the user of the failure to connect unless the
                // attempt was aborted
                if (!wasAborted) {
                    //pop up a dialog
                    String message;
                    // Only the second line differs between automatic and user-selected baud rate.
                    if (autoBaud) {
                        message = FAILED_LINE1 + FAILED_LINE2_A + FAILED_LINE3;
                    } else {
                        message = FAILED_LINE1 + FAILED_LINE2_B + FAILED_LINE3;
                    }
                    NotifyDescriptor d = new NotifyDescriptor.Confirmation(
                            message, FAILED_TITLE,
                            NotifyDescriptor.DEFAULT_OPTION,
                            NotifyDescriptor.INFORMATION_MESSAGE);
                    // The option the user picks is ignored; the dialog only informs.
                    DialogDisplayer.getDefault().notify(d);
                }
            }
        }
    }

    /**
     * Notifies any listeners that AE has entered setup mode.
     *
     * @param stoppedAcquisition true if acquisition was stopped to enter this mode,
     *                           false otherwise.
     */
    public void enteredSetupMode(boolean stoppedAcquisition) {
        // Only logs. The mode change does not affect connection state here.
        EventLog.instance().debug("enteredSetupMode", "SharedCommon");
    }

    /**
     * Notifies any listeners that AE has entered acquisition mode.
     *
     * @param startedAcquisition true if acquisition was started during this mode change,
     *                           false otherwise.
     */
    public void enteredAcquireMode(boolean startedAcquisition) {
        // Only logs. The mode change does not affect connection state here.
        EventLog.instance().debug("enteredAcquireMode", "SharedCommon");
    }
}
