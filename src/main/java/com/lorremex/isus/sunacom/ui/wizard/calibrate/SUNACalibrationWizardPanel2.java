/*
 * Runs the calibration wizard step that records a new reference spectrum from live instrument
 * frames. readSettings takes the instrument package, transfer mode and reference file name from
 * the wizard. It builds a data viewer that feeds the enabled display windows, then creates a
 * calibration. The wizard polls isValid, which validates wavelengths once and then starts
 * processFrames on a background thread. That thread attaches the calibration's frame consumer,
 * starts continuous acquisition, builds the reference spectra and stops acquisition again. Frame
 * counts arrive through sourceFrameCount to move the progress bar, and setupModeEntered marks the
 * step complete.
 */
package com.lorremex.isus.sunacom.ui.wizard.calibrate;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.common.util.NitratePreferences;
import com.lorremex.isus.sunacom.SUNACalibration;
import com.lorremex.isus.sunacom.dataviewer.SUNADataViewer;
import com.lorremex.isus.sunacom.settings.OperationalMode;
import com.lorremex.isus.sunacom.ui.acquisition.DataAcquisitionWindowTopComponent;
import com.lorremex.isus.sunacom.ui.acquisition.DataTimeSeriesGraphTopComponent;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.util.SUNAComException;
import com.lorremex.isus.sunacom.util.SUNAComProperties;
import com.lorremex.isus.sunacom.util.SUNAComUtils;
import com.lorremex.shared.ancillary.AncillaryInterface;
import com.lorremex.shared.listener.FrameCountListener;
import com.lorremex.shared.settings.NitrateUnits;
import com.lorremex.shared.settings.TransferMode;
import com.lorremex.shared.ui.acquisition.AcquisitionMonitorTopComponent;
import com.lorremex.shared.ui.acquisition.DataLoggingTopComponent;
import com.lorremex.shared.ui.acquisition.SpectrumGraphTopComponent;
import com.lorremex.shared.ui.actions.system.StopAcquisitionModeAction;
import com.lorremex.shared.ui.controller.AcquisitionController;
import com.lorremex.shared.util.SharedCoreException;
import com.lorremex.shared.util.SharedPreferences;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

public class SUNACalibrationWizardPanel2 implements WizardDescriptor.Panel<WizardDescriptor>, FrameCountListener
{
	/**
	 * Pause in milliseconds between requesting continuous mode and calling createReferenceSpectra.
	 */
	private static final int EXIT_SETUP_TIME = 2000;
	
	// The visual component that displays this panel. If you need to access the
	// component from this class, just use
	// getComponent().
	private SUNACalibrationVisualPanel2 component;
	/**
	 * Shared with the visual panel through its constructor; add and remove lock on this set, and
	 * fireChangeEvent copies it before notifying.
	 */
	private final Set<ChangeListener> listeners = new HashSet<ChangeListener>(1);

	private final SUNAComUIController uiController;

	private InstrumentPackage instrPkg = null;
	private SUNACalibration calibration = null;
	private SUNADataViewer dataViewer = null;
	private TransferMode transferMode = null;
	private String refCalFName = null;
	/**
	 * These three flags gate the sequence validate, then process, then complete; readSettings
	 * clears all of them, and fileChangedEvent clears the first two.
	 */
	private boolean wavelengthsValidated = false;
	private boolean processingComplete = false;
	private boolean processingStarted = false;

	/**
	 * Progress step counter, reset by processFrames and initProgress and raised by one per
	 * frame-count callback.
	 */
	private int count = 0;

	public SUNACalibrationWizardPanel2()
	{
		uiController = SUNAComUIController.getInstance();
	}

	// Get the visual component for the panel. In this template, the component
	// is kept separate. This can be more efficient: if the wizard is created
	// but never displayed, or not all panels are displayed, it is better to
	// create only those which really need to be visible.
	@Override
	public SUNACalibrationVisualPanel2 getComponent()
	{
		if (component == null)
		{
			component = new SUNACalibrationVisualPanel2(listeners);
		}
		return component;
	}

	@Override
	public HelpCtx getHelp()
	{
		return new HelpCtx("GUID-83F2F0EF-A610-4831-A58B-4D19A45B450D");
	}

