/*
 * Moves the instrument's wiper once when the caller's Test button fires, and reports progress in a
 * label and a progress bar. The controller's firmware revision, read at construction, decides the
 * command. Revisions at or above the minimum use the swipe-wiper command, and older ones run a
 * full self-test bounded by a preference time limit. The instrument call runs on a new thread, and
 * each UI step is posted back with EventQueue.invokeLater. The caller's OK button is disabled
 * during the test and re-enabled on success, on an error response, or on a communication
 * exception.
 */
package com.lorremex.isus.sunacom.ui.panels;

import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.SoftwareVersion;
import com.lorremex.isus.sunacom.Ancillary;
import com.lorremex.isus.sunacom.command.ActionCommand;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.ui.util.SUNAPreferences;
import com.lorremex.isus.sunacom.util.LogMessage;
import com.lorremex.shared.response.Response;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;

import org.openide.util.NbBundle;

/**
 * Panel to perform wiper test
 */
public class ManualWiperTestPanel extends JPanel implements ActionListener {
    /** For serialization */
    private static final long serialVersionUID = 8666730331085662516L;
    /** Text strings and messages */
    private static final String WIPER = NbBundle.getMessage(
            ManualWiperTestPanel.class, "ManualWiperTestPanel.0");
    private static final String MOVE_WIPER = NbBundle.getMessage(
            ManualWiperTestPanel.class, "ManualWiperTestPanel.1");
    private static final String MOVE_WIPER_ERROR = NbBundle.getMessage(
            ManualWiperTestPanel.class, "ManualWiperTestPanel.2");
    private static final String WIPER_COMM_ERROR = NbBundle.getMessage(
            ManualWiperTestPanel.class, "ManualWiperTestPanel.3");
    private static final String WIPER_CK_SUCCESS = NbBundle.getMessage(
            ManualWiperTestPanel.class, "ManualWiperTestPanel.4");
    /**
     * Serves both as the bar's maximum and as the value set when a test ends, so a finished bar
     * always reads full.
     */
    private static final int PROGRESS_LIMIT = 100;
    /** The user interface controller */
    private final SUNAComUIController uiController;
    /** The firmware revisions */
    private final SoftwareVersion thisRevision;
    private final SoftwareVersion minRevision;
    /** The test JButton and OK JButton objects */
    private final JButton testButton;
    private final JButton okButton;
    /** The status progress bar and label */
    private JProgressBar progressBar;
    private JLabel statusLabel;

    /** Creates new form ManualWiperTestPanel
     * @param testButton The Test JButton.
     * @param okButton The OK JButton.
     */
    public ManualWiperTestPanel(JButton testButton, JButton okButton) {
        this.testButton = testButton;
        this.okButton = okButton;
        // The revision is read once here; later changes in the controller's firmware revision do
        // not affect this panel.
        uiController = SUNAComUIController.getInstance();
        thisRevision = new SoftwareVersion(uiController.getFirmwareRev());
        // Revisions comparing at or above this one get the dedicated swipe command.
        minRevision = new SoftwareVersion("2.5.0");
        initComponents();
    }

    private void initComponents() {
        progressBar = new JProgressBar(0, PROGRESS_LIMIT);
        progressBar.setStringPainted(false);
        statusLabel = new JLabel();

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(27, 27, 27)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(progressBar, GroupLayout.DEFAULT_SIZE, 341, Short.MAX_VALUE)
                    .addComponent(statusLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(32, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(19, 19, 19)
                .addComponent(statusLabel, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(20, Short.MAX_VALUE))
        );
    }

    /**
     * Called from the worker thread, so the changes are queued on the event thread. The bar turns
     * indeterminate because the instrument call reports no progress.
     */
    private void initializeCheck(String initialStatusMsg) {
        EventQueue.invokeLater(() -> {
            okButton.setEnabled(false);
            statusLabel.setText(initialStatusMsg);
            progressBar.setValue(0);
            progressBar.setIndeterminate(true);
        });
    }

    /**
     * Returns true only for an error response. The message pattern gets the command name as
     * argument 0 and the error code as argument 1, the bar is set to full, and OK is re-enabled.
     * For example, error code 5 on SwipeWiper logs the arguments WIPER and "5".
     */
    private boolean checkResponseForError(
            Response response, String command, String errMessage) {

        boolean hasError = response.isError();
        if (hasError) {
            int errorCode = response.getErrorCode();
            String status = MessageFormat.format(
                    errMessage, command, errorCode);
            progressBar.setIndeterminate(false);
            progressBar.setValue(PROGRESS_LIMIT);
            boolean enableOkButton = true;
            updateUI(status, enableOkButton);
            Object[] args = new String[]{WIPER, "" + errorCode};
            EventLog.instance().warn(LogMessage.M6553, "SUNA-UI", args);
        }
        return hasError;
    }

    /**
     * Runs only when neither an error response nor an exception occurred, and it is the only path
     * that logs the success message.
     */
    private void finishCheck(String successStatusMsg) {
        EventQueue.invokeLater(() -> {
            progressBar.setIndeterminate(false);
            progressBar.setValue(PROGRESS_LIMIT);
            statusLabel.setText(successStatusMsg);
            EventLog.instance().info(LogMessage.M6554, "SUNA-UI", WIPER);
            okButton.setEnabled(true);
        });
    }

    /**
     * Shows the status text, re-enables OK so the dialog can be closed, and logs the exception
     * under the given message.
     */
    private void dealWithException(
            DacnetException dacEx, String statusErrMsg, LogMessage errMsg) {

        boolean enableOkButton = true;
        updateUI(statusErrMsg, enableOkButton);
        EventLog.instance().error(errMsg, "SUNA-UI", dacEx);
    }

    /* ActionListener methods */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Only events whose action command matches the Test button start a test; any other command
        // is ignored.
        if (evt.getActionCommand().equals(testButton.getActionCommand())) {

            // The blocking instrument call runs off the event thread so the dialog stays
            // responsive. Each matching click starts its own thread.
            final Runnable doTesting = () -> {
                final Ancillary ancillary = uiController.getAncillary();
                Response response;
                String command;
                initializeCheck(MOVE_WIPER);
                try {
                    // A compare result of zero or more means this firmware is at or above 2.5.0.
                    if(thisRevision.compare(minRevision) >= 0) {
                        // use swipe wiper command for firmware 2.5.0 and above
                        command = ActionCommand.SpecialType.
                                SwipeWiper.name();
                        response = ancillary.performSwipeWiper();
                    } else {
                        // All-inclusive self test for older firmware
                        command = ActionCommand.Type.
                                SelfTest.name();
                        response = ancillary.performSelfTest(
                                SUNAPreferences.getMaxSelfTestTime());
                    }
                    // Returning here skips finishCheck, so the error status is not overwritten by
                    // the success message.
                    if(checkResponseForError(response, command,
                            MOVE_WIPER_ERROR))
                        return;
                } catch (DacnetException dacEx) {
                    dealWithException(dacEx, WIPER_COMM_ERROR,
                            LogMessage.M6550);
                    return;
                }
                finishCheck(WIPER_CK_SUCCESS);
            };
            // Started fresh per click; no reference is kept, so a running test cannot be cancelled
            // from here.
            new Thread(doTesting).start();
        }
    }

    /** Update user interface
     * @param statusText The status line text.
     * @param enableOKButton The OK JButton enable flag.
     */
    private void updateUI(String statusText, boolean enableOKButton) {
        EventQueue.invokeLater(() -> {
            statusLabel.setText(statusText);
            if(enableOKButton)
                okButton.setEnabled(true);
        });
    }
}
