package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.ui.actions.ActionMessages;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;
import com.lorremex.shared.ui.actions.system.MacBooleanStateAction;
import com.lorremex.shared.ui.controller.StateController;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.util.actions.SystemAction;

/**
 * Toggle action that handles both instrument connect and disconnect actions.
 * The display name and icon follow the current state, while the connect and
 * disconnect functionality is implemented in separate actions.
 * 
 */
public class ConnectToggleAction extends MacBooleanStateAction implements PropertyChangeListener,
        ConnectedStateAction, DisconnectedStateAction {
    /*
     * Icon resource paths for the connect and disconnect states.
     */
    public static final String CONNECT_ICON_RES = ActionMessages.getString("ConnectAction.0");
    /**
     * Doubles as this action's disconnect icon.
     */
    public static final String DISCONNECT_ICON_RES = ActionMessages.getString("DisconnectAction.0");

    private static final String CONNECT_NAME = NbBundle.getMessage(ConnectToggleAction.class, "CTL_SerialConnectAction");
    private static final String DISCONNECT_NAME = NbBundle.getMessage(ConnectToggleAction.class,
            "CTL_SerialDisconnectAction");
    private static final ImageIcon CONNECT_ICON = new ImageIcon(ConnectToggleAction.class.getResource("/" + CONNECT_ICON_RES));
    private static final ImageIcon DISCONNECT_ICON = new ImageIcon(ConnectToggleAction.class.getResource("/" + DISCONNECT_ICON_RES));

    private final SUNAComUIController uiController = SUNAComUIController.getInstance();

    /**
     * Constructs an instance of ConnectToggleAction.
     */
    public ConnectToggleAction() {
        // Starts in the Connect state; set before the listener is added so construction never
        // triggers a connect or disconnect.
        setBooleanState(true);
        addPropertyChangeListener(this);
    }

    /**
     * @return The display name of this action.
     */
    @Override
    public String getName() {
        // True means disconnected, so the offered action is Connect.
        if (getBooleanState()) {
            return CONNECT_NAME;
        }

        return DISCONNECT_NAME;
    }

    /**
     * @return HelpCtx for this action
     */
    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous() {
        return false;
    }

    /**
     * @return path to the icon resource.
     */
    @Override
    protected String iconResource() {
        if (getBooleanState()) {
            return CONNECT_ICON_RES;
        }

        return DISCONNECT_ICON_RES;
    }

    /**
     * Toggles the boolean state of this action.
     * 
     * @param ev
     *            the associated event.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        // Flipping the state fires the property change that runs the matching connect or
        // disconnect action.
        setBooleanState(!getBooleanState());
    }

    /**
     * Set the state for this action. This can be set to any arbitrary boolean
     * value. Setting the state ultimately fires a property change event that
     * will cause the appropriate disconnect or connect action to be fired.
     * 
     * @param value
     *            the state value to set.
     */
    public final void setBooleanState(boolean value) {
        Boolean newValue = (value) ? Boolean.TRUE : Boolean.FALSE;
        // The old value is null on the first call, from the constructor.
        Boolean oldValue = (Boolean) putProperty("booleanState", newValue);
        firePropertyChange("booleanState", oldValue, newValue);
    }

    /**
     * Detects property changes on the boolean state to either connect or
     * disconnect and gets the icon and text for the menu item to display that
     * associated action. On Mac the menu item text is flipped between connect
     * and disconnect.
     * 
     * @param evt
     *            the PropertyChangeEvent to detect change on the boolean state.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("booleanState".equals(evt.getPropertyName())) {
            Boolean state = (Boolean) evt.getNewValue();
            StateController controller = uiController.getStateController();

            // Mode checks stop an action from running when the application is already in the
            // target mode, e.g. when the state is set to match a change made elsewhere.
            if (state.equals(Boolean.TRUE)) {
                if (!controller.isDisconnectedMode()) {
                    disconnect();
                }

                setIcon(CONNECT_ICON);
            } else {
                if (!controller.isSetupMode()) {
                    // Runs through the state controller rather than directly so mode switching
                    // stays in one place.
                    connect();
                }

                setIcon(DISCONNECT_ICON);
            }

            if (Utilities.isMac()) { // name needs to flip for different states
                for (JMenuItem menuItem : menuItemsMap.keySet()) {
                    if (state.equals(Boolean.TRUE)) {
                        // Uses literal labels rather than CONNECT_NAME and DISCONNECT_NAME.
                        menuItem.setText("Connect");
                    } else {
                        menuItem.setText("Disconnect");
                    }
                }
            }
        }
    }

    /**
     * Obtain the connect action for this instrument and perform it.
     */
    private void connect() {
        SystemAction action = SystemAction.get(ShowConnectDialogAction.class);
        uiController.getStateController().executeAction(action);
    }

    /**
     * Obtain the disconnect action for this instrument and perform it.
     */
    private void disconnect() {
        SystemAction action = SystemAction.get(SUNADisconnectSerialAction.class);
        uiController.getStateController().executeAction(action);
    }
}
