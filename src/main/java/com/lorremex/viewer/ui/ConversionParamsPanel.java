/*
 * Builds a Swing form for choosing data-conversion options and reports the user's choices through
 * getters. The constructor first builds three titled sub-panels in initComponents. It then copies
 * each value from a ConversionParameters object into the matching widget, using a freshly
 * constructed default object when null is passed. Three action listeners turn dependent checkboxes
 * on or off as their controlling checkbox is toggled, and the constructor applies the same rules
 * once at start-up. The panel never writes back into ConversionParameters: every getter reads the
 * live widget state, so callers see whatever the user has edited.
 */
package com.lorremex.viewer.ui;

import com.lorremex.shared.convert.ConversionParameters;
import com.lorremex.shared.convert.FieldDelimiter;
import com.lorremex.shared.convert.FloatingPointFormat;
import com.lorremex.shared.ui.editorcomponents.ValidatingJSpinner;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.openide.util.NbBundle;

/**
 * Swing panel whose widgets are all created by initComponents. The constructor then fills them in,
 * so every field below is null until initComponents has run.
 */
public class ConversionParamsPanel extends JPanel {

    /** Serial version UID for backwards compatiblity when serializing. */
    private static final long serialVersionUID = -4758991218462181716L;

    // Variables declaration - do not modify                     
    private JCheckBox checkBoxApplyImmersion;
    /**
     * Frame counter and checksum options, shown together in panelErrorChecking and read back by
     * isFrameCounterSelected and isCheckSumSelected.
     */
    private JCheckBox checkBoxCheckSum;
    private JCheckBox checkBoxErrorFrames;
    private JCheckBox checkBoxExtraHeader;
    /**
     * Can be hidden by the constructor, but it still drives whether checkBoxApplyImmersion and
     * checkBoxHexFormat are enabled, both at start-up and when the user clicks it.
     */
    private JCheckBox checkBoxFittedValues;
    private JCheckBox checkBoxFormatTimeStamp;
    private JCheckBox checkBoxFrameCounter;
    private JCheckBox checkBoxHexFormat;
    private JCheckBox checkBoxOutputTimeStamp;
    private JCheckBox checkBoxLorremexTimeStamps;
    private JCheckBox checkBoxSingleFile;
    private JCheckBox checkBoxSuppressStrings;
    /**
     * Offers every value returned by FieldDelimiter.getAll(), in that order, so getFieldDelimiter
     * can safely cast the selected item back to FieldDelimiter.
     */
    private JComboBox<FieldDelimiter> comboBoxDelimiter;
    /**
     * Offers every value returned by FloatingPointFormat.getAll(), in that order; the first entry
     * is the selection until the constructor picks another.
     */
    private JComboBox<FloatingPointFormat> comboBoxFloatFormat;
    private JCheckBox displayConvertedDataJCheckbox;
    /**
     * From the layout pairings, jLabel1 labels comboBoxDelimiter, jLabel6 labels
     * comboBoxFloatFormat and jLabel7 labels textFloatPrecision, each sharing a baseline-aligned
     * row with its control.
     */
    private JLabel jLabel1;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JPanel panelConversionType;
    private JPanel panelErrorChecking;
    private JPanel panelOutputFormat;
    /**
     * Spinner for the float precision; getFloatPrecision unboxes its value as an Integer.
     */
    private ValidatingJSpinner textFloatPrecision;
    // End of variables declaration                   

