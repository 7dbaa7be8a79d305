/*
 * Uploads files chosen in a file-manager panel to the connected instrument on a background thread
 * and reports progress to a TabbedPanel. actionPerformed adds up the file sizes, starts the
 * panel's transfer and runs uploadSelectedFiles on a new thread. For calibration files, each one
 * is checked with the user on the event thread through confirmCalibrationUpload, while the worker
 * blocks on confirmCalSync until the result flags are set. Progress arrives through the
 * FileTransferListener callbacks, and an abort triggers a fresh listing of instrument files.
 * setFiles, setSourceDir, setTabbedPanel and setErrorHandler must all be called before the action
 * runs.
 */
package com.lorremex.isus.sunacom.ui.actions.simple;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.source.filetransfer.FileTransferListener;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.isus.CalFileParser;
import com.lorremex.isus.common.util.NitratePreferences;
import com.lorremex.isus.sunacom.Ancillary;
import com.lorremex.isus.sunacom.FileManager;
import com.lorremex.isus.sunacom.SUNACalibration;
import com.lorremex.isus.sunacom.SUNAFileManagerBean;
import com.lorremex.isus.sunacom.ancillary.AncillaryBean;
import com.lorremex.isus.sunacom.command.SerialCommandInvoker;
import com.lorremex.isus.sunacom.ui.actions.system.ShowManageFilesAction;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.response.FileInfo;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.ui.panels.FileManagerAction;
import com.lorremex.shared.ui.panels.TabbedPanel;
import com.lorremex.shared.util.FileType;
import com.lorremex.shared.util.SharedUtils;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.WindowManager;

