/*
 * Swing form for the burn-in hours that keeps the dialog's OK button in step with the field. The
 * constructor fills the field with the instrument's value and then listens to the field's
 * document, so every insert, removal or attribute change reruns validateForm. validateForm decides
 * by parsing the text through getBurnInHours, which makes that parse the single rule for what
 * counts as valid.
 */
package com.lorremex.isus.sunacom.ui.panels;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel of the burn-in dialog: edits the number of burn-in hours. The OK button
 * handed in is enabled only while the field holds a whole number of hours that
 * is zero or more.
 */
public class BurnInPanel extends JPanel implements DocumentListener {

    private static final long serialVersionUID = -3620194316437288542L;

    // OK button of the dialog (provided as constructor argument).
    private final JButton okButton;

    // UI Controls.
    private JLabel hoursJLabel;
    private JTextField hoursJTextField;

    /**
     * Creates the burn-in panel.
     *
     * @param okButton the button this panel enables while the hours are valid
     * @param burnInHours the burn-in hours read from the instrument
     */
    public BurnInPanel(JButton okButton, int burnInHours) {
        this.okButton = okButton;
        initComponents();
        // The text is set before the listener is added, so filling the field fires no validation;
        // the explicit validateForm call that follows sets the button's first state.
        hoursJTextField.setText(Integer.toString(burnInHours));
        hoursJTextField.getDocument().addDocumentListener(this);
        validateForm();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        hoursJLabel = new JLabel("Burn-in Hours:");
        // Eight columns wide; the layout below lets it stretch.
        hoursJTextField = new JTextField(8);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The label and field sit side by side with the default gaps; the field prefers 80 pixels
        // and may grow without limit.
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(hoursJLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(hoursJTextField, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                .addContainerGap()
        );
        // Both are aligned on the text baseline, the field keeps its preferred height, and the
        // spare height goes below them.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(hoursJLabel)
                    .addComponent(hoursJTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }

    /**
     * Reads the hours from the field. Only called after OK, which is enabled
     * only while the field holds a valid value.
     *
     * @return the burn-in hours entered
     */
    public Integer getBurnInHours() {
        // Surrounding spaces are trimmed, so " 12 " reads as 12; an empty field or a value past
        // Integer.MAX_VALUE throws NumberFormatException.
        return Integer.valueOf(hoursJTextField.getText().trim());
    }

    /**
     * Disables the OK button, then enables it again only if the field holds a
     * whole number of hours that is zero or more.
     */
    private void validateForm() {
        // Disabling first means a parse failure leaves the button off; "-3" parses but fails the
        // test, so the button stays off for it too.
        okButton.setEnabled(false);
        try {
            okButton.setEnabled(getBurnInHours() >= 0);
        } catch (NumberFormatException nfEx) {
            // Not a number: OK stays disabled.
        }
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        validateForm();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        validateForm();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        // Attribute changes also revalidate, so every kind of document event keeps the button
        // current.
        validateForm();
    }
}
