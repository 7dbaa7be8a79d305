/*
 * A Swing action, usable in both the connected and disconnected states, that compares the base
 * reference spectra of two calibration beans. Running it reads both spectra and merges them with
 * Calibration.compareSpectra into one sorted map. It then builds a CompareSpectraPanel from that
 * map and keeps it for callers to fetch through getComparePanel; the action never displays the
 * panel itself.
 */
package com.lorremex.isus.common.ui.actions.simple;

import com.lorremex.isus.Calibration;
import com.lorremex.isus.calibrate.CalibrateBean;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;
import com.lorremex.shared.ui.panels.CompareSpectraPanel;

import java.awt.event.ActionEvent;
import java.util.SortedMap;

import javax.swing.AbstractAction;

public class CompareCalibrationAction extends AbstractAction implements ConnectedStateAction, DisconnectedStateAction {

	private static final long serialVersionUID = 8415760270415914613L;

	private final CalibrateBean calBean1;
	private final CalibrateBean calBean2;
	/**
	 * This is null until actionPerformed has run, and each run replaces it with a panel built from
	 * the beans' current spectra, so callers must invoke the action before they read it.
	 */
	private CompareSpectraPanel comparePanel;

	public CompareCalibrationAction(CalibrateBean calBean1, CalibrateBean calBean2) {
		super(Bundle.CTL_CompareCalibrationAction());
		this.calBean1 = calBean1;
		this.calBean2 = calBean2;
	}

	public CompareSpectraPanel getComparePanel() {
		return comparePanel;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		SortedMap<Double, Double> spectrum1 = calBean1.getBaseReferenceSpectrum();
		SortedMap<Double, Double> spectrum2 = calBean2.getBaseReferenceSpectrum();
		SortedMap<Double, Double> values = Calibration.compareSpectra(spectrum1, spectrum2);
		comparePanel = new CompareSpectraPanel(values);
	}

}
