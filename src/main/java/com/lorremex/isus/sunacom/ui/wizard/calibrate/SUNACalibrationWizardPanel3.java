package com.lorremex.isus.sunacom.ui.wizard.calibrate;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.common.util.SpectrumChart;
import com.lorremex.isus.sunacom.SUNACalibration;
import com.lorremex.shared.ui.panels.CompareSpectraPanel;
import com.lorremex.shared.util.LogMessage;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.JFreeChart;
import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;

/**
 * Step that compares the new reference spectrum with the file named by REFERENCE_FNAME. It never
 * blocks navigation.
 */
public class SUNACalibrationWizardPanel3 implements WizardDescriptor.Panel<WizardDescriptor>
{
	private static final String CHART_LEGEND = "% difference from ";

	// The visual component that displays this panel. If you need to access the
	// component from this class, just use
	// getComponent().
	private SUNACalibrationVisualPanel3 component;
	private final Set<ChangeListener> listeners = new HashSet<ChangeListener>(1);

	private SUNACalibration calibration = null;

	// The charts are set in isValid, which is called often, so the last
	// comparison values are cached to know when to call the component's
	// setChart method.
	private SortedMap<Double, Double> cachedValues;

	private JFreeChart referenceChart = null;
	private JFreeChart compareChart = null;
	private String refCalFName = null;

	// Get the visual component for the panel. In this template, the component
	// is kept separate. This can be more efficient: if the wizard is created
	// but never displayed, or not all panels are displayed, it is better to
	// create only those which really need to be visible.
	@Override
	public SUNACalibrationVisualPanel3 getComponent()
	{
		if (component == null)
		{
			component = new SUNACalibrationVisualPanel3();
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
		// It is always OK to press Next or Finish
		if (calibration != null)
		{
			// Recomputed on every poll. The cache check below keeps the charts from being rebuilt
			// when the comparison is unchanged (entry-wise map equality).
			SortedMap<Double, Double> values = calibration.compareReferenceSpectra();

			// Only rebuild the charts when the comparison data changes.
			if (!values.equals(cachedValues))
			{
				cachedValues = values;
				// The legend reads "% difference from " followed by the file name, or "null" if no
				// name was stored.
				CompareSpectraPanel comparePanel = new CompareSpectraPanel(values, CHART_LEGEND + refCalFName);
				getComponent().setChart(comparePanel);
				compareChart = comparePanel.getCompareChart();

				// The variable is reused for the new reference spectrum. cachedValues still holds
				// the comparison map.
				values = calibration.getNewReferenceSpectrum();

				SpectrumChart chart = new SpectrumChart(values, "Reference Spectrum");
				referenceChart = chart.getChart();
			}
		}
		else
		{
			// Logged on every poll while calibration is null, yet the method still returns true.
			EventLog.instance().error(LogMessage.M6610, "SUNA-UI");
		}
		return true;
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
	public final void removeChangeListener(ChangeListener l)
	{
		synchronized (listeners)
		{
			listeners.remove(l);
		}
	}

	protected final void fireChangeEvent()
	{
		Iterator<ChangeListener> it;
		synchronized (listeners)
		{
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
		calibration = (SUNACalibration) wiz.getProperty("CALIBRATION");
		refCalFName = (String) wiz.getProperty("REFERENCE_FNAME");
	}

	@Override
	public void storeSettings(WizardDescriptor wiz)
	{
		// Both charts are null if isValid never built them.
		wiz.putProperty("SPECTRUM_CHART", referenceChart);
		wiz.putProperty("COMPARE_CHART", compareChart);
	}
}
