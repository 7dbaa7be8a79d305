package com.lorremex.isus.sunacom.ui.wizard.calibrate;

import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.sunacom.Ancillary;
import com.lorremex.isus.sunacom.FileManager;
import com.lorremex.isus.sunacom.SUNACalibration;
import com.lorremex.isus.sunacom.ancillary.AncillaryBean;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;

/**
 * Step that proposes file names for the new cal file and its report, and checks the names the user
 * may edit.
 */
public class SUNACalibrationWizardPanel4 implements WizardDescriptor.Panel<WizardDescriptor>
{
	private static final String CAL_EXT = ".cal";
	private static final String PDF_EXT = ".pdf";

	// The visual component that displays this panel. If you need to access the
	// component from this class, just use
	// getComponent().
	private SUNACalibrationVisualPanel4 component;
	private final Set<ChangeListener> listeners = new HashSet<ChangeListener>(1);

	private final SUNAComUIController uiController;

	private SUNACalibration calibration = null;
	private final DecimalFormat serialFormat;

	private final FileManager fileMan;

	private File reportLocation;
	boolean init = true;

	int retValue;

	public SUNACalibrationWizardPanel4(FileManager fileManager)
	{
		fileMan = fileManager;
		uiController = SUNAComUIController.getInstance();
		// Pads the serial to at least four digits: 42 becomes "0042", while 12345 stays "12345".
		// The serial must parse as an int.
		serialFormat = new DecimalFormat("0000");
	}

	// Get the visual component for the panel. In this template, the component
	// is kept separate. This can be more efficient: if the wizard is created
	// but never displayed, or not all panels are displayed, it is better to
	// create only those which really need to be visible.
	@Override
	public SUNACalibrationVisualPanel4 getComponent()
	{
		if (component == null)
		{
			component = new SUNACalibrationVisualPanel4(this);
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
		// Names are generated once per readSettings, so later polls do not overwrite edits.
		if (init)
		{
			Ancillary ancillary = new Ancillary(uiController.getCommandInvoker());
			AncillaryBean ancBean = (AncillaryBean) ancillary.getAncillaryBean();

			String calFName, reportFName;
			String serialNum = calibration.getCalibrateBean().getSerialNumber();
			serialNum = serialFormat.format(Integer.parseInt(serialNum));

			try
			{
				// Fetches the name from the instrument into the bean read on the next line.
				ancillary.retrieveActiveCalFileName();

				// Retrieve the current active cal file name
				String activeCalFName = ancBean.getActiveCalFileName();

				// The cal file revision is the eighth character (index 7)
				char currRev = activeCalFName.charAt(7);

				char nextRev = fileMan.getFileManagerBean().getNextCalFileRevision(serialNum, currRev);

				// The auto generated name of the new active cal file
				calFName = "SNA" + serialNum + nextRev + CAL_EXT;
				reportFName = "SNA" + serialNum + nextRev + PDF_EXT;
			}
			catch (DacnetException dacEx)
			{
				EventLog.instance().error(dacEx.getEventMessage(), "SUNA-UI",
				        dacEx.getEventParameters(), dacEx.getCause());
				// init stays true, so the next poll tries to generate the names again.
				return false;
			}

			getComponent().setCalFileName(calFName);
			getComponent().setReportFileName(reportFName);
			init = false;
		}

		String reportDirPath = getComponent().getReportDirPath();
		if (reportDirPath == null || reportDirPath.equals(""))
		{
			return false;
		}

		String reportFName = getComponent().getReportFileName();
		if (reportFName == null || reportFName.equals(""))
		{
			return false;
		}
		else if (!reportFName.toLowerCase().endsWith(PDF_EXT))
		{
			// The check is case-insensitive, so "x.PDF" is kept. The appended extension affects
			// only reportLocation, not the name shown.
			reportFName += PDF_EXT;
		}
		// Updated only when both directory and name are non-empty. Otherwise the previous location
		// is kept.
		reportLocation = new File(reportDirPath, reportFName);

		String calFName = getComponent().getCalFileName();
		if (calFName == null || calFName.equals(""))
		{
			return false;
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
		Set<ChangeListener> ls;
		synchronized (listeners)
		{
			ls = new HashSet<ChangeListener>(listeners);
		}
		ChangeEvent ev = new ChangeEvent(this);
		for (ChangeListener l : ls)
		{
			l.stateChanged(ev);
		}
	}

	// You can use a settings object to keep track of state. Normally the
	// settings object will be the WizardDescriptor, so you can use
	// WizardDescriptor.getProperty & putProperty to store information entered
	// by the user.
	@Override
	public void readSettings(WizardDescriptor wiz)
	{
		init = true;
		calibration = (SUNACalibration) wiz.getProperty("CALIBRATION");
	}

	@Override
	public void storeSettings(WizardDescriptor wiz)
	{
		String reportComment = getComponent().getReportComment();
		boolean editorView = getComponent().isEditorView();
		boolean reportView = getComponent().isReportView();

		wiz.putProperty("calFileName", getComponent().getCalFileName());

		wiz.putProperty("CALIBRATION", calibration);
		wiz.putProperty("REPORT_LOCATION", reportLocation);
		wiz.putProperty("REPORT_COMMENT", reportComment);
		wiz.putProperty("EDITOR_VIEW", editorView);
		wiz.putProperty("REPORT_VIEW", reportView);
	}
}
