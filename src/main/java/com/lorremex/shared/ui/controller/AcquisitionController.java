package com.lorremex.shared.ui.controller;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.DataFrameReader;
import com.lorremex.shared.DataLogger;
import com.lorremex.shared.DataViewer;
import com.lorremex.shared.FileDataViewer;
import com.lorremex.shared.ancillary.AncillaryInterface;
import com.lorremex.shared.listener.DeviceListener;
import com.lorremex.shared.util.ConsoleBufferedOutputStream;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.OutputConsoleController;
import com.lorremex.shared.util.SharedCoreException;
import com.lorremex.shared.util.SharedInputOutputTabs;

import java.io.OutputStream;

import javax.swing.SwingUtilities;

import org.openide.windows.InputOutput;

/**
 * A data acquisition controller.
 */
public class AcquisitionController implements DeviceListener {

	
	/**
	 * Singleton instance
	 */
	private static AcquisitionController instance = null;
	
	/**
	 * Instrument-specific controller
	 */
	private UIController uiController;
	
	/**
	 * Data frame reader for a live instrument
	 */
	private DataFrameReader frameReader;
	
	/**
	 * Generic viewer for live or playback
	 */
	private DataViewer viewer;
	
	/**
	 * Creates a new data acquisition controller that uses the given UIController.
	 * 
	 * @param controller			the UIController to assign
	 */
	public AcquisitionController(UIController controller) {
		// Used when the controller belongs to a UIController. The instance from getInstance has
		// none until setUIController is called.
		this.uiController = controller;
	}
	
	/**
	 * Instantiates the singleton instance
	 */
	private AcquisitionController() { }
	
	/**
	 * Returns the singleton instance of this class, creating it on first use.
	 *
	 * @return						the singleton instance of this class
	 */
	@Deprecated
	public static AcquisitionController getInstance() {
		
		// Created without a UIController, so every UIController call in this class checks for null
		// first.
		if (instance == null)
			instance = new AcquisitionController();
		return instance;
	}
	
	/**
	 * Assigns a UIController for this AcquisitionController to use.
	 * 
	 * @param uiController			the UIController to assign to 
	 * 								this AcquisitionController
	 */
	public void setUIController(UIController uiController) {
		this.uiController = uiController;
	}
	
	/**
	 * Returns the data frame reader associated with the current live instrument.
	 * 
	 * @return						a DataFrameReader for the current live instrument
	 */
	public DataFrameReader getDataFrameReader() {
		return frameReader;
	}
	
	/**
	 * Provides a stream with which to write to the instrument tab or the
	 * setup tab, depending on the output console setting.
	 * 
	 * @param select		<code>true</code> to select the tab,
	 * 						<code>false</code> otherwise
	 * @return				the <code>OutputStream</code> of the 
	 * 						chosen tab on the SPC's output tabs
	 */
	public OutputStream getAcquisitionOutputConsole(boolean select) {

		// The console setting is read on each call, so a change applies to the next stream
		// requested.
		boolean useInstrumentConsole = OutputConsoleController.getInstance().isUseInstrumentConsole();
		SharedInputOutputTabs inputOutputs = SharedInputOutputTabs.getInstance();
		InputOutput io = useInstrumentConsole ? inputOutputs.getInstrumentOutputTab() : inputOutputs.getSetupOutputTab();

		if (select)
			io.select();
		
		// Each call wraps the tab's writer in a new ConsoleBufferedOutputStream, so streams are
		// not shared between callers.
		return new ConsoleBufferedOutputStream(io.getOut());
	}

	/**
	 * Provides a stream with which to write to the instrument tab or the
	 * setup tab, depending on the output console setting.
	 * 
	 * @param select		<code>true</code> to select the tab,
	 * 						<code>false</code> otherwise
	 * @return				the <code>OutputStream</code> of the 
	 * 						chosen tab on the SPC's output tabs
	 */
	public OutputStream getConsole(boolean select) {

		boolean useInstrumentConsole = OutputConsoleController.getInstance().isUseInstrumentConsole();
		SharedInputOutputTabs inputOutputs = SharedInputOutputTabs.getInstance();
		InputOutput io = useInstrumentConsole ? inputOutputs.getInstrumentOutputTab() : inputOutputs.getSetupOutputTab();
		
		if (select)
			io.select();
		
		return new ConsoleBufferedOutputStream(io.getOut());
	}
	
	/**
	 *  Provides a stream to write to the instrument tab in the SPC's output tabs.
	 *  
	 * @param select		<code>true</code> to select the tab,
	 * 						<code>false</code> otherwise
	 */
	public OutputStream getInstrumentConsole(boolean select) {

		SharedInputOutputTabs inputOutputs = SharedInputOutputTabs.getInstance();
		// Ignores the output console setting and always uses the instrument tab.
		InputOutput io = inputOutputs.getInstrumentOutputTab();;
		
		if (select)
			io.select();
		
		return new ConsoleBufferedOutputStream(io.getOut());
	}

	/**
	 * Provides a stream with which to write to the output console
	 * and selects that tab.
	 * 
	 * @return				the <code>OutputStream</code> of the 
	 * 						selected tab on the SPC's output tabs
	 */
	public OutputStream getAcquisitionOutputConsole() {
		
		return getAcquisitionOutputConsole(true);
	}

