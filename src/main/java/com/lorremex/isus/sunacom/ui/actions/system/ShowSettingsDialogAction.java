/*
 * Shows a modal dialog that reads the SUNA V2 settings from the instrument, lets the user edit
 * them in a tabbed panel and uploads the changes. performAction loads the settings through
 * ConfigurationV2 while the main window shows a wait cursor. It then builds the dialog with one
 * DialogClosedHandler that answers both the Upload button and the window closing. Both paths copy
 * the panel's settings into curSettings and call uploadCurrentSettings, which confirms advanced
 * changes, saves through saveSettings and refreshes the sensor display. saveSettings then either
 * reboots for a new baud rate on a background thread or offers to exit an APF, POLLED or SDI_12
 * mode, and disconnects the serial link if the user agrees.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.dacnet.instPkg.BaudRate;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.isus.sunacom.Ancillary;
import com.lorremex.isus.sunacom.Configuration;
import com.lorremex.isus.sunacom.ConfigurationV2;
import com.lorremex.isus.sunacom.settings.OperationalMode;
import com.lorremex.isus.sunacom.settings.SettingsBean;
import com.lorremex.isus.sunacom.settings.SettingsV2Bean;
import com.lorremex.isus.sunacom.ui.actions.simple.UpdateSettingsAction;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.ui.panels.SunaV2SettingsTabbedPanel;
import com.lorremex.isus.sunacom.ui.util.SUNAPreferences;
import com.lorremex.shared.command.CommandInvoker;
import com.lorremex.shared.settings.TransferMode;
import com.lorremex.shared.ui.actions.ActionMessages;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.simple.RebootAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.system.RepackListener;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.util.SharedCoreException;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.WindowManager;

/**
 * settingsPanel, uploadBn and dialog are replaced on each performAction, and curSettings on each
 * upload or close, so the inner handler and repack act on the dialog opened last.
 */
