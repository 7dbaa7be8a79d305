/*
 * Shows two buttons that set the ancillary nitrate interface's DAC output to its LOW or HIGH
 * level. Each button's listener forwards to a private handler, which calls updateDACVoltageLevel
 * with the matching DACVoltage constant on the interface given to the constructor. A communication
 * or core failure is caught and written to the event log, so the panel itself shows no error. The
 * panel keeps no state besides that interface and its two buttons, which the layout places side by
 * side 22 pixels apart.
 */
package com.lorremex.shared.ui.panels;

import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.ancillary.AncillaryNitrateInterface;
import com.lorremex.shared.ancillary.DACVoltage;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class DACPanel extends JPanel {

    private static final long serialVersionUID = -4520041641122758423L;
    
    private final AncillaryNitrateInterface ancillaryInterface;
    
    private JButton buttonHigh;
    private JButton buttonLow;


    /**
     * The interface is stored before initComponents builds the buttons, and the handlers read it
     * only when a button is clicked.
     */
    public DACPanel(AncillaryNitrateInterface ancillary) {
        this.ancillaryInterface = ancillary;
        initComponents();
    }

    private void initComponents() {
        buttonLow = new JButton();
        buttonHigh = new JButton();

        buttonLow.setText("Low");
        buttonLow.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonLowActionPerformed(evt);
            }

        });

        buttonHigh.setText("High");
        buttonHigh.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonHighActionPerformed(evt);
            }

        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);

        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addContainerGap()

            .addComponent(buttonLow)
            .addGap(22, 22, 22)
            .addComponent(buttonHigh)
            .addContainerGap(
                    GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addGap(22, 22, 22)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(buttonLow)
            .addComponent(buttonHigh))
            .addContainerGap(22, Short.MAX_VALUE)
            )
        );
    }

    /**
     * Both handlers share one pattern. A failed HIGH request is logged as M6630 and a failed LOW
     * request as M6629, so log entries tell the two levels apart.
     */
    private void buttonHighActionPerformed(ActionEvent evt) {
        try {
            ancillaryInterface.updateDACVoltageLevel(DACVoltage.HIGH);
        } catch (CommInterfaceException | SharedCoreException ex) {
            EventLog.instance().error(LogMessage.M6630, "SharedCommon", ex);
        }
    }

    private void buttonLowActionPerformed(ActionEvent evt) {
        try {
            ancillaryInterface.updateDACVoltageLevel(DACVoltage.LOW);
        } catch (CommInterfaceException | SharedCoreException ex) {
            EventLog.instance().error(LogMessage.M6629, "SharedCommon", ex);
        }
       
    }
}
