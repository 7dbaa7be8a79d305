/*
 * Starts a continuous burn-in acquisition from setup mode using full ASCII transfer.
 * actionPerformed records the error handler and calls startAcquisition. On the Swing thread, that
 * method prepares the logging, data display, spectrum and time-series windows, builds a
 * SUNADataViewer, subscribes the display and graph windows to it, and then asks the ancillary
 * interface to begin continuous acquisition. The action also listens for nitrate unit changes from
 * the display window: it stores the choice as a preference and resets the time-series graph. Those
 * callbacks use the graph stored by startAcquisition, so an acquisition must have been started
 * first.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.sunacom.dataviewer.SUNADataViewer;
import com.lorremex.isus.sunacom.settings.OperationalMode;
import com.lorremex.isus.sunacom.ui.acquisition.DataAcquisitionWindowTopComponent;
import com.lorremex.isus.sunacom.ui.acquisition.DataTimeSeriesGraphTopComponent;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.ui.util.SUNAPreferences;
import com.lorremex.isus.sunacom.util.SUNAComProperties;
import com.lorremex.isus.sunacom.util.SUNAComUtils;
import com.lorremex.shared.DataFrameReader;
import com.lorremex.shared.settings.NitrateUnits;
import com.lorremex.shared.settings.TransferMode;
import com.lorremex.shared.ui.acquisition.AlternateUnitsListener;
import com.lorremex.shared.ui.acquisition.DataLoggingTopComponent;
import com.lorremex.shared.ui.acquisition.SpectrumGraphTopComponent;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.AcquisitionStateAction;
import com.lorremex.shared.ui.actions.state.ContinuousOperationStateAction;
import com.lorremex.shared.ui.controller.AcquisitionController;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.ui.controller.StateController;
import com.lorremex.shared.util.SharedCoreException;
import com.lorremex.shared.util.SharedPreferences;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class BurninAcquisitionAction extends AbstractAction implements SharedAction, ContinuousOperationStateAction,
        AcquisitionStateAction, AlternateUnitsListener {

	/**
	 * Null until startAcquisition's Swing task runs; alternateUnitsSelected and
	 * alternateUnitsRemoved dereference it.
	 */
	private DataTimeSeriesGraphTopComponent timeSeriesGraph;

	private final SUNAComUIController uiController = SUNAComUIController.getInstance();

	/**
	 * Set by actionPerformed before any Swing task is queued, so the catch block in
	 * startAcquisition has a handler to report to.
	 */
	private ErrorHandler handler;

	/**
	 * Set the error handler for this controller.
	 * 
	 * @param handler the
	 *        {@link ErrorHandler} to set.
	 */
	public void setErrorHandler(ErrorHandler handler) {

		this.handler = handler;

	}

	/**
	 * Start the acquisition process. Kicks off the acquisition attempt
	 * through the ancillary interface.
	 * 
	 * @param operationMode the
	 *        {@link OperationalMode} to use.
	 */
	public void fireAcquisitionStartEvent(OperationalMode operationMode) {

		// Marks the state controller as in transition and refreshes the UI before the attempt
		// starts. The acquisition controller is passed along with the operational mode.
		AcquisitionController aController = uiController.getAcquisitionController();

		/* start state transition */
		uiController.getStateController().startTransition(false);
		uiController.safeUpdateUIforMode(false);

		uiController.getAncillaryInterface().startAcquireModeAttempt(operationMode,
		        aController);

	}

	@Override
	public void actionPerformed(ActionEvent ev) {

		StateController stateController = uiController.getStateController();

		// must save this to be able to send back errors, etc
		setErrorHandler(stateController.getErrorHandler());

		// In any mode other than setup, the action does nothing at all.
		if (stateController.isSetupMode()) {

			startAcquisition(TransferMode.FULL_ASCII);

		}

	}

	private void startAcquisition(TransferMode transferMode) {

		// Inside the anonymous Runnable, this refers to the Runnable, so the action is captured
		// here to register it as the units listener.
		final AlternateUnitsListener unitsListener = this;

		// The window and graph setup is queued on the Swing event thread because it opens and
		// changes top components.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {

				SUNAComProperties sunaProperties = SUNAComProperties.getInstance();

				StateController stateCtl = uiController.getStateController();

				DataLoggingTopComponent dataLoggingWindow = null;
				DataAcquisitionWindowTopComponent dataAcqDispWindow = null;
				SpectrumGraphTopComponent spectrumGraphView = null;

				InstrumentPackage instrPkg = uiController.getInstrPkg();
				// A single entry maps the micro-molar nitrate sensor id to U_MOLAR as its default
				// units.
				SortedMap<String, String> defaultChemUnits = new TreeMap<String, String>();
				defaultChemUnits.put(sunaProperties.getNitrateUMolarSensorId(),
				        NitrateUnits.U_MOLAR.toString());

				/* ------------------------------------------------------------------ */
				/* create generic data logger and acquisition file header */
				/* ------------------------------------------------------------------ */

				// get the logging and display tab windows and setup the file
				// header
				dataLoggingWindow = uiController.getDataLoggingWindow();
				// The same log file header goes to the logging window here and to the acquisition
				// display window below.
				dataLoggingWindow.setLogDataFileHeader(uiController.getLogDataFileHeader());
				dataLoggingWindow.enableLogging(true);

				dataAcqDispWindow = (DataAcquisitionWindowTopComponent) uiController
				        .getDataAcquisitionWindow(instrPkg);
				dataAcqDispWindow.setLogDataFileHeader(uiController.getLogDataFileHeader());

				timeSeriesGraph = (DataTimeSeriesGraphTopComponent) uiController
				        .getDataTimeSeriesGraph(instrPkg);

				// get any required read-only parameters
				AcquisitionController acquisitionController =
				        uiController.getAcquisitionController();
				DataFrameReader dataFrameReader = acquisitionController.getDataFrameReader();
				// Fetched before reset and docking so the viewer below can be given the cleared
				// window.
				spectrumGraphView = uiController.getSpectrumGraph(instrPkg);

				// get a reference to the spectrum window and reset all the
				// graphs
				spectrumGraphView.reset();

				// atach the Spectrum Graph window as it is active from start
				// of acquisition
				spectrumGraphView.openInStoredDockingMode();

				try {

					// The same spectrum window is passed for two separate constructor parameters.
					SUNADataViewer dataViewer = new SUNADataViewer(dataFrameReader, instrPkg,
					        transferMode, defaultChemUnits, dataAcqDispWindow, dataLoggingWindow,
					        spectrumGraphView, spectrumGraphView,
					        uiController.getLogDataFileHeader(),
					        SharedPreferences.getLostBytesLogged());

					acquisitionController.setDataViewer(dataViewer);

					// The light frame layout depends on transferMode, which here is always
					// FULL_ASCII.
					TelemetryFrameDefn lightFrameDefn = SUNAComUtils.getLightFrameDefinition(
					        instrPkg, transferMode);

					// get the sensors we are interested in
					Collection<Sensor> selectSensorsList = lightFrameDefn.getSensorsBySimpleId(
					        "NITRATE_UM", true);
					// The collection returned for NITRATE_UM is also the target of every addAll,
					// so it must accept additions. The final order is nitrate, humidity, lamp
					// temperature, then spectrometer temperature.
					selectSensorsList.addAll(lightFrameDefn.getSensorsBySimpleId(
					        sunaProperties.getHumiditySensorId(), true));
					selectSensorsList.addAll(lightFrameDefn.getSensorsBySimpleId("T_LAMP", true));
					selectSensorsList.addAll(lightFrameDefn.getSensorsBySimpleId("T_SPEC", true));

					// setup for supporting alternate units (specifically
					// chemistry)

					dataAcqDispWindow.setupNitrateUnitsComboBox(unitsListener);

					// send meta data to all interested views
					dataAcqDispWindow.sendMetaData(selectSensorsList);
					// Runs after sendMetaData so the unit selection applies to sensors the window
					// already knows.
					dataAcqDispWindow.selectNitrateComboBoxUnits(selectSensorsList);
					dataAcqDispWindow.openInStoredDockingMode();
					// The window receives metadata and is opened before it is added as a consumer
					// of the viewer.
					dataViewer.addConsumer(dataAcqDispWindow);

					timeSeriesGraph.sendMetaData(selectSensorsList);
					timeSeriesGraph.openInStoredDockingMode();
					dataViewer.addConsumer(timeSeriesGraph);

				}
				catch (SharedCoreException scEx) {

					// On failure, the error is reported and acquisition is not started. The
					// windows already reset and opened stay open, and no state transition has
					// begun.
					handler.handleError(scEx);

					return;

				}

				// Reached only when every view was set up. It runs on the Swing thread, after the
				// consumers are attached.
				fireAcquisitionStartEvent(OperationalMode.CONTINUOUS);

			}

		});

	}

	/*
	 * *************************************************************************
	 * *************************************************************************
	 * ************************* functional methods for
	 * AlternateUnitsListener
	 * *************************************************************************
	 * *************************************************************************
	 */

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.lorremex.shared.ui.acquisition.AlternateUnitsListener#alternateUnitsSelected(java
	 *      .lang.String, java.lang.String)
	 */
	@Override
	public void alternateUnitsSelected(String sensorID, String unitsString) {

		EventLog.instance().debug("alternateUnitsSelected(String " + sensorID + ", String " +
		        unitsString + ")", "SUNA-UI");

		// store the units globally
		if (unitsString.equals(NitrateUnits.U_MOLAR.toString())) {

			SUNAPreferences.storeUseNitrateMolar(true);

		}
		else {

			SUNAPreferences.storeUseNitrateMolar(false);

		}

		// Clears the time-series graph whenever the nitrate units change.
		timeSeriesGraph.reset();

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.lorremex.shared.ui.acquisition.AlternateUnitsListener#alternateUnitsRemoved()
	 */
	@Override
	public void alternateUnitsRemoved() {

		EventLog.instance().debug("alternateUnitsRemoved", "SUNA-UI");

		// store the units globally always default back to molar
		SUNAPreferences.storeUseNitrateMolar(true);
		timeSeriesGraph.reset();

	}

}
