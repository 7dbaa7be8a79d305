package com.lorremex.isus.sunacom.ui.actions.simple;

import com.lorremex.dacnet.source.filetransfer.FileTransferListener;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.isus.sunacom.FileManager;
import com.lorremex.isus.sunacom.ui.actions.system.SUNADisconnectSerialAction;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.util.FileType;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;
import com.lorremex.shared.util.SharedUtils;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;
import org.openide.windows.WindowManager;

/**
 * Uploads one file on a worker thread while the busy glass pane is shown. Afterwards it
 * disconnects, except after a V2 cal file upload.
 */
public class UploadFileAction extends AbstractAction implements SharedAction,
		FileTransferListener, ConnectedStateAction {

	private final SUNAComUIController uiController;

	private ProgressHandle progHandle;
	private ErrorHandler handler;

	private FileType type;
	private String dstFileName;
	private File srcFile;
	private boolean isV2;

	private int totalSize;
	private int count;

	public UploadFileAction(FileType type, File srcFile, boolean isV2) {
		super(NbBundle.getMessage(UploadFileAction.class, "CTL_Upload_Action"));
		this.type = type;
		this.srcFile = srcFile;
		this.isV2 = isV2;

		dstFileName = srcFile.getName();

		uiController = SUNAComUIController.getInstance();
	}

	@Override
	public void setErrorHandler(ErrorHandler handler) {
		this.handler = handler;
	}

	public void performUpload() {

		// Create in case a Firmware Package is being uploaded
		File zipFile = null;

		// If uploading a SUNA/SUNX Firmware Package, must first compress it
		if (type.equals(FileType.PACKAGE)) {
			try {
				zipFile = File.createTempFile("Package", "zip");

				SharedUtils.zipFile(srcFile, zipFile, false);
			} catch (IOException ioEx) {
				SharedCoreException scEx = new SharedCoreException(
						LogMessage.M4640, ioEx);
				handler.handleError(scEx);
				return;
			}

			// For a package the progress total is the zipped size, since the zip is what gets
			// sent.
			totalSize = (int) zipFile.length();
		} else {
			totalSize = (int) srcFile.length();
		}

		// Create a shared file manager, pass in the serial command invoker.
		FileManager fm = new FileManager(
				uiController.getCommandInvoker(), this);

		// Initialize the progress handle
		progHandle = ProgressHandleFactory.createHandle("File Upload: ");
		progHandle.start(totalSize);
		count = 0;

		// Keep-awake is paused for the transfer. The finally block restarts it and finishes the
		// progress handle on every path, errors included.
		uiController.stopKeepAwakeThread();

		// Tell the file manager to perform the upload based on the file type
		try {
			switch (type) {
			case ZCOEFF:
				fm.uploadZCeoffFile(srcFile.getAbsolutePath());
				break;
			case PACKAGE:
				// zipFile is always set here for PACKAGE, because a zip failure returns before
				// this point.
				if (zipFile != null) {
					fm.uploadPackageFile(zipFile.getAbsolutePath(), isV2);
				}
				break;
			case CAL:
				if (isV2) {
					fm.uploadCalibrationFile(srcFile.getAbsolutePath(),
							dstFileName);
				} else {
					fm.uploadCalibrationFile(srcFile.getAbsolutePath());

					// V1 style CAL file upload requires a firmware reboot so
					// the new cal is loaded into memory
					uiController.getAncillaryInterface().rebootFirmware();
				}
				break;
			// Other file types send nothing, but the progress handle is still started and
			// finished.
			default:
				break;
			}
		} catch (DacnetException ex) {
			handler.handleError(ex);
			return;
		} finally {
			// Start the keep awake thread
			uiController.startKeepAwakeThread();
			progHandle.finish();
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		final JFrame mainWin = (JFrame) WindowManager.getDefault()
				.getMainWindow();
		Runnable myOperation = new Runnable() {
			@Override
			public void run() {
				// Set the cursor to the wait cursor and display the glass pane
				mainWin.getGlassPane().setCursor(Cursor
						.getPredefinedCursor(Cursor.WAIT_CURSOR));
				mainWin.getGlassPane().setVisible(true);
				
				// performUpload blocks this worker thread until the transfer ends. It reports
				// errors itself and returns normally.
				performUpload();
				
				// Clear out the spinning mouse pointer
				mainWin.getGlassPane().setCursor(Cursor.getDefaultCursor());

				// Clear the busy glass panel
				mainWin.getGlassPane().setVisible(false);
				// Disconnect after the upload unless a V2 cal file was uploaded
				if (!isV2 || !type.equals(FileType.CAL)) {
					// This also runs after a failed upload, since performUpload does not throw.
					SUNADisconnectSerialAction action = 
							(SUNADisconnectSerialAction) SystemAction.get(SUNADisconnectSerialAction.class);
					uiController.getStateController().executeAction(action);
				}
			}
		};

		new Thread(myOperation).start();
	}

	@Override
	public void uploadFileData(final int dataSize) {
		count += dataSize;

		// Clamp so the bar never passes its total. For example, a total of 1000 with chunks of 600
		// and 600 ends at 1000, not 1200.
		if (count > totalSize) {
			count = totalSize;
		}

		// The value is copied so the queued update shows the count from this call, not a later
		// one.
		final int currentCount = count;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				progHandle.progress(currentCount);
			}
		});
	}

	@Override
	public void downloadFileData(int dataSize) {
		// Do Nothing
	}

	@Override
	public void transferAborted() {
		// Do Nothing
	}
}