	/**
	 * Provides a stream with which to write to the output console
	 * and selects that tab.
	 * 
	 * @return				the <code>OutputStream</code> of the selected tab
	 */
	public OutputStream getConsole() {
		
		return getConsole(true);
	}
	
	/**
	 * Assigns a generic data viewer (live or playback) to this controller.
	 * 
	 * @param viewer		the data frame viewer to assign
	 */
	public void setDataViewer(DataViewer viewer) {

		this.viewer = viewer;
	}
	
	public DataViewer getDataViewer() {
		
		return viewer;
	}

	
	/**
	 * Stops the current acquisition and dereferences the data frame reader.
	 */
	public void killDataViewer() {
		
		// prevent rare cases that leave threads running
		stopAcquisition();
		// Acquisition and logging are stopped while the viewer is still assigned. Only the frame
		// reader is dropped; the viewer stays set.
		frameReader = null;
	}	
	
	/**
	 * Assigns the given generic data viewer to the controller and acquires data.
	 * 
	 * @param viewer		the data frame viewer to assign
	 */
	public void startAcquisition(DataViewer viewer) {
		
		this.viewer = viewer;
		startAcquisition();
	}
	
	/**
	 * Starts a new data acquisition.
	 */
	public void startAcquisition() {


		// Does nothing when no viewer is assigned. A SharedCoreException is logged, not rethrown,
		// so the caller cannot tell whether acquisition started.
		if (viewer != null) {
			try {
				viewer.startAcquisition();
			} catch (SharedCoreException isusEx) {
				EventLog.instance().error(LogMessage.M6655,
						"SharedCommon", isusEx);
			}
		}
	}
	
	/**
	 * Stops the current data acquisition if currently acquiring.
	 */
	public void stopAcquisition() {
		
		// Logging stops before the viewer stops acquiring. If stopping the logger fails, the error
		// is logged and viewer.stopAcquisition() still runs.
		if (viewer != null) {
			try {
				DataLogger logger = viewer.getLogger();
				if (logger.isLogging()) {
					logger.stopLoggingData();
				}
			} catch (SharedCoreException ex) {
				EventLog.instance().error(LogMessage.M6605,
						"SharedCommon", ex);
			}
			viewer.stopAcquisition();
		}
	}	
	
	/**
	 * Sets the data frame reader to use when retrieving raw data 
	 * frames from a live instrument.
	 * 
	 * @param dfr			the data frame reader to use
	 */
	public void setDataFrameReader(DataFrameReader dfr) {
		
		frameReader = dfr;
	}
	
	/**
	 * The flag is not read. Acquisition starts first, then the UIController is notified if one is
	 * set.
	 */
	public void fireStartAcquisitionEvent(boolean startAcquisition) {
		
		startAcquisition();
		if (uiController != null)
			uiController.fireStartAcquisitionEvent();
	}

	/**
	 * File playback only needs the UI notified. Any other viewer, including none, first asks the
	 * ancillary interface to enter setup mode with acquisition stopped, so ancilInterface must not
	 * be null on that path.
	 */
	public void fireAcquisitionStopEvent(final AncillaryInterface ancilInterface) {
		
		// update mode if stopping live acquisition
		if (viewer instanceof FileDataViewer) {
			if (uiController != null)
				uiController.fireStopAcquisitionEvent();
		}
		else {

			final boolean stopAcquisition = true;
			ancilInterface.startSetupModeAttempt(this, stopAcquisition);
			if (uiController != null)
				uiController.fireStopAcquisitionEvent();
		}
	}
	
	public void fireSetupStartEvent(final AncillaryInterface ancilInterface, final boolean stopAcquisition) {
		
		// The UI transition starts at once on the calling thread. The setup-mode attempt is queued
		// on the Swing event thread and runs after the current event.
		if (uiController != null) {
			final boolean isEnteringSetupMode = true;
			uiController.getStateController().startTransition(isEnteringSetupMode);
		}
		
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {

				ancilInterface.startSetupModeAttempt(AcquisitionController.this, stopAcquisition);
			}
		});
	}
	
	/**
	 * Local acquisition and logging stop whatever the flag says; the flag is only passed on to the
	 * UIController.
	 */
	public void enteredSetupMode(boolean stoppedAcquisition) {

		stopAcquisition();
		if (uiController != null)
			uiController.enteredSetupMode(stoppedAcquisition);
	}
	
	/**
	 * Acquisition starts whatever the flag says. The UI is updated with the inverse of the flag
	 * before the UIController is told that acquire mode was entered.
	 */
	public void enteredAcquireMode(boolean startedAcquisition) {

		fireStartAcquisitionEvent(startedAcquisition);
		if (uiController != null) {
			uiController.safeUpdateUIforMode(!startedAcquisition);
			uiController.enteredAcquireMode(startedAcquisition);
		}
	}
	
	public void fireStartProcessingEvent(){
		
		if (uiController != null) {
			uiController.fireStartProcessingEvent();
		}
	}
	
	public void fireStopProcessingEvent(){
		
		if (uiController != null) {
			uiController.fireStopProcessingEvent();
		}
	}
}
