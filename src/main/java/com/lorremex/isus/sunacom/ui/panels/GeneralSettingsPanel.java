/*
 * Builds and drives a Swing form for general deployment settings: operating mode, the light/dark
 * cycle for continuous and fixed-time modes, a periodic schedule, sample averaging, a read-only
 * frame rate, a pump or wiper choice and internal log settings. A host calls initialize once to
 * fill the controls from a SettingsV2Bean and to hand over the change support, repack and
 * frame-rate listeners. Later it calls getSettingsFromUI to write the controls back into a bean,
 * and it may call checkPeriodicSchedule to reject periodic timing that overruns its interval. The
 * three mode sub-panels share one frame-versus-time choice: their radio-button groups are kept in
 * step, the same spinners show either frame counts or seconds, and the tmp fields hold the values
 * of the unit not on screen. Changing mode shows one sub-panel, copies cycle values between the
 * continuous and fixed-time spinners and queues a resize through the repack listener, and each
 * edit fires "childUpdated" once change support exists.
 */
package com.lorremex.isus.sunacom.ui.panels;

import com.lorremex.isus.sunacom.settings.OperationalMode;
import com.lorremex.isus.sunacom.settings.SettingsV2Bean;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.settings.ExternalDeviceType;
import com.lorremex.shared.settings.OperationalControl;
import com.lorremex.shared.settings.PeriodicInterval;
import com.lorremex.shared.ui.actions.system.RepackListener;
import com.lorremex.shared.ui.editorcomponents.ValidatingJSpinner;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.beans.PropertyChangeSupport;
import java.text.MessageFormat;
import java.text.NumberFormat;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.apache.log4j.Level;
import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;

/**
 * One Swing panel owns every control of the form. Its methods read and set Swing components
 * directly, and updateForOpMode posts work with EventQueue.invokeLater, so calls belong on the
 * event-dispatch thread.
 */
public class GeneralSettingsPanel extends javax.swing.JPanel
{
    private static final long serialVersionUID = -581740129472063290L;

    /**
     * Dialog title shared by both checkPeriodicSchedule error messages. This string and the two
     * formats below are looked up from the class's resource bundle once, when the class is loaded.
     */
    private static final String PERIODIC_ERROR_TITLE = NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.0");

    /**
     * MessageFormat pattern for the Duration check. checkPeriodicSchedule fills {0} with the
     * interval seconds, {1} with the offset and {2} with the periodic duration.
     */
    private static final String TIME_BASED_ERROR_FORMAT = NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.1");

    /**
     * MessageFormat pattern for the Samples check. It gets only {0}, the interval seconds, and
     * {1}, the offset, because a sample count carries no length of time to add.
     */
    private static final String FRAME_BASED_ERROR_FORMAT = NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.2");

    /**
     * Receives a "childUpdated" event with null old and new values after each edit. It stays null
     * until initialize finishes, and every handler tests for null, so the setValue calls made
     * while the controls are first filled from a bean raise no event.
     */
    private PropertyChangeSupport pcSupport;

    /**
     * Told to update the frame rate whenever the light-average spinner changes. That handler calls
     * it with no null check, so it must be set before anything changes that spinner; initialize
     * assigns it before updateUIFromSettings for this reason.
     */
    private FrameRateListener frameRateListener;

    /**
     * Mode whose sub-panel is currently shown. updateForOpMode switches on it to save the values
     * of the mode being left, and syncFixedandContinuousPanels reads it to pick the copy
     * direction, so it must be non-null before either runs.
     */
    private OperationalMode currentOperationalMode;

    /**
     * Called by updateSize after the panel's preferred size changes, so the enclosing window can
     * be resized to fit the sub-panels now visible.
     */
    private RepackListener repackListener;

    /**
     * Built in the constructor from the default locale with grouping turned off, so 12345 formats
     * as "12345" rather than with thousands separators.
     */
    private NumberFormat numFormat;

    /**
     * Handed to every ValidatingJSpinner's init in initComponents. It is assigned before
     * initComponents runs; otherwise every spinner would receive null.
     */
    private JButton okButton;

    /**
     * Light duration kept while the shared spinners show frame counts. updateForTimeCycleMode
     * loads it back into both light spinners, and getSettingsFromUI writes it as the light
     * duration under Samples control.
     */
    private Integer tmpLightDuration;

    /**
     * Dark duration kept while the spinners show frame counts. It is restored by
     * updateForTimeCycleMode and written by getSettingsFromUI under Samples control.
     */
    private Integer tmpDarkDuration;

    /**
     * Light frame count kept while the spinners show durations. updateForFrameCycleMode restores
     * it to both light spinners, and getSettingsFromUI writes it as the output-cycle light frames
     * under Duration control.
     */
    private Integer tmpLightFrames;

    /**
     * Dark frame count kept while the spinners show durations. It is restored by
     * updateForFrameCycleMode and written under Duration control.
     */
    private Integer tmpDarkFrames;

    /**
     * Periodic duration held while the periodic spinner shows a sample count. getSettingsFromUI
     * writes it as the periodic duration under Samples control.
     */
    private Integer tmpPerLightDuration;

    /**
     * Periodic sample count held while the periodic spinner shows a duration. getSettingsFromUI
     * writes it as the periodic samples under Duration control.
     */
    private Integer tmpPerLightFrames;

    /**
     * Uses a new button that is not attached to any dialog, so the spinners still get a non-null
     * button when no OK button is supplied.
     */
    public GeneralSettingsPanel()
    {
        this(new JButton());
    }

    /**
     * Builds every control, binding each spinner to okButton, then prepares the number format. The
     * controls hold only their startup values until initialize loads a settings bean.
     */
    public GeneralSettingsPanel(JButton okButton)
    {
        // Must come before initComponents, which passes this button into each spinner's init.
        this.okButton = okButton;

        initComponents();
        numFormat = NumberFormat.getInstance();
        numFormat.setGroupingUsed(false);
    }

    /**
     * Prepares the panel for one settings bean. It records the repack and frame-rate listeners,
     * limits the mode combo to the modes the controller allows for this hardware, and fills every
     * control through updateUIFromSettings. Only then does it store the change support, so on the
     * first call the events raised while filling reach nobody.
     */
    protected void initialize(SettingsV2Bean settings, PropertyChangeSupport pcSupport, RepackListener repackListener,
            FrameRateListener frameRateListener)
    {
        // The singleton controller reports which hardware interfaces the connected device has. The
        // reported flags decide which modes are offered.
        SUNAComUIController uiController = SUNAComUIController.getInstance();
        this.repackListener = repackListener;
        this.frameRateListener = frameRateListener;

        boolean hasAPF = uiController.hasAPFInterface();
        boolean hasSDI12 = uiController.hasSdi12Board();
        boolean hasSchedule = uiController.hasPeriodicSchedule();
        // The three hardware flags go to OperationalMode.values to build the list the user may
        // choose from. Any mode missing from that list can no longer be selected once the model is
        // replaced.
        OperationalMode[] opModes = OperationalMode.values(hasAPF, hasSDI12, hasSchedule);
        // Replaces the unfiltered placeholder model set in initComponents. The selection is set
        // afterwards from the bean, in updateUIFromSettings.
        opModeJComboBox.setModel(new DefaultComboBoxModel<OperationalMode>(opModes));

        // Runs while pcSupport is still unassigned on the first call. It needs repackListener and
        // frameRateListener already in place, because the light-average handler calls the
        // frame-rate listener and the mode switch queues a repack.
        updateUIFromSettings(settings);

        this.pcSupport = pcSupport;
    }

