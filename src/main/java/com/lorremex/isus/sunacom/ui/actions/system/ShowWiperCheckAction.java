/*
 * Runs a manual wiper test on the connected instrument through a modal dialog holding a
 * ManualWiperTestPanel, after the controller confirms the user may proceed without external power.
 * Before the dialog opens, a ConfigurationV2 built on the shared command invoker reads the
 * external device type and time, sets the type to wiper and the time to WIPE_TIME. After the
 * dialog closes, it writes the saved time back, and the saved type too if it was changed.
 * Instrument errors go to the error handler taken from the state controller at construction.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.isus.sunacom.ConfigurationV2;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.ui.panels.ManualWiperTestPanel;
import com.lorremex.shared.command.CommandInvoker;
import com.lorremex.shared.settings.ExternalDeviceType;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.controller.CommandTerminalMode;
import com.lorremex.shared.ui.controller.ConnectedSetupMode;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.ui.controller.SharedMode;

import javax.swing.JButton;
import javax.swing.JDialog;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/**
 * @see ManualWiperTestPanel
 *
 */
public class ShowWiperCheckAction extends CallableSystemAction 
    implements SharedAction, ConnectedStateAction {

	private static final long serialVersionUID = 5076746020984636434L;
	/**
	 * Read from the bundle once when the class loads and passed to the external power confirmation
	 * prompt.
	 */
	private static final String EXT_POWER_MSG = NbBundle.getMessage(ShowWiperCheckAction.class, "ShowWiperCheckAction.0");
	private static final String ICON_RESOURCE = "com/lorremex/shared/ui/icons/small/apps/wiper-24.png";
	/**
	 * Device time written for the test; the instrument's own value is saved first and written back
	 * after the dialog closes.
	 */
	private static final int WIPE_TIME = 15; 
    private final SUNAComUIController uiController = SUNAComUIController.getInstance();
    private ErrorHandler errorHandler;

	public ShowWiperCheckAction() {
        setErrorHandler(uiController.getStateController().getErrorHandler());
    }

    /**
     * Sets the error handler.
     *
     * @param handler   a <code>ErrorHandler</code> object
     */
    public final void setErrorHandler(ErrorHandler handler) {
        this.errorHandler = handler;
    }

    @Override
    public void performAction() {
        try {
            // A false answer ends the action without touching the instrument configuration.
            boolean canProceedIfOff = uiController.confirmExternalPowerOn(EXT_POWER_MSG);
            if (canProceedIfOff) {
                CommandInvoker commands = uiController.getCommandInvoker();
                ConfigurationV2 config = new ConfigurationV2(commands);
                // create the dialog and
                // add a handle to it...
                JButton testButton = new JButton(Bundle.ShowWiperCheckAction_1());
                JButton okButton = new JButton(Bundle.ShowWiperCheckAction_2());
                JButton[] buttons = new JButton[]{testButton, okButton};
                ManualWiperTestPanel checkWiperShutterPanel = new ManualWiperTestPanel(testButton, okButton);
                // Only the test button is wired to the panel; OK just closes the dialog.
                testButton.addActionListener(checkWiperShutterPanel);
                
        		boolean isModal = true;
        		DialogDescriptor dd = new DialogDescriptor(checkWiperShutterPanel, getName(), isModal, buttons,
        								okButton, DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP, null);
        		// Only OK closes the dialog, so the test button can be pressed repeatedly without
        		// leaving it.
        		dd.setClosingOptions(new Object[]{okButton});
        		final JDialog wiperTestDialog = (JDialog)DialogDisplayer.getDefault().createDialog(dd);

        		// Ignoring the window close button means OK is the only way out of the dialog.
        		wiperTestDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        		try{
                	// Retrieval must come first, because getSettingsV2() is read right after it to
                	// get the current type.
                	config.retrieveExtDeviceType();
                	ExternalDeviceType deviceType = config.getSettingsV2().getExtDeviceType();
                	if(deviceType != ExternalDeviceType.WIPER) {
                		// configure for wipe always
                		config.updateExtDeviceType(ExternalDeviceType.WIPER);
                	}
                	config.retrieveExtDeviceTime();
                	// Saved so the original time can be restored once the test is over.
                	int deviceTime = config.getSettingsV2().getExtDeviceTime(); 
                	// configure wipe time for short burst 
                	config.updateExtDeviceTime(WIPE_TIME);

        			// The dialog is modal, so this call blocks until OK is pressed, and the
        			// restore steps below run only after testing ends.
        			wiperTestDialog.setVisible(true);
        			wiperTestDialog.toFront();
        			
        			// set them back to where they were
                	config.updateExtDeviceTime(deviceTime);
                	// The type is written back only when it was overwritten above, so an existing
                	// wiper setting costs no extra command.
                	if(deviceType != ExternalDeviceType.WIPER) {
                		config.updateExtDeviceType(deviceType);
                	}

        		}catch(DacnetException dacEx){
        			// Catches failures from the configuration reads and writes; if one occurs
        			// before the dialog is shown, the dialog never appears.
        			errorHandler.handleError(dacEx);
        		}
            }
        } catch (DacnetException dacEx) {
            // Reports failures from the power confirmation and from the setup steps before the
            // inner block.
            errorHandler.handleError(dacEx);
        }
    }

    @Override
    protected String iconResource() {
        return ICON_RESOURCE;
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(ShowWiperCheckAction.class, "CTL_ShowWiperCheckAction");
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() {
        return false;
    }

    /**
     * Enabled only for an integrated wiper while in connected setup mode
     * and not in command terminal mode.
     *
     * @return true if has an integrated wiper and in setup mode, false otherwise
     */
    @Override
    public boolean isEnabled() {
        // Without an integrated wiper the action is always disabled, whatever the current mode.
        if (uiController.hasIntegratedWiper()) {
            SharedMode currentMode =
                    uiController.getStateController().getCurrentMode();
            boolean inSetupMode = currentMode instanceof ConnectedSetupMode;
            boolean inTerminalMode = currentMode instanceof CommandTerminalMode;
            // True only when the current mode is a ConnectedSetupMode instance that is not also a
            // CommandTerminalMode.
            return inSetupMode && !inTerminalMode;
        } else {
            return false;
        }
    }
}
