package com.lorremex.shared.ui.actions.system;

import com.lorremex.dacnet.instPkg.BaudRate;
import com.lorremex.dacnet.source.PureJavaSerialSource;
import com.lorremex.shared.ancillary.AncillaryInterface;
import com.lorremex.shared.listener.SerialDeviceListener;
import com.lorremex.shared.response.Response;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.simple.SerialConnectAction;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;
import com.lorremex.shared.ui.controller.UIController;
import com.lorremex.shared.ui.panels.AutoConnectSerialPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * This action displays a modal dialog while an automatic serial connection
 * is attempted, until the connection attempt finishes or the cancel button
 * is pressed.
 *
 */
public class ShowAutoConnectSerialDialogAction extends AbstractAction
        implements DisconnectedStateAction, SerialDeviceListener {

    private static final long serialVersionUID = -5880057913340850573L;
    private static final String DIALOG_TITLE = NbBundle.getMessage(
            ShowAutoConnectSerialDialogAction.class,
            "ShowAutoConnectSerialDialogAction.0");
    private final UIController uiController;
    private final SerialConnectAction connectAction;
    private AutoConnectSerialPanel serialPanel;
    private JDialog dialog;
    /**
     * Stays true unless connectedToPort reports a successful connection. It is handed to
     * finishAutoConnect on cancel and decides whether the disconnected state is entered.
     */
    private boolean enterDisconnect = true;

    /**
     * Registers this action with the connect action, so progress and result callbacks reach this
     * dialog's panel.
     */
    public ShowAutoConnectSerialDialogAction(UIController controller, SerialConnectAction connectAction) {
        this.uiController = controller;
        this.connectAction = connectAction;

        // set this action as the listener for serial device related
        // events from SerialConnectAction
        connectAction.setAutoListener(this);
    }

    public void setBootLoaderPrompt(String prompt) {
        this.connectAction.setBootLoaderPrompt(prompt);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        JButton cancelBn = new JButton(ActionUtil.CANCEL_BUTTON);
        Object[] buttons = {cancelBn};
        Object[] closeButtons = {cancelBn};

        // create the dialog
        this.serialPanel = new AutoConnectSerialPanel();
        HelpCtx helpCtx = new HelpCtx("Serial_Auto_Connect");
        DialogDescriptor dd = new DialogDescriptor(this.serialPanel,
                DIALOG_TITLE, true,
                buttons, cancelBn, DialogDescriptor.DEFAULT_ALIGN,
                helpCtx, null);
        dd.setClosingOptions(closeButtons);

        // get the dialog and display, the dialog closes when either
        // cancel is pressed or the connection attempt has finished;
        // the panel shows the serial port and baud rate being tried
        this.dialog = (JDialog) DialogDisplayer.getDefault().createDialog(dd);
        this.dialog.setResizable(false);
        this.enterDisconnect = true;

        // execute the action that will handle the auto-connect
        this.uiController.getStateController().executeAction(this.connectAction);
        // The dialog is modal, so this call blocks until cancel is pressed or connectedToPort
        // hides the dialog.
        this.dialog.setVisible(true);
        this.dialog.toFront();

        // Only the cancel button stops the ancillary attempt and finishes the auto-connect from
        // here.
        if (cancelBn.equals(dd.getValue())) {
            AncillaryInterface ancillary = this.uiController.getAncillaryInterface();
            ancillary.stopAutoConnectAttempt();

            // finish the auto-connect in the serial connect action
            this.connectAction.finishAutoConnect(this.enterDisconnect);
        }
    }

    public String getName() {
        return NbBundle.getMessage(ShowAutoConnectSerialDialogAction.class,
                "CTL_ShowAutoConnectSerialDialogAction");
    }

    // implement the serial device listener interface

    @Override
    public void attemptConnect(PureJavaSerialSource serialSource) {
        // Shows the port now being tried; serialPanel is created in actionPerformed.
        this.serialPanel.setSerialPortText(serialSource.getPortName());
    }

    @Override
    public void attemptConnect(BaudRate baudRate) {
        this.serialPanel.setBaudRateText(baudRate.toString());
    }

    @Override
    public void connectedToPort(PureJavaSerialSource serialSource,
            Response response, boolean isConnected) {
        // A successful connection keeps the instrument out of the disconnected state. Any other
        // result stops the ancillary attempt. In both cases the dialog is hidden, which releases
        // actionPerformed.
        if (isConnected == true) {
            // connected, so do not enter the disconnected state
            // when the auto-connect is finished
            this.enterDisconnect = false;
        } else {
            AncillaryInterface ancillary = this.uiController.getAncillaryInterface();
            ancillary.stopAutoConnectAttempt();
        }

        // connected to instrument or terminated the action
        this.dialog.setVisible(false);
    }

    /**
     * Mode changes need no handling in this dialog.
     */
    public void enteredSetupMode(boolean stoppedAcquisition) {
    }

    public void enteredAcquireMode(boolean startedAcquisition) {
    }
}
