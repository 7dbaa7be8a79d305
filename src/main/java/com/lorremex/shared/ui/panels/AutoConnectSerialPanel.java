/*
 * Shows an indeterminate progress bar above two read-only fields that hold a serial port name and
 * a baud rate. The constructor builds the form and starts the bar's animation. The fields first
 * show texts from the resource bundle. After that, the caller changes them only through the two
 * public setters, passing text that is already formatted.
 */
package com.lorremex.shared.ui.panels;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import org.openide.util.NbBundle;

/**
 * Panel for showing the auto connect status.
 *
 */
public class AutoConnectSerialPanel extends javax.swing.JPanel {

    private static final long serialVersionUID = 8758017351489419197L;
    private JLabel jLabel1;
    private JLabel jLabel2;
    /**
     * Runs in indeterminate mode, so it shows activity but no percentage.
     */
    private JProgressBar progressAutoConnect;
    private JTextField textBaudRate;
    private JTextField textSerialPort;

    /** Creates new form AutoConnectSerialPanel */
    public AutoConnectSerialPanel() {
        initComponents();
        // Set after initComponents, because the bar only exists once that method has created it.
        progressAutoConnect.setIndeterminate(true);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        progressAutoConnect = new JProgressBar();
        jLabel2 = new JLabel();
        textSerialPort = new JTextField();
        jLabel1 = new JLabel();
        textBaudRate = new JTextField();

        // Label texts and the fields' starting texts come from this package's resource bundle.
        jLabel2.setText(NbBundle.getMessage(AutoConnectSerialPanel.class, "AutoConnectSerialPanel.jLabel2.text")); // NOI18N

        // For display only: the user cannot type here, and only setSerialPortText changes the
        // text.
        textSerialPort.setEditable(false);
        textSerialPort.setText(NbBundle.getMessage(AutoConnectSerialPanel.class, "AutoConnectSerialPanel.textSerialPort.text")); // NOI18N

        jLabel1.setText(NbBundle.getMessage(AutoConnectSerialPanel.class, "AutoConnectSerialPanel.jLabel1.text")); // NOI18N

        textBaudRate.setEditable(false);
        textBaudRate.setText(NbBundle.getMessage(AutoConnectSerialPanel.class, "AutoConnectSerialPanel.textBaudRate.text")); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // The progress bar spans the full width, starting at 390 pixels and growing with the
        // panel. Below it the port field stretches, while the baud field stays 74 pixels wide.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addComponent(progressAutoConnect, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 390, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(textSerialPort, javax.swing.GroupLayout.DEFAULT_SIZE, 151, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(textBaudRate, javax.swing.GroupLayout.PREFERRED_SIZE, 74, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(25, 25, 25))
                );
        // The progress bar is a fixed 27 pixels high. The labels and fields beneath it share one
        // baseline.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(19, 19, 19)
                .addComponent(progressAutoConnect, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel2)
                .addComponent(textSerialPort, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabel1)
                .addComponent(textBaudRate, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Set the serial port text
     *
     * @param portName port name
     */
    public void setSerialPortText(String portName) {

        // Replaces the starting bundle text; a null name leaves the field empty.
        this.textSerialPort.setText(portName);
    }

    /**
     * Set the baud rate text
     *
     * @param baudRate baud rate
     */
    public void setBaudRateText(String baudRate) {

        // Takes the rate as text, so the caller must format it first.
        this.textBaudRate.setText(baudRate);
    }
}