    /**
     * Creates new form ConversionParamsPanel
     * 
     * @param okButton
     *            The button that fires the event to validate the JSpinner
     *            fields
     * @param params
     *            The ConversionParameters.
     * @param isFittedValuesVisible
     *            True if the fitted values checkbox should be visiable.
     * @param isApplyImmersionVisible
     *            True if the applyImmersion checkbox should be visible.
     */
    public ConversionParamsPanel(JButton okButton,
            ConversionParameters params,
            boolean isFittedValuesVisible,
            boolean isApplyImmersionVisible) {
        // Must run first, because every widget field is still null until initComponents creates
        // it.
        initComponents();
        // Hiding a checkbox only affects whether it is shown: it is still loaded from params
        // below, and its getter still reports that value.
        checkBoxFittedValues.setVisible(isFittedValuesVisible);
        checkBoxApplyImmersion.setVisible(isApplyImmersionVisible);

        // if params is null, initialize.
        if (params == null) {
            // A default-constructed ConversionParameters supplies every initial value when the
            // caller has none, so the code below never has to check for null.
            params = new ConversionParameters();
        }

        // initialize components.
        textFloatPrecision.init(okButton,
                                0,
                                10,
                                params.getFloatPrecision(),
                                1,
                                "#0");
        // JComboBox only changes the selection of a non-editable combo box to an item already in
        // its list. A delimiter not found among FieldDelimiter.getAll() therefore leaves the first
        // entry selected.
        comboBoxDelimiter.setSelectedItem(params.getFieldDelimiter());
        checkBoxExtraHeader.setSelected(params.getEnableExtraHeaderInfo());
        checkBoxFittedValues.setSelected(params.getEnableFitted());
        checkBoxApplyImmersion.setSelected(params.getEnableApplyImmersion());
        checkBoxOutputTimeStamp.setSelected(params.getEnableOutputTimeStamp());
        checkBoxFormatTimeStamp.setSelected(params.getEnableFormatTimeStamp());
        checkBoxErrorFrames.setSelected(params.getEnableErrorFrames());
        checkBoxSingleFile.setSelected(params.getEnableSingleFile());
        checkBoxFrameCounter.setSelected(params.getEnableFrameCounter());
        checkBoxCheckSum.setSelected(params.getEnableCheckSum());
        // Same rule as the delimiter: the stored float format is selected only if it matches an
        // entry from FloatingPointFormat.getAll().
        comboBoxFloatFormat.setSelectedItem(params.getFloatFormat());
        checkBoxSuppressStrings.setSelected(params.getEnableSuppressStrings());
        checkBoxHexFormat.setSelected(params.getEnableHexFormat());
        // The "display converted data" checkbox is loaded from isLoadConvertedFile, and
        // isDisplayConvertedDataSelected reports it back.
        displayConvertedDataJCheckbox.setSelected(params.isLoadConvertedFile());

        // Initialize enables/disabled.
        checkBoxApplyImmersion.setEnabled(checkBoxFittedValues.isSelected());
        // Calling setSelected from code does not fire the action listeners added in
        // initComponents, so the enable rules in checkBoxFittedValuesActionPerformed are applied
        // here by hand. For example, if params has fitted values on, apply-immersion starts
        // enabled and hex format starts disabled.
        checkBoxHexFormat.setEnabled(!checkBoxFittedValues.isSelected());
        checkBoxFormatTimeStamp.setEnabled(checkBoxOutputTimeStamp.isSelected());
        checkBoxFormatTimeStamp.setEnabled(!checkBoxSuppressStrings.isSelected());

        // Initialize checkBoxLorremexTimeStamps.
        checkBoxLorremexTimeStamps.setSelected(params.getEnableTimeStampCheck());
    }

    // Accessors.
    /**
     * Returns the FieldDelimiter.
     * 
     * @return The FieldDelimiter.
     */
    public FieldDelimiter getFieldDelimiter() {
        // Returns the live combo selection, not the value loaded from params, so it reflects any
        // change the user made.
        return (FieldDelimiter) comboBoxDelimiter.getSelectedItem();
    }

    /**
     * Returns whether the extra header is selected.
     * 
     * @return true if selected.
     */
    public boolean isExtraHeaderSelected() {
        // Like every checkbox getter here, this reports isSelected only. A checkbox that is
        // disabled or hidden still returns whatever selection it holds.
        return checkBoxExtraHeader.isSelected();
    }