    /**
     * Checks that a periodic acquisition fits in its interval. If it does not, shows a modal error
     * over the main window and returns false. Under Duration control, offset plus duration must be
     * below the interval: with a 3600-second interval, offset 3000 and duration 600 give 3600 and
     * fail, while duration 599 passes. Under Samples control only the offset is checked, so offset
     * 900 fails a 900-second interval and 899 passes.
     */
    public boolean checkPeriodicSchedule()
    {
        // Assumes the interval combo has a selection. Its model is filled from
        // PeriodicInterval.values() in initComponents, and updateUIFromSettings selects the bean's
        // interval.
        PeriodicInterval periodicInterval = (PeriodicInterval) periodicIntervalJComboBox.getSelectedItem();
        boolean isValid = true;
        long intervalSecs = periodicInterval.getIntervalSeconds();
        int periodicOffset = (Integer) periodicOffsetJSpinner.getValue();

        // The control type comes from the continuous panel's radio button. The radio handlers and
        // updateFrameCycleUI keep all three groups in the same state, so this matches the periodic
        // panel's choice.
        OperationalControl operationalControl =
            frameBasedJRadioButton.isSelected() ? OperationalControl.Samples : OperationalControl.Duration;

        if (operationalControl.equals(OperationalControl.Duration))
        {
            // Under Duration control the shared periodic spinner holds seconds, so its value is
            // read here as a duration.
            int periodicDuration = (Integer) perLightFrameJSpinner.getValue();
            // The int sum is widened to long for the comparison. Equality also fails, so the
            // acquisition must end before the next interval starts.
            if (periodicDuration + periodicOffset >= intervalSecs)
            {
                // Array order sets the placeholders: index 0 is the interval, 1 the offset and 2
                // the duration.
                Object[] params = { intervalSecs, periodicOffset, periodicDuration };
                String errorMsg = MessageFormat.format(TIME_BASED_ERROR_FORMAT, params);
                // showMessageDialog blocks until the user closes the dialog, so the caller
                // receives false only after the message has been dismissed.
                JOptionPane.showMessageDialog(WindowManager.getDefault().getMainWindow(), errorMsg,
                    PERIODIC_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                isValid = false;
            }
        }
        else if (periodicOffset >= intervalSecs)
        {
            // Only two arguments are passed, because the Samples pattern has no duration
            // placeholder.
            Object[] params = { intervalSecs, periodicOffset };
            String errorMsg = MessageFormat.format(FRAME_BASED_ERROR_FORMAT, params);
            JOptionPane.showMessageDialog(WindowManager.getDefault().getMainWindow(), errorMsg,
                PERIODIC_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
            isValid = false;
        }

        // True unless one of the two branches above showed an error.
        return isValid;
    }

    /**
     * Creates every control, binds each change or action to its handler and lays the sub-panels
     * out in one vertical column with GroupLayout. Spinner limits are read from the range
     * constants on SettingsV2Bean rather than written in, so they follow the settings class. Runs
     * from the constructor before any listener or change support exists, which is why each handler
     * guards pcSupport.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        // buttonGroup1 serves the continuous panel, buttonGroup2 the fixed-time panel and
        // buttonGroup3 the periodic panel. Each keeps its own pair exclusive, and the radio
        // handlers copy a choice into the other two groups.
        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        buttonGroup3 = new javax.swing.ButtonGroup();
        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        opModeJComboBox = new javax.swing.JComboBox<OperationalMode>();
        continuousModeJPanel = new javax.swing.JPanel();
        frameCycleJLabel = new javax.swing.JLabel();
        frameBasedJRadioButton = new javax.swing.JRadioButton();
        timeBasedJRadioButton = new javax.swing.JRadioButton();
        lightFrameCycleUnitsJLabel = new javax.swing.JLabel();
        darkFrameCycleUnitsJLabel = new javax.swing.JLabel();
        // Every numeric input on the form is a ValidatingJSpinner, and each one is given the same
        // okButton through its init call.
        lightFrameJSpinner = new ValidatingJSpinner();
        darkFrameJSpinner = new ValidatingJSpinner();
        fixedTimeModeJPanel = new javax.swing.JPanel();
        frameCycleJLabel1 = new javax.swing.JLabel();
        frameBasedJRadioButton1 = new javax.swing.JRadioButton();
        timeBasedJRadioButton1 = new javax.swing.JRadioButton();
        lightFrameCycleUnitsJLabel1 = new javax.swing.JLabel();
        fixedAcqTimeJLabel = new javax.swing.JLabel();
        fixedAcqTimeUnitsJLabel = new javax.swing.JLabel();
        darkFrameCycleUnitsJLabel1 = new javax.swing.JLabel();
        fixedAcqTimeJSpinner = new ValidatingJSpinner();
        lightFrameJSpinner1 = new ValidatingJSpinner();
        darkFrameJSpinner1 = new ValidatingJSpinner();
        sampleAvgJPanel = new javax.swing.JPanel();
        lightSpectraAvgJLabel = new javax.swing.JLabel();
        lightSpectraAvgJSpinner = new ValidatingJSpinner();
        periodicScheduleJPanel = new javax.swing.JPanel();
        perLightFrameJLabel = new javax.swing.JLabel();
        perFrameBasedJRadioButton = new javax.swing.JRadioButton();
        perTimeBasedJRadioButton = new javax.swing.JRadioButton();
        perFrameCycleUnitsJLabel = new javax.swing.JLabel();
        acqIntervalJLabel = new javax.swing.JLabel();
        acqOffsetJLabel = new javax.swing.JLabel();
        periodicIntervalJComboBox = new javax.swing.JComboBox<PeriodicInterval>();
        acqOffsetUnitsJLabel = new javax.swing.JLabel();
        periodicOffsetJSpinner = new ValidatingJSpinner();
        perLightFrameJSpinner = new ValidatingJSpinner();
        wiperSettingsJPanel = new javax.swing.JPanel();
        integratedWiperEnabledJCheckBox = new javax.swing.JCheckBox();
        internalDeviceLoggingJPanel = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        comboBoxLoggingLevel = new javax.swing.JComboBox<Level>();
        labelMaxLogFile = new javax.swing.JLabel();
        spinnerMaxFileSize = new ValidatingJSpinner();
        // The log-size range's bounds are cast to Integer, so DEVICE_LOG_SZ_RNG must hold Integer
        // bounds or these casts throw ClassCastException.
        int minSz = (Integer) SettingsV2Bean.DEVICE_LOG_SZ_RNG.getMinimum();
        int maxSz = (Integer) SettingsV2Bean.DEVICE_LOG_SZ_RNG.getMaximum();
        // Configured here, next to the bound lookups. Its change listener is attached further down
        // with the other logging controls.
        spinnerMaxFileSize.init(okButton, minSz, maxSz, 2, 1, "#0");
        labelKB = new javax.swing.JLabel();
        frameRateJPanel = new javax.swing.JPanel();
        jLabel13 = new javax.swing.JLabel();
        frameRateJFormattedTextField = new javax.swing.JFormattedTextField();
        labelSec1 = new javax.swing.JLabel();
        pumpSettingsJPanel = new javax.swing.JPanel();
        externalPumpEnabledJCheckBox = new javax.swing.JCheckBox();

        jLabel1.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.jLabel1.text")); // NOI18N

        // Placeholder model listing every mode; initialize replaces it with the hardware-filtered
        // list. The listener is added after the model is set, so setting the model here runs no
        // handler.
        opModeJComboBox.setModel(new javax.swing.DefaultComboBoxModel<OperationalMode>(OperationalMode.values()));
        opModeJComboBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                opModeJComboBoxActionPerformed(evt);
            }
        });

        continuousModeJPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.continuousModeJPanel.border.title"))); // NOI18N
        continuousModeJPanel.setPreferredSize(new java.awt.Dimension(339, 163));

        frameCycleJLabel.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.frameCycleJLabel.text")); // NOI18N

        buttonGroup1.add(frameBasedJRadioButton);
        frameBasedJRadioButton.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.frameBasedJRadioButton.text")); // NOI18N
        frameBasedJRadioButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                frameBasedJRadioButtonActionPerformed(evt);
            }
        });

        buttonGroup1.add(timeBasedJRadioButton);
        timeBasedJRadioButton.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.timeBasedJRadioButton.text")); // NOI18N
        timeBasedJRadioButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                timeBasedJRadioButtonActionPerformed(evt);
            }
        });

        // The startup label text uses the time wording. updateFrameCycleUI later sets the wording
        // to match the bean's operational control.
        lightFrameCycleUnitsJLabel.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.timeLightFrameCycleUnitsJLabel.text")); // NOI18N

        darkFrameCycleUnitsJLabel.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.timeDarkFrameCycleUnitsJLabel.text")); // NOI18N

        // The light and dark spinners on both cycle panels take their bounds from
        // FRAME_CYCLE_RANGE. The same bounds apply whether a spinner currently shows frames or
        // seconds.
        int minFrames = (Integer) SettingsV2Bean.FRAME_CYCLE_RANGE.getMinimum();
        int maxFrames = (Integer) SettingsV2Bean.FRAME_CYCLE_RANGE.getMaximum();
        lightFrameJSpinner.init(okButton, minFrames, maxFrames, 20, 1, "0");
        lightFrameJSpinner.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                lightFrameJSpinnerStateChanged(evt);
            }
        });

        minFrames = (Integer) SettingsV2Bean.FRAME_CYCLE_RANGE.getMinimum();
        maxFrames = (Integer) SettingsV2Bean.FRAME_CYCLE_RANGE.getMaximum();
        darkFrameJSpinner.init(okButton, minFrames, maxFrames, 1, 1, "0");
        darkFrameJSpinner.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                darkFrameJSpinnerStateChanged(evt);
            }
        });

        // Continuous panel: the radio pair on top, then a light row and a dark row, each with a
        // spinner and a units label. The label wording switches between frame and time text.
        javax.swing.GroupLayout continuousModeJPanelLayout =
            new javax.swing.GroupLayout(continuousModeJPanel);
        continuousModeJPanel.setLayout(continuousModeJPanelLayout);
        continuousModeJPanelLayout.setHorizontalGroup(continuousModeJPanelLayout
            .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
                continuousModeJPanelLayout.createSequentialGroup()
                    .addGroup(
                        continuousModeJPanelLayout
                            .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(
                                continuousModeJPanelLayout.createSequentialGroup().addContainerGap()
                                    .addComponent(frameCycleJLabel).addGap(4, 4, 4)
                                    .addGroup(
                                        continuousModeJPanelLayout.createParallelGroup(
                                            javax.swing.GroupLayout.Alignment.LEADING, false)
                                            .addComponent(lightFrameJSpinner,
                                                javax.swing.GroupLayout.PREFERRED_SIZE, 0,
                                                Short.MAX_VALUE)
                                            .addComponent(darkFrameJSpinner,
                                                javax.swing.GroupLayout.PREFERRED_SIZE, 67,
                                                javax.swing.GroupLayout.PREFERRED_SIZE))
                                    .addPreferredGap(
                                        javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addGroup(
                                        continuousModeJPanelLayout.createParallelGroup(
                                            javax.swing.GroupLayout.Alignment.LEADING, false)
                                            .addComponent(darkFrameCycleUnitsJLabel,
                                                javax.swing.GroupLayout.DEFAULT_SIZE, 163,
                                                Short.MAX_VALUE)
                                            .addComponent(lightFrameCycleUnitsJLabel,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)))
                            .addGroup(
                                continuousModeJPanelLayout.createSequentialGroup().addGap(12, 12, 12)
                                    .addComponent(frameBasedJRadioButton)
                                    .addPreferredGap(
                                        javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(timeBasedJRadioButton)))
                    .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Light and dark rows are stacked under the radio pair. The trailing gap can grow, so the
        // panel can take the fixed height jPanel2's layout gives it.
        continuousModeJPanelLayout.setVerticalGroup(continuousModeJPanelLayout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(
                javax.swing.GroupLayout.Alignment.TRAILING,
                continuousModeJPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(
                        continuousModeJPanelLayout
                            .createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(frameBasedJRadioButton)
                            .addComponent(timeBasedJRadioButton))
                    .addGap(2, 2, 2)
                    .addGroup(
                        continuousModeJPanelLayout
                            .createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                            .addComponent(frameCycleJLabel)
                            .addComponent(lightFrameCycleUnitsJLabel)
                            .addComponent(lightFrameJSpinner, javax.swing.GroupLayout.PREFERRED_SIZE,
                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(
                        continuousModeJPanelLayout
                            .createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(darkFrameCycleUnitsJLabel)
                            .addComponent(darkFrameJSpinner, javax.swing.GroupLayout.PREFERRED_SIZE,
                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(23, Short.MAX_VALUE)));

        // The fixed-time panel repeats the continuous panel's cycle controls with its own copies,
        // whose names end in 1. It adds the fixed acquisition time spinner above them.
        fixedTimeModeJPanel.setBorder(javax.swing.BorderFactory
            .createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), org.openide.util.NbBundle
                .getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.fixedTimeModeJPanel.border.title"))); // NOI18N
        fixedTimeModeJPanel.setPreferredSize(new java.awt.Dimension(339, 163));

        frameCycleJLabel1.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.frameCycleJLabel1.text")); // NOI18N

        buttonGroup2.add(frameBasedJRadioButton1);
        frameBasedJRadioButton1.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.frameBasedJRadioButton1.text")); // NOI18N
        frameBasedJRadioButton1.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                frameBasedJRadioButton1ActionPerformed(evt);
            }
        });

        buttonGroup2.add(timeBasedJRadioButton1);
        timeBasedJRadioButton1.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.timeBasedJRadioButton1.text")); // NOI18N
        timeBasedJRadioButton1.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                timeBasedJRadioButton1ActionPerformed(evt);
            }
        });

        lightFrameCycleUnitsJLabel1.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.timeLightFrameCycleUnitsJLabel1.text")); // NOI18N

        fixedAcqTimeJLabel.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.fixedAcqTimeJLabel.text")); // NOI18N

        fixedAcqTimeUnitsJLabel.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.fixedAcqTimeUnitsJLabel.text")); // NOI18N

        darkFrameCycleUnitsJLabel1.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.timeDarkFrameCycleUnitsJLabel1.text")); // NOI18N

        // The fixed-time range holds Double bounds, so this spinner works in doubles.
        // updateUIFromSettings widens the bean's int before setting it, and getSettingsFromUI
        // truncates the value back to int, for example 90.7 becomes 90.
        double minFixedTime = (Double) SettingsV2Bean.FIXED_OPERATIONAL_TIME_RNG.getMinimum();
        double maxFixedTime = (Double) SettingsV2Bean.FIXED_OPERATIONAL_TIME_RNG.getMaximum();
        fixedAcqTimeJSpinner.init(okButton, minFixedTime, maxFixedTime, 60.0, 60.0, "0");

        minFrames = (Integer) SettingsV2Bean.FRAME_CYCLE_RANGE.getMinimum();
        maxFrames = (Integer) SettingsV2Bean.FRAME_CYCLE_RANGE.getMaximum();
        // This set copies the continuous spinners. syncFixedandContinuousPanels copies values
        // between the two sets on mode changes, and the unit switches set both sets to the same
        // stored values.
        lightFrameJSpinner1.init(okButton, minFrames, maxFrames, 20, 1, "0");
        lightFrameJSpinner1.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                lightFrameJSpinner1StateChanged(evt);
            }
        });

        minFrames = (Integer) SettingsV2Bean.FRAME_CYCLE_RANGE.getMinimum();
        maxFrames = (Integer) SettingsV2Bean.FRAME_CYCLE_RANGE.getMaximum();
        darkFrameJSpinner1.init(okButton, minFrames, maxFrames, 1, 1, "0");
        darkFrameJSpinner1.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                darkFrameJSpinner1StateChanged(evt);
            }
        });

        javax.swing.GroupLayout fixedTimeModeJPanelLayout =
            new javax.swing.GroupLayout(fixedTimeModeJPanel);
        fixedTimeModeJPanel.setLayout(fixedTimeModeJPanelLayout);
        fixedTimeModeJPanelLayout.setHorizontalGroup(fixedTimeModeJPanelLayout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING).addGroup(
            fixedTimeModeJPanelLayout.createSequentialGroup().addContainerGap()
                .addGroup(
                    fixedTimeModeJPanelLayout
                        .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(
                            fixedTimeModeJPanelLayout.createSequentialGroup().addGap(2, 2, 2)
                                .addComponent(frameBasedJRadioButton1)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(timeBasedJRadioButton1))
                        .addGroup(
                            fixedTimeModeJPanelLayout.createSequentialGroup()
                                .addComponent(frameCycleJLabel1)
                                .addGap(6, 6, 6)
                                .addGroup(
                                    fixedTimeModeJPanelLayout.createParallelGroup(
                                        javax.swing.GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lightFrameJSpinner1,
                                            javax.swing.GroupLayout.PREFERRED_SIZE, 0,
                                            Short.MAX_VALUE)
                                        .addComponent(darkFrameJSpinner1,
                                            javax.swing.GroupLayout.PREFERRED_SIZE, 67,
                                            javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGroup(
                                    fixedTimeModeJPanelLayout.createParallelGroup(
                                        javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(
                                            fixedTimeModeJPanelLayout
                                                .createSequentialGroup()
                                                .addPreferredGap(
                                                    javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(darkFrameCycleUnitsJLabel1,
                                                    javax.swing.GroupLayout.PREFERRED_SIZE, 170,
                                                    javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGroup(
                                            javax.swing.GroupLayout.Alignment.TRAILING,
                                            fixedTimeModeJPanelLayout
                                                .createSequentialGroup()
                                                .addGap(9, 9, 9)
                                                .addComponent(lightFrameCycleUnitsJLabel1,
                                                    javax.swing.GroupLayout.PREFERRED_SIZE, 171,
                                                    javax.swing.GroupLayout.PREFERRED_SIZE))))
                        .addGroup(
                            fixedTimeModeJPanelLayout
                                .createSequentialGroup()
                                .addComponent(fixedAcqTimeJLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(fixedAcqTimeJSpinner,
                                    javax.swing.GroupLayout.PREFERRED_SIZE, 95,
                                    javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(fixedAcqTimeUnitsJLabel)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        fixedTimeModeJPanelLayout.setVerticalGroup(fixedTimeModeJPanelLayout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING).addGroup(
            javax.swing.GroupLayout.Alignment.TRAILING,
            fixedTimeModeJPanelLayout.createSequentialGroup().addContainerGap()
                .addGroup(
                    fixedTimeModeJPanelLayout
                        .createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(fixedAcqTimeJLabel)
                        .addComponent(fixedAcqTimeUnitsJLabel)
                        .addComponent(fixedAcqTimeJSpinner,
                            javax.swing.GroupLayout.PREFERRED_SIZE,
                            javax.swing.GroupLayout.DEFAULT_SIZE,
                            javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(3, 3, 3)
                .addGroup(
                    fixedTimeModeJPanelLayout
                        .createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(frameBasedJRadioButton1)
                        .addComponent(timeBasedJRadioButton1))
                .addGap(2, 2, 2)
                .addGroup(
                    fixedTimeModeJPanelLayout
                        .createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                        .addComponent(frameCycleJLabel1)
                        .addComponent(lightFrameCycleUnitsJLabel1)
                        .addComponent(lightFrameJSpinner1, javax.swing.GroupLayout.PREFERRED_SIZE,
                            javax.swing.GroupLayout.DEFAULT_SIZE,
                            javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(
                    fixedTimeModeJPanelLayout
                        .createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(darkFrameCycleUnitsJLabel1)
                        .addComponent(darkFrameJSpinner1, javax.swing.GroupLayout.PREFERRED_SIZE,
                            javax.swing.GroupLayout.DEFAULT_SIZE,
                            javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 21, Short.MAX_VALUE)));

        sampleAvgJPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(
            javax.swing.BorderFactory.createEtchedBorder(), org.openide.util.NbBundle.getMessage(
                GeneralSettingsPanel.class, "GeneralSettingsPanel.sampleAvgJPanel.border.title"))); // NOI18N

        lightSpectraAvgJLabel.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.lightSpectraAvgJLabel.text")); // NOI18N

        // Bounds for the light-average spinner come from FRAME_AVG_RANGE. Its change handler also
        // drives the frame-rate listener, unlike the other spinners.
        int minFrameAvg = (Integer) SettingsV2Bean.FRAME_AVG_RANGE.getMinimum();
        int maxFrameAvg = (Integer) SettingsV2Bean.FRAME_AVG_RANGE.getMaximum();
        lightSpectraAvgJSpinner.init(okButton, minFrameAvg, maxFrameAvg, 1, 1, "0");
        lightSpectraAvgJSpinner.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                lightSpectraAvgJSpinnerStateChanged(evt);
            }
        });

        javax.swing.GroupLayout sampleAvgJPanelLayout = new javax.swing.GroupLayout(sampleAvgJPanel);
        sampleAvgJPanel.setLayout(sampleAvgJPanelLayout);
        sampleAvgJPanelLayout.setHorizontalGroup(sampleAvgJPanelLayout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING).addGroup(
            sampleAvgJPanelLayout.createSequentialGroup().addContainerGap()
                .addComponent(lightSpectraAvgJLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lightSpectraAvgJSpinner, javax.swing.GroupLayout.PREFERRED_SIZE,
                    javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        sampleAvgJPanelLayout.setVerticalGroup(sampleAvgJPanelLayout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING).addGroup(
            javax.swing.GroupLayout.Alignment.TRAILING,
            sampleAvgJPanelLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(
                    sampleAvgJPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(lightSpectraAvgJLabel)
                        .addComponent(lightSpectraAvgJSpinner, javax.swing.GroupLayout.PREFERRED_SIZE,
                            javax.swing.GroupLayout.DEFAULT_SIZE,
                            javax.swing.GroupLayout.PREFERRED_SIZE)).addContainerGap()));

        periodicScheduleJPanel.setBorder(javax.swing.BorderFactory
            .createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), org.openide.util.NbBundle
                .getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.periodicScheduleJPanel.border.title"))); // NOI18N
        periodicScheduleJPanel.setPreferredSize(new java.awt.Dimension(339, 163));

        perLightFrameJLabel.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.perLightFrameJLabel.text")); // NOI18N

        // This group belongs to the periodic panel. Its frame-based button starts selected before
        // any settings are loaded, and updateFrameCycleUI later sets all three groups from the
        // bean.
        buttonGroup3.add(perFrameBasedJRadioButton);
        perFrameBasedJRadioButton.setSelected(true);
        perFrameBasedJRadioButton.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.perFrameBasedJRadioButton.text")); // NOI18N
        perFrameBasedJRadioButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                perFrameBasedJRadioButtonActionPerformed(evt);
            }
        });

        buttonGroup3.add(perTimeBasedJRadioButton);
        perTimeBasedJRadioButton.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.perTimeBasedJRadioButton.text")); // NOI18N
        perTimeBasedJRadioButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                perTimeBasedJRadioButtonActionPerformed(evt);
            }
        });

        perFrameCycleUnitsJLabel.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.perFrameCycleUnitsJLabel.text")); // NOI18N

        acqIntervalJLabel.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.acqIntervalJLabel.text")); // NOI18N

        acqOffsetJLabel.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.acqOffsetJLabel.text")); // NOI18N

        // Lists every PeriodicInterval; checkPeriodicSchedule reads getIntervalSeconds from the
        // selected one. Choosing an interval only reports a change and does not check the offset
        // against it.
        periodicIntervalJComboBox.setModel(new javax.swing.DefaultComboBoxModel<PeriodicInterval>(PeriodicInterval.values()));
        periodicIntervalJComboBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                periodicIntervalJComboBoxActionPerformed(evt);
            }
        });

        acqOffsetUnitsJLabel.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.acqOffsetUnitsJLabel.text")); // NOI18N

        // Offset bounds come from PERIODIC_OFFSET_RNG. Comparing the offset with the interval
        // length is left to checkPeriodicSchedule.
        int minOffset = (Integer) SettingsV2Bean.PERIODIC_OFFSET_RNG.getMinimum();
        int maxOffset = (Integer) SettingsV2Bean.PERIODIC_OFFSET_RNG.getMaximum();
        periodicOffsetJSpinner.init(okButton, minOffset, maxOffset, 0, 1, "0");
        periodicOffsetJSpinner.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                periodicOffsetJSpinnerStateChanged(evt);
            }
        });

        // The periodic spinner holds either a sample count or a duration, but its bounds always
        // come from PERIODIC_DURATION_RNG, whichever unit is shown.
        int minDuration = (Integer) SettingsV2Bean.PERIODIC_DURATION_RNG.getMinimum();
        int maxDuration = (Integer) SettingsV2Bean.PERIODIC_DURATION_RNG.getMaximum();
        perLightFrameJSpinner.init(okButton, minDuration, maxDuration, 5, 1, "0");
        perLightFrameJSpinner.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                perLightFrameJSpinnerStateChanged(evt);
            }
        });

        javax.swing.GroupLayout periodicScheduleJPanelLayout =
            new javax.swing.GroupLayout(periodicScheduleJPanel);
        periodicScheduleJPanel.setLayout(periodicScheduleJPanelLayout);
        // Periodic panel: interval row, offset row, radio pair, then the shared light spinner with
        // its units label. The units label text is swapped by the unit switch methods.
        periodicScheduleJPanelLayout.setHorizontalGroup(periodicScheduleJPanelLayout
            .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
                periodicScheduleJPanelLayout
                    .createSequentialGroup()
                    .addContainerGap()
                    .addGroup(
                        periodicScheduleJPanelLayout
                            .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(
                                periodicScheduleJPanelLayout
                                    .createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING,
                                        false)
                                    .addGroup(
                                        periodicScheduleJPanelLayout.createSequentialGroup()
                                            .addComponent(acqIntervalJLabel)
                                            .addPreferredGap(
                                                javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(periodicIntervalJComboBox,
                                                javax.swing.GroupLayout.PREFERRED_SIZE, 98,
                                                javax.swing.GroupLayout.PREFERRED_SIZE))
                                    .addGroup(
                                        javax.swing.GroupLayout.Alignment.LEADING,
                                        periodicScheduleJPanelLayout
                                            .createSequentialGroup()
                                            .addComponent(acqOffsetJLabel)
                                            .addGap(12, 12, 12)
                                            .addComponent(periodicOffsetJSpinner,
                                                javax.swing.GroupLayout.PREFERRED_SIZE, 90,
                                                javax.swing.GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(
                                                javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                            .addComponent(acqOffsetUnitsJLabel,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)))
                            .addGroup(
                                periodicScheduleJPanelLayout.createSequentialGroup()
                                    .addComponent(perFrameBasedJRadioButton)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(perTimeBasedJRadioButton,
                                        javax.swing.GroupLayout.PREFERRED_SIZE, 188,
                                        javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(
                                periodicScheduleJPanelLayout.createSequentialGroup()
                                    .addComponent(perLightFrameJLabel)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(perLightFrameJSpinner,
                                        javax.swing.GroupLayout.PREFERRED_SIZE, 73,
                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(perFrameCycleUnitsJLabel,
                                        javax.swing.GroupLayout.PREFERRED_SIZE, 67,
                                        javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        periodicScheduleJPanelLayout.setVerticalGroup(periodicScheduleJPanelLayout
            .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
                periodicScheduleJPanelLayout
                    .createSequentialGroup()
                    .addContainerGap()
                    .addGroup(
                        periodicScheduleJPanelLayout
                            .createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(acqIntervalJLabel)
                            .addComponent(periodicIntervalJComboBox,
                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(
                        periodicScheduleJPanelLayout
                            .createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(acqOffsetJLabel)
                            .addComponent(acqOffsetUnitsJLabel)
                            .addComponent(periodicOffsetJSpinner,
                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(
                        periodicScheduleJPanelLayout
                            .createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(perFrameBasedJRadioButton)
                            .addComponent(perTimeBasedJRadioButton))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(
                        periodicScheduleJPanelLayout
                            .createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                            .addComponent(perLightFrameJLabel)
                            .addComponent(perFrameCycleUnitsJLabel)
                            .addComponent(perLightFrameJSpinner,
                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                javax.swing.GroupLayout.PREFERRED_SIZE)).addContainerGap(29,
                    Short.MAX_VALUE)));

        wiperSettingsJPanel.setBorder(javax.swing.BorderFactory
            .createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), org.openide.util.NbBundle
                .getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.wiperSettingsJPanel.border.title"))); // NOI18N

        integratedWiperEnabledJCheckBox.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.integratedWiperEnabledJCheckBox.text")); // NOI18N
        // A ChangeListener on a check box fires on rollover, arming and pressing as well as on
        // selection. One click can therefore raise several "childUpdated" events.
        integratedWiperEnabledJCheckBox.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                integratedWiperEnabledJCheckBoxStateChanged(evt);
            }
        });

        javax.swing.GroupLayout wiperSettingsJPanelLayout =
            new javax.swing.GroupLayout(wiperSettingsJPanel);
        wiperSettingsJPanel.setLayout(wiperSettingsJPanelLayout);
        wiperSettingsJPanelLayout.setHorizontalGroup(wiperSettingsJPanelLayout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING).addGroup(
            wiperSettingsJPanelLayout.createSequentialGroup().addContainerGap()
                .addComponent(integratedWiperEnabledJCheckBox, javax.swing.GroupLayout.PREFERRED_SIZE, 183,
                    javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        wiperSettingsJPanelLayout.setVerticalGroup(wiperSettingsJPanelLayout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING).addComponent(integratedWiperEnabledJCheckBox));

        internalDeviceLoggingJPanel.setBorder(javax.swing.BorderFactory
            .createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), org.openide.util.NbBundle
                .getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.internalDeviceLoggingJPanel.border.title"))); // NOI18N

        jLabel4.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.jLabel4.text")); // NOI18N

        // A fixed list of log4j levels, from least to most verbose. updateUIFromSettings selects
        // the bean's level; a non-editable JComboBox keeps its current selection when asked to
        // select an item that is not in this list.
        comboBoxLoggingLevel.setModel(new javax.swing.DefaultComboBoxModel<Level>(
            new Level[]
            { Level.ERROR, Level.WARN, Level.INFO, Level.DEBUG, Level.TRACE }));
        comboBoxLoggingLevel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                comboBoxLoggingLevelActionPerformed(evt);
            }
        });

        labelMaxLogFile.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.labelMaxLogFile.text")); // NOI18N

        spinnerMaxFileSize.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                spinnerMaxFileSizeStateChanged(evt);
            }
        });

        labelKB.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.labelKB.text_1")); // NOI18N

        javax.swing.GroupLayout internalDeviceLoggingJPanelLayout =
            new javax.swing.GroupLayout(internalDeviceLoggingJPanel);
        internalDeviceLoggingJPanel.setLayout(internalDeviceLoggingJPanelLayout);
        internalDeviceLoggingJPanelLayout.setHorizontalGroup(internalDeviceLoggingJPanelLayout
            .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
                internalDeviceLoggingJPanelLayout
                    .createSequentialGroup()
                    .addContainerGap()
                    .addGroup(
                        internalDeviceLoggingJPanelLayout
                            .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(labelMaxLogFile, javax.swing.GroupLayout.DEFAULT_SIZE, 156,
                                Short.MAX_VALUE)
                            .addComponent(jLabel4, javax.swing.GroupLayout.DEFAULT_SIZE,
                                javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(
                        internalDeviceLoggingJPanelLayout
                            .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(comboBoxLoggingLevel,
                                javax.swing.GroupLayout.PREFERRED_SIZE, 129,
                                javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGroup(
                                internalDeviceLoggingJPanelLayout
                                    .createSequentialGroup()
                                    .addComponent(spinnerMaxFileSize,
                                        javax.swing.GroupLayout.PREFERRED_SIZE, 54,
                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(
                                        javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(labelKB, javax.swing.GroupLayout.PREFERRED_SIZE, 30,
                                        javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        internalDeviceLoggingJPanelLayout.setVerticalGroup(internalDeviceLoggingJPanelLayout
            .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
                internalDeviceLoggingJPanelLayout
                    .createSequentialGroup()
                    .addGroup(
                        internalDeviceLoggingJPanelLayout
                            .createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel4)
                            .addComponent(comboBoxLoggingLevel,
                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(
                        internalDeviceLoggingJPanelLayout
                            .createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(labelMaxLogFile,
                                javax.swing.GroupLayout.PREFERRED_SIZE, 20,
                                javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(spinnerMaxFileSize,
                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(labelKB, javax.swing.GroupLayout.DEFAULT_SIZE,
                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)).addGap(12, 12, 12)));

        frameRateJPanel.setBorder(javax.swing.BorderFactory
            .createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), org.openide.util.NbBundle
                .getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.frameRateJPanel.border.title"))); // NOI18N

        jLabel13.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.jLabel13.text")); // NOI18N

        // Display only; updateFrameRate is the only code that sets its value.
        frameRateJFormattedTextField.setEditable(false);
        // The ###0.0000 pattern shows four decimals and no grouping, so 12.5 displays as 12.5000
        // and 1234.5 as 1234.5000.
        frameRateJFormattedTextField
            .setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
                new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("###0.0000"))));

        labelSec1.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.labelSec1.text")); // NOI18N

        javax.swing.GroupLayout frameRateJPanelLayout = new javax.swing.GroupLayout(frameRateJPanel);
        frameRateJPanel.setLayout(frameRateJPanelLayout);
        frameRateJPanelLayout.setHorizontalGroup(frameRateJPanelLayout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING).addGroup(
            frameRateJPanelLayout
                .createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel13)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(frameRateJFormattedTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 60,
                    javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(labelSec1, javax.swing.GroupLayout.PREFERRED_SIZE, 120,
                    javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        frameRateJPanelLayout.setVerticalGroup(frameRateJPanelLayout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING).addGroup(
            frameRateJPanelLayout
                .createSequentialGroup()
                .addContainerGap()
                .addGroup(
                    frameRateJPanelLayout
                        .createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                        .addComponent(labelSec1)
                        .addComponent(jLabel13)
                        .addComponent(frameRateJFormattedTextField,
                            javax.swing.GroupLayout.PREFERRED_SIZE,
                            javax.swing.GroupLayout.DEFAULT_SIZE,
                            javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        pumpSettingsJPanel.setBorder(javax.swing.BorderFactory
            .createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), org.openide.util.NbBundle
                .getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.pumpSettingsJPanel.border.title"))); // NOI18N

        externalPumpEnabledJCheckBox.setText(org.openide.util.NbBundle.getMessage(GeneralSettingsPanel.class, "GeneralSettingsPanel.externalPumpEnabledJCheckBox.text")); // NOI18N
        externalPumpEnabledJCheckBox.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                externalPumpEnabledJCheckBoxStateChanged(evt);
            }
        });

        javax.swing.GroupLayout pumpSettingsJPanelLayout =
            new javax.swing.GroupLayout(pumpSettingsJPanel);
        pumpSettingsJPanel.setLayout(pumpSettingsJPanelLayout);
        pumpSettingsJPanelLayout.setHorizontalGroup(pumpSettingsJPanelLayout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING).addGroup(
            pumpSettingsJPanelLayout
                .createSequentialGroup()
                .addContainerGap()
                .addComponent(externalPumpEnabledJCheckBox, javax.swing.GroupLayout.PREFERRED_SIZE, 160,
                    javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        pumpSettingsJPanelLayout.setVerticalGroup(pumpSettingsJPanelLayout.createParallelGroup(
            javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(externalPumpEnabledJCheckBox));

        // Outer column: mode combo, the three mode panels, then the averaging, frame rate, wiper,
        // pump and logging panels. GroupLayout skips invisible components by default. Because
        // updateForOpMode hides at least two mode panels, the column shrinks to the panels that
        // are shown.
        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout
            .setHorizontalGroup(jPanel2Layout.createParallelGroup(
                javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(
                    jPanel2Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(
                            jPanel2Layout
                                .createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                .addComponent(internalDeviceLoggingJPanel,
                                    javax.swing.GroupLayout.DEFAULT_SIZE,
                                    javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(pumpSettingsJPanel, javax.swing.GroupLayout.Alignment.LEADING,
                                    javax.swing.GroupLayout.DEFAULT_SIZE,
                                    javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(wiperSettingsJPanel, javax.swing.GroupLayout.Alignment.LEADING,
                                    javax.swing.GroupLayout.DEFAULT_SIZE,
                                    javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(frameRateJPanel, javax.swing.GroupLayout.Alignment.LEADING,
                                    javax.swing.GroupLayout.DEFAULT_SIZE,
                                    javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(sampleAvgJPanel, javax.swing.GroupLayout.Alignment.LEADING,
                                    javax.swing.GroupLayout.DEFAULT_SIZE,
                                    javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(
                                    javax.swing.GroupLayout.Alignment.LEADING,
                                    jPanel2Layout
                                        .createSequentialGroup()
                                        .addComponent(jLabel1)
                                        .addGap(18, 18, 18)
                                        .addComponent(opModeJComboBox,
                                            javax.swing.GroupLayout.PREFERRED_SIZE, 136,
                                            javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addComponent(periodicScheduleJPanel,
                                    javax.swing.GroupLayout.Alignment.LEADING,
                                    javax.swing.GroupLayout.DEFAULT_SIZE, 355, Short.MAX_VALUE)
                                .addComponent(fixedTimeModeJPanel,
                                    javax.swing.GroupLayout.Alignment.LEADING,
                                    javax.swing.GroupLayout.DEFAULT_SIZE, 355, Short.MAX_VALUE)
                                .addComponent(continuousModeJPanel,
                                    javax.swing.GroupLayout.Alignment.LEADING,
                                    javax.swing.GroupLayout.DEFAULT_SIZE, 355, Short.MAX_VALUE))
                        .addContainerGap()));
        // The mode panels get fixed heights of 123, 148 and 160. The remaining panels take their
        // preferred heights, and the final gap may grow.
        jPanel2Layout
            .setVerticalGroup(jPanel2Layout.createParallelGroup(
                javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(
                    jPanel2Layout
                        .createSequentialGroup()
                        .addContainerGap()
                        .addGroup(
                            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 17,
                                    javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(opModeJComboBox, javax.swing.GroupLayout.PREFERRED_SIZE,
                                    javax.swing.GroupLayout.DEFAULT_SIZE,
                                    javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(continuousModeJPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 123,
                            javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(fixedTimeModeJPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 148,
                            javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(periodicScheduleJPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 160,
                            javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(sampleAvgJPanel, javax.swing.GroupLayout.PREFERRED_SIZE,
                            javax.swing.GroupLayout.DEFAULT_SIZE,
                            javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(frameRateJPanel, javax.swing.GroupLayout.PREFERRED_SIZE,
                            javax.swing.GroupLayout.DEFAULT_SIZE,
                            javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(wiperSettingsJPanel, javax.swing.GroupLayout.PREFERRED_SIZE,
                            javax.swing.GroupLayout.DEFAULT_SIZE,
                            javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(pumpSettingsJPanel, javax.swing.GroupLayout.PREFERRED_SIZE,
                            javax.swing.GroupLayout.DEFAULT_SIZE,
                            javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(internalDeviceLoggingJPanel,
                            javax.swing.GroupLayout.PREFERRED_SIZE,
                            javax.swing.GroupLayout.DEFAULT_SIZE,
                            javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // The panel's own layout gives jPanel2 its preferred height. updateSize then sizes the
        // outer panel from jPanel2's height.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE,
                javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE,
                javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE));
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Shows the sub-panel for the newly chosen mode, then reports the edit. This handler also runs
     * when updateUIFromSettings selects the bean's mode, because JComboBox.setSelectedItem fires
     * an action event.
     */
    private void opModeJComboBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_opModeJComboBoxActionPerformed
    {//GEN-HEADEREND:event_opModeJComboBoxActionPerformed
        OperationalMode opMode = (OperationalMode) opModeJComboBox.getSelectedItem();
        updateForOpMode(opMode);
        if (pcSupport != null)
        {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }//GEN-LAST:event_opModeJComboBoxActionPerformed

    /**
     * Frame-based button on the continuous panel. It copies the choice to the periodic and
     * fixed-time groups and switches the shared spinners from durations to frame counts.
     * setSelected on the other buttons fires no action event, so their handlers do not run again.
     */
    private void frameBasedJRadioButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_frameBasedJRadioButtonActionPerformed
    {//GEN-HEADEREND:event_frameBasedJRadioButtonActionPerformed
        // Re-clicking the selected button still fires; the spinners already show frame counts.
        if (perFrameBasedJRadioButton.isSelected())
        {
            return;
        }
        perFrameBasedJRadioButton.setSelected(true);
        frameBasedJRadioButton1.setSelected(true);
        boolean isInitialization = false;
        // false makes updateForFrameCycleMode save the durations now on screen into the tmp fields
        // before it loads the frame counts.
        updateForFrameCycleMode(isInitialization);
        if (pcSupport != null)
        {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }//GEN-LAST:event_frameBasedJRadioButtonActionPerformed

    /**
     * Time-based button on the continuous panel. It copies the choice to the periodic and
     * fixed-time groups, then saves the frame counts on screen and loads the stored durations.
     */
    private void timeBasedJRadioButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_timeBasedJRadioButtonActionPerformed
    {//GEN-HEADEREND:event_timeBasedJRadioButtonActionPerformed
        // Re-clicking the selected button still fires; the spinners already show durations.
        if (perTimeBasedJRadioButton.isSelected())
        {
            return;
        }
        perTimeBasedJRadioButton.setSelected(true);
        timeBasedJRadioButton1.setSelected(true);
        boolean isInitialization = false;
        updateForTimeCycleMode(isInitialization);
        if (pcSupport != null)
        {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }//GEN-LAST:event_timeBasedJRadioButtonActionPerformed

    /**
     * Same steps as the continuous frame-based handler, started from the fixed-time panel's
     * button.
     */
    private void frameBasedJRadioButton1ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_frameBasedJRadioButton1ActionPerformed
    {//GEN-HEADEREND:event_frameBasedJRadioButton1ActionPerformed
        // Re-clicking the selected button still fires; the spinners already show frame counts.
        if (perFrameBasedJRadioButton.isSelected())
        {
            return;
        }
        perFrameBasedJRadioButton.setSelected(true);
        frameBasedJRadioButton1.setSelected(true);
        boolean isInitialization = false;
        updateForFrameCycleMode(isInitialization);
        if (pcSupport != null)
        {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }//GEN-LAST:event_frameBasedJRadioButton1ActionPerformed

    /**
     * Fixed-time panel's time-based button. It copies the choice to the periodic and continuous
     * groups before switching the spinners to durations.
     */
    private void timeBasedJRadioButton1ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_timeBasedJRadioButton1ActionPerformed
    {//GEN-HEADEREND:event_timeBasedJRadioButton1ActionPerformed
        // Re-clicking the selected button still fires; the spinners already show durations.
        if (perTimeBasedJRadioButton.isSelected())
        {
            return;
        }
        perTimeBasedJRadioButton.setSelected(true);
        timeBasedJRadioButton.setSelected(true);
        boolean isInitialization = false;
        updateForTimeCycleMode(isInitialization);
        if (pcSupport != null)
        {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }//GEN-LAST:event_timeBasedJRadioButton1ActionPerformed

    /**
     * Periodic panel's frame-based button. Its guard tests the fixed-time button, which matches
     * this group whenever the handlers have copied a choice across.
     */
    private void perFrameBasedJRadioButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_perFrameBasedJRadioButtonActionPerformed
    {//GEN-HEADEREND:event_perFrameBasedJRadioButtonActionPerformed
        // Re-clicking the selected button still fires; the spinners already show frame counts.
        if (frameBasedJRadioButton1.isSelected())
        {
            return;
        }
        frameBasedJRadioButton.setSelected(true);
        frameBasedJRadioButton1.setSelected(true);
        boolean isInitialization = false;
        updateForFrameCycleMode(isInitialization);
        if (pcSupport != null)
        {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }//GEN-LAST:event_perFrameBasedJRadioButtonActionPerformed

    /**
     * Periodic panel's time-based button. It copies the choice to both cycle panels and switches
     * every spinner to durations.
     */
    private void perTimeBasedJRadioButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_perTimeBasedJRadioButtonActionPerformed
    {//GEN-HEADEREND:event_perTimeBasedJRadioButtonActionPerformed
        // Re-clicking the selected button still fires; the spinners already show durations.
        if (timeBasedJRadioButton1.isSelected())
        {
            return;
        }
        timeBasedJRadioButton.setSelected(true);
        timeBasedJRadioButton1.setSelected(true);
        boolean isInitialization = false;
        updateForTimeCycleMode(isInitialization);
        if (pcSupport != null)
        {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }//GEN-LAST:event_perTimeBasedJRadioButtonActionPerformed

    /**
     * Notifies the frame-rate listener on every change, even before pcSupport exists.
     * frameRateListener must therefore already be set when updateUIFromSettings loads this
     * spinner.
     */
    private void lightSpectraAvgJSpinnerStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_lightSpectraAvgJSpinnerStateChanged
    {//GEN-HEADEREND:event_lightSpectraAvgJSpinnerStateChanged
        frameRateListener.updateFrameRate();
        if (pcSupport != null)
        {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }//GEN-LAST:event_lightSpectraAvgJSpinnerStateChanged

    /**
     * The interval, offset, cycle, wiper, pump and logging handlers only report the edit. Their
     * values are read later, in getSettingsFromUI.
     */
    private void periodicIntervalJComboBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_periodicIntervalJComboBoxActionPerformed
    {//GEN-HEADEREND:event_periodicIntervalJComboBoxActionPerformed
        if (pcSupport != null)
        {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }//GEN-LAST:event_periodicIntervalJComboBoxActionPerformed

    /**
     * An offset change can make checkPeriodicSchedule fail, but the check runs only when a caller
     * asks for it.
     */
    private void periodicOffsetJSpinnerStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_periodicOffsetJSpinnerStateChanged
    {//GEN-HEADEREND:event_periodicOffsetJSpinnerStateChanged
        if (pcSupport != null)
        {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }//GEN-LAST:event_periodicOffsetJSpinnerStateChanged

    /**
     * Whether the value is frames or seconds depends on the periodic radio pair. Either way only
     * the change is reported.
     */
    private void perLightFrameJSpinnerStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_perLightFrameJSpinnerStateChanged
    {//GEN-HEADEREND:event_perLightFrameJSpinnerStateChanged
        if (pcSupport != null)
        {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }//GEN-LAST:event_perLightFrameJSpinnerStateChanged

    /**
     * This also fires when the unit switches or syncFixedandContinuousPanels set the value in
     * code. A single unit switch can therefore raise several events.
     */
    private void lightFrameJSpinnerStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_lightFrameJSpinnerStateChanged
    {//GEN-HEADEREND:event_lightFrameJSpinnerStateChanged
        if (pcSupport != null)
        {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }//GEN-LAST:event_lightFrameJSpinnerStateChanged

    private void darkFrameJSpinnerStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_darkFrameJSpinnerStateChanged
    {//GEN-HEADEREND:event_darkFrameJSpinnerStateChanged
        if (pcSupport != null)
        {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }//GEN-LAST:event_darkFrameJSpinnerStateChanged

    /**
     * Fixed-time copy. Its value reaches the bean only through the sync into the continuous
     * spinner at the start of getSettingsFromUI.
     */
    private void lightFrameJSpinner1StateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_lightFrameJSpinner1StateChanged
    {//GEN-HEADEREND:event_lightFrameJSpinner1StateChanged
        if (pcSupport != null)
        {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }//GEN-LAST:event_lightFrameJSpinner1StateChanged

    private void darkFrameJSpinner1StateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_darkFrameJSpinner1StateChanged
    {//GEN-HEADEREND:event_darkFrameJSpinner1StateChanged
        if (pcSupport != null)
        {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }//GEN-LAST:event_darkFrameJSpinner1StateChanged

    /**
     * The wiper box counts only while its panel is visible; see the device-type selection in
     * getSettingsFromUI.
     */
    private void integratedWiperEnabledJCheckBoxStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_integratedWiperEnabledJCheckBoxStateChanged
    {//GEN-HEADEREND:event_integratedWiperEnabledJCheckBoxStateChanged
        if (pcSupport != null)
        {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }//GEN-LAST:event_integratedWiperEnabledJCheckBoxStateChanged

    /**
     * The pump box counts only while the pump panel is visible, and a ticked wiper on a visible
     * wiper panel takes precedence over it.
     */
    private void externalPumpEnabledJCheckBoxStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_externalPumpEnabledJCheckBoxStateChanged
    {//GEN-HEADEREND:event_externalPumpEnabledJCheckBoxStateChanged
        if (pcSupport != null)
        {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }//GEN-LAST:event_externalPumpEnabledJCheckBoxStateChanged

    private void spinnerMaxFileSizeStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_spinnerMaxFileSizeStateChanged
    {//GEN-HEADEREND:event_spinnerMaxFileSizeStateChanged
        if (pcSupport != null)
        {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }//GEN-LAST:event_spinnerMaxFileSizeStateChanged

    /**
     * This also runs when updateUIFromSettings selects the bean's level. During the first
     * initialize pcSupport is still null then, so no event is fired.
     */
    private void comboBoxLoggingLevelActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_comboBoxLoggingLevelActionPerformed
    {//GEN-HEADEREND:event_comboBoxLoggingLevelActionPerformed
        if (pcSupport != null)
        {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }//GEN-LAST:event_comboBoxLoggingLevelActionPerformed

    /**
     * Shows the given rate in the read-only field using the four-decimal pattern. A null leaves
     * the field blank.
     */
    protected void updateFrameRate(Double frameRate)
    {
        frameRateJFormattedTextField.setValue(frameRate);
    }

    /**
     * Sizes the panel to fit the visible sub-panels. The height is jPanel2's current height plus
     * 10 pixels and the width stays as it is; both the preferred and the actual size are set
     * before the repack listener is asked to repack. With jPanel2 at 600 pixels, the panel becomes
     * 610 high.
     */
    private void updateSize()
    {
        int topPanelHt = jPanel2.getHeight();
        int requiredExtra = 10;
        int height = topPanelHt + requiredExtra;
        int width = this.getWidth();
        Dimension size = new Dimension(width, height);
        setPreferredSize(size);
        setSize(size);
        // repackListener has no null check. updateForOpMode queues this call, so initialize must
        // set the listener before that queued call runs.
        repackListener.repack();
    }

    /**
     * Copies the light, dark and frame-based state from the current mode's panel to the other
     * cycle panel. FIXEDTIME copies the fixed-time values into the continuous set, CONTINUOUS
     * copies the other way, and other modes copy nothing. For example, leaving CONTINUOUS with
     * light 20 and dark 1 leaves the fixed-time spinners at 20 and 1.
     */
    private void syncFixedandContinuousPanels()
    {
        if (currentOperationalMode.equals(OperationalMode.FIXEDTIME))
        {
            darkFrameJSpinner.setValue(darkFrameJSpinner1.getValue());
            lightFrameJSpinner.setValue(lightFrameJSpinner1.getValue());
            frameBasedJRadioButton.setSelected(frameBasedJRadioButton1.isSelected());
        }
        else if (currentOperationalMode.equals(OperationalMode.CONTINUOUS))
        {
            darkFrameJSpinner1.setValue(darkFrameJSpinner.getValue());
            lightFrameJSpinner1.setValue(lightFrameJSpinner.getValue());
            frameBasedJRadioButton1.setSelected(frameBasedJRadioButton.isSelected());
        }
    }

    /**
     * Switches the form to opMode in an order that matters. First it saves the spinner values of
     * the mode being left into the tmp fields and sets sub-panel visibility. Then it syncs the
     * continuous and fixed-time spinners while currentOperationalMode still names the old mode,
     * and only after that records the new mode. The resize is queued on the event queue rather
     * than done inline.
     */
    private void updateForOpMode(OperationalMode opMode)
    {
        // Which tmp pair receives the values depends on the mode being left and on its radio
        // button: frame counts when frame-based is selected, durations otherwise.
        switch (currentOperationalMode)
        {
            case CONTINUOUS:
                if (frameBasedJRadioButton.isSelected())
                {
                    tmpDarkFrames = (Integer) darkFrameJSpinner.getValue();
                    tmpLightFrames = (Integer) lightFrameJSpinner.getValue();
                }
                else
                {
                    tmpDarkDuration = (Integer) darkFrameJSpinner.getValue();
                    tmpLightDuration = (Integer) lightFrameJSpinner.getValue();
                }
                break;
            case FIXEDTIME:
                if (frameBasedJRadioButton1.isSelected())
                {
                    tmpDarkFrames = (Integer) darkFrameJSpinner1.getValue();
                    tmpLightFrames = (Integer) lightFrameJSpinner1.getValue();
                }
                else
                {
                    tmpDarkDuration = (Integer) darkFrameJSpinner1.getValue();
                    tmpLightDuration = (Integer) lightFrameJSpinner1.getValue();
                }
                break;
            // Periodic mode has a single spinner, so only the periodic light value is saved.
            case PERIODIC:
                if (perFrameBasedJRadioButton.isSelected())
                {
                    tmpPerLightFrames = (Integer) perLightFrameJSpinner.getValue();
                }
                else
                {
                    tmpPerLightDuration = (Integer) perLightFrameJSpinner.getValue();
                }
                break;
            // The remaining modes show no cycle spinners, so nothing is saved.
            default:
                break;
        }

        switch (opMode)
        {
            case CONTINUOUS:
                continuousModeJPanel.setVisible(true);
                fixedTimeModeJPanel.setVisible(false);
                periodicScheduleJPanel.setVisible(false);
                break;
            case FIXEDTIME:
                continuousModeJPanel.setVisible(false);
                fixedTimeModeJPanel.setVisible(true);
                periodicScheduleJPanel.setVisible(false);
                break;
            case PERIODIC:
                continuousModeJPanel.setVisible(false);
                fixedTimeModeJPanel.setVisible(false);
                periodicScheduleJPanel.setVisible(true);
                break;
            // These modes show no cycle or schedule controls here, so all three mode panels are
            // hidden.
            case POLLED:
            case SDI_12:
            case APF:
                continuousModeJPanel.setVisible(false);
                fixedTimeModeJPanel.setVisible(false);
                periodicScheduleJPanel.setVisible(false);
                break;
            default:
                break;
        }

        // Must run before currentOperationalMode changes, because the copy direction comes from
        // the mode being left.
        syncFixedandContinuousPanels();

        currentOperationalMode = opMode;

        // Deferred so that jPanel2 is measured in a later event, not inside the handler that just
        // changed panel visibility.
        EventQueue.invokeLater(() ->
        {
            updateSize();
        });
    }

    /**
     * Puts every cycle control in frame-count form. It sets frame wording on the five units
     * labels, saves the durations on screen unless initializing, and loads the stored frame counts
     * into the continuous, fixed-time and periodic spinners.
     */
    private void updateForFrameCycleMode(boolean isInitialization)
    {
        // The selected mode decides which of the two cycle spinner sets supplies the durations
        // being saved.
        OperationalMode opMode = (OperationalMode) opModeJComboBox.getSelectedItem();
        lightFrameCycleUnitsJLabel.setText(NbBundle.getMessage(GeneralSettingsPanel.class,
            "GeneralSettingsPanel.lightFrameCycleUnitsJLabel.text"));
        darkFrameCycleUnitsJLabel.setText(NbBundle.getMessage(GeneralSettingsPanel.class,
            "GeneralSettingsPanel.darkFrameCycleUnitsJLabel.text"));
        lightFrameCycleUnitsJLabel1.setText(NbBundle.getMessage(GeneralSettingsPanel.class,
            "GeneralSettingsPanel.lightFrameCycleUnitsJLabel1.text"));
        darkFrameCycleUnitsJLabel1.setText(NbBundle.getMessage(GeneralSettingsPanel.class,
            "GeneralSettingsPanel.darkFrameCycleUnitsJLabel1.text"));
        perFrameCycleUnitsJLabel.setText(NbBundle.getMessage(GeneralSettingsPanel.class,
            "GeneralSettingsPanel.perFrameCycleUnitsJLabel(frame).text"));
        // Skipped during initialization: the tmp fields then already hold the bean's values, and
        // the spinners still hold startup values that would overwrite them.
        if (!isInitialization)
        {
            if (opMode.equals(OperationalMode.CONTINUOUS))
            {
                tmpDarkDuration = (Integer) darkFrameJSpinner.getValue();
                tmpLightDuration = (Integer) lightFrameJSpinner.getValue();
            }
            else if (opMode.equals(OperationalMode.FIXEDTIME))
            {
                tmpDarkDuration = (Integer) darkFrameJSpinner1.getValue();
                tmpLightDuration = (Integer) lightFrameJSpinner1.getValue();
            }
            // The periodic duration is saved in every mode, because the periodic spinner always
            // exists.
            tmpPerLightDuration = (Integer) perLightFrameJSpinner.getValue();
        }
        // Both cycle sets receive the same frame counts, which keeps continuous and fixed-time in
        // step. Each setValue raises a spinner change event, and so a "childUpdated" once
        // pcSupport is set.
        lightFrameJSpinner.setValue(tmpLightFrames);
        darkFrameJSpinner.setValue(tmpDarkFrames);
        lightFrameJSpinner1.setValue(tmpLightFrames);
        darkFrameJSpinner1.setValue(tmpDarkFrames);
        perLightFrameJSpinner.setValue(tmpPerLightFrames);
    }

    /**
     * Counterpart of updateForFrameCycleMode. It sets time wording on the labels, saves the frame
     * counts on screen unless initializing, then loads the stored durations into all five
     * spinners.
     */
    private void updateForTimeCycleMode(boolean isInitialization)
    {
        OperationalMode opMode = (OperationalMode) opModeJComboBox.getSelectedItem();
        lightFrameCycleUnitsJLabel.setText(NbBundle.getMessage(GeneralSettingsPanel.class,
            "GeneralSettingsPanel.timeLightFrameCycleUnitsJLabel.text"));
        darkFrameCycleUnitsJLabel.setText(NbBundle.getMessage(GeneralSettingsPanel.class,
            "GeneralSettingsPanel.timeDarkFrameCycleUnitsJLabel.text"));
        lightFrameCycleUnitsJLabel1.setText(NbBundle.getMessage(GeneralSettingsPanel.class,
            "GeneralSettingsPanel.timeLightFrameCycleUnitsJLabel1.text"));
        darkFrameCycleUnitsJLabel1.setText(NbBundle.getMessage(GeneralSettingsPanel.class,
            "GeneralSettingsPanel.timeDarkFrameCycleUnitsJLabel1.text"));
        perFrameCycleUnitsJLabel.setText(NbBundle.getMessage(GeneralSettingsPanel.class,
            "GeneralSettingsPanel.perFrameCycleUnitsJLabel.text"));

        // Outside CONTINUOUS and FIXEDTIME the cycle frame counts are not read, so tmpDarkFrames
        // and tmpLightFrames keep their earlier values.
        if (!isInitialization)
        {
            if (opMode.equals(OperationalMode.CONTINUOUS))
            {
                tmpDarkFrames = (Integer) darkFrameJSpinner.getValue();
                tmpLightFrames = (Integer) lightFrameJSpinner.getValue();
            }
            else if (opMode.equals(OperationalMode.FIXEDTIME))
            {
                tmpDarkFrames = (Integer) darkFrameJSpinner1.getValue();
                tmpLightFrames = (Integer) lightFrameJSpinner1.getValue();
            }
            tmpPerLightFrames = (Integer) perLightFrameJSpinner.getValue();
        }
        // For example, with tmpLightDuration 30 and tmpDarkDuration 5, both light spinners show 30
        // and both dark spinners show 5.
        lightFrameJSpinner.setValue(tmpLightDuration);
        darkFrameJSpinner.setValue(tmpDarkDuration);
        lightFrameJSpinner1.setValue(tmpLightDuration);
        darkFrameJSpinner1.setValue(tmpDarkDuration);
        perLightFrameJSpinner.setValue(tmpPerLightDuration);
    }

    /**
     * Loads all six tmp fields from the bean, selects the matching button in each of the three
     * groups, and calls the unit switch with isInitialization true, so the spinners show the
     * bean's values in the bean's units. Any other OperationalControl leaves the buttons and
     * spinners untouched.
     */
    private void updateFrameCycleUI(SettingsV2Bean settings)
    {
        tmpDarkDuration = settings.getDarkDuration();
        tmpLightDuration = settings.getLightDuration();
        tmpDarkFrames = settings.getOutputCycleDarkFrames();
        tmpLightFrames = settings.getOutputCycleLightFrames();
        tmpPerLightDuration = settings.getPeriodicDuration();
        tmpPerLightFrames = settings.getPeriodicSamples();

        boolean isInitialization = true;
        OperationalControl opControl = settings.getOperationalControl();
        // The buttons are changed with setSelected, which fires no action event, so none of the
        // radio handlers run here.
        switch (opControl)
        {
            case Duration:
                timeBasedJRadioButton.setSelected(true);
                timeBasedJRadioButton1.setSelected(true);
                perTimeBasedJRadioButton.setSelected(true);
                updateForTimeCycleMode(isInitialization);
                break;
            case Samples:
                perFrameBasedJRadioButton.setSelected(true);
                frameBasedJRadioButton.setSelected(true);
                frameBasedJRadioButton1.setSelected(true);
                updateForFrameCycleMode(isInitialization);
                break;
            default:
                break;
        }
    }

    /**
     * Fills every control from the bean. The operational mode is applied last, after the cycle,
     * fixed time, averaging, periodic, pump or wiper and logging controls. That way
     * updateForOpMode saves the final spinner values, and its queued resize measures the panel
     * with every visibility already set.
     */
    protected void updateUIFromSettings(SettingsV2Bean settings)
    {
        // do frame cycle - depends on operational control settings
        updateFrameCycleUI(settings);

        // do fixed time mode
        fixedAcqTimeJSpinner.setValue((double) settings.getDeployFixedOperationalTime());

        // do sample avg
        lightSpectraAvgJSpinner.setValue(settings.getNumLightAvg());

        // do periodic settings
        periodicIntervalJComboBox.setSelectedItem(settings.getPeriodicInterval());
        // Selecting the interval and setting the offset fire their handlers, which report a change
        // only once pcSupport is set.
        periodicOffsetJSpinner.setValue(settings.getPeriodicOffset());

        // show the pump or the wiper panel depending on the device hardware
        SUNAComUIController controller = SUNAComUIController.getInstance();
        // The power port takes precedence: a device that reports both a power port and a wiper
        // shows only the pump panel.
        if (controller.hasExternalPowerPort())
        { // Pump
            pumpSettingsJPanel.setVisible(true);
            wiperSettingsJPanel.setVisible(false);
        }
        else if (controller.hasIntegratedWiper())
        {
            pumpSettingsJPanel.setVisible(false);
            wiperSettingsJPanel.setVisible(true);
        }
        else
        {
            pumpSettingsJPanel.setVisible(false);
            wiperSettingsJPanel.setVisible(false);
        }

        // The check boxes follow the bean's device type even when their panel is hidden;
        // getSettingsFromUI ignores the box of a hidden panel.
        ExternalDeviceType deviceType = settings.getExtDeviceType();
        // NONE clears both boxes, and PUMP or WIPER selects only its own box. Any other value
        // leaves both boxes as they were.
        switch (deviceType)
        {
            case NONE:
                externalPumpEnabledJCheckBox.setSelected(false);
                integratedWiperEnabledJCheckBox.setSelected(false);
                break;
            case PUMP:
                externalPumpEnabledJCheckBox.setSelected(true);
                integratedWiperEnabledJCheckBox.setSelected(false);
                break;
            case WIPER:
                externalPumpEnabledJCheckBox.setSelected(false);
                integratedWiperEnabledJCheckBox.setSelected(true);
                break;
            default:
                break;
        }

        // check for internal logging - if no internalLogging hide panel
        if (controller.hasInternalLogging())
        {
            // Level and size are loaded only when the device has internal logging. Otherwise the
            // hidden controls keep their startup values, and getSettingsFromUI still writes those
            // into the bean.
            internalDeviceLoggingJPanel.setVisible(true);
            comboBoxLoggingLevel.setSelectedItem(settings.getDeviceLogLevel());
            spinnerMaxFileSize.setValue(settings.getDeviceLogSize());
        }
        else
        {
            internalDeviceLoggingJPanel.setVisible(false);
        }

        OperationalMode opMode = settings.getDeployOperationalMode();
        // Set before setSelectedItem, which fires the combo's action handler. That handler runs
        // updateForOpMode, whose first switch throws NullPointerException if
        // currentOperationalMode is null.
        currentOperationalMode = opMode;
        opModeJComboBox.setSelectedItem(opMode);
        // Runs the switch again directly. The mode is already current by now, so this pass saves
        // the same values, shows the same panels and queues one more resize.
        updateForOpMode(opMode);
    }

    /**
     * Writes the form back into the bean. For each light, dark and periodic pair, the spinner
     * supplies the value in the unit on screen and the tmp field supplies the other. For example,
     * under Duration with the light spinner at 30 and tmpLightFrames at 20, the light duration
     * becomes 30 and the light frames 20.
     */
    protected void getSettingsFromUI(SettingsV2Bean settings)
    {
        // do fixed and continuous settings
        syncFixedandContinuousPanels();
        // Runs after the sync above, which puts the fixed-time values into the continuous spinners
        // when FIXEDTIME is current. The continuous set is therefore read for both modes.
        settings.setDeployOperationalMode((OperationalMode) opModeJComboBox.getSelectedItem());
        // The continuous panel's button decides the control type, as in checkPeriodicSchedule.
        OperationalControl opControl =
            frameBasedJRadioButton.isSelected() ? OperationalControl.Samples : OperationalControl.Duration;

        settings.setOperationalControl(opControl);
        switch (opControl)
        {
            case Duration:
                settings.setOutputCycleLightFrames(tmpLightFrames);
                settings.setOutputCycleDarkFrames(tmpDarkFrames);
                settings.setLightDuration((Integer) lightFrameJSpinner.getValue());
                settings.setDarkDuration((Integer) darkFrameJSpinner.getValue());
                break;
            case Samples:
                settings.setOutputCycleLightFrames((Integer) lightFrameJSpinner.getValue());
                settings.setOutputCycleDarkFrames((Integer) darkFrameJSpinner.getValue());
                settings.setLightDuration(tmpLightDuration);
                settings.setDarkDuration(tmpDarkDuration);
                break;
            default:
                break;
        }

        // do fixed time
        settings.setDeployFixedOperationalTime(((Double) fixedAcqTimeJSpinner.getValue()).intValue());

        // do periodic settings
        settings.setPeriodicInterval((PeriodicInterval) periodicIntervalJComboBox.getSelectedItem());
        // The offset is saved as shown. Whether it fits the interval is checked only by
        // checkPeriodicSchedule, which this method does not call.
        settings.setPeriodicOffset((Integer) periodicOffsetJSpinner.getValue());
        // The periodic pair follows the same rule: the spinner gives the value in the unit on
        // screen and the tmp field gives the other.
        switch (opControl)
        {
            case Duration:
                settings.setPeriodicDuration((Integer) perLightFrameJSpinner.getValue());
                settings.setPeriodicSamples(tmpPerLightFrames);
                break;
            case Samples:
                settings.setPeriodicDuration(tmpPerLightDuration);
                settings.setPeriodicSamples((Integer) perLightFrameJSpinner.getValue());
                break;
            default:
                break;
        }

        // do the wiper/pump settings
        ExternalDeviceType deviceType = ExternalDeviceType.NONE;
        // The wiper is tested first. Each device counts only when its panel is visible and its box
        // is ticked, so a device showing neither panel always yields NONE.
        if (wiperSettingsJPanel.isVisible() && integratedWiperEnabledJCheckBox.isSelected())
        {
            deviceType = ExternalDeviceType.WIPER;
        }
        else if (pumpSettingsJPanel.isVisible() && externalPumpEnabledJCheckBox.isSelected())
        {
            deviceType = ExternalDeviceType.PUMP;
        }
        settings.setExtDeviceType(deviceType);

        // do internal logging settings
        settings.setDeviceLogLevel((Level) comboBoxLoggingLevel.getSelectedItem());
        // The level and size are written even when the logging panel is hidden.
        settings.setDeviceLogSize((Integer) spinnerMaxFileSize.getValue());

        // do sample avg
        settings.setNumLightAvg(getCurrentSampleAverages());
    }

    /** Returns the current sample average value from the UI panel. */
    protected int getCurrentSampleAverages()
    {
        // The spinner was set up with int bounds, so its value is an Integer. Callers can read the
        // averaging value here without building a bean.
        return (Integer) lightSpectraAvgJSpinner.getValue();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel acqIntervalJLabel;
    private javax.swing.JLabel acqOffsetJLabel;
    private javax.swing.JLabel acqOffsetUnitsJLabel;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.ButtonGroup buttonGroup2;
    private javax.swing.ButtonGroup buttonGroup3;
    private javax.swing.JComboBox<Level> comboBoxLoggingLevel;
    private javax.swing.JPanel continuousModeJPanel;
    private javax.swing.JLabel darkFrameCycleUnitsJLabel;
    private javax.swing.JLabel darkFrameCycleUnitsJLabel1;
    /**
     * Dark spinner of the continuous panel. It holds frames or seconds depending on the radio
     * selection, and its fixed-time twin is darkFrameJSpinner1.
     */
    private ValidatingJSpinner darkFrameJSpinner;
    private ValidatingJSpinner darkFrameJSpinner1;
    private javax.swing.JCheckBox externalPumpEnabledJCheckBox;
    private javax.swing.JLabel fixedAcqTimeJLabel;
    private ValidatingJSpinner fixedAcqTimeJSpinner;
    private javax.swing.JLabel fixedAcqTimeUnitsJLabel;
    private javax.swing.JPanel fixedTimeModeJPanel;
    private javax.swing.JRadioButton frameBasedJRadioButton;
    private javax.swing.JRadioButton frameBasedJRadioButton1;
    private javax.swing.JLabel frameCycleJLabel;
    private javax.swing.JLabel frameCycleJLabel1;
    private javax.swing.JFormattedTextField frameRateJFormattedTextField;
    private javax.swing.JPanel frameRateJPanel;
    private javax.swing.JCheckBox integratedWiperEnabledJCheckBox;
    private javax.swing.JPanel internalDeviceLoggingJPanel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JLabel labelKB;
    private javax.swing.JLabel labelMaxLogFile;
    private javax.swing.JLabel labelSec1;
    private javax.swing.JLabel lightFrameCycleUnitsJLabel;
    private javax.swing.JLabel lightFrameCycleUnitsJLabel1;
    private ValidatingJSpinner lightFrameJSpinner;
    private ValidatingJSpinner lightFrameJSpinner1;
    private javax.swing.JLabel lightSpectraAvgJLabel;
    private ValidatingJSpinner lightSpectraAvgJSpinner;
    /**
     * Its model is replaced in initialize with the hardware-filtered mode list. Selecting an item
     * runs updateForOpMode through the action handler.
     */
    private javax.swing.JComboBox<OperationalMode> opModeJComboBox;
    private javax.swing.JRadioButton perFrameBasedJRadioButton;
    private javax.swing.JLabel perFrameCycleUnitsJLabel;
    private javax.swing.JLabel perLightFrameJLabel;
    /**
     * Periodic spinner. It shows samples or seconds, paired with tmpPerLightFrames and
     * tmpPerLightDuration for the unit not on screen.
     */
    private ValidatingJSpinner perLightFrameJSpinner;
    private javax.swing.JRadioButton perTimeBasedJRadioButton;
    private javax.swing.JComboBox<PeriodicInterval> periodicIntervalJComboBox;
    /**
     * The offset spinner's value is read as an Integer in both checkPeriodicSchedule and
     * getSettingsFromUI.
     */
    private ValidatingJSpinner periodicOffsetJSpinner;
    private javax.swing.JPanel periodicScheduleJPanel;
    private javax.swing.JPanel pumpSettingsJPanel;
    private javax.swing.JPanel sampleAvgJPanel;
    private ValidatingJSpinner spinnerMaxFileSize;
    private javax.swing.JRadioButton timeBasedJRadioButton;
    private javax.swing.JRadioButton timeBasedJRadioButton1;
    private javax.swing.JPanel wiperSettingsJPanel;
    // End of variables declaration//GEN-END:variables
}