	@Override
	public boolean isValid()
	{
		// Calibration is null when readSettings failed or fileChangedEvent cleared it, so the step
		// cannot pass until a calibration is rebuilt.
		if (calibration == null)
		{
			return false;
		}
		try
		{
			// Validation runs on the calling thread and only once per calibration; if it throws,
			// the flag stays false and the next isValid call tries again.
			if (!wavelengthsValidated)
			{
				setMessage("Validating spectra wavelengths...");
				// Validate wavelengths of calibration with current ISUS
				calibration.validateWaveLengths(transferMode);
				setMessage("Validation complete.");
				wavelengthsValidated = true;
			}

			// isValid is polled repeatedly, so processingStarted keeps a second processing thread
			// from being launched.
			if (wavelengthsValidated && !processingStarted)
			{
				processingStarted = true;
				processFrames(calibration);
			}
		}
		catch (SharedCoreException ex)
		{
			resetProgress();
			setMessage(EventLog.formatMessage(ex.getEventMessage(), ex.getEventParameters()));
			EventLog.instance().error(ex.getEventMessage(), "SUNA-UI",
			        ex.getEventParameters(), ex.getCause());
		}

		// Stays false while frames are processed; only setupModeEntered sets it to true.
		return processingComplete;
	}

	/**
	 * Marks the step finished once a reference spectrum exists, and fires a change event so the
	 * wizard polls isValid again and sees processingComplete.
	 */
	public void setupModeEntered()
	{
		// Setup is also entered after a failed run; only a built reference spectrum completes
		// the step.
		if (calibration == null || calibration.getNewReferenceSpectrum() == null)
		{
			return;
		}
		processingComplete = true;
		setMessage("Processing Complete.");
		fireChangeEvent();
	}

	/**
	 * Builds a SUNADataViewer over the acquisition controller's frame reader, registers each
	 * enabled display window as a consumer, subscribes this panel for frame counts and installs
	 * the viewer in the controller; the calibration's own consumer is added later in
	 * processFrames.
	 */
	private void setupDataViewer(InstrumentPackage instrumentPkg, TransferMode transferMode)
	        throws SharedCoreException
	{
		SUNAComProperties properties = SUNAComProperties.getInstance();

		DataAcquisitionWindowTopComponent acqDispWindow = null;
		SpectrumGraphTopComponent spectrumGraph = null;

		// Map for N (uM/l)
		SortedMap<String, String> species = new TreeMap<String, String>();
		// Species map from the nitrate sensor id to its micromolar unit name, passed to the data
		// viewer.
		species.put(properties.getNitrateUMolarSensorId(), NitrateUnits.U_MOLAR.toString());

		DataLoggingTopComponent logWindow = uiController.getDataLoggingWindow();
		logWindow.setLogDataFileHeader(uiController.getLogDataFileHeader());

		if (NitratePreferences.getEnableAcquisitionWindow())
		{
			acqDispWindow = (DataAcquisitionWindowTopComponent) uiController.getDataAcquisitionWindow(instrumentPkg);
			acqDispWindow.setLogDataFileHeader(uiController.getLogDataFileHeader());
		}

		if (NitratePreferences.getEnableSpectraGraph())
		{
			spectrumGraph = uiController.getSpectrumGraph(instrumentPkg);
			spectrumGraph.reset();
		}

		AcquisitionController acqController = uiController.getAcquisitionController();
		dataViewer = new SUNADataViewer(acqController.getDataFrameReader(), instrumentPkg, transferMode, species,
		        acqDispWindow, logWindow, spectrumGraph, spectrumGraph, uiController.getLogDataFileHeader(),
		        SharedPreferences.getLostBytesLogged());
		if (NitratePreferences.getEnableAcquisitionWindow())
		{
			Collection<Sensor> sensorList = null;
			TelemetryFrameDefn frameDefn = SUNAComUtils.getLightFrameDefinition(instrumentPkg, transferMode);

			// With the advanced UI the sensors come from the window's own selection; otherwise
			// every sensor with the simple id NITRATE_UM is sent.
			if (SharedPreferences.getAdvancedUI())
			{
				if (acqDispWindow != null)
				{
					sensorList = acqDispWindow.getSelectedSensors(frameDefn);
				}
			}
			else
			{
				sensorList = frameDefn.getSensorsBySimpleId("NITRATE_UM", true);
			}
			if (acqDispWindow != null)
			{
				acqDispWindow.sendMetaData(sensorList);
			}
			dataViewer.addConsumer(acqDispWindow);
		}

		// Bind the Acquisition Monitor window to the data viewer
		AcquisitionMonitorTopComponent acqMonWindow = AcquisitionMonitorTopComponent.findInstance();
		if (NitratePreferences.getEnableAcquisitionMonitor())
		{
			acqMonWindow.addInstrumentPackage(instrumentPkg);
			acqMonWindow.reset(instrumentPkg);
			dataViewer.addConsumer(acqMonWindow);
		}

		if (NitratePreferences.getEnableTimeSeriesGraph())
		{
			DataTimeSeriesGraphTopComponent timeSeries = (DataTimeSeriesGraphTopComponent) uiController
			        .getDataTimeSeriesGraph(instrumentPkg);
			Collection<Sensor> sensorList;

			if (SharedPreferences.getAdvancedUI())
			{
				TelemetryFrameDefn frameDefn = SUNAComUtils.getLightFrameDefinition(instrumentPkg, transferMode);
				sensorList = timeSeries.getSelectedSensors(frameDefn);
			}
			else
			{
				// Outside the advanced UI the time series graph shows the data viewer's ancillary
				// sensors.
				sensorList = dataViewer.getAncillarySensorMap().values();
			}
			timeSeries.sendMetaData(sensorList);
			dataViewer.addConsumer(timeSeries);
		}

		// Registering here is what makes sourceFrameCount move the progress bar and end reference
		// acquisition.
		dataViewer.addAcqDataListener(this);
		acqController.setDataViewer(dataViewer);
	}