    /**
     * Returns whether the fitted values is selected.
     * 
     * @return true if selected.
     */
    public boolean isFittedValuesSelected() {
        // Also decides, through the listener, whether apply-immersion and hex format can be
        // changed; it is readable even when the constructor has hidden the checkbox.
        return checkBoxFittedValues.isSelected();
    }

    /**
     * Returns whether ApplyImmersion is selected.
     * 
     * @return true ApplyImmersion is selected.
     */
    public boolean isApplyImmersionSelected() {
        // May return true while the checkbox is disabled, for example when it was loaded as
        // selected and fitted values was later turned off.
        return checkBoxApplyImmersion.isSelected();
    }

    /**
     * Returns whether the Output TimeStamp is selected.
     * 
     * @return true the Output TimeStamp is selected.
     */
    public boolean isOutputTimeStampSelected() {
        // Toggling this checkbox enables or disables checkBoxFormatTimeStamp through
        // checkBoxOutputTimeStampActionPerformed.
        return checkBoxOutputTimeStamp.isSelected();
    }

    /**
     * Returns whether the Format TimeStamp is selected.
     * 
     * @return true the Format TimeStamp is selected.
     */
    public boolean isFormatTimeStampSelected() {
        // Returns the checkbox state even while it is disabled by the output-timestamp or
        // suppress-strings rules.
        return checkBoxFormatTimeStamp.isSelected();
    }

    /**
     * Returns whether the error frames is selected.
     * 
     * @return true if selected.
     */
    public boolean isErrorFramesSelected() {
        // Error-frames option from the conversion-type panel, loaded from getEnableErrorFrames.
        return checkBoxErrorFrames.isSelected();
    }

    /**
     * Returns whether single file for output is selected.
     * 
     * @return true single file for output is selected.
     */
    public boolean isSingleFileSelected() {
        // Single-file option, loaded from getEnableSingleFile and shown last in the
        // conversion-type panel.
        return checkBoxSingleFile.isSelected();
    }

    /**
     * Returns whether frame counter is selected.
     * 
     * @return true frame counter is selected.
     */
    public boolean isFrameCounterSelected() {
        // Frame-counter option from the error-checking panel, loaded from getEnableFrameCounter.
        return checkBoxFrameCounter.isSelected();
    }

    /**
     * Returns whether check sum is selected.
     * 
     * @return true check sum is selected.
     */
    public boolean isCheckSumSelected() {
        // Checksum option from the error-checking panel, loaded from getEnableCheckSum.
        return checkBoxCheckSum.isSelected();
    }

    /**
     * Returns whether time stamp check is selected.
     * 
     * @return true time stamp check is selected.
     */
    public boolean isCheckEnableTimeStampCheck() {
        // Reads checkBoxLorremexTimeStamps, which the constructor loads from
        // getEnableTimeStampCheck.
        return checkBoxLorremexTimeStamps.isSelected();
    }

    /**
     * Returns the float format.
     * 
     * @return The float format.
     */
    public FloatingPointFormat getFloatFormat() {
        // The cast holds because the combo model is built only from FloatingPointFormat.getAll().
        return (FloatingPointFormat) comboBoxFloatFormat.getSelectedItem();
    }

    /**
     * Returns the float precision.
     * 
     * @return The float precision.
     */
    public int getFloatPrecision() {
        // Unboxes the spinner's current value. If that value is not an Integer, the cast throws
        // ClassCastException, and if it is null, unboxing throws NullPointerException.
        return (Integer) textFloatPrecision.getValue();
    }

    /**
     * Returns whether suppress strings is selected.
     * 
     * @return true suppress strings is selected.
     */
    public boolean isSuppressStringsSelected() {
        // Toggling this checkbox turns checkBoxFormatTimeStamp off when selected and back on when
        // cleared.
        return checkBoxSuppressStrings.isSelected();
    }

    /**
     * Returns whether hex format is selected.
     * 
     * @return true hex format is selected.
     */
    public boolean isHexFormatSelected() {
        // Can stay true after fitted values is selected: disabling the checkbox does not clear its
        // selection.
        return checkBoxHexFormat.isSelected();
    }

