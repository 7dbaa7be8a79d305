/*
 * Swing panel that shows and edits part of a SettingsV2Bean: the spectral fitting range, the
 * integration period, the adaptive integration mode, the nitrate range for the analog (DAC)
 * output, and the fresh-water and bromide-trace fitting options. A caller builds the panel and
 * calls initialize once, which fills the controls from a bean and attaches the collaborators.
 * Later it can call checkFittingRange and checkDACNitrateRange, and then getSettingsFromUI, which
 * writes the controls back into a bean. Every user edit fires a "childUpdated" property change on
 * the shared PropertyChangeSupport, and integration period edits also ask the FrameRateListener to
 * update. The bean always holds the nitrate range in micromolar, while the spinners show
 * micromolar or mg/L according to a stored preference, so values are converted on the way in and
 * on the way out.
 */
package com.lorremex.isus.sunacom.ui.panels;

import com.lorremex.dacnet.util.InvalidParamException;
import com.lorremex.isus.sunacom.settings.AdaptiveIntegration;
import com.lorremex.isus.sunacom.settings.CalFileSpecies;
import com.lorremex.isus.sunacom.settings.FitConcentrations;
import com.lorremex.isus.sunacom.settings.SettingsBean;
import com.lorremex.isus.sunacom.settings.SettingsV1Bean;
import com.lorremex.isus.sunacom.settings.SettingsV2Bean;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.ui.util.SUNAPreferences;
import com.lorremex.shared.settings.NitrateUnits;
import com.lorremex.shared.ui.actions.system.RepackListener;
import com.lorremex.shared.util.UnitsConverter;

import java.awt.EventQueue;
import java.beans.PropertyChangeSupport;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.apache.commons.lang3.Range;
import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;

/**
 * Besides the controls, the panel keeps a small amount of state that links them: the DAC units the
 * nitrate spinners currently hold, the calibration species read from the last loaded bean, and a
 * flag that mutes the nitrate spinner handlers.
 */
public class AdvancedSettingsPanel extends javax.swing.JPanel {

    private static final long serialVersionUID = 1213719278559597219L;

    // Localized bundle messages

    private static final String DAC_RANGE_ERROR_TITLE = NbBundle.getMessage(
	    AdvancedSettingsPanel.class, "AdvancedSettingsPanel.0");

    /**
     * MessageFormat pattern used by checkDACNitrateRange, with {0} as the minimum span and {1} as
     * the unit name. Like the other dialog texts, it is read from the bundle once, when the class
     * loads.
     */
    private static final String DAC_RANGE_ERROR_FORMAT = NbBundle
	    .getMessage(AdvancedSettingsPanel.class,
		    "AdvancedSettingsPanel.1");

    /**
     * Dialog title and body that checkFittingRange shows when the minimum fitting wavelength is
     * not below the maximum.
     */
    private static final String FITTING_RANGE_ERROR_TITLE = NbBundle
	    .getMessage(AdvancedSettingsPanel.class,
		    "AdvancedSettingsPanel.2");

    private static final String FITTING_RANGE_ERROR_MSG = NbBundle
	    .getMessage(AdvancedSettingsPanel.class,
		    "AdvancedSettingsPanel.3");

    /**
     * Passed to every ValidatingJSpinner.init call, both in initComponents and again whenever the
     * nitrate spinners are rebuilt after a unit change. The no-argument constructor supplies a new
     * button, which is not added to this panel's layout.
     */
    private JButton okButton;

    /**
     * Shared with the caller and set only at the end of initialize, so it is still null while the
     * first updateUIFromSettings runs, and every handler checks for null before firing.
     * childUpdated is fired with null old and new values. PropertyChangeSupport always delivers
     * such events, because it suppresses only events whose old and new values are non-null and
     * equal.
     */
    private PropertyChangeSupport pcSupport;

    /**
     * Called on every integration period change with no null check, so it must be set before that
     * spinner first changes value. initialize ensures this by storing it before it loads the bean.
     */
    private FrameRateListener frameRateListener;

    /**
     * Species taken from the last bean loaded by updateUIFromSettings. getSettingsFromUI switches
     * on it whenever the fresh-water box is clear, so a load must come first; a switch on a null
     * enum throws NullPointerException.
     */
    private CalFileSpecies calFileSpecies;

    /**
     * Asked to repack after each settings refresh, from a task queued on the AWT event queue.
     */
    private RepackListener repackListener;

    /**
     * Rounds mg/L-to-micromolar conversions to between one and two decimals, for example 123.456
     * to "123.46" and 5 to "5.0". Locale.ROOT fixes the decimal separator as a dot, so the Double
     * constructor can parse the text back whatever the default locale is.
     */
    private DecimalFormat rangeFormat;

    /**
     * Units the nitrate spinners currently hold. It stays null until updateUIFromSettings runs
     * with an analog board present, and while it is null the units combo's action handler does
     * nothing.
     */
    private NitrateUnits currentDACUnits;

    /**
     * Border titles for the calibration panel, chosen by species in updateUIFromSettings.
     */
    private String freshWaterCalibrationTitle;

    /**
     * Used for both the SALT_WATER and the NOT_USED species.
     */
    private String saltWaterCalibrationTitle;

    /**
     * Gates only the two nitrate spinner handlers. It is false until initialize finishes and is
     * set false again while a unit change rewrites both spinners, so that those programmatic
     * rewrites do not each fire childUpdated.
     */
    private boolean uiInitialized = false;

    /**
     * Creates new form AdvancedSettingsPanel
     */
    public AdvancedSettingsPanel() {
	// Delegates to the main constructor with a new button that is not shown anywhere in this
	// panel.
	this(new JButton());
    }

    /**
     * The button field is set before initComponents runs, because initComponents already hands
     * okButton to every spinner's init. The format and the two titles are needed only later, by
     * updateUIFromSettings and getSettingsFromUI.
     */
    public AdvancedSettingsPanel(JButton okButton) {
	this.okButton = okButton;
	initComponents();
	rangeFormat = new DecimalFormat("######.0#",
		DecimalFormatSymbols.getInstance(Locale.ROOT));
	freshWaterCalibrationTitle = NbBundle
		.getMessage(
			AdvancedSettingsPanel.class,
			"AdvancedSettingsPanel.calibrationTypeJPanel-freshwater.border.title");
	saltWaterCalibrationTitle = NbBundle
		.getMessage(
			AdvancedSettingsPanel.class,
			"AdvancedSettingsPanel.calibrationTypeJPanel-saltwater.border.title");
    }