public class UploadFilesAction extends AbstractAction implements SharedAction,
		ConnectedStateAction, FileTransferListener, FileManagerAction {

	private static final long serialVersionUID = 4313381395817282309L;

	/**
	 * Dialog texts come from the resource bundle under keys .0 to .5; the exists and active
	 * messages get the file name appended, while the too-long message is a MessageFormat pattern
	 * with the name as argument 0.
	 */
	private static final String FILE_EXISTS_DIALOG_TITLE = NbBundle
			.getMessage(UploadFilesAction.class, "UploadFilesAction.0");
	private static final String FILE_EXISTS_DIALOG_MSG = NbBundle.getMessage(
			UploadFilesAction.class, "UploadFilesAction.1");

	private static final String FILE_ACTIVE_DIALOG_TITLE = NbBundle
			.getMessage(UploadFilesAction.class, "UploadFilesAction.2");
	private static final String FILE_ACTIVE_DIALOG_MSG = NbBundle.getMessage(
			UploadFilesAction.class, "UploadFilesAction.3");

	private static final String FILE_NAME_TOO_LONG_DIALOG_TITLE = NbBundle
			.getMessage(UploadFilesAction.class, "UploadFilesAction.4");
	private static final String FILE_NAME_TOO_DIALOG_MSG = NbBundle
			.getMessage(UploadFilesAction.class, "UploadFilesAction.5");

	private final SUNAComUIController uiController = SUNAComUIController
			.getInstance();

	/**
	 * fileType ends up as the type of the last file in the collection, and that one value drives
	 * the CAL branch and every panel update.
	 */
	private Collection<FileInfo> files;
	private ErrorHandler handler;
	private TabbedPanel tabbedPanel;
	private FileType fileType;
	private File sourceDir;

	/**
	 * totalSize is the sum of all selected file sizes; count is the running total of bytes
	 * reported, clamped so it never passes totalSize.
	 */
	private int totalSize;
	public int count;

	// Used to confirm yes/no if Cal File is to be deleted
	private final Object confirmCalSync = new Object();
	/**
	 * These flags are written on the event thread by the confirm dialog and read by the worker:
	 * done marks that the dialog step has finished, valid says whether to upload, and delete says
	 * whether the instrument's copy is removed first.
	 */
	private boolean confirmCalFileDone;
	private boolean calUploadValid;
	private boolean doCalFileDelete;

	public UploadFilesAction() {
		super(NbBundle.getMessage(UploadFilesAction.class, "CTL_Upload_Action"));
	}

	@Override
	public File getSourceDir() {
		return sourceDir;
	}

	@Override
	public void setSourceDir(File sourceDir) {
		this.sourceDir = sourceDir;
	}

	@Override
	public File getDestinDir() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setDestinDir(File destinDir) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public final void setFiles(Collection<FileInfo> files) {
		this.files = files;
	}

	public Collection<FileInfo> getFiles() {
		return files;
	}

	public void setTabbedPanel(TabbedPanel tabbedPanel) {
		this.tabbedPanel = tabbedPanel;
	}

	@Override
	public void setErrorHandler(ErrorHandler handler) {
		this.handler = handler;
	}

	// ****************************************************************//
	//
	// Thread Safe Synchronization Methods
	//
	// ****************************************************************//

	private synchronized boolean isConfirmCalFileDone() {
		return confirmCalFileDone;
	}

	private synchronized void setConfirmCalFileDone(boolean confirmCalFileDone) {
		this.confirmCalFileDone = confirmCalFileDone;
	}

	private synchronized boolean isCalUploadValid() {
		return calUploadValid;
	}

	private synchronized void setCalUploadValid(boolean calUploadValid) {
		this.calUploadValid = calUploadValid;
	}

	private synchronized boolean isDoCalFileDelete() {
		return doCalFileDelete;
	}

	private synchronized void setDoCalFileDelete(boolean doCalFileDelete) {
		this.doCalFileDelete = doCalFileDelete;
	}

	// *******************************************************************//
	//
	// Actual Action Methods
	//
	// *******************************************************************//

	/**
	 * Confirm or cancel the uploading of a Calibration File when same-named
	 * File exists on Instrument
	 */
	private void confirmCalibrationUpload(final FileManager fm,
			final String uploadCalFName, final String activeCalFName)
			throws DacnetException {

		// Defaults are reset on every call (no delete, upload valid), so answers given for an
		// earlier file do not carry over.
		Runnable launchConfirm = () -> {
			setDoCalFileDelete(false);
			setCalUploadValid(true);

			// Outcomes: a name that is not short is warned about and skipped; an existing name
			// equal to the active cal is refused and skipped; any other existing name prompts,
			// where yes means delete and then upload and no means skip; a name not on the
			// instrument is uploaded.
			if (!SharedUtils.isShortFileName(uploadCalFName)) {
				String msg = MessageFormat.format(FILE_NAME_TOO_DIALOG_MSG,
						uploadCalFName);
				JOptionPane.showMessageDialog(WindowManager.getDefault()
						.getMainWindow(), msg, FILE_NAME_TOO_LONG_DIALOG_TITLE,
						JOptionPane.WARNING_MESSAGE);
				setCalUploadValid(false);
			} else {
				SUNAFileManagerBean bean = fm.getFileManagerBean();

				if (bean.calFileExists(uploadCalFName)) {
					// The comparison ignores case, so "A.CAL" matches an active "a.cal".
					if (uploadCalFName.equalsIgnoreCase(activeCalFName)) {
						JOptionPane
								.showMessageDialog(
										WindowManager.getDefault()
												.getMainWindow(),
										FILE_ACTIVE_DIALOG_MSG
												+ uploadCalFName,
										FILE_ACTIVE_DIALOG_TITLE,
										JOptionPane.OK_OPTION);
						setCalUploadValid(false);
					} else {
						int result = JOptionPane.showConfirmDialog(
								WindowManager.getDefault().getMainWindow(),
								FILE_EXISTS_DIALOG_MSG + uploadCalFName,
								FILE_EXISTS_DIALOG_TITLE,
								JOptionPane.YES_NO_OPTION);
						if (result == JOptionPane.OK_OPTION) {
							setDoCalFileDelete(true);
						} else {
							setCalUploadValid(false);
						}
					}
				}
			}
			// The done flag is set and notifyAll is called while holding confirmCalSync, which
			// wakes the waiting worker; because the worker also polls every 500 ms, a missed
			// notify only delays it.
			synchronized (confirmCalSync) {
				setConfirmCalFileDone(true);
				confirmCalSync.notifyAll();
			}
		};

		// invokeLater returns at once, so the caller has to wait on the done flag itself to learn
		// the user's answer.
		EventQueue.invokeLater(launchConfirm);
	}

	/**
	 * Uploads the selected files and manages the progress bar
	 * 
	 * @param fm
	 * @return true if the transfer was aborted
	 * @throws DacnetException
	 */
	private boolean uploadSelectedFiles(FileManager fm) throws DacnetException {

		// The cast requires the controller's invoker to be a SerialCommandInvoker, whose
		// isTransferAborted supplies the return value.
		SerialCommandInvoker commandInvoker = (SerialCommandInvoker) uiController
				.getCommandInvoker();
		Ancillary ancillary = new Ancillary(commandInvoker);
		String sourcePath = sourceDir.getAbsolutePath();

		// Only the CAL type is handled here; for any other fileType the method goes straight to
		// returning the invoker's abort state.
		if (fileType.equals(FileType.CAL)) {

			// Update the FileManagerBean with any existing CAL files on the
			// instrument
			AncillaryBean ancBean = (AncillaryBean) ancillary
					.getAncillaryBean();

			// The instrument's cal file list and active cal name are refreshed before any dialog,
			// so calFileExists and the active-name check see current data; the active name is read
			// once for the whole loop.
			fm.retrieveCalibrationFileList();
			ancillary.retrieveActiveCalFileName();

			String activeCalFName = ancBean.getActiveCalFileName();

			// Stop the KeepAwake Thread for the duration of the upload
			uiController.stopKeepAwakeThread();
			// The finally block restarts the keep-awake thread even when a validation, delete or
			// upload throws.
			try {

			for (FileInfo fileInfo : files) {
				// Cleared before the dialog is launched, otherwise a true left over from the
				// previous file would let the worker skip waiting.
				setConfirmCalFileDone(false);
				String uploadFileName = fileInfo.getName();

				confirmCalibrationUpload(fm, uploadFileName, activeCalFName);

				// Block until the user responds above
				synchronized (confirmCalSync) {
					// The loop guards against spurious wakeups and missed notifies; interrupts are
					// swallowed, so the worker keeps waiting until the dialog step finishes.
					while (!isConfirmCalFileDone()) {
						try {
							confirmCalSync.wait(500);
						} catch (InterruptedException ignoreEx) {
						}
					}
				}

				if (isDoCalFileDelete()) {
					// The existing copy is deleted before the upload, with the fixed 15000 and the
					// per-megabyte erase time from preferences passed to deleteCalibrationFile.
					long mbyteEraseTime = NitratePreferences
							.getMaxMByteErasureTime();
					fm.deleteCalibrationFile(uploadFileName, 15000,
							mbyteEraseTime);
				}

				// Parsing and the wavelength check run before any bytes are sent; if either
				// throws, the loop ends and the exception leaves this method after the finally
				// block.
				if (isCalUploadValid()) {
					String srcFilePath = sourcePath + File.separator
							+ uploadFileName;
					File calFile = new File(srcFilePath);

					// Validate the cal file(s)
					CalFileParser parser = new CalFileParser(calFile);
					boolean isV2 = uiController.getCommandInvoker()
							.isV2Commands();
					parser.validateCalibrationFile(isV2);

					// Make sure the new cal file's wavelengths match the
					// package already on the SUNA/SUNX
					InstrumentPackage instrumentPkg = uiController
							.getInstrPkg();
					SUNACalibration.validateWaveLengths(instrumentPkg, calFile);

					// Upload the new cal file
					fm.uploadCalibrationFile(srcFilePath, uploadFileName);

					// Force ActiveCalFileName to update in ancBean
					uiController.getAncillary().retrieveActiveCalFileName();
				} else {
					// A skipped file's size is still counted so the bar reaches totalSize: with
					// two 1000-byte files and the first skipped, count jumps to 1000, then the
					// upload brings it to 2000.
					uploadFileData(fileInfo.getSizeInt());

				}
				// Checked after each file, so an abort stops the remaining files.
				if (commandInvoker.isTransferAborted()) {
					break;
				}
			}
			} finally {
			// Re-Engage the KeepAwake Thread
			uiController.startKeepAwakeThread();
			}

		}

		return commandInvoker.isTransferAborted();
	}

	@Override
	public void actionPerformed(ActionEvent evt) {

		// Create a shared file manager, pass in the serial command invoker.
		final FileManager fileManager = new FileManager(
				uiController.getCommandInvoker(), this);

		// Counters are reset on each run; files of 300 and 700 bytes give totalSize 1000.
		count = 0;
		totalSize = 0;
		for (FileInfo file : files) {
			totalSize += file.getSizeInt();
			fileType = file.getType();
		}

		// Called on the invoking thread before the worker starts, so the panel knows the total
		// before any progress arrives.
		tabbedPanel.transferStarted(fileType, totalSize);

		// Create runnable task for the uploading process
		Runnable myOperation = new Runnable() {
			@Override
			public void run() {

				EventQueue.invokeLater(()
						-> tabbedPanel.setCursor(Cursor
								.getPredefinedCursor(Cursor.WAIT_CURSOR)));
				// The same action instance is used for the listing refresh on success and for
				// closing the file manager on error.
				ShowManageFilesAction action = CallableSystemAction
						.get(ShowManageFilesAction.class);
				boolean isAborted = false;

				try {

					isAborted = uploadSelectedFiles(fileManager);

					// The listing is refreshed here only on success; after an abort,
					// transferAborted does the refresh.
					if (!isAborted) {
						// Need to refresh directory listing contents
						boolean showWaitProgressBar = true;
						action.retrieveInstrFileListing(fileType,
								showWaitProgressBar);
					}
				} catch (final DacnetException dacEx) {
					// Closing the file manager and reporting the error both run on the event
					// thread, in that order.
					EventQueue.invokeLater(() -> {
						action.closeFileManager();
						handler.handleError(dacEx);
					});
				} finally {
					// Copied into a final local for the lambda; transferFinished runs only when
					// not aborted, but the cursor is always restored.
					final boolean isAbortedForEQ = isAborted;
					EventQueue.invokeLater(()
							-> {
								if (!isAbortedForEQ) {
									tabbedPanel.transferFinished(fileType);
								}
								tabbedPanel.setCursor(Cursor
										.getDefaultCursor());
							});

				}

			}
		};

		// Launch the File Upload process
		new Thread(myOperation).start();

	}

	@Override
	public void uploadFileData(final int dataSize) {
		// Clamping example: with totalSize 1000 and count 900, a 200-byte chunk gives 1100, which
		// is cut back to 1000.
		count += dataSize;

		if (count > totalSize) {
			count = totalSize;
		}

		// The value is captured before invokeLater so that later chunks cannot change the value
		// this update shows.
		final int currentCount = count;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				tabbedPanel.updateProgress(fileType, currentCount);
			}
		});
	}

	@Override
	public void downloadFileData(int dataSize) {
		// Do Nothing
	}

	@Override
	public void transferAborted() {

		// Runs on its own named thread so the listing retrieval does not block the caller;
		// transferFinished is always posted, whether the refresh succeeds or fails.
		Runnable transferAborted = () -> {
			tabbedPanel.transferAborted();
			ShowManageFilesAction action = CallableSystemAction
					.get(ShowManageFilesAction.class);
			try {
				boolean showWaitProgressBar = true;
				action.retrieveInstrFileListing(fileType, showWaitProgressBar);
			} catch (DacnetException ex) {
				EventQueue.invokeLater(() -> { 
					action.closeFileManager();
					handler.handleError(ex);
				});
			} finally {
				EventQueue.invokeLater(() -> 
						tabbedPanel.transferFinished(fileType));
			}
		};

		Thread transferAbortedThread = new Thread(transferAborted,
				"transferAbortedThread");
		transferAbortedThread.start();
	}
}