    /**
     * Returns whether the converted file should be displayed.
     * 
     * @return The value of the displayConvertedDataJCheckbox.
     */
    public boolean isDisplayConvertedDataSelected() {
        // Reads the checkbox loaded from isLoadConvertedFile in the constructor.
        return displayConvertedDataJCheckbox.isSelected();
    }

    // End Accessors.
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed"
    // desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Every widget is created before any text, model or layout is set, because the GroupLayout
        // calls below refer to components across all three panels.
        panelOutputFormat = new JPanel();
        jLabel6 = new JLabel();
        comboBoxFloatFormat = new JComboBox<>();
        jLabel7 = new JLabel();
        checkBoxHexFormat = new JCheckBox();
        checkBoxSuppressStrings = new JCheckBox();
        checkBoxFormatTimeStamp = new JCheckBox();
        textFloatPrecision = new ValidatingJSpinner();
        displayConvertedDataJCheckbox = new JCheckBox();
        panelConversionType = new JPanel();
        checkBoxSingleFile = new JCheckBox();
        checkBoxErrorFrames = new JCheckBox();
        checkBoxOutputTimeStamp = new JCheckBox();
        comboBoxDelimiter = new JComboBox<>();
        jLabel1 = new JLabel();
        checkBoxFittedValues = new JCheckBox();
        checkBoxApplyImmersion = new JCheckBox();
        checkBoxExtraHeader = new JCheckBox();
        checkBoxLorremexTimeStamps = new JCheckBox();
        panelErrorChecking = new JPanel();
        checkBoxFrameCounter = new JCheckBox();
        checkBoxCheckSum = new JCheckBox();

