package com.lorremex.isus.sunacom.ui.actions.simple;

import com.lorremex.dacnet.instPkg.BaudRate;
import com.lorremex.dacnet.source.PureJavaSerialSource;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.isus.sunacom.Ancillary;
import com.lorremex.isus.sunacom.command.SerialCommandInvoker;
import com.lorremex.isus.sunacom.settings.SettingsBean;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.response.Response;
import com.lorremex.shared.ui.actions.simple.SerialConnectAction;
import com.lorremex.shared.util.SharedPreferences;

import java.awt.Cursor;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;

/**
 * Connect action that, once the port opens, reads the firmware revision and turns away V1 units
 * before the shared connect handling runs. Boot-loader units skip this check.
 */
public class SUNASerialConnectAction extends SerialConnectAction {

	private static final String V1_SUNA_TITLE = NbBundle.getMessage(
			SUNASerialConnectAction.class, "SUNASerialConnectAction.0");
	private static final String V1_SUNA_MSG = NbBundle.getMessage(
			SUNASerialConnectAction.class, "SUNASerialConnectAction.1");

	public SUNASerialConnectAction(BaudRate initBaudRate, String portName,
			boolean autoBaud) {
		super(SUNAComUIController.getInstance(), initBaudRate, portName,
				autoBaud);
		if (autoBaud) {
			setAutoBaudRates(SettingsBean.getBaudRates());
		}
		// The inherited boot-loader check looks for this prompt in the connect response.
		setBootLoaderPrompt("SATBLDR>");
	}

	public SUNASerialConnectAction(String prompt) {
		super(SUNAComUIController.getInstance());
		setBootLoaderPrompt(prompt);
	}

	/**
	 * Closes the serial connection, shuts down the progress monitor and puts
	 * the UI back in a default state
	 */
	private void closeConnection(PureJavaSerialSource serialSource) {
		// The port is closed first, then the UI is disconnected and any progress is finished.
		// connectProgress can be null when no progress was shown.
		serialSource.close();
		uiController.disconnect();
		if (connectProgress != null) {
			connectProgress.finish();
		}
		// Clear out the spinning mouse pointer
		mainWin.getGlassPane().setCursor(Cursor.getDefaultCursor());

		// Clear the busy glass panel
		mainWin.getGlassPane().setVisible(false);
	}

	/**
	 * Called once the serial port connection attempt is completed. If the
	 * device is not in the boot loader, the firmware revision is retrieved to
	 * determine whether it is a V1 or V2 SUNA. A V1 SUNA is disconnected and
	 * the user is warned; otherwise the connection carries on as usual.
	 */
	@Override
	public void connectedToPort(PureJavaSerialSource serialSource,
			Response response, boolean isConnected) {
		if (isConnected) {
			// Check if unit is in the boot loader first
			if (checkForBootLoader(response)) {
				// A unit in the boot loader cannot answer the firmware query, so it goes straight
				// to the shared handling.
				super.connectedToPort(serialSource, response, isConnected);
				return;
			}

			// Create a SerialCommandInvoker that can be used to determine the
			// firmware version code
			SerialCommandInvoker invoker = new SerialCommandInvoker(
					serialSource, SharedPreferences
							.getMaxCommandResponseTime());

			Ancillary ancillary = new Ancillary(invoker);
			ancillary.skipResponse();

			try {
				ancillary.retrieveFirmwareRev();
			} catch (DacnetException dacEx) {
				// The port is closed before the error is reported, so a failed query never leaves
				// the UI in the connected state.
				closeConnection(serialSource);
				handler.handleError(dacEx);
				return;
			}

			// If the V1 SUNA has been detected warn the user
			if (!invoker.isV2Commands()) {
				// Stop the listener
				if (autoListener != null) {
					// Passing false tells the listener that this connect did not succeed.
					autoListener.connectedToPort(serialSource, response, false);
				}

				// Close serial port and progress bars, treat as disconnect
				closeConnection(serialSource);

				// Display the V1 dialog and continue
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						JOptionPane.showMessageDialog(WindowManager.getDefault().getMainWindow(),
								V1_SUNA_MSG, V1_SUNA_TITLE, JOptionPane.INFORMATION_MESSAGE);
					}
				});
				// For a V1 unit super.connectedToPort is never reached, so the shared connected
				// state is not entered.
				return;
			}
		}
		super.connectedToPort(serialSource, response, isConnected);
	}

}
