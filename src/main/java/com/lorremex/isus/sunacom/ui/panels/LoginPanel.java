/*
 * Swing form with a single masked field whose text the dialog reads through getPassword. It lays
 * out a label and the field on one row and does no checking of its own.
 */
package com.lorremex.isus.sunacom.ui.panels;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle;

/**
 * Panel of the login dialog: one field for the factory password.
 */
public class LoginPanel extends JPanel {

    private static final long serialVersionUID = 5472038614411523670L;

    // UI Controls.
    private JLabel passwordJLabel;
    private JPasswordField passwordJField;

    /** Creates the login panel. */
    public LoginPanel() {
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        passwordJLabel = new JLabel("Password:");
        // Sixteen columns wide, with the typed characters masked.
        passwordJField = new JPasswordField(16);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Label then field with the default gaps; the field prefers 160 pixels and may stretch to
        // the width of the panel.
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(passwordJLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(passwordJField, GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE)
                .addContainerGap()
        );
        // Both sit on one text baseline, and the spare height goes below them.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(passwordJLabel)
                    .addComponent(passwordJField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }

    /**
     * @return the password entered
     */
    public String getPassword() {
        // Builds a String from the char array that JPasswordField returns, so each call gives a
        // new String holding the current text.
        return new String(passwordJField.getPassword());
    }
}