        // Each titled border and label text is looked up by key with NbBundle.getMessage, from the
        // resource bundle in this class's package.
        panelOutputFormat.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                NbBundle.getMessage(ConversionParamsPanel.class, "ConversionParamsPanel.panelOutputFormat.border.title"))); // NOI18N

        // Text for the float-format label; the layout pairs it with comboBoxFloatFormat.
        jLabel6.setText(NbBundle.getMessage(ConversionParamsPanel.class, "ConversionParamsPanel.jLabel6.text")); // NOI18N

        // The list from FloatingPointFormat.getAll() is copied into a typed array, and
        // DefaultComboBoxModel selects its first element by default.
        comboBoxFloatFormat.setModel(new DefaultComboBoxModel<>(FloatingPointFormat.getAll().toArray(new FloatingPointFormat[0]))
        );

        // Text for the float-precision label; the layout pairs it with textFloatPrecision.
        jLabel7.setText(NbBundle.getMessage(ConversionParamsPanel.class, "ConversionParamsPanel.jLabel7.text")); // NOI18N

        // Hex format starts with no listener of its own; its enabled state is driven by fitted
        // values.
        checkBoxHexFormat.setText(NbBundle.getMessage(ConversionParamsPanel.class, "ConversionParamsPanel.checkBoxHexFormat.text")); // NOI18N

        // Suppress strings drives the enabled state of checkBoxFormatTimeStamp.
        checkBoxSuppressStrings.setText(NbBundle.getMessage(ConversionParamsPanel.class, "ConversionParamsPanel.checkBoxSuppressStrings.text")); // NOI18N
        // Anonymous listener that forwards the click to checkBoxSuppressStringsActionPerformed, so
        // the enable rule lives in one named method.
        checkBoxSuppressStrings.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                checkBoxSuppressStringsActionPerformed(evt);
            }
        });

        // Format timestamp has no listener; output timestamp and suppress strings both change
        // whether it is enabled.
        checkBoxFormatTimeStamp.setText(NbBundle.getMessage(ConversionParamsPanel.class, "ConversionParamsPanel.checkBoxFormatTimeStamp.text")); // NOI18N

        // Text for the checkbox that isDisplayConvertedDataSelected reports.
        displayConvertedDataJCheckbox.setText(NbBundle.getMessage(ConversionParamsPanel.class, "ConversionParamsPanel.displayConvertedDataJCheckbox.text")); // NOI18N

        // Each sub-panel gets its own GroupLayout, bound to that panel, which must also be
        // installed as the panel's layout before any groups are added.
        GroupLayout panelOutputFormatLayout = new GroupLayout(panelOutputFormat);
        panelOutputFormat.setLayout(panelOutputFormatLayout);
        // Left column holds jLabel6 and jLabel7. A related gap with preferred width 22 that can
        // grow without limit pushes the combo box and spinner to the right edge, while the four
        // checkboxes span the full width.
        panelOutputFormatLayout.setHorizontalGroup(panelOutputFormatLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(panelOutputFormatLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(panelOutputFormatLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(checkBoxFormatTimeStamp)
                                .addComponent(checkBoxHexFormat)
                                .addGroup(panelOutputFormatLayout.createSequentialGroup()
                                        .addGroup(panelOutputFormatLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabel6)
                                                .addComponent(jLabel7))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 22, Short.MAX_VALUE)
                                        .addGroup(panelOutputFormatLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                .addComponent(textFloatPrecision, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                                                .addComponent(comboBoxFloatFormat, 0, 105, Short.MAX_VALUE)))
                                .addComponent(checkBoxSuppressStrings)
                                .addComponent(displayConvertedDataJCheckbox))
                        .addContainerGap())
        );

        // Linking the combo box and spinner horizontally gives both the larger of their two
        // preferred widths, so the two input columns line up.
        panelOutputFormatLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{comboBoxFloatFormat, textFloatPrecision});

        // Top to bottom: float-format row, a 5-pixel gap, precision row, an unrelated gap, then
        // suppress strings, hex format, format timestamp and display converted data, each
        // separated by a related gap.
        panelOutputFormatLayout.setVerticalGroup(panelOutputFormatLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(panelOutputFormatLayout.createSequentialGroup()
                        .addGroup(panelOutputFormatLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel6)
                                .addComponent(comboBoxFloatFormat, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(5, 5, 5)
                        .addGroup(panelOutputFormatLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel7)
                                .addComponent(textFloatPrecision, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(checkBoxSuppressStrings)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(checkBoxHexFormat)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(checkBoxFormatTimeStamp)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(displayConvertedDataJCheckbox))
        );

        // Second titled sub-panel, holding the delimiter and the conversion-type checkboxes.
        panelConversionType.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                NbBundle.getMessage(ConversionParamsPanel.class, "ConversionParamsPanel.panelConversionType.border.title"))); // NOI18N

        // Text for the single-file checkbox.
        checkBoxSingleFile.setText(NbBundle.getMessage(ConversionParamsPanel.class, "ConversionParamsPanel.checkBoxSingleFile.text")); // NOI18N

        // Text for the error-frames checkbox.
        checkBoxErrorFrames.setText(NbBundle.getMessage(ConversionParamsPanel.class, "ConversionParamsPanel.checkBoxErrorFrames.text")); // NOI18N

        // Output timestamp drives whether checkBoxFormatTimeStamp is enabled.
        checkBoxOutputTimeStamp.setText(NbBundle.getMessage(ConversionParamsPanel.class, "ConversionParamsPanel.checkBoxOutputTimeStamp.text")); // NOI18N
        // Forwards clicks to checkBoxOutputTimeStampActionPerformed.
        checkBoxOutputTimeStamp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                checkBoxOutputTimeStampActionPerformed(evt);
            }
        });

        // Delimiter choices come from FieldDelimiter.getAll(); the first becomes the default
        // selection.
        comboBoxDelimiter.setModel(new DefaultComboBoxModel<>(FieldDelimiter.getAll().toArray(new FieldDelimiter[0])));

        // Text for the delimiter label.
        jLabel1.setText(NbBundle.getMessage(ConversionParamsPanel.class, "ConversionParamsPanel.jLabel1.text")); // NOI18N

        // Fitted values drives both checkBoxApplyImmersion and checkBoxHexFormat.
        checkBoxFittedValues.setText(NbBundle.getMessage(ConversionParamsPanel.class, "ConversionParamsPanel.checkBoxFittedValues.text")); // NOI18N
        // Forwards clicks to checkBoxFittedValuesActionPerformed.
        checkBoxFittedValues.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                checkBoxFittedValuesActionPerformed(evt);
            }
        });

        // Text for the apply-immersion checkbox, which fitted values turns on and off.
        checkBoxApplyImmersion.setText(NbBundle.getMessage(ConversionParamsPanel.class, "ConversionParamsPanel.checkBoxApplyImmersion.text")); // NOI18N

        // Text for the extra-header checkbox.
        checkBoxExtraHeader.setText(NbBundle.getMessage(ConversionParamsPanel.class, "ConversionParamsPanel.checkBoxExtraHeader.text")); // NOI18N

        // Text for the checkbox that isCheckEnableTimeStampCheck reads.
        checkBoxLorremexTimeStamps.setText(NbBundle.getMessage(ConversionParamsPanel.class, "ConversionParamsPanel.checkBoxLorremexTimeStamps.text")); // NOI18N

        // Builds the layout for the conversion-type panel.
        GroupLayout panelConversionTypeLayout = new GroupLayout(panelConversionType);
        panelConversionType.setLayout(panelConversionTypeLayout);
        // The delimiter row is indented 20 pixels, with 18 pixels between the label and a combo
        // box that stretches. The checkboxes use size -1, -1, Short.MAX_VALUE so they stretch to
        // the column width.
        panelConversionTypeLayout.setHorizontalGroup(panelConversionTypeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, panelConversionTypeLayout.createSequentialGroup()
                        .addGroup(panelConversionTypeLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addGroup(GroupLayout.Alignment.LEADING, panelConversionTypeLayout.createSequentialGroup()
                                        .addGap(20, 20, 20)
                                        .addComponent(jLabel1)
                                        .addGap(18, 18, 18)
                                        .addComponent(comboBoxDelimiter, 0, -1, Short.MAX_VALUE))
                                .addGroup(panelConversionTypeLayout.createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(panelConversionTypeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(checkBoxApplyImmersion, -1, -1, Short.MAX_VALUE)
                                                .addComponent(checkBoxFittedValues, -1, -1, Short.MAX_VALUE)
                                                .addComponent(checkBoxExtraHeader, -1, -1, Short.MAX_VALUE))))
                        .addContainerGap())
                .addGroup(panelConversionTypeLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(panelConversionTypeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(panelConversionTypeLayout.createSequentialGroup()
                                        .addGroup(panelConversionTypeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(checkBoxSingleFile, -1, -1, Short.MAX_VALUE)
                                                .addComponent(checkBoxErrorFrames)
                                                .addComponent(checkBoxOutputTimeStamp, -1, -1, Short.MAX_VALUE))
                                        .addGap(10, 10, 10))
                                .addGroup(panelConversionTypeLayout.createSequentialGroup()
                                        .addComponent(checkBoxLorremexTimeStamps, -1, -1, Short.MAX_VALUE)
                                        .addContainerGap())))
        );

        // Top to bottom: delimiter row, an 18-pixel gap, then extra header, fitted values, apply
        // immersion, Lorremex timestamps, output timestamp, error frames and single file. A bottom
        // gap of 31 pixels can grow.
        panelConversionTypeLayout.setVerticalGroup(panelConversionTypeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(panelConversionTypeLayout.createSequentialGroup()
                        .addGroup(panelConversionTypeLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel1)
                                .addComponent(comboBoxDelimiter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addComponent(checkBoxExtraHeader)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(checkBoxFittedValues)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(checkBoxApplyImmersion)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(checkBoxLorremexTimeStamps)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(checkBoxOutputTimeStamp)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(checkBoxErrorFrames)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(checkBoxSingleFile)
                        .addContainerGap(31, Short.MAX_VALUE))
        );

        // Third titled sub-panel, holding the two error-checking options.
        panelErrorChecking.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                NbBundle.getMessage(ConversionParamsPanel.class, "ConversionParamsPanel.panelErrorChecking.border.title"))); // NOI18N

        // Text for the frame-counter checkbox.
        checkBoxFrameCounter.setText(NbBundle.getMessage(ConversionParamsPanel.class, "ConversionParamsPanel.checkBoxFrameCounter.text")); // NOI18N

        // Text for the checksum checkbox.
        checkBoxCheckSum.setText(NbBundle.getMessage(ConversionParamsPanel.class, "ConversionParamsPanel.checkBoxCheckSum.text")); // NOI18N

        // Builds the layout for the error-checking panel.
        GroupLayout panelErrorCheckingLayout = new GroupLayout(panelErrorChecking);
        panelErrorChecking.setLayout(panelErrorCheckingLayout);
        // The trailing container gap prefers 135 pixels, which widens the panel beyond its two
        // short checkboxes.
        panelErrorCheckingLayout.setHorizontalGroup(panelErrorCheckingLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(panelErrorCheckingLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(panelErrorCheckingLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(checkBoxFrameCounter)
                                .addComponent(checkBoxCheckSum))
                        .addContainerGap(135, Short.MAX_VALUE))
        );

        // The gap between frame counter and checksum can grow without limit, so when the panel is
        // stretched the checksum box moves to the bottom.
        panelErrorCheckingLayout.setVerticalGroup(panelErrorCheckingLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(panelErrorCheckingLayout.createSequentialGroup()
                        .addComponent(checkBoxFrameCounter)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(checkBoxCheckSum)
                        .addContainerGap())
        );

        // The outer layout places panelConversionType on the left and stacks panelOutputFormat
        // above panelErrorChecking on the right.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Each sub-panel is held at its preferred width, so the outer panel's width is their sum
        // plus the gaps.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(panelConversionType, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(panelOutputFormat, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(panelErrorChecking, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap())
        );

        // Linking the two right-hand panels horizontally gives both the wider one's preferred
        // width, so their borders line up.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{panelErrorChecking, panelOutputFormat});

        // The parallel group is not resizable, and the right column has a gap between its two
        // panels that can grow without limit. When panelConversionType is taller, that gap widens
        // so panelErrorChecking's bottom lines up with the left panel's bottom.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(panelConversionType, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(panelOutputFormat, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                                        .addComponent(panelErrorChecking, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap(-1, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Format timestamp can only be changed while output timestamp is selected; clearing output
     * timestamp greys it out but keeps its selection.
     */
    private void checkBoxOutputTimeStampActionPerformed(ActionEvent evt) {//GEN-FIRST:event_checkBoxOutputTimeStampActionPerformed
        checkBoxFormatTimeStamp.setEnabled(checkBoxOutputTimeStamp.isSelected());
    }//GEN-LAST:event_checkBoxOutputTimeStampActionPerformed

    /**
     * Apply immersion can be changed only while fitted values is selected, and hex format only
     * while it is not. Checking fitted values turns on the first and greys out the second, and
     * clearing it does the reverse.
     */
    private void checkBoxFittedValuesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_checkBoxFittedValuesActionPerformed
        checkBoxApplyImmersion.setEnabled(checkBoxFittedValues.isSelected());
        checkBoxHexFormat.setEnabled(!checkBoxFittedValues.isSelected());
    }//GEN-LAST:event_checkBoxFittedValuesActionPerformed

    /**
     * Selecting suppress strings greys out format timestamp, and clearing it enables that checkbox
     * again; its selection is left unchanged either way.
     */
    private void checkBoxSuppressStringsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_checkBoxSuppressStringsActionPerformed
        checkBoxFormatTimeStamp.setEnabled(!checkBoxSuppressStrings.isSelected());
    }//GEN-LAST:event_checkBoxSuppressStringsActionPerformed

}
