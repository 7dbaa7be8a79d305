/*
 * Displays the instrument clock next to the computer clock while the clock pushes updates. The
 * constructor registers the panel with the clock taken from the LocalClock. Each setClockTime call
 * formats the current computer time with that same clock and posts both texts to the event thread.
 * actionPerformed unregisters the panel, so the panel must be added as listener to the dialog
 * buttons for the updates to stop.
 */
package com.lorremex.shared.ui.panels;

import com.lorremex.shared.util.Clock;
import com.lorremex.shared.util.ClockListener;
import com.lorremex.shared.util.LocalClock;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

/**
 * Shows the instrument clock as it ticks beside the computer time, in the
 * dialog that synchronizes the instrument clock. The panel listens to the
 * clock until a dialog button is pressed.
 */
public class SyncTimePanel extends javax.swing.JPanel implements ClockListener, ActionListener {

    private static final long serialVersionUID = 4411508425186452071L;
    private final Clock clock;
    private final JTextField textInstrumentTime = new JTextField(24);
    private final JTextField textComputerTime = new JTextField(24);

    public SyncTimePanel(LocalClock localClock) {
        clock = localClock.getClock();
        setLayout(new GridLayout(2, 2, 12, 6));
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        textInstrumentTime.setEditable(false);
        textComputerTime.setEditable(false);
        add(new JLabel(NbBundle.getMessage(SyncTimePanel.class, "SyncTimePanel.labelInstrumentTime.text"))); // NOI18N
        add(textInstrumentTime);
        add(new JLabel(NbBundle.getMessage(SyncTimePanel.class, "SyncTimePanel.labelComputerTime.text"))); // NOI18N
        add(textComputerTime);
        // Registers only after the fields are built and added, since setClockTime writes to them.
        clock.addSyncPanel(this);
    }

    /**
     * Called by the clock every second with the instrument time.
     */
    @Override
    public void setClockTime(final String time) {
        // The computer time is read when the call arrives, not when the event thread runs. Both
        // values therefore belong to the same update and use the clock's own format.
        final String computerTime = clock.formatTime(System.currentTimeMillis());
        SwingUtilities.invokeLater(() -> {
            textInstrumentTime.setText(time);
            textComputerTime.setText(computerTime);
        });
    }

    /**
     * Any dialog button ends the listening.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        clock.removeSyncPanelListener();
    }
}
