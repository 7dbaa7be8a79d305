package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.dacnet.instPkg.BaudRate;
import com.lorremex.dacnet.source.PureJavaSerialSource;
import com.lorremex.isus.sunacom.settings.SettingsV2Bean;
import com.lorremex.isus.sunacom.ui.actions.simple.SUNASerialConnectAction;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.listener.SerialDeviceListener;
import com.lorremex.shared.response.Response;
import com.lorremex.shared.serial.SerialPortConnecter;
import com.lorremex.shared.ui.actions.ActionMessages;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;
import com.lorremex.shared.ui.panels.ConnectSerialPanel;

import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/** 
 * A system action that allows the user an option to connect to the instrument via 
 * serial cable.
 */
@SuppressWarnings("serial")
public final class ShowConnectDialogAction extends CallableSystemAction 
    implements SerialPortConnecter, SerialDeviceListener, DisconnectedStateAction
{    
    /** grab a ToolBar icon for this action from the translated Action Messages strings */
    private static final String CONNECT_ICON_24 = ActionMessages.getString("ConnectAction.0");
    
    /**
     * The dialog and panel belong to the latest performAction call, and connect callbacks act on
     * them.
     */
    private final SUNAComUIController uiController;  
    private ConnectSerialPanel connectPanel;
    private JDialog dialog;
    /**
     * Reset after every dialog closes, and set only when Cancel ended it.
     */
    private boolean canceled = false;
    
    /**
     * Sole constructor
     */
    public ShowConnectDialogAction() 
    {
        // save a reference to the main UI controller
        uiController = SUNAComUIController.getInstance();
    }
    
    /**
     * A convenience method to return if the user selected to cancel the dialog
     * @return True if the user selected to cancel, False otherwise
     */
    public boolean isCanceled()
    {
        return canceled;
    }

    @Override
    public void performAction() 
    {
        // create the options specific to this dialog
        JButton connectBn = new JButton(ActionUtil.CONNECT_BUTTON);
        JButton cancelBn = new JButton(ActionUtil.CANCEL_BUTTON);
        // Connect is left out of the closing options, so a press keeps the dialog open while the
        // attempt runs.
        JButton abortBn = new JButton(ActionUtil.ABORT_BUTTON);
        Object[] allButtons = {connectBn, abortBn, cancelBn};
        Object[] closeButtons = {abortBn, cancelBn};
        
        // read the current selections from preferences
        Collection<String> portNames = SUNAComUIController.getSerialPorts(true);
        BaudRate[] allBaudRates = SettingsV2Bean.getBaudRates();
        BaudRate defaultRate = uiController.getInstrumentTypePrefs().getDefaultBaudRatePref();
        String defaultPort = uiController.getInstrumentTypePrefs().getDefaultComPortPref();
        boolean autobaud = uiController.getInstrumentTypePrefs().getDefaultAutobaudPref();

        // launch a GUI for the user's serial port information
        connectPanel = new ConnectSerialPanel(this, portNames, allBaudRates, 
                                              defaultRate, defaultPort, autobaud, 
                                              connectBn, abortBn, cancelBn);
        // The panel is the button listener, and this action is passed to it as its
        // SerialPortConnecter.
        DialogDescriptor dd = new DialogDescriptor(
            connectPanel, 
            "Connect", 
            true,
            allButtons,
            connectBn,
            DialogDescriptor.DEFAULT_ALIGN,
            HelpCtx.DEFAULT_HELP,
            connectPanel);
        // This replaces the default help given to the constructor.
        dd.setHelpCtx(new HelpCtx("GUID-5747D598-BD55-4204-9B17-C70F2C73AC20"));
        dd.setClosingOptions(closeButtons);    
        dialog = (JDialog)DialogDisplayer.getDefault().createDialog(dd);
        // The window close box does nothing; the dialog ends only through Abort, Cancel or a
        // successful connection hiding it.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Modal, so this blocks until the dialog is closed or hidden.
        dialog.setVisible(true);
        dialog.toFront();        

        // clear the cancel flag
        canceled = false;
        
        // Is stopping autobaud 
        if(dd.getValue().equals(abortBn))
        {
            // update the controller
            uiController.abortAutoBaudConnection();
        }
        
        // were we canceled?
        if(dd.getValue().equals(cancelBn))
        {
            // set the canceled flag
            canceled = true;
        }
    }

    /**
     * The result comes back through connectedToPort because this action is the auto listener. The
     * autobaud choice is stored whether or not the attempt later succeeds.
     */
    @Override
    public void doConnectAttempt(BaudRate baudRate, String comPort, boolean doAutoBaud)
    {              
        // create an action that the state machine can execute
        SUNASerialConnectAction action = new SUNASerialConnectAction(baudRate, comPort, doAutoBaud);

        // set the auto listener
        action.setAutoListener(this);
        
        // now execute the action by the state machine
        uiController.getStateController().executeAction(action);
        
        // Set the Autobaud option 
        uiController.getInstrumentTypePrefs().storeDefaultAutobaudPref(doAutoBaud);
    }

    @Override
    public String getName() 
    {
        return NbBundle.getMessage(ShowConnectDialogAction.class, "CTL_ConnectSerial");
    }
    
    @Override
    public HelpCtx getHelpCtx() 
    {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() 
    {
        return false;
    }

    @Override
    protected String iconResource() 
    {
        return CONNECT_ICON_24;
    }

    @Override
    public void attemptConnect(PureJavaSerialSource serialSource) 
    {
    }
    
    @Override
    public void attemptConnect(BaudRate baudRate)
    {
    }
    
    @Override
    public void connectedToPort(PureJavaSerialSource serialSource, Response response, boolean isConnected)
    {
        // Hiding the dialog on success lets performAction continue. Then neither Abort nor Cancel
        // is the value, so canceled stays false.
        if(isConnected)
        {
            dialog.setVisible(false);
        }
        else
        {
            // After a failure the panel is re-enabled so the user can try again.
            connectPanel.setEnabledUI(true);
        }
    }

    @Override
    public void enteredSetupMode(boolean stoppedAcquisition) 
    {
    }
    
    @Override
    public void enteredAcquireMode(boolean startedAcquisition) 
    {
    }
}