    /**
     * Must be called once before the panel is used. The repack and frame rate listeners are stored
     * first because updateUIFromSettings changes the integration period spinner, which calls
     * frameRateListener, and it also queues a repack. pcSupport and uiInitialized are set last, so
     * loading the bean does not report childUpdated as though the user had edited something.
     */
    protected void initialize(SettingsV2Bean settings,
	    PropertyChangeSupport pcSupport, RepackListener repackListener,
	    FrameRateListener frameRateListener) {
	this.repackListener = repackListener;
	this.frameRateListener = frameRateListener;
	updateUIFromSettings(settings);
	this.pcSupport = pcSupport;
	uiInitialized = true;
    }

    /*
     * Return the integration period from the UI
     */
    protected int getCurrentIntegrationPeriod() {
	// Returns the live spinner value rather than a bean field, so it reflects edits that
	// getSettingsFromUI has not yet stored.
	return (Integer) integPeriodJSpinner.getValue();
    }

    /**
     * Checks if the ranges used as the spectral fitting range for the spectrum
     * are valid
     *
     * @return true if ranges are valid
     */
    public boolean checkFittingRange() {
	// Returns true only when the minimum wavelength is strictly below the maximum. On failure it
	// reports through a dialog and leaves the spinners as they are.
	boolean isValid = true;
	double maxFitting = (Double) fittingRangeMaxJSpinner.getValue();
	double minFitting = (Double) fittingRangeMinJSpinner.getValue();
	// Equal bounds are rejected as well as inverted ones; for example, 240.0 to 240.0 fails.
	if (minFitting >= maxFitting) {
	    // The dialog is modal and parented to the platform's main window, so the method returns
	    // only after the user dismisses it.
	    JOptionPane.showMessageDialog(WindowManager.getDefault()
		    .getMainWindow(), FITTING_RANGE_ERROR_MSG,
		    FITTING_RANGE_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
	    isValid = false;
	}
	return isValid;
    }

    /**
     * Requires the two nitrate spinners to span at least 10 micromolar, measured in whichever
     * units the combo currently shows. The spinners are compared in those display units, so only
     * the required span needs converting. On failure it shows a dialog that names the span and its
     * units, and it returns false.
     */
    public boolean checkDACNitrateRange() {
	NitrateUnits nitrateUnits = (NitrateUnits) comboDACUnits
		.getSelectedItem();
	boolean isValid = true;
	// The base span is in micromolar. For MG_L it is converted once, so that it can be compared
	// with spinner values held in mg/L.
	double no3RangeMin = 10.0;
	if (nitrateUnits.equals(NitrateUnits.MG_L)) {
	    no3RangeMin = UnitsConverter
		    .convertNitrateToMilliGramsPerLiter(no3RangeMin);
	}
	double maxNitrate = (Double) nitrateMaxJSpinner.getValue();
	double minNitrate = (Double) nitrateMinJSpinner.getValue();
	// Worked case in micromolar: a minimum of 0.0 and a maximum of 8.0 give a span of 8.0, which
	// is below 10.0, so the dialog appears. A maximum of 10.0 passes, because the test is strictly
	// less than.
	if (maxNitrate - minNitrate < no3RangeMin) {
	    // The span is passed in display units as a Double, so MessageFormat applies its default
	    // number formatting to it.
	    Object[] params = { no3RangeMin, nitrateUnits.toString() };
	    String errorMsg = MessageFormat.format(DAC_RANGE_ERROR_FORMAT,
		    params);
	    JOptionPane.showMessageDialog(WindowManager.getDefault()
		    .getMainWindow(), errorMsg, DAC_RANGE_ERROR_TITLE,
		    JOptionPane.ERROR_MESSAGE);
	    isValid = false;
	}
	return isValid;
    }

    /**
     * Rebuilds both nitrate spinners for outputNO3Units, converting nitrateMin and nitrateMax from
     * inputNO3Units only when the two units differ. The allowed limits come from the V1 bean's
     * minimum range and the V2 bean's maximum range and are in micromolar; in mg/L mode they are
     * converted as well.
     */
    private void initNitrateRangeJSpinners(NitrateUnits inputNO3Units,
	    double nitrateMin, double nitrateMax, NitrateUnits outputNO3Units) {
	// intValue drops any fraction of each bound before it is widened back to double; for example,
	// a bound of 2.5 would become 2.0.
	double minNitrateMin = SettingsV1Bean.NO3_DAC_MIN_RANGE.getMinimum()
		.intValue();
	double maxNitrateMin = SettingsV1Bean.NO3_DAC_MIN_RANGE.getMaximum()
		.intValue();
	double minNitrateMax = SettingsV2Bean.NO3_DAC_MAX_RANGE.getMinimum()
		.intValue();
	double maxNitrateMax = SettingsV2Bean.NO3_DAC_MAX_RANGE.getMaximum()
		.intValue();
	// Micromolar mode steps by 1 and mg/L mode steps by 0.01. Both modes display two decimals.
	if (outputNO3Units.equals(NitrateUnits.U_MOLAR)) {
	    // Use Micromolar type values
	    if (inputNO3Units.equals(NitrateUnits.MG_L)) {
		nitrateMin = UnitsConverter
			.convertNitrateToMicroMolar(nitrateMin);
		nitrateMax = UnitsConverter
			.convertNitrateToMicroMolar(nitrateMax);
	    }
	    // The minimum spinner is bounded by the minimum-range limits and the maximum spinner by
	    // the maximum-range limits. Each is therefore clamped on its own, and only
	    // checkDACNitrateRange compares the two.
	    nitrateMinJSpinner.init(okButton, minNitrateMin, maxNitrateMin,
		    nitrateMin, 1, "##0.00");
	    nitrateMaxJSpinner.init(okButton, minNitrateMax, maxNitrateMax,
		    nitrateMax, 1, "##0.00");
	} else {
	    // Use MilliGramPerLiter type values
	    // Limits of each range
	    minNitrateMin = UnitsConverter
		    .convertNitrateToMilliGramsPerLiter(minNitrateMin);
	    maxNitrateMin = UnitsConverter
		    .convertNitrateToMilliGramsPerLiter(maxNitrateMin);
	    minNitrateMax = UnitsConverter
		    .convertNitrateToMilliGramsPerLiter(minNitrateMax);
	    maxNitrateMax = UnitsConverter
		    .convertNitrateToMilliGramsPerLiter(maxNitrateMax);
	    // Values arrive in micromolar from updateUIFromSettings, and in the previously shown units
	    // from the combo handler. Converting only when the units differ keeps a value from being
	    // converted twice.
	    if (inputNO3Units.equals(NitrateUnits.U_MOLAR)) {
		nitrateMin = UnitsConverter
			.convertNitrateToMilliGramsPerLiter(nitrateMin);
		nitrateMax = UnitsConverter
			.convertNitrateToMilliGramsPerLiter(nitrateMax);
	    }
	    nitrateMinJSpinner.init(okButton, minNitrateMin, maxNitrateMin,
		    nitrateMin, 0.01, "##0.00");
	    nitrateMaxJSpinner.init(okButton, minNitrateMax, maxNitrateMax,
		    nitrateMax, 0.01, "##0.00");
	}
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

	// Creates each control, sets its localised text from the bundle, attaches the event handlers
	// and builds the nested GroupLayouts. The spinners get their bounds and first values through
	// init further down.
	buttonGroupIntegration = new javax.swing.ButtonGroup();
	advancedPanel = new javax.swing.JPanel();
	integrationPeriodJLabel = new javax.swing.JLabel();
	jLabel11 = new javax.swing.JLabel();
	jLabel19 = new javax.swing.JLabel();
	jLabel = new javax.swing.JLabel();
	jLabel21 = new javax.swing.JLabel();
	warningLabel = new javax.swing.JLabel();
	integrationPanel = new javax.swing.JPanel();
	radioIntegrationOn = new javax.swing.JRadioButton();
	radioIntegrationOff = new javax.swing.JRadioButton();
	checkIntegrationPersistent = new javax.swing.JCheckBox();
	calibrationTypeJPanel = new javax.swing.JPanel();
	freshWaterJCheckbox = new javax.swing.JCheckBox();
	bromideTraceJCheckBox = new javax.swing.JCheckBox();
	indentationJLabel = new javax.swing.JLabel();
	analogPanel = new javax.swing.JPanel();
	jLabel3 = new javax.swing.JLabel();
	comboDACUnits = new javax.swing.JComboBox<>();
	jLabel25 = new javax.swing.JLabel();
	jLabel17 = new javax.swing.JLabel();
	labelNitrateUnits = new javax.swing.JLabel();
	nitrateMinJSpinner = new com.lorremex.shared.ui.editorcomponents.ValidatingJSpinner();
	nitrateMaxJSpinner = new com.lorremex.shared.ui.editorcomponents.ValidatingJSpinner();
	integPeriodJSpinner = new com.lorremex.shared.ui.editorcomponents.ValidatingJSpinner();
	fittingRangeMinJSpinner = new com.lorremex.shared.ui.editorcomponents.ValidatingJSpinner();
	fittingRangeMaxJSpinner = new com.lorremex.shared.ui.editorcomponents.ValidatingJSpinner();

	// This preferred size is only a starting point; the outer layout below lets advancedPanel
	// stretch.
	advancedPanel.setPreferredSize(new java.awt.Dimension(329, 203));

	integrationPeriodJLabel.setText(org.openide.util.NbBundle.getMessage(
		AdvancedSettingsPanel.class,
		"AdvancedSettingsPanel.integrationPeriodJLabel.text")); // NOI18N

	jLabel11.setText(org.openide.util.NbBundle.getMessage(
		AdvancedSettingsPanel.class, "AdvancedSettingsPanel.jLabel11.text")); // NOI18N

	jLabel19.setText(org.openide.util.NbBundle.getMessage(
		AdvancedSettingsPanel.class, "AdvancedSettingsPanel.jLabel19.text")); // NOI18N

	jLabel.setText(org.openide.util.NbBundle.getMessage(
		AdvancedSettingsPanel.class, "AdvancedSettingsPanel.jLabel.text")); // NOI18N

	jLabel21.setText(org.openide.util.NbBundle.getMessage(
		AdvancedSettingsPanel.class, "AdvancedSettingsPanel.jLabel21.text")); // NOI18N

	// The warning label takes both an icon, loaded from the classpath, and bundle text, and it is
	// framed by an etched border.
	warningLabel
		.setIcon(new javax.swing.ImageIcon(
			getClass().getResource(
				"/com/lorremex/isus/sunacom/ui/panels/messagebox_warning16.png"))); // NOI18N
	warningLabel.setText(org.openide.util.NbBundle.getMessage(
		AdvancedSettingsPanel.class,
		"AdvancedSettingsPanel.warningLabel.text")); // NOI18N
	warningLabel.setBorder(javax.swing.BorderFactory
		.createEtchedBorder());

	integrationPanel
		.setBorder(javax.swing.BorderFactory.createTitledBorder(
			javax.swing.BorderFactory.createEtchedBorder(),
			org.openide.util.NbBundle.getMessage(
				AdvancedSettingsPanel.class,
				"AdvancedSettingsPanel.integrationPanel.text"))); // NOI18N

	// The On and Off radios share one ButtonGroup, so at most one of them is selected at a time.
	buttonGroupIntegration.add(radioIntegrationOn);
	radioIntegrationOn.setText(org.openide.util.NbBundle.getMessage(
		AdvancedSettingsPanel.class,
		"AdvancedSettingsPanel.radioIntegrationOn.text")); // NOI18N
	radioIntegrationOn.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		radioIntegrationOnActionPerformed(evt);
	    }
	});

	buttonGroupIntegration.add(radioIntegrationOff);
	radioIntegrationOff.setText(org.openide.util.NbBundle.getMessage(
		AdvancedSettingsPanel.class,
		"AdvancedSettingsPanel.radioIntegrationOff.text")); // NOI18N
	radioIntegrationOff
		.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(java.awt.event.ActionEvent evt) {
			radioIntegrationOffActionPerformed(evt);
		    }
		});

	// The persistent box is enabled or disabled by the radio handlers and by
	// updateAdaptiveIntegration, not here.
	checkIntegrationPersistent.setText(org.openide.util.NbBundle
		.getMessage(AdvancedSettingsPanel.class,
			"AdvancedSettingsPanel.checkIntegrationPersistent.text")); // NOI18N
	checkIntegrationPersistent
		.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(java.awt.event.ActionEvent evt) {
			checkIntegrationPersistentActionPerformed(evt);
		    }
		});

	javax.swing.GroupLayout integrationPanelLayout = new javax.swing.GroupLayout(
		integrationPanel);
	integrationPanel.setLayout(integrationPanelLayout);
	integrationPanelLayout
		.setHorizontalGroup(integrationPanelLayout
			.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(integrationPanelLayout
				.createSequentialGroup()
				.addGroup(integrationPanelLayout
					.createParallelGroup(
						javax.swing.GroupLayout.Alignment.LEADING)
					.addGroup(integrationPanelLayout
						.createSequentialGroup()
						.addContainerGap()
						.addComponent(radioIntegrationOn,
							javax.swing.GroupLayout.PREFERRED_SIZE,
							65,
							javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(
							javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(radioIntegrationOff,
							javax.swing.GroupLayout.PREFERRED_SIZE,
							57,
							javax.swing.GroupLayout.PREFERRED_SIZE))
					.addGroup(integrationPanelLayout
						.createSequentialGroup()
						.addGap(24, 24, 24)
						.addComponent(checkIntegrationPersistent,
							javax.swing.GroupLayout.PREFERRED_SIZE,
							119,
							javax.swing.GroupLayout.PREFERRED_SIZE)))
				.addContainerGap(
					javax.swing.GroupLayout.DEFAULT_SIZE,
					Short.MAX_VALUE)));
	integrationPanelLayout
		.setVerticalGroup(integrationPanelLayout
			.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(integrationPanelLayout
				.createSequentialGroup()
				.addGroup(integrationPanelLayout
					.createParallelGroup(
						javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(radioIntegrationOn)
					.addComponent(radioIntegrationOff))
				.addPreferredGap(
					javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(checkIntegrationPersistent)
				.addContainerGap()));

	// This titled border is the one updateUIFromSettings later retitles by species.
	calibrationTypeJPanel
		.setBorder(javax.swing.BorderFactory.createTitledBorder(
			javax.swing.BorderFactory.createEtchedBorder(),
			org.openide.util.NbBundle.getMessage(
				AdvancedSettingsPanel.class,
				"AdvancedSettingsPanel.calibrationTypeJPanel.border.title"))); // NOI18N

	freshWaterJCheckbox.setText(org.openide.util.NbBundle.getMessage(
		AdvancedSettingsPanel.class,
		"AdvancedSettingsPanel.freshWaterJCheckbox.text")); // NOI18N
	freshWaterJCheckbox
		.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(java.awt.event.ActionEvent evt) {
			freshWaterJCheckboxActionPerformed(evt);
		    }
		});

	bromideTraceJCheckBox.setText(org.openide.util.NbBundle.getMessage(
		AdvancedSettingsPanel.class,
		"AdvancedSettingsPanel.bromideTraceJCheckBox.text")); // NOI18N
	bromideTraceJCheckBox
		.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(java.awt.event.ActionEvent evt) {
			bromideTraceJCheckBoxActionPerformed(evt);
		    }
		});

	javax.swing.GroupLayout calibrationTypeJPanelLayout = new javax.swing.GroupLayout(
		calibrationTypeJPanel);
	calibrationTypeJPanel.setLayout(calibrationTypeJPanelLayout);
	calibrationTypeJPanelLayout
		.setHorizontalGroup(calibrationTypeJPanelLayout
			.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(calibrationTypeJPanelLayout
				.createSequentialGroup()
				.addGroup(calibrationTypeJPanelLayout
					.createParallelGroup(
						javax.swing.GroupLayout.Alignment.LEADING,
						false)
					.addComponent(freshWaterJCheckbox,
						javax.swing.GroupLayout.PREFERRED_SIZE,
						239,
						javax.swing.GroupLayout.PREFERRED_SIZE)
					.addGroup(calibrationTypeJPanelLayout
						.createSequentialGroup()
						.addComponent(indentationJLabel,
							javax.swing.GroupLayout.PREFERRED_SIZE,
							21,
							javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(
							javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(bromideTraceJCheckBox,
							javax.swing.GroupLayout.DEFAULT_SIZE,
							javax.swing.GroupLayout.DEFAULT_SIZE,
							Short.MAX_VALUE)))
				.addContainerGap(
					javax.swing.GroupLayout.DEFAULT_SIZE,
					Short.MAX_VALUE)));
	calibrationTypeJPanelLayout
		.setVerticalGroup(calibrationTypeJPanelLayout
			.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(calibrationTypeJPanelLayout
				.createSequentialGroup()
				.addComponent(freshWaterJCheckbox)
				.addPreferredGap(
					javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(calibrationTypeJPanelLayout
					.createParallelGroup(
						javax.swing.GroupLayout.Alignment.LEADING)
					.addGroup(calibrationTypeJPanelLayout
						.createSequentialGroup()
						.addComponent(bromideTraceJCheckBox)
						.addGap(0,
							4,
							Short.MAX_VALUE))
					.addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
						calibrationTypeJPanelLayout
							.createSequentialGroup()
							.addComponent(indentationJLabel,
								javax.swing.GroupLayout.DEFAULT_SIZE,
								javax.swing.GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
							.addContainerGap()))));

	analogPanel
		.setBorder(javax.swing.BorderFactory.createTitledBorder(
			javax.swing.BorderFactory.createEtchedBorder(),
			org.openide.util.NbBundle.getMessage(
				AdvancedSettingsPanel.class,
				"jPanel1.border.title"))); // NOI18N

	jLabel3.setText(org.openide.util.NbBundle.getMessage(
		AdvancedSettingsPanel.class,
		"AdvancedSettingsPanel.jLabel3.text")); // NOI18N

	// Lists every value from NitrateUnits.getAll. The action listener is added after setModel, so
	// any event raised while the model is installed does not reach comboDACUnitsActionPerformed.
	comboDACUnits
		.setModel(new javax.swing.DefaultComboBoxModel<>(
			NitrateUnits.getAll().toArray()));
	comboDACUnits.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		comboDACUnitsActionPerformed(evt);
	    }
	});

	jLabel25.setText(org.openide.util.NbBundle.getMessage(
		AdvancedSettingsPanel.class,
		"AdvancedSettingsPanel.jLabel25.text")); // NOI18N

	jLabel17.setText(org.openide.util.NbBundle.getMessage(
		AdvancedSettingsPanel.class,
		"AdvancedSettingsPanel.jLabel17.text")); // NOI18N

	labelNitrateUnits.setText(org.openide.util.NbBundle.getMessage(
		AdvancedSettingsPanel.class,
		"AdvancedSettingsPanel.labelNitrateUnits.text")); // NOI18N

	// The value given here applies only until updateUIFromSettings replaces it during initialize,
	// and it is rebuilt again in the chosen units by initNitrateRangeJSpinners.
	double minNitrateMin = SettingsV1Bean.NO3_DAC_MIN_RANGE.getMinimum()
		.intValue();
	double maxNitrateMin = SettingsV1Bean.NO3_DAC_MIN_RANGE.getMaximum()
		.intValue();
	nitrateMinJSpinner.init(okButton, minNitrateMin, maxNitrateMin,
		-5.0, 1, "##0.00");
	// Each change listener is attached after its spinner's init, so whatever init does to the
	// value never reaches the handler.
	nitrateMinJSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
	    public void stateChanged(javax.swing.event.ChangeEvent evt) {
		nitrateMinJSpinnerStateChanged(evt);
	    }
	});

	double minNitrateMax = SettingsV2Bean.NO3_DAC_MAX_RANGE.getMinimum()
		.intValue();
	double maxNitrateMax = SettingsV2Bean.NO3_DAC_MAX_RANGE.getMaximum()
		.intValue();
	nitrateMaxJSpinner.init(
		okButton,
		minNitrateMax,
		maxNitrateMax,
		100.0,
		1, "##0.00");
	nitrateMaxJSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
	    public void stateChanged(javax.swing.event.ChangeEvent evt) {
		nitrateMaxJSpinnerStateChanged(evt);
	    }
	});

	javax.swing.GroupLayout analogPanelLayout = new javax.swing.GroupLayout(
		analogPanel);
	analogPanel.setLayout(analogPanelLayout);
	analogPanelLayout
		.setHorizontalGroup(analogPanelLayout
			.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(analogPanelLayout
				.createSequentialGroup()
				.addContainerGap()
				.addGroup(analogPanelLayout
					.createParallelGroup(
						javax.swing.GroupLayout.Alignment.LEADING,
						false)
					.addComponent(jLabel25,
						javax.swing.GroupLayout.DEFAULT_SIZE,
						79, Short.MAX_VALUE)
					.addComponent(jLabel3,
						javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE))
				.addPreferredGap(
					javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(analogPanelLayout
					.createParallelGroup(
						javax.swing.GroupLayout.Alignment.LEADING)
					.addGroup(analogPanelLayout
						.createSequentialGroup()
						.addComponent(nitrateMinJSpinner,
							javax.swing.GroupLayout.PREFERRED_SIZE,
							78,
							javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(
							javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jLabel17)
						.addPreferredGap(
							javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(nitrateMaxJSpinner,
							javax.swing.GroupLayout.PREFERRED_SIZE,
							77,
							javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(
							javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(labelNitrateUnits))
					.addComponent(comboDACUnits,
						javax.swing.GroupLayout.PREFERRED_SIZE,
						114,
						javax.swing.GroupLayout.PREFERRED_SIZE))
				.addContainerGap(
					javax.swing.GroupLayout.DEFAULT_SIZE,
					Short.MAX_VALUE)));
	analogPanelLayout
		.setVerticalGroup(analogPanelLayout
			.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(analogPanelLayout
				.createSequentialGroup()
				.addGroup(analogPanelLayout
					.createParallelGroup(
						javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(comboDACUnits,
						javax.swing.GroupLayout.PREFERRED_SIZE,
						javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabel3))
				.addPreferredGap(
					javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(analogPanelLayout
					.createParallelGroup(
						javax.swing.GroupLayout.Alignment.CENTER)
					.addComponent(jLabel17)
					.addComponent(jLabel25)
					.addComponent(labelNitrateUnits)
					.addComponent(nitrateMinJSpinner,
						javax.swing.GroupLayout.PREFERRED_SIZE,
						javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(nitrateMaxJSpinner,
						javax.swing.GroupLayout.PREFERRED_SIZE,
						javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.PREFERRED_SIZE))
				.addGap(0, 10, Short.MAX_VALUE)));

	// The integration period spinner takes whole values within the SettingsBean range, shown with
	// no decimals; its first value of 200 is replaced when the bean is loaded.
	int minPeriod = SettingsBean.INTEGRATION_PERIOD_RANGE.getMinimum()
		.intValue();
	int maxPeriod = SettingsBean.INTEGRATION_PERIOD_RANGE.getMaximum()
		.intValue();
	integPeriodJSpinner.init(okButton, minPeriod, maxPeriod,
		200, 1, "0");
	integPeriodJSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
	    public void stateChanged(javax.swing.event.ChangeEvent evt) {
		integPeriodJSpinnerStateChanged(evt);
	    }
	});

	// Both fitting spinners share the same SPEC_FITTING_RANGE bounds, so each one alone can take
	// any value in that range, and their order is enforced only by checkFittingRange.
	double minFittingMin = SettingsBean.SPEC_FITTING_RANGE.getMinimum()
		.doubleValue();
	double maxFittingMin = SettingsBean.SPEC_FITTING_RANGE.getMaximum()
		.doubleValue();
	fittingRangeMinJSpinner.init(okButton, minFittingMin, maxFittingMin,
		217.0, 1, "######.0#");
	fittingRangeMinJSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
	    public void stateChanged(javax.swing.event.ChangeEvent evt) {
		fittingRangeMinJSpinnerStateChanged(evt);
	    }
	});

	double minFittingMax = SettingsBean.SPEC_FITTING_RANGE.getMinimum()
		.doubleValue();
	double maxFittingMax = SettingsBean.SPEC_FITTING_RANGE.getMaximum()
		.doubleValue();
	fittingRangeMaxJSpinner.init(okButton, minFittingMax, maxFittingMax,
		240.0, 1, "######.0#");
	fittingRangeMaxJSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
	    public void stateChanged(javax.swing.event.ChangeEvent evt) {
		fittingRangeMaxJSpinnerStateChanged(evt);
	    }
	});

	javax.swing.GroupLayout advancedPanelLayout = new javax.swing.GroupLayout(
		advancedPanel);
	advancedPanel.setLayout(advancedPanelLayout);
	advancedPanelLayout
		.setHorizontalGroup(advancedPanelLayout
			.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(advancedPanelLayout
				.createSequentialGroup()
				.addContainerGap()
				.addGroup(advancedPanelLayout
					.createParallelGroup(
						javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(integrationPanel,
						javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE)
					.addComponent(calibrationTypeJPanel,
						javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE)
					.addComponent(analogPanel,
						javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE)
					.addComponent(warningLabel,
						javax.swing.GroupLayout.PREFERRED_SIZE,
						0, Short.MAX_VALUE)
					.addGroup(advancedPanelLayout
						.createSequentialGroup()
						.addGroup(advancedPanelLayout
							.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING,
								false)
							.addComponent(jLabel19,
								javax.swing.GroupLayout.DEFAULT_SIZE,
								javax.swing.GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
							.addComponent(integrationPeriodJLabel,
								javax.swing.GroupLayout.DEFAULT_SIZE,
								javax.swing.GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE))
						.addPreferredGap(
							javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(advancedPanelLayout
							.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
							.addGroup(advancedPanelLayout
								.createSequentialGroup()
								.addComponent(fittingRangeMinJSpinner,
									javax.swing.GroupLayout.PREFERRED_SIZE,
									javax.swing.GroupLayout.DEFAULT_SIZE,
									javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
									javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(jLabel21)
								.addPreferredGap(
									javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(fittingRangeMaxJSpinner,
									javax.swing.GroupLayout.PREFERRED_SIZE,
									javax.swing.GroupLayout.DEFAULT_SIZE,
									javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
									javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(jLabel,
									javax.swing.GroupLayout.PREFERRED_SIZE,
									28,
									javax.swing.GroupLayout.PREFERRED_SIZE))
							.addGroup(advancedPanelLayout
								.createSequentialGroup()
								.addComponent(integPeriodJSpinner,
									javax.swing.GroupLayout.PREFERRED_SIZE,
									javax.swing.GroupLayout.DEFAULT_SIZE,
									javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
									javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jLabel11)))
						.addContainerGap(
							38,
							Short.MAX_VALUE)))));
	// Vertically, the layout stacks the warning label, the fitting range row, the integration
	// period row, the analog panel, the adaptive integration panel and the calibration panel, in
	// that order.
	advancedPanelLayout
		.setVerticalGroup(advancedPanelLayout
			.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(advancedPanelLayout
				.createSequentialGroup()
				.addContainerGap()
				.addComponent(warningLabel,
					javax.swing.GroupLayout.PREFERRED_SIZE,
					37,
					javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(
					javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(advancedPanelLayout
					.createParallelGroup(
						javax.swing.GroupLayout.Alignment.CENTER)
					.addComponent(jLabel19)
					.addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
						advancedPanelLayout
							.createParallelGroup(
								javax.swing.GroupLayout.Alignment.BASELINE)
							.addComponent(jLabel21,
								javax.swing.GroupLayout.DEFAULT_SIZE,
								javax.swing.GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
							.addComponent(fittingRangeMinJSpinner,
								javax.swing.GroupLayout.PREFERRED_SIZE,
								javax.swing.GroupLayout.DEFAULT_SIZE,
								javax.swing.GroupLayout.PREFERRED_SIZE)
							.addComponent(jLabel)
							.addComponent(fittingRangeMaxJSpinner,
								javax.swing.GroupLayout.PREFERRED_SIZE,
								javax.swing.GroupLayout.DEFAULT_SIZE,
								javax.swing.GroupLayout.PREFERRED_SIZE)))
				.addPreferredGap(
					javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(advancedPanelLayout
					.createParallelGroup(
						javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(integrationPeriodJLabel)
					.addComponent(jLabel11)
					.addComponent(integPeriodJSpinner,
						javax.swing.GroupLayout.PREFERRED_SIZE,
						javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(
					javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(analogPanel,
					javax.swing.GroupLayout.PREFERRED_SIZE,
					javax.swing.GroupLayout.DEFAULT_SIZE,
					javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(
					javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(integrationPanel,
					javax.swing.GroupLayout.PREFERRED_SIZE,
					javax.swing.GroupLayout.DEFAULT_SIZE,
					javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(
					javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(calibrationTypeJPanel,
					javax.swing.GroupLayout.PREFERRED_SIZE,
					javax.swing.GroupLayout.DEFAULT_SIZE,
					javax.swing.GroupLayout.PREFERRED_SIZE)
				.addGap(62, 62, 62)));

	// The outer layout holds only advancedPanel, which stretches with this panel in both
	// directions.
	javax.swing.GroupLayout layout = new javax.swing.GroupLayout(
		this);
	this.setLayout(layout);
	layout.setHorizontalGroup(layout.createParallelGroup(
		javax.swing.GroupLayout.Alignment.LEADING).addComponent(advancedPanel,
		javax.swing.GroupLayout.DEFAULT_SIZE,
		359, Short.MAX_VALUE));
	layout.setVerticalGroup(layout.createParallelGroup(
		javax.swing.GroupLayout.Alignment.LEADING).addComponent(advancedPanel,
		javax.swing.GroupLayout.DEFAULT_SIZE,
		422, Short.MAX_VALUE));
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Converts the values currently shown from the old units to the newly selected ones, rebuilds
     * the spinners, updates the units label and stores the choice as a preference straight away.
     * It does nothing while currentDACUnits is null, for example for the setSelectedItem issued
     * during the first updateUIFromSettings, before that field is set.
     */
    private void comboDACUnitsActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_comboDACUnitsActionPerformed
	if (currentDACUnits != null) {
	    NitrateUnits selectedDACUnits = (NitrateUnits) comboDACUnits
		    .getSelectedItem();
	    double nitrateMin = (Double) nitrateMinJSpinner.getValue();
	    double nitrateMax = (Double) nitrateMaxJSpinner.getValue();
	    // Muting the nitrate handlers during the rebuild means that a single childUpdated fires
	    // below, instead of one for each spinner.
	    uiInitialized = false;
	    initNitrateRangeJSpinners(currentDACUnits, nitrateMin, nitrateMax,
		    selectedDACUnits);
	    uiInitialized = true;
	    // The field is updated only after the rebuild, because initNitrateRangeJSpinners needs the
	    // old units as its input units.
	    currentDACUnits = selectedDACUnits;
	    // The label beside the maximum spinner shows the unit name from NitrateUnits.toString.
	    labelNitrateUnits.setText(currentDACUnits.toString());
	    // Store the output units preference
	    SUNAPreferences.storeDACUnitsPref(currentDACUnits);
	    if (pcSupport != null) {
		pcSupport.firePropertyChange("childUpdated", null, null);
	    }
	}
    }// GEN-LAST:event_comboDACUnitsActionPerformed

    /**
     * Maps the mode onto the controls. OFF selects the Off radio and leaves the persistent box
     * clear and disabled. ON selects On and enables the box without a tick, and PERSISTENT does
     * the same and also ticks it. Clearing and disabling the box first means no tick survives from
     * an earlier load.
     */
    private void updateAdaptiveIntegration(AdaptiveIntegration adaptiveIntegration) {
	checkIntegrationPersistent.setSelected(false);
	checkIntegrationPersistent.setEnabled(false);
	if (adaptiveIntegration.equals(AdaptiveIntegration.OFF)) {
	    radioIntegrationOff.setSelected(true);
	} else {
	    radioIntegrationOn.setSelected(true);
	    checkIntegrationPersistent.setEnabled(true);
	    if (adaptiveIntegration.equals(AdaptiveIntegration.PERSISTENT)) {
		checkIntegrationPersistent.setSelected(true);
	    }
	}

    }

    /**
     * Bromide trace is enabled only while fresh-water fitting is ticked. Disabling it keeps its
     * tick, and getSettingsFromUI saves that tick whatever the enabled state.
     */
    private void freshWaterJCheckboxActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_freshWaterJCheckboxActionPerformed
	if(freshWaterJCheckbox.isSelected()){
	    bromideTraceJCheckBox.setEnabled(true);
	}
	else{
	    bromideTraceJCheckBox.setEnabled(false);
	}
	if (pcSupport != null) {
	    pcSupport.firePropertyChange("childUpdated", null, null);
	}
    }// GEN-LAST:event_freshWaterJCheckboxActionPerformed

    /**
     * Enables the persistent box whenever On is selected and leaves its tick as it was.
     */
    private void radioIntegrationOnActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_radioIntegrationOnActionPerformed
	checkIntegrationPersistent.setEnabled(radioIntegrationOn.isSelected());
	if (pcSupport != null) {
	    pcSupport.firePropertyChange("childUpdated", null, null);
	}
    }// GEN-LAST:event_radioIntegrationOnActionPerformed

    /**
     * Switching to Off clears the persistent tick before disabling the box, so a later switch back
     * to On starts with ON rather than PERSISTENT.
     */
    private void radioIntegrationOffActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_radioIntegrationOffActionPerformed
	if (radioIntegrationOff.isSelected()) {
	    checkIntegrationPersistent.setSelected(false);
	}
	checkIntegrationPersistent.setEnabled(radioIntegrationOn.isSelected());
	if (pcSupport != null) {
	    pcSupport.firePropertyChange("childUpdated", null, null);
	}
    }// GEN-LAST:event_radioIntegrationOffActionPerformed

    /**
     * The frame rate is refreshed on every change, including the programmatic ones made by
     * updateUIFromSettings, while childUpdated fires only once pcSupport exists.
     */
    private void integPeriodJSpinnerStateChanged(javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event_integPeriodJSpinnerStateChanged
	frameRateListener.updateFrameRate();
	if (pcSupport != null) {
	    pcSupport.firePropertyChange("childUpdated", null, null);
	}
    }// GEN-LAST:event_integPeriodJSpinnerStateChanged

    /**
     * Checks uiInitialized as well as pcSupport, so a spinner rebuild during a unit change stays
     * silent.
     */
    private void nitrateMinJSpinnerStateChanged(javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event_nitrateMinJSpinnerStateChanged
	if (pcSupport != null && uiInitialized) {
	    pcSupport.firePropertyChange("childUpdated", null, null);
	}
    }// GEN-LAST:event_nitrateMinJSpinnerStateChanged

    /**
     * Same gating as the minimum spinner handler, so a single unit change produces only the one
     * event fired by the combo handler.
     */
    private void nitrateMaxJSpinnerStateChanged(javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event_nitrateMaxJSpinnerStateChanged
	if (pcSupport != null && uiInitialized) {
	    pcSupport.firePropertyChange("childUpdated", null, null);
	}
    }// GEN-LAST:event_nitrateMaxJSpinnerStateChanged

    /**
     * Fitting edits report childUpdated without checking the bounds; that check is left to
     * checkFittingRange.
     */
    private void fittingRangeMinJSpinnerStateChanged(javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event_fittingRangeMinJSpinnerStateChanged
	if (pcSupport != null) {
	    pcSupport.firePropertyChange("childUpdated", null, null);
	}
    }// GEN-LAST:event_fittingRangeMinJSpinnerStateChanged

    private void fittingRangeMaxJSpinnerStateChanged(javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event_fittingRangeMaxJSpinnerStateChanged
	if (pcSupport != null) {
	    pcSupport.firePropertyChange("childUpdated", null, null);
	}
    }// GEN-LAST:event_fittingRangeMaxJSpinnerStateChanged

    /**
     * A persistent-box toggle only reports childUpdated. getSettingsFromUI derives the mode from
     * this box together with the On radio.
     */
    private void checkIntegrationPersistentActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_checkIntegrationPersistentActionPerformed
	if (pcSupport != null) {
	    pcSupport.firePropertyChange("childUpdated", null, null);
	}
    }// GEN-LAST:event_checkIntegrationPersistentActionPerformed

    /**
     * A bromide toggle only reports childUpdated; the value is read back in getSettingsFromUI.
     */
    private void bromideTraceJCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_bromideTraceJCheckBoxActionPerformed
	if (pcSupport != null) {
	    pcSupport.firePropertyChange("childUpdated", null, null);
	}
    }// GEN-LAST:event_bromideTraceJCheckBoxActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel advancedPanel;
    private javax.swing.JPanel analogPanel;
    private javax.swing.JCheckBox bromideTraceJCheckBox;
    private javax.swing.ButtonGroup buttonGroupIntegration;
    private javax.swing.JPanel calibrationTypeJPanel;
    private javax.swing.JCheckBox checkIntegrationPersistent;
    /**
     * Holds NitrateUnits items. It is declared as a raw type, so every read of its selection is
     * cast to NitrateUnits.
     */
    private javax.swing.JComboBox comboDACUnits;
    private com.lorremex.shared.ui.editorcomponents.ValidatingJSpinner fittingRangeMaxJSpinner;
    private com.lorremex.shared.ui.editorcomponents.ValidatingJSpinner fittingRangeMinJSpinner;
    private javax.swing.JCheckBox freshWaterJCheckbox;
    private javax.swing.JLabel indentationJLabel;
    private com.lorremex.shared.ui.editorcomponents.ValidatingJSpinner integPeriodJSpinner;
    private javax.swing.JPanel integrationPanel;
    private javax.swing.JLabel integrationPeriodJLabel;
    private javax.swing.JLabel jLabel;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel19;
    private javax.swing.JLabel jLabel21;
    private javax.swing.JLabel jLabel25;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel labelNitrateUnits;
    private com.lorremex.shared.ui.editorcomponents.ValidatingJSpinner nitrateMaxJSpinner;
    private com.lorremex.shared.ui.editorcomponents.ValidatingJSpinner nitrateMinJSpinner;
    private javax.swing.JRadioButton radioIntegrationOff;
    private javax.swing.JRadioButton radioIntegrationOn;
    private javax.swing.JLabel warningLabel;
    // End of variables declaration//GEN-END:variables

    /**
     * Refreshes the user interface from the settings.
     *
     * @param settings
     */
    protected void updateUIFromSettings(SettingsV2Bean settings) {
	// Copies bean values into the controls in a fixed order: fitting range, analog range if the
	// controller reports an analog board, integration period, adaptive mode, calibration options
	// and bromide trace. It ends by queuing a repack, because changes in visibility can alter the
	// preferred size. When it runs after initialize, each programmatic change fires the usual
	// handlers and so reports childUpdated.
	SUNAComUIController uiController = SUNAComUIController.getInstance();
	// Set the values of the spectral fitting range
	Range<Double> range = settings.getSpectFittingRange();
	fittingRangeMinJSpinner.setValue(range.getMinimum());
	fittingRangeMaxJSpinner.setValue(range.getMaximum());
	// Without an analog board the analog panel is hidden, and getSettingsFromUI then leaves the
	// bean's DAC range untouched.
	if (uiController.hasAnalogBoard()) {
	    analogPanel.setVisible(true);
	    // Both bounds are cast to Double, so the bean's range must hold Double values.
	    double dacNO3Min = (Double) settings.getOutputNitrateDACRange().getMinimum();
	    double dacNO3Max = (Double) settings.getOutputNitrateDACRange().getMaximum();
	    // Using micro-molar values in device
	    try {
		// If reading the preference throws InvalidParamException, the spinners, the combo and
		// currentDACUnits all keep their previous state. On a first load the combo handler then
		// stays inert.
		NitrateUnits selectedDACUnits = SUNAPreferences
			.getDACUnitsPref();
		initNitrateRangeJSpinners(NitrateUnits.U_MOLAR, dacNO3Min,
			dacNO3Max, selectedDACUnits);
		// Selecting the item fires the combo handler. On the first load currentDACUnits is still
		// null, so the spinners just built are not converted a second time.
		comboDACUnits.setSelectedItem(selectedDACUnits);
		currentDACUnits = selectedDACUnits;
			} catch (InvalidParamException e) {
		//ignore
	    }

	} else {
	    analogPanel.setVisible(false);
	}
	// Set the value of the Integration Period
	integPeriodJSpinner.setValue(settings.getSpectIntegrationPeriod());
	// Update the integration buttons
	updateAdaptiveIntegration(settings.getAdaptiveIntegration());
	// Update the calibration type panel
	String borderTitle = "";
	// The species is kept so that getSettingsFromUI can choose the fit concentrations from it.
	calFileSpecies = settings.getCalFileSpecies();
	// FRESH_WATER hides the fresh-water option and enables bromide trace. SALT_WATER and NOT_USED
	// show it: NO3_Only ticks it and enables bromide, the two salt-water fits clear it and disable
	// bromide, and any other value leaves both as they were.
	switch (calFileSpecies) {
	case FRESH_WATER:
	    borderTitle = freshWaterCalibrationTitle;
	    freshWaterJCheckbox.setVisible(false);
	    indentationJLabel.setVisible(false);
	    bromideTraceJCheckBox.setEnabled(true);
	    break;
	case SALT_WATER:
	case NOT_USED:
	    borderTitle = saltWaterCalibrationTitle;
	    freshWaterJCheckbox.setVisible(true);
	    indentationJLabel.setVisible(true);
	    switch (settings.getFitConcentrations()) {
	    case NO3_Only:
		freshWaterJCheckbox.setSelected(true);
		bromideTraceJCheckBox.setEnabled(true);
		break;
	    case NO3_SW:
	    case N03_SW_TSW:
		freshWaterJCheckbox.setSelected(false);
		bromideTraceJCheckBox.setEnabled(false);
		break;
	    default:
		break;
	    }
	    break;
	default:
	    break;
	}
	// Retitles the TitledBorder created in initComponents; any other type of border is left as it
	// is.
	Border border = calibrationTypeJPanel.getBorder();
	if (border instanceof TitledBorder) {
	    TitledBorder titledBorder = (TitledBorder) border;
	    titledBorder.setTitle(borderTitle);
	}
	// Set after the switch so that it applies whatever enabled state the switch chose; a disabled
	// box can still be ticked here.
	bromideTraceJCheckBox.setSelected(settings.isBromideTrace());
	// Update layout and possible sizing change
	EventQueue.invokeLater(() -> repackListener.repack());
    }

    /**
     * Stores the settings into the given data bean
     *
     * @param settings
     */
    protected void getSettingsFromUI(SettingsV2Bean settings) {
	// Writes the controls back into settings. Nothing here validates the values, so
	// checkFittingRange and checkDACNitrateRange must run first if invalid ranges are to be
	// refused.
	double fittingMin = (Double) fittingRangeMinJSpinner.getValue();
	double fittingMax = (Double) fittingRangeMaxJSpinner.getValue();
	// Range.between orders its two arguments, so inverted spinner values still produce a range
	// whose minimum is the smaller value.
	Range<Double> fitRange = Range.between(fittingMin, fittingMax);
	settings.setSpectFittingRange(fitRange);
	settings.setSpectIntegrationPeriod(getCurrentIntegrationPeriod());
	// The DAC range and the units preference are written only while the analog panel is visible,
	// that is, when the last load found an analog board.
	if (analogPanel.isVisible()) {
	    NitrateUnits dacUnits = (NitrateUnits) comboDACUnits
		    .getSelectedItem();
	    // Save analog range units preference
	    SUNAPreferences.storeDACUnitsPref(dacUnits);
	    double nitrateMin = (Double) nitrateMinJSpinner.getValue();
	    double nitrateMax = (Double) nitrateMaxJSpinner.getValue();
	    // Model uses micro-molar values by default
	    if (dacUnits.equals(NitrateUnits.MG_L)) {
		// mg/L values are converted back to micromolar and rounded through rangeFormat; for
		// example, a converted value of 71.4286 is stored as 71.43. Micromolar values are stored
		// exactly as shown.
		double convertedMin = UnitsConverter
			.convertNitrateToMicroMolar(nitrateMin);
		double convertedMax = UnitsConverter
			.convertNitrateToMicroMolar(nitrateMax);
		// Round to the range format
		String roundedMin = rangeFormat.format(convertedMin);
		String roundedMax = rangeFormat.format(convertedMax);
		// Parsing the rounded text means the stored bounds carry exactly the rounding that
		// rangeFormat applied.
		nitrateMin = new Double(roundedMin);
		nitrateMax = new Double(roundedMax);
	    }
	    // The bean receives the range in micromolar whichever units were on screen, matching what
	    // updateUIFromSettings assumes when it loads it.
	    Range<Double> nitrateRange = Range.between(nitrateMin, nitrateMax);
	    settings.setOutputNitrateDACRange(nitrateRange);
	}
	// Adaptive integration
	if (radioIntegrationOn.isSelected()) {
	    // The persistent tick counts only while On is selected; with Off selected the mode is OFF
	    // whatever the box shows.
	    if (checkIntegrationPersistent.isSelected()) {
		settings.setAdaptiveIntegration(AdaptiveIntegration.PERSISTENT);
	    } else {
		settings.setAdaptiveIntegration(AdaptiveIntegration.ON);
	    }
	}
	else{
	    settings.setAdaptiveIntegration(AdaptiveIntegration.OFF);
	}
	// Set value for bromide trace calibration type
	settings.setBromideTrace(bromideTraceJCheckBox.isSelected());
	// Set value for fresh water fitting option
	if (freshWaterJCheckbox.isSelected()) {
	    // A ticked fresh-water box selects NO3_Only whatever the species.
	    settings.setFitConcentrations(FitConcentrations.NO3_Only);
	} else {
	    // With the box clear, the fit follows the species from the last load: SALT_WATER gives
	    // N03_SW_TSW and NOT_USED gives NO3_SW. FRESH_WATER, whose box is hidden, leaves the
	    // bean's current fit concentrations unchanged.
	    switch (calFileSpecies) {
	    case SALT_WATER:
		settings.setFitConcentrations(FitConcentrations.N03_SW_TSW);
		break;
	    case NOT_USED:
		settings.setFitConcentrations(FitConcentrations.NO3_SW);
		break;
	    default:
		break;
	    }
	}
    }
}
