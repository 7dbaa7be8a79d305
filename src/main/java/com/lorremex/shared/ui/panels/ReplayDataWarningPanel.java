/*
 * Builds the replay warning as a bundle label above a check box. The caller reads the state of the
 * box through doNotShowIsSelected.
 */
package com.lorremex.shared.ui.panels;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.openide.util.NbBundle;

/**
 * Warning shown before logged data are replayed, with a check box to not
 * show it again.
 */
public class ReplayDataWarningPanel extends javax.swing.JPanel {

    private static final long serialVersionUID = -3702135129356524185L;
    private final JCheckBox checkDoNotShow;

    public ReplayDataWarningPanel() {
        // Leaves a 12-pixel gap between the label and the check box, and the border adds a
        // 12-pixel margin on every side.
        setLayout(new BorderLayout(0, 12));
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        add(new JLabel(NbBundle.getMessage(ReplayDataWarningPanel.class, "ReplayDataWarningPanel.labelWarning.text")), BorderLayout.CENTER); // NOI18N
        checkDoNotShow = new JCheckBox(NbBundle.getMessage(ReplayDataWarningPanel.class, "ReplayDataWarningPanel.checkDoNotShow.text")); // NOI18N
        add(checkDoNotShow, BorderLayout.SOUTH);
    }

    /**
     * @return true if the user chose not to see this warning again.
     */
    public boolean doNotShowIsSelected() {
        return checkDoNotShow.isSelected();
    }
}