@SuppressWarnings("unchecked")
public final  class ShowSettingsDialogAction extends CallableSystemAction
		                                     implements SharedAction,
		                                                ConnectedStateAction,
		                                                RepackListener {
	private static final long serialVersionUID = -9145908568804999843L;
	private static final String SETTINGS_ICON =
		ActionMessages.getString("ShowSettingsAction.3"); //$NON-NLS-1$
	private static final String SETTINGS_TITLE =
		NbBundle.getMessage(ShowSettingsDialogAction.class, "ShowSettingsDialogAction.0");
	private final SUNAComUIController uiController = SUNAComUIController.getInstance();
	private SunaV2SettingsTabbedPanel settingsPanel;
	/**
	 * Edited settings taken from the panel just before an upload or close; uploadCurrentSettings
	 * and isSettingsChanged read it, so it must be set first.
	 */
	private SettingsV2Bean curSettings;
	private ErrorHandler handler;
	private JButton uploadBn;
	/**
	 * Null until performAction creates the dialog, so repack must not run before then.
	 */
	private JDialog dialog;
	/**
	 * Set later on the event thread by the constructor's queued task, so it is null until that
	 * task has run.
	 */
	private JFrame mainWin;

	public ShowSettingsDialogAction() {
	    // Look up the main window on the event thread.
	    SwingUtilities.invokeLater(() ->
	        mainWin = (JFrame)WindowManager.getDefault().getMainWindow()
        );
	    // The handler is taken from the state controller once, at construction, and is used for
	    // every DacnetException this action reports.
	    setErrorHandler(uiController.getStateController().getErrorHandler());
	}
	
	public void setErrorHandler(ErrorHandler handler) {
		this.handler = handler;
	}

	@Override
	public void performAction() {
		JButton defaultsBn = new JButton(ActionUtil.DEFAULT_BUTTON);
		JButton cancelBn = new JButton(ActionUtil.CANCEL_BUTTON);
		// Kept in a field because DialogClosedHandler compares the event source against it to spot
		// an Upload press.
		uploadBn = new JButton(ActionUtil.UPLOAD_BUTTON);
		Object[] buttons = { uploadBn, cancelBn, defaultsBn };
		// Only Cancel closes the dialog on its own; Upload closes it through the handler's
		// dispose, and Defaults never closes it.
		Object[] closingButtons = { cancelBn };
		
		// Update the cursor and disable input as we perform an immediate read of the settings.
        mainWin.getGlassPane().setCursor(
            Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The visible glass pane blocks mouse input to the main window while the settings are read
        // synchronously.
        mainWin.getGlassPane().setVisible(true);

        // Next display the settings dialog for the user
		CommandInvoker invoker = uiController.getCommandInvoker();
	    ConfigurationV2 configureV2 = new ConfigurationV2(invoker);
	    
        try {
            // Reads the settings from the instrument; a DacnetException skips the dialog and goes
            // to the error handler.
            SettingsV2Bean origSettings = configureV2.loadAllSettings();
            // The panel gets the Upload and Defaults buttons and this action as its repack
            // listener.
            settingsPanel = new SunaV2SettingsTabbedPanel(origSettings, uploadBn, defaultsBn, this);
            
            defaultsBn.addActionListener(settingsPanel);
            
            // One handler serves as the descriptor's button listener and as the window listener,
            // so both paths share the same configureV2 and original settings.
            DialogClosedHandler dialogClosedHandler = new DialogClosedHandler(configureV2, origSettings);
            DialogDescriptor dd = new DialogDescriptor(settingsPanel,
                                                       SETTINGS_TITLE,
                                                       true,
                                                       buttons,
                                                       cancelBn,
                                                       DialogDescriptor.RIGHT_ALIGN,
                                                       HelpCtx.DEFAULT_HELP,
                                                       dialogClosedHandler);
            dd.setClosingOptions(closingButtons);
            dd.setHelpCtx(new HelpCtx(
                "GUID-1DE26481-147E-47C0-95EC-0AA11FD57D6C"));
            dialog = (JDialog) DialogDisplayer.getDefault().createDialog(dd);
            // Closing the window does nothing by default, so windowClosing alone decides whether
            // to dispose or to keep the dialog open after an aborted upload.
            dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            dialog.addWindowListener(dialogClosedHandler);
            // The dialog is modal, so this call blocks until it is closed, and the finally block
            // restores the cursor only after that.
            dialog.setVisible(true);
            dialog.toFront();
        } catch (DacnetException dacEx) {
            handler.handleError(dacEx);
            return;
        } finally {
            mainWin.getGlassPane().setCursor(
                    Cursor.getDefaultCursor());
            mainWin.getGlassPane().setVisible(false);
        }
	}
	
	/**
	 * Class to handle or dialog that is being closed. If the settings were changed
	 * this class will display a popup message asking them if they would like to upload
	 * the settings to save. If the the user selects yes then the current settings panel 
	 * will be extracted and uploaded, if the dialog is being closed.
	 * 
	 *
	 */
	private class DialogClosedHandler extends WindowAdapter implements ActionListener {

		private ConfigurationV2 configureV2;
		private SettingsV2Bean origSettings;

		public DialogClosedHandler(ConfigurationV2 configureV2, SettingsV2Bean origSettings) {
			this.configureV2 = configureV2;
			this.origSettings = origSettings;
		}

		/**
		 * Relies on SettingsV2Bean.equals, and needs curSettings to be set first.
		 */
		private boolean isSettingsChanged() {
			return !curSettings.equals(origSettings);
		}

		/**
		 * Unchanged settings close at once; changed settings ask first: No discards them, Yes
		 * uploads and keeps the dialog open only if the user cancels the advanced-settings
		 * warning.
		 */
		@Override
		public void windowClosing(WindowEvent evt) {
			// First save the current settings off before uploading
			curSettings = settingsPanel.getSettings();
			
			// Determine if anything has changed in the settings
			if (isSettingsChanged()) {
				String confirmUpdateTitle = NbBundle.getMessage(
							ShowSettingsDialogAction.class, "ShowSettingsDialogAction.7");
				String confirmUpdateMsg = NbBundle.getMessage(
						ShowSettingsDialogAction.class, "ShowSettingsDialogAction.8");
				// Closing this prompt returns CLOSED_OPTION, which takes the else branch and
				// discards the edits like No.
				int result = JOptionPane.showConfirmDialog(
						WindowManager.getDefault().getMainWindow(), confirmUpdateMsg,
						confirmUpdateTitle, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

				// If the yes  button is pressed then upload
				if (result == JOptionPane.YES_OPTION) {
					boolean abortUpload = uploadCurrentSettings(configureV2, origSettings);
					if (!abortUpload) {
						dialog.dispose();
					}
				} else {
					dialog.dispose();
				}
			} else {
				dialog.dispose();
			}
		}

		/**
		 * Receives every dialog button press; only Upload is handled here, because Cancel closes
		 * through the closing options and Defaults is handled by the panel.
		 */
		@Override
		public void actionPerformed(ActionEvent evt) {
			if (evt.getSource().equals(uploadBn)) {
				curSettings = settingsPanel.getSettings();
				boolean abortUpload = uploadCurrentSettings(configureV2, origSettings);

				if (!abortUpload) {
					dialog.dispose();
				}
			}
		}
	}

	@Override
	public String getName() {
		String settings = NbBundle.getMessage(
				ShowSettingsDialogAction.class, "CTL_SettingsAction");
		return settings;
	}

	@Override
	protected String iconResource() {
		return SETTINGS_ICON;
	}

	@Override
	public HelpCtx getHelpCtx() {
		return HelpCtx.DEFAULT_HELP;
	}

	/**
	 * Returning false runs performAction on the thread that invoked the action, not on a worker
	 * thread.
	 */
	@Override
	protected boolean asynchronous() {
		return false;
	}
	
	/**
	 * Sends the changed settings first, then takes one follow-up: a changed baud rate leads only
	 * to the reboot prompt, even if the mode also changed; otherwise an APF, POLLED or SDI_12 mode
	 * gets the exit prompt, even when the mode itself did not change.
	 */
	private void saveSettings(final Configuration configure, final SettingsBean panelSettings, SettingsBean origSettings)
	        throws DacnetException, SharedCoreException	{
	    UpdateSettingsAction updateSettingsAction =
                new UpdateSettingsAction(origSettings, panelSettings);
            uiController.getStateController().executeAction(updateSettingsAction);

            OperationalMode newMode = panelSettings.getDeployOperationalMode();
            BaudRate newRate = panelSettings.getSerialBaudRate();
            BaudRate oldRate = origSettings.getSerialBaudRate();
            boolean doReboot = !newRate.equals(oldRate);
            if (doReboot) {
                doBaudrateUpdateWithReboot(configure, newRate);
            } else {
                boolean opModeNeedsExit;
                switch(newMode) {
                    case APF:
                    case POLLED:
                    case SDI_12:
                        opModeNeedsExit = true;
                        break;
                    default:
                        opModeNeedsExit = false;
                        break;
                }
                if (opModeNeedsExit) {
                    doExitCommand(newMode);
                }
            }
	}
	
	private void doBaudrateUpdateWithReboot(Configuration configure, BaudRate newRate)
	        throws DacnetException {
        String message = 
            "Changing the RS-232 Baud Rate requires a reboot of the SUNA.\n" +
            "The serial connection with the SUNA will now be closed.";
        String dialogTitle = 
            "Changing Baud Rate";
        NotifyDescriptor d = new NotifyDescriptor.Confirmation(message, dialogTitle,
            NotifyDescriptor.DEFAULT_OPTION, NotifyDescriptor.WARNING_MESSAGE);
        DialogDisplayer.getDefault().notify(d);
        
        // Any answer other than OK leaves the port and preference unchanged, though the settings
        // have already been sent.
        if (d.getValue().equals(NotifyDescriptor.OK_OPTION)) {
            // The host port rate is changed and stored as the default preference before the
            // instrument is rebooted.
            configure.updateSerialPortBaudRate(newRate);
            uiController.getInstrumentTypePrefs().storeDefaultBaudRatePref(newRate);

            // Reboot the sensor at the new baud rate
            Runnable runReboot = () -> {
                mainWin.getGlassPane().setCursor(
                        Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                mainWin.getGlassPane().setVisible(true);

                // Reboot
                int rebootTime = (int)SUNAPreferences.getMaxRebootTime() / 1000;
                RebootAction rebootAction = new RebootAction(uiController, rebootTime);
                uiController.getStateController().executeAction(rebootAction);

                mainWin.getGlassPane().setCursor(
                        Cursor.getDefaultCursor());
                mainWin.getGlassPane().setVisible(false);
                
                // After the reboot, the serial connection is closed through the registered
                // disconnect action.
                @SuppressWarnings("rawtypes")
                SUNADisconnectSerialAction action =
                        (SUNADisconnectSerialAction)CallableSystemAction
                        .get(SUNADisconnectSerialAction.class);
                uiController.getStateController().executeAction(action);
            };
            
            // The reboot and disconnect run on a new thread, so the caller returns and the dialog
            // can close without waiting.
            new Thread(runReboot).start();
        }
	}
	
	private void doExitCommand(OperationalMode opMode)
	        throws DacnetException {
        String msgFormat = NbBundle.getMessage(ShowSettingsDialogAction.class, "ShowSettingsDialogAction.5");
        // The mode's toString value is the single format argument of the bundle message.
        String msg = MessageFormat.format(msgFormat, opMode.toString());
        String dialogTitle = NbBundle.getMessage(ShowSettingsDialogAction.class, "ShowSettingsDialogAction.6");
        NotifyDescriptor notifyDesc =
            new NotifyDescriptor(msg, dialogTitle, NotifyDescriptor.YES_NO_OPTION,
                NotifyDescriptor.WARNING_MESSAGE,
                new Object[] { NotifyDescriptor.YES_OPTION,
                               NotifyDescriptor.NO_OPTION },
                NotifyDescriptor.YES_OPTION);
        DialogDisplayer.getDefault().notify(notifyDesc);

        // Only YES exits the mode and disconnects; any other answer leaves the connection open.
        if(notifyDesc.getValue().equals(NotifyDescriptor.YES_OPTION)) {
            // Tell the instrument to exit the operating mode
            Ancillary ancillary =
                    SUNAComUIController.getInstance().getAncillary();
            ancillary.exitSetupMode(2000L);
            
            @SuppressWarnings("rawtypes")
            SUNADisconnectSerialAction action =
                    (SUNADisconnectSerialAction)CallableSystemAction
                    .get(SUNADisconnectSerialAction.class);
            uiController.getStateController().executeAction(action);
        }
    }

	
	/**
	 * Function is used to repack all the settings components to calculate their sizes
	 * to ensure that they will fit on the panel.
	 */
	@Override
	public void repack() {
		// Queued on the event thread so the validate and pack run there, letting the dialog resize
		// to fit the panel's current components.
		EventQueue.invokeLater(() -> {
            dialog.validate();
            dialog.pack();
        });
	}
	
	/**
	 * Before uploading the settings check to be sure the user wants to change the advanced
	 * settings. If they do not want the advanced settings changed give them the option 
	 * to abort the upload.
	 * 
	 * @param configureV2
	 * 
	 * @param origSettings
	 * 
	 * @return true if the upload should be aborted, false if the upload should continue
	 */
	private boolean uploadCurrentSettings(ConfigurationV2 configureV2, SettingsV2Bean origSettings) {
		// The upload is aborted only when advanced settings differ and the user picks Cancel;
		// closing the warning returns CLOSED_OPTION and the upload continues.
		boolean abortUpload = false;
		
		// First verify that expert settings for advanced settings have not been changed
		boolean advancedSettingsChanged = curSettings.advancedSettingsDifferent(origSettings);
		if (advancedSettingsChanged) {
			String advancedTitle = 
					NbBundle.getMessage(ShowSettingsDialogAction.class, "ShowSettingsDialogAction.1");
			String advancedMsg = 
					NbBundle.getMessage(ShowSettingsDialogAction.class, "ShowSettingsDialogAction.2");
			int result = 
					JOptionPane.showConfirmDialog(
							WindowManager.getDefault().getMainWindow(), advancedMsg, advancedTitle, 
							JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

			if (result == JOptionPane.CANCEL_OPTION) {
				abortUpload = true;
			}
		}
		
		if (!abortUpload) {
			try {
				// First save the settings
				saveSettings(configureV2, curSettings, origSettings);

				// Now update the components shown on the display by the settings
				InstrumentPackage instrumentPkg = uiController.getInstrPkg();
				// The transfer mode comes from the new settings, so the display is rebuilt for the
				// sensors the upload selected.
				TransferMode transferMode = curSettings.getOutputTransferFrameMode();
				uiController.setupDisplaySelectedSensors(instrumentPkg, transferMode);
			} catch (DacnetException dacEx) {
				// The error is reported, but abortUpload stays false, so the caller still disposes
				// the dialog.
				handler.handleError(dacEx);
			}
		}
		
		return abortUpload;
	}
}
