/*
 * Upgrades the instrument's firmware on a background thread. actionPerformed calls the ancillary
 * interface's upgradeFirmware, closes the serial port and shows an OS-specific dialog about the
 * virtual COM port. After a short wait it reopens either the old port or a newly appeared one at
 * 57600 baud and passes a fresh SerialCommandInvoker to uploadFile. uploadFile sends the file
 * through a FileManager that is given this action as its FileTransferListener; uploadFileData
 * moves the progress handle forward. The fields totalSize, count, progUpload and uploadFailed are
 * shared by these steps, and the worker thread reads uploadFailed after the transfer to decide
 * whether to show the success dialog.
 */
package com.lorremex.isus.sunacom.ui.actions.simple;

import com.lorremex.dacnet.instPkg.BaudRate;
import com.lorremex.dacnet.source.PureJavaSerialSource;
import com.lorremex.dacnet.source.filetransfer.FileTransferListener;
import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.sunacom.FileManager;
import com.lorremex.isus.sunacom.command.SerialCommandInvoker;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.command.CommandInvoker;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedPreferences;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;

/**
 * The class is both the menu action that drives the upgrade and the transfer listener, so its
 * progress state lives in instance fields that the worker thread and the transfer callbacks share.
 */
@SuppressWarnings("serial")
public final class UploadFirmwareFileAction extends AbstractAction implements SharedAction, FileTransferListener,
        ConnectedStateAction {

	private final static String DISPLAY_NAME = NbBundle.getMessage(UploadFirmwareFileAction.class,
	        "CTL_Upload_Firmware_Action");

	private final static String BLDR_VCP_TITLE = NbBundle.getMessage(UploadFirmwareFileAction.class,
	        "UploadFirmwareFileAction.0");

	private final static String BLDR_VCP_BEG_MSG = NbBundle.getMessage(UploadFirmwareFileAction.class,
	        "UploadFirmwareFileAction.1");

	private final static String BLDR_VCP_XP_MSG = NbBundle.getMessage(UploadFirmwareFileAction.class,
	        "UploadFirmwareFileAction.2");

	private final static String BLDR_VCP_V7_MSG = NbBundle.getMessage(UploadFirmwareFileAction.class,
	        "UploadFirmwareFileAction.3");

	private final static String BLDR_VCP_END_MSG = NbBundle.getMessage(UploadFirmwareFileAction.class,
	        "UploadFirmwareFileAction.4");

	private final static String UPLOADED_TITLE = NbBundle.getMessage(UploadFirmwareFileAction.class,
	        "UploadFirmwareFileAction.5");

	private final static String UPLOADED_MSG = NbBundle.getMessage(UploadFirmwareFileAction.class,
	        "UploadFirmwareFileAction.6");

	/**
	 * os.name must equal this text exactly; any other value, including other Windows releases,
	 * gets the non-XP message.
	 */
	private final static String WINDOWS_XP = "Windows XP";

	/**
	 * Five seconds (5000 ms), counted from when the bootloader dialog is dismissed, before the
	 * port list is scanned again.
	 */
	private final static long VCP_WAIT_TIME = 5000L;

	private final SUNAComUIController uiController;

	private final File firmwareFile;

	private ProgressHandle progUpload;

	private ErrorHandler errorHandler;

	private JFrame mainWin;

	/**
	 * File length in bytes, narrowed from long to int. It is the progress handle's total work and
	 * the ceiling for count.
	 */
	private int totalSize;

	/**
	 * Running total of bytes reported through uploadFileData, clamped so it never exceeds
	 * totalSize.
	 */
	private int count;

	/**
	 * Set when the last call to uploadFile reported a transfer error.
	 */
	private boolean uploadFailed;

	/**
	 * firmFile may be null or have an empty name; actionPerformed checks for this and only logs a
	 * warning. The error handler comes from the state controller and can be replaced through
	 * setErrorHandler.
	 */
	public UploadFirmwareFileAction(File firmFile) {

		this.firmwareFile = firmFile;

		uiController = SUNAComUIController.getInstance();

		setErrorHandler(uiController.getStateController().getErrorHandler());

	}

	@Override
	public void setErrorHandler(ErrorHandler handler) {

		this.errorHandler = handler;

	}

	/**
	 * Expects commInvoker to talk to the freshly reopened port. A DacnetException is not rethrown:
	 * it is passed to errorHandler and recorded in uploadFailed. The keep-awake thread is
	 * restarted and the progress handle finished even if the transfer throws.
	 */
	public void uploadFile(CommandInvoker commInvoker) {

		FileManager fileMgr = new FileManager(commInvoker, this);

		// log file sending
		Object[] params = { firmwareFile.getName(), "SUNA" };
		EventLog.instance().info(LogMessage.M1502, "SUNA-UI", params);

		// setup progress handle
		totalSize = (int) firmwareFile.length();
		progUpload = ProgressHandleFactory.createHandle(DISPLAY_NAME);
		progUpload.start(totalSize);

		// Cleared before each transfer so an earlier failure cannot hide the success dialog for
		// this one.
		uploadFailed = false;

		uiController.stopKeepAwakeThread();

		// send file
		try {

			// grab the lock to serialize the command invocation with the other
			// invocations
			synchronized (uiController.getCommandInvoker()) {

				// The lock is taken on the controller's shared invoker, not on commInvoker. This
				// orders the upload with any other code that synchronizes on that same object.
				fileMgr.uploadFirmwareFile(firmwareFile);

			}

			// log file sent
			params = new Object[] { "SUNA" };
			EventLog.instance().info(LogMessage.M1503, "SUNA-UI", params);

		}
		catch (DacnetException dacEx) {

			uploadFailed = true;
			// The worker thread later reads this flag and skips the success dialog.
			errorHandler.handleError(dacEx);

		}
		finally {

			uiController.startKeepAwakeThread();

			progUpload.finish();

		}

	}

	@Override
	public void actionPerformed(ActionEvent ev) {

		// A null file, or a file whose name is empty, skips the upgrade entirely and falls through
		// to the warning log.
		if (firmwareFile != null && !firmwareFile.getName().isEmpty()) {

			Runnable runUpload = new Runnable() {

				@Override
				public void run() {

					CommandInvoker commInvoker = uiController.getCommandInvoker();

					// The cast requires the current source to be a PureJavaSerialSource; any other
					// source throws ClassCastException before anything changes state.
					PureJavaSerialSource serialSource = (PureJavaSerialSource) commInvoker.getSource();
					// The port list and port name are captured before the upgrade, so ports that
					// appear afterwards can be told apart from those already present.
					Collection<String> originalPorts = uiController.getSerialPorts();
					String setupPortName = serialSource.getPortName();

					uiController.getStateController().startTransition(false);
					uiController.safeUpdateUIforMode(false);

					// mainWin is assigned in this EDT task. The cleanup task in the finally block
					// is queued later on the same thread, so it runs after this one and sees
					// mainWin already set.
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {

							mainWin = (JFrame) WindowManager.getDefault().getMainWindow();

							mainWin.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							mainWin.getGlassPane().setVisible(true);

						}

					});

					try {

						uiController.getAncillary().upgradeFirmware();

						// close serial port
						serialSource.close();

						// notify that bootloader should be running now
						String notifyMessage;
						// Only the middle section of the message differs between Windows XP and
						// every other system.
						if (System.getProperty("os.name").equals(WINDOWS_XP)) {

							notifyMessage = BLDR_VCP_BEG_MSG + BLDR_VCP_XP_MSG + BLDR_VCP_END_MSG;

						}
						else {

							notifyMessage = BLDR_VCP_BEG_MSG + BLDR_VCP_V7_MSG + BLDR_VCP_END_MSG;

						}

						NotifyDescriptor desc = new NotifyDescriptor.Confirmation(
						        notifyMessage, BLDR_VCP_TITLE, NotifyDescriptor.DEFAULT_OPTION,
						        NotifyDescriptor.INFORMATION_MESSAGE);

						// This call returns only when the user dismisses the dialog, so the wait
						// below starts after that.
						DialogDisplayer.getDefault().notify(desc);

						// ----------------------------------------------------
						// attempt to close and reopen serial port
						// ----------------------------------------------------

						try {

							// An interrupt only shortens the wait; the reconnect goes ahead
							// anyway.
							Thread.sleep(VCP_WAIT_TIME);

						}
						catch (InterruptedException ex) {

							// do nothing

						}

						// check serial port list and get new port name
						Collection<String> newPorts = uiController.getSerialPorts();

						// see if reset port name works
						if (!newPorts.contains(setupPortName)) {

							// use the first port that was not present before
							for (String portName : newPorts) {

								// Example: the ports were COM1 and COM3 before, the setup port was
								// COM3, and now COM1 and COM4 exist. COM3 is missing, so COM4 is
								// chosen. If no new port shows up, the old name is kept.
								if (!originalPorts.contains(portName)) {

									serialSource.setPortName(portName);
									break;

								}

							}

						}

						// set baud rate to fixed rate for all command I/O after
						// firmware upgrade
						serialSource.setBaudRate(BaudRate.B57600);

						// A failure to open ends in the CommInterfaceException handler below,
						// which skips the upload.
						serialSource.open();

						// create a command invoker for the reopened port and
						// proceed
						commInvoker = new SerialCommandInvoker(serialSource, SharedPreferences
						        .getMaxCommandResponseTime());

						// On return, the transfer has either succeeded or set uploadFailed; it
						// does not throw a DacnetException.
						uploadFile(commInvoker);

					}
					catch (CommInterfaceException commEx) {

						// The finally block still closes the port and restores the cursor before
						// this return takes effect, and the success dialog is skipped.
						uiController.disconnect();
						uiController.safeUpdateUIforMode(false);
						errorHandler.handleError(commEx);

						return;

					}
					finally {

						// close serial port
						serialSource.close();

						// Restores the cursor on the EDT on every path through the try block.
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {

								mainWin.getGlassPane().setCursor(Cursor.getDefaultCursor());
								mainWin.getGlassPane().setVisible(false);

							}

						});

					}

					// upload finished; notify user
					if (!uploadFailed) {
						NotifyDescriptor desc = new NotifyDescriptor.Confirmation(UPLOADED_MSG, UPLOADED_TITLE,
						        NotifyDescriptor.DEFAULT_OPTION, NotifyDescriptor.PLAIN_MESSAGE);
						DialogDisplayer.getDefault().notify(desc);
					}

					// The controller disconnects after both a successful and a failed upload, so
					// the user must reconnect afterwards.
					uiController.disconnect();
					uiController.safeUpdateUIforMode(false);

				} // end of run

			};

			// A plain thread keeps the sleep, the modal dialogs and the transfer off the Swing
			// event thread.
			new Thread(runUpload).start();

		}
		else {

			EventLog.instance().warn(LogMessage.M4606, "SUNA-UI");

		}

	}

	/**
	 * Example: with totalSize 1000 and two 512-byte packets, count goes 512, then 1024, which is
	 * clamped to 1000. The value is copied into a final local so the EDT task reports the count as
	 * it was at this call.
	 */
	@Override
	public void uploadFileData(int nextPacketSize) {

		// update progress
		count += nextPacketSize;
		if (count > totalSize) {
			count = totalSize;
		}

		final int currentCount = count;

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				progUpload.progress(currentCount);
			}
		});

	}

	/**
	 * Required by {@link FileTransferListener} interface, but has no
	 * implementation.
	 */
	@Override
	public void downloadFileData(int nextPacketSize) {

		// do nothing

	}

	/**
	 * Required by {@link FileTransferListener} interface, but has no
	 * implementation.
	 */
	@Override
	public void transferAborted() {

		// do nothing

	}

}
