/*
 * First page of the calibration wizard: a read-only field for the operational mode above a
 * read-only, word-wrapped text area in a scroll pane. Callers fill both through
 * updateAcquisitionMode and appendToResults, and the panel keeps no state beyond its controls.
 * getName returns a fixed title for the step.
 */
package com.lorremex.isus.sunacom.ui.wizard.calibrate;

import com.lorremex.isus.sunacom.settings.OperationalMode;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.openide.awt.Mnemonics;

/**
 * First wizard step: shows the instrument's operational mode and a read-only
 * results area with the active calibration file and the instructions.
 */
public final class SUNACalibrationVisualPanel1 extends JPanel {

    /** Creates new form SUNACalibrationVisualPanel1 */
    public SUNACalibrationVisualPanel1() {
        initComponents();
    }

    /**
     * Overrides getName of JPanel
     *
     * @return -  the name of the panel
     */
    @Override
    public String getName() {
        // The text is fixed, so calling setName on this panel does not change what getName
        // reports.
        return "Check operational mode and calibration file";
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        jLabel1 = new JLabel();
        textAcquisitionMode = new JTextField();
        jScrollPane1 = new JScrollPane();
        textResults = new JTextArea();

        // Mnemonics.setLocalizedText treats an & in the text as the mnemonic marker; this label
        // has none, so the text shows as written.
        Mnemonics.setLocalizedText(jLabel1, "Operational Mode:");

        // Both outputs are read-only, so the user cannot edit the values shown.
        textAcquisitionMode.setEditable(false);

        textResults.setEditable(false);
        // Wrapping at word boundaries keeps long lines inside the viewport, so only vertical
        // scrolling is needed.
        textResults.setLineWrap(true);
        textResults.setWrapStyleWord(true);
        // Ten rows set the preferred height of the area inside the scroll pane.
        textResults.setRows(10);
        jScrollPane1.setViewportView(textResults);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The label and mode field share a row, with the field preferring 280 pixels; the scroll
        // pane below prefers 397 pixels, and both stretch with the panel.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(textAcquisitionMode, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE))
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 397, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The mode row comes first, aligned on the text baseline, then the results area, which
        // prefers 200 pixels and takes any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(textAcquisitionMode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    /**
     * Shows the instrument's operational mode.
     *
     * @param mode - the operational mode read from the instrument
     */
    public void updateAcquisitionMode(OperationalMode mode) {
        // String.valueOf shows "null" rather than throwing when the mode is null.
        textAcquisitionMode.setText(String.valueOf(mode));
    }

    /**
     * Appends text to the results area.
     *
     * @param results - the text to append
     */
    public void appendToResults(String results) {
        // Text is added after what is already there with no separator, so callers supply their own
        // line breaks; nothing in this panel clears the area.
        textResults.append(results);
    }

    /**
     * Created in initComponents, which the constructor runs before any other method can reach
     * these fields.
     */
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JTextField textAcquisitionMode;
    private JTextArea textResults;
}