	private void stopDataAcquisition()
	{
		// Done on the GUI thread
		SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					StopAcquisitionModeAction action = (StopAcquisitionModeAction) SystemAction
					        .get(StopAcquisitionModeAction.class);
					uiController.getStateController().executeAction(action);
				}
			});
	}

	/**
	 * Sets up and starts the background run that acquires and builds the reference spectra; it
	 * returns at once, leaving completion to be signalled through setupModeEntered.
	 */
	private void processFrames(final SUNACalibration calibration) throws SUNAComException
	{
		count = 0;
		Runnable myOperation = new Runnable()
			{
				@Override
				public void run()
				{
					AncillaryInterface ancillary = uiController.getAncillaryInterface();
					AcquisitionController acqController = uiController.getAcquisitionController();

					// The keep-awake thread is paused for the whole run and restarted at the end
					// on both the success and the failure path.
					uiController.stopKeepAwakeThread();

					setMessage("Starting Acquisition...");
					// Prepare the calibration to receive the reference frames
					calibration.initReferenceSpectra();

					// Start acquiring the frames into the dataViewer, which
					// dispatches the received frames to its registered consumers
					dataViewer.addConsumer(calibration.getLightFrameConsumer());
					ancillary.startAcquireModeAttempt(OperationalMode.CONTINUOUS, acqController);

					setMessage("Exiting Setup. Please Wait...");
					try
					{
						Thread.sleep(EXIT_SETUP_TIME);
					}
					catch (InterruptedException e)
					{ // Do Nothing.
					}

					setMessage("Processing...");
					// 30 steps match the frame threshold in sourceFrameCount; each frame-count
					// callback advances one step, so frame 30 fills the bar.
					initProgress(30);

					try
					{
						// On success acquisition is stopped and the bar completed, but
						// processingComplete is not set here.
						calibration.createReferenceSpectra();

						setMessage("Entering Setup. Please Wait...");
						// stop the acquisition mode
						stopDataAcquisition();
						finishProgress();
					}
					catch (SharedCoreException scEx)
					{
						// On failure acquisition is stopped, and re-entering the panel processes
						// again; the error text replaces the progress message.
						processingComplete = false;
						stopDataAcquisition();
						setMessage(EventLog.formatMessage(scEx.getEventMessage(), scEx.getEventParameters()));
					}
					uiController.startKeepAwakeThread();
				}
			};

		// Running off the calling thread lets isValid return immediately while frames are
		// gathered.
		new Thread(myOperation, "CalibrationProcessing").start();

	}

	/**
	 * Messages go to the visual panel, creating it if needed; both the wizard thread and the
	 * processing thread call this.
	 */
	private void setMessage(String message)
	{
		getComponent().setMessage(message);
	}

	@Override
	public final void addChangeListener(ChangeListener l)
	{
		synchronized (listeners)
		{
			listeners.add(l);
		}
	}

	@Override
	public final void removeChangeListener(ChangeListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}

	protected final void fireChangeEvent()
	{
		Iterator<ChangeListener> it;
		synchronized (listeners)
		{
			// Listeners are copied under the lock, so a listener can add or remove listeners
			// during notification without disturbing the loop.
			it = new HashSet<ChangeListener>(listeners).iterator();
		}
		ChangeEvent ev = new ChangeEvent(this);
		while (it.hasNext())
		{
			it.next().stateChanged(ev);
		}
	}

	// You can use a settings object to keep track of state. Normally the
	// settings object will be the WizardDescriptor, so you can use
	// WizardDescriptor.getProperty & putProperty to store information entered
	// by the user.
	@Override
	public void readSettings(WizardDescriptor wiz)
	{
		// These keys are shared with the other wizard panels; REFERENCE_FNAME is passed back on
		// through storeSettings.
		instrPkg = (InstrumentPackage) wiz.getProperty("PACKAGE");
		transferMode = (TransferMode) wiz.getProperty("TRANSFER_MODE");
		refCalFName = (String) wiz.getProperty("REFERENCE_FNAME");
		File refCalFile = uiController.getCachedCalFile();

		try
		{
			// If setupDataViewer throws, the calibration is not rebuilt and stays null.
			calibration = null;
			// The data viewer is set up before the calibration is built; if setup throws, no
			// calibration is created and isValid stays false.
			setupDataViewer(instrPkg, transferMode);
			calibration = new SUNACalibration(instrPkg, refCalFile);
		}
		catch (SharedCoreException ex)
		{
			setMessage(EventLog.formatMessage(ex.getEventMessage(), ex.getEventParameters()));
			EventLog.instance().error(ex.getEventMessage(), "SUNA-UI",
			        ex.getEventParameters(), ex.getCause());
		}

		// Reset the processing state
		wavelengthsValidated = false;
		processingStarted = false;
		processingComplete = false;
		resetProgress();
	}

	@Override
	public void storeSettings(WizardDescriptor wiz)
	{
		// Passes the calibration, which may be null, and the reference file name to the later
		// panels.
		wiz.putProperty("CALIBRATION", calibration);
		wiz.putProperty("REFERENCE_FNAME", refCalFName);
	}

	/**
	 * Called when the reference file changes; with calibration null, isValid returns false until
	 * readSettings builds a new one.
	 */
	public void fileChangedEvent()
	{
		// wavelengthsValidated is cleared, so the next calibration is validated before processing
		// restarts.
		calibration = null;
		wavelengthsValidated = false;
		processingStarted = false;
	}

	/**
	 * Only logs a trace entry; it changes no panel state.
	 */
	public void stateChanged(ChangeEvent e)
	{
		EventLog.instance().trace("in state changed", "SUNA-UI");
	}

	@Override
	public void sourceFrameCount(String sourceID, long frameCount, int frameLength)
	{
		incProgress();
		// Each callback at 30 frames or more repeats the call, so with counts 30, 31 and 32 the
		// calibration is told three times to finish acquiring.
		if (frameCount >= 30)
		{
			calibration.finishReferenceSpectraAcquistion();
		}
	}

	/**
	 * Lost bytes do not affect calibration progress.
	 */
	@Override
	public void sourceLostByteCount(String sourceID, long byteCount)
	{
		// Do Nothing.
	}

	@Override
	public void acquisitionStopped()
	{
		// Do Nothing.
	}

	/**
	 * Sets the progress scale and restarts the step count from zero.
	 */
	private void initProgress(int totalSize)
	{
		count = 0;
		getComponent().setTotalSize(totalSize);
	}

	/**
	 * The panel receives the running count, not an increment, so the count must be reset before
	 * each run.
	 */
	private void incProgress()
	{
		count++;
		getComponent().progress(count);
	}

	private void finishProgress()
	{
		getComponent().complete();
	}

	/**
	 * Clears the progress handle; used on a wizard re-read and after a validation error.
	 */
	private void resetProgress()
	{
		getComponent().resetHandle();
	}
}
