/*
 * Shows a SettingsV2Bean's serial baud rate, output and logging frame formats, log file type and
 * size limit, and SDI-12 address in Swing controls, and lets the user edit them. initComponents
 * builds three titled sub-panels stacked in telemetryOptionsJPanel. initialize copies the bean
 * into the controls through updateUIFromSettings, and getSettingsFromUI writes the current
 * selections back into a bean. Each control's handler fires "childUpdated" through the shared
 * PropertyChangeSupport once one is set, and the baud and frame-format handlers also ask
 * frameRateListener to recompute the frame rate. Because those handlers dereference
 * frameRateListener, initialize has to run before any combo selection changes.
 */
package com.lorremex.isus.sunacom.ui.panels;

import com.lorremex.dacnet.instPkg.BaudRate;
import com.lorremex.isus.sunacom.settings.SettingsV2Bean;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.settings.DataLogFileType;
import com.lorremex.shared.settings.TransferMode;
import com.lorremex.shared.ui.editorcomponents.ValidatingJSpinner;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeSupport;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeEvent;

import org.openide.util.NbBundle;

public class TelemetrySettingsPanel extends JPanel {

    private static final long serialVersionUID = -1369112558670700833L;

    /**
     * Button handed to logFileMaxSzJSpinner.init, so the spinner is tied to the button of whatever
     * dialog built this panel.
     */
    private JButton okButton;
    /**
     * Channel for "childUpdated" notifications. It stays null until the end of initialize, and
     * every handler checks it for null before firing.
     */
    private PropertyChangeSupport pcSupport;
    /**
     * Receives updateFrameRate calls when the baud rate or a frame format changes. It is only set
     * in initialize, and the handlers call it without a null check.
     */
    private FrameRateListener frameRateListener;

    /**
     * Offers the single-character SDI-12 addresses "0" to "9" as strings. A char address therefore
     * has to be converted with String.valueOf to match an item.
     */
    private JComboBox addressComboBox;
    private JComboBox baudRateJComboBox;
    private JLabel baudRateJLabel;
    private JPanel dataLoggingJPanel;
    private JPanel dataTransmissionJPanel;
    private JLabel jLabel1;
    private JLabel logFileMaxSzJLabel;
    private ValidatingJSpinner logFileMaxSzJSpinner;
    private JLabel logFileSzUnitsJLabel;
    private JComboBox logFileTypeJComboBox;
    private JLabel logFileTypeJLabel;
    private JComboBox loggingFrameFmtJComboBox;
    private JLabel loggingFrameFmtJLabel;
    private JPanel sdi12InterfaceJPanel;
    private JPanel telemetryOptionsJPanel;
    private JComboBox transferFrameFmtJComboBox;
    private JLabel transferFrameFmtJLabel;

	/**
	 * Creates new form TelemetrySettingsPanel
	 */
    public TelemetrySettingsPanel() {
        // Uses a new JButton that belongs to no dialog, so the spinner's link to a button has no
        // visible effect.
        this(new JButton());
    }


    public TelemetrySettingsPanel(JButton okButton) {
        this.okButton = okButton;
        initComponents();
    }

    /**
     * Sets frameRateListener first because updateUIFromSettings calls setSelectedItem, which fires
     * the combo action handlers, and three of them call frameRateListener. pcSupport is assigned
     * last, so loading the initial values does not fire "childUpdated".
     */
    protected void initialize(SettingsV2Bean settings, PropertyChangeSupport pcSupport,
            FrameRateListener frameRateListener) {

        this.frameRateListener = frameRateListener;
        this.updateUIFromSettings(settings);
        this.pcSupport = pcSupport;
    }

    /**
     * Returns the first character of the selected item. The items are the digits "0" to "9", so
     * for example a selection of "7" yields '7'.
     */
    private char getSDI12Address() {
        String address = (String) addressComboBox.getSelectedItem();
        return address.charAt(0);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        telemetryOptionsJPanel = new JPanel();
        dataTransmissionJPanel = new JPanel();
        baudRateJComboBox = new JComboBox();
        transferFrameFmtJLabel = new JLabel();
        transferFrameFmtJComboBox = new JComboBox();
        baudRateJLabel = new JLabel();
        dataLoggingJPanel = new JPanel();
        logFileTypeJLabel = new JLabel();
        logFileSzUnitsJLabel = new JLabel();
        loggingFrameFmtJLabel = new JLabel();
        loggingFrameFmtJComboBox = new JComboBox();
        logFileMaxSzJLabel = new JLabel();

        logFileMaxSzJSpinner = new ValidatingJSpinner();
        // The range constant's bounds are cast to Integer, so they must be Integer objects or
        // construction fails with a ClassCastException.
        int minSz = (Integer) SettingsV2Bean.LOG_FILE_MAX_SZ_RNG.getMinimum();
        int maxSz = (Integer) SettingsV2Bean.LOG_FILE_MAX_SZ_RNG.getMaximum();
        // Limits the spinner to the bean's allowed log file size range and uses the integer-only
        // format "#0".
        logFileMaxSzJSpinner.init(okButton, minSz, maxSz, 2, 1, "#0");
        logFileTypeJComboBox = new JComboBox();
        sdi12InterfaceJPanel = new JPanel();
        jLabel1 = new JLabel();
        addressComboBox = new JComboBox();

        dataTransmissionJPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                NbBundle.getMessage(TelemetrySettingsPanel.class, "TelemetrySettingsPanel.dataTransmissionJPanel.title")));

        // The baud rate items come from SettingsV2Bean.getBaudRates(). updateUIFromSettings can
        // only select the bean's baud rate if an equal object is among these items.
        baudRateJComboBox
                .setModel(new DefaultComboBoxModel<>(SettingsV2Bean.getBaudRates()));
        baudRateJComboBox.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                baudRateJComboBoxActionPerformed(evt);
            }
        });

        transferFrameFmtJLabel.setText(NbBundle.getMessage(TelemetrySettingsPanel.class, "TelemetrySettingsPanel.transferFrameFmtJLabel.text")); // NOI18N

        // Both frame-format combos use the same TransferMode.getAllSUNAV2() list, and both
        // selections are read back as TransferMode values.
        transferFrameFmtJComboBox.setModel(new DefaultComboBoxModel(TransferMode.getAllSUNAV2().toArray()));
        transferFrameFmtJComboBox.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                transferFrameFmtJComboBoxActionPerformed(evt);
            }
        });

        baudRateJLabel.setText(NbBundle.getMessage(TelemetrySettingsPanel.class, "TelemetrySettingsPanel.baudRateJLabel.text")); // NOI18N

        GroupLayout dataTransmissionJPanelLayout = new GroupLayout(dataTransmissionJPanel);
        dataTransmissionJPanel.setLayout(dataTransmissionJPanelLayout);

        // Places the labels in one column and the combos in a second column after a fixed 25-pixel
        // gap; the combos stretch to fill the panel width.
        dataTransmissionJPanelLayout.setHorizontalGroup(
                dataTransmissionJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(dataTransmissionJPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(dataTransmissionJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(baudRateJLabel, GroupLayout.PREFERRED_SIZE, 123, GroupLayout.PREFERRED_SIZE)
                                .addComponent(transferFrameFmtJLabel))
                        .addGap(25, 25, 25)
                        .addGroup(dataTransmissionJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(transferFrameFmtJComboBox, 0, 170, Short.MAX_VALUE)
                                .addComponent(baudRateJComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())
        );

        // Puts each label on the same baseline as its combo, with the baud rate row above the
        // transfer format row.
        dataTransmissionJPanelLayout.setVerticalGroup(
                dataTransmissionJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(dataTransmissionJPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(dataTransmissionJPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(baudRateJLabel)
                                .addComponent(baudRateJComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(dataTransmissionJPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(transferFrameFmtJLabel)
                                .addComponent(transferFrameFmtJComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap())
        );

        dataLoggingJPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                NbBundle.getMessage(TelemetrySettingsPanel.class, "TelemetrySettingsPanel.dataLoggingJPanel.title"))); // NOI18N

        logFileTypeJLabel.setText(NbBundle.getMessage(TelemetrySettingsPanel.class, "TelemetrySettingsPanel.logFileTypeJLabel.text")); // NOI18N

        logFileSzUnitsJLabel.setText(NbBundle.getMessage(TelemetrySettingsPanel.class, "TelemetrySettingsPanel.logFileSzUnitsJLabel.text")); // NOI18N

        loggingFrameFmtJLabel.setText(NbBundle.getMessage(TelemetrySettingsPanel.class, "TelemetrySettingsPanel.loggingFrameFmtJLabel.text")); // NOI18N

        loggingFrameFmtJComboBox.setModel(new DefaultComboBoxModel(TransferMode.getAllSUNAV2().toArray()));
        loggingFrameFmtJComboBox.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loggingFrameFmtJComboBoxActionPerformed(evt);
            }
        });

        logFileMaxSzJLabel.setText(NbBundle.getMessage(TelemetrySettingsPanel.class, "TelemetrySettingsPanel.logFileMaxSzJLabel.text")); // NOI18N

        // The spinner starts disabled. updateLogFileComponents enables it only while the log file
        // type is CONTINUOUS.
        logFileMaxSzJSpinner.setEnabled(false);
        logFileMaxSzJSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                logFileMaxSzJSpinnerStateChanged(evt);
            }
        });

        // Lists every DataLogFileType constant. The selection is cast back to DataLogFileType in
        // updateLogFileComponents and getSettingsFromUI.
        logFileTypeJComboBox.setModel(new DefaultComboBoxModel<>(DataLogFileType.values()));
        logFileTypeJComboBox.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logFileTypeJComboBoxActionPerformed(evt);
            }
        });

        GroupLayout dataLoggingJPanelLayout = new GroupLayout(dataLoggingJPanel);
        dataLoggingJPanel.setLayout(dataLoggingJPanelLayout);
        // Indents the size row by 10 pixels (label, 54-pixel spinner, units label) and aligns the
        // frame-format and file-type labels in a shared column in front of their combos.
        dataLoggingJPanelLayout.setHorizontalGroup(
                dataLoggingJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(dataLoggingJPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(dataLoggingJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(dataLoggingJPanelLayout.createSequentialGroup()
                                        .addGap(10, 10, 10)
                                        .addComponent(logFileMaxSzJLabel)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(logFileMaxSzJSpinner, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(logFileSzUnitsJLabel)
                                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGroup(dataLoggingJPanelLayout.createSequentialGroup()
                                        .addGroup(dataLoggingJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                .addComponent(loggingFrameFmtJLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(logFileTypeJLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(dataLoggingJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(logFileTypeJComboBox, 0, 155, Short.MAX_VALUE)
                                                .addComponent(loggingFrameFmtJComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addContainerGap())
                        ))
        );
        // The flexible gap before the size row pushes the row to the bottom of the logging panel
        // when the panel is taller than its contents.
        dataLoggingJPanelLayout.setVerticalGroup(
                dataLoggingJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(dataLoggingJPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(dataLoggingJPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(loggingFrameFmtJComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(loggingFrameFmtJLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(dataLoggingJPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(logFileTypeJComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(logFileTypeJLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(dataLoggingJPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(logFileMaxSzJLabel)
                                .addComponent(logFileMaxSzJSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(logFileSzUnitsJLabel))
                        .addContainerGap())
        );

        sdi12InterfaceJPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), NbBundle.getMessage(TelemetrySettingsPanel.class, "TelemetrySettingsPanel.sdi12InterfaceJPanel.border.title")));
        // NOI18N

        jLabel1.setText(NbBundle.getMessage(TelemetrySettingsPanel.class, "TelemetrySettingsPanel.jLabel1.text")); // NOI18N

        // Only single-digit addresses are offered, which is why getSDI12Address can read just the
        // first character.
        addressComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"0",
            "1", "2", "3", "4", "5", "6", "7", "8", "9"}));
        addressComboBox.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addressComboBoxActionPerformed(evt);
            }
        });

        GroupLayout sdi12InterfaceJPanelLayout = new GroupLayout(sdi12InterfaceJPanel);
        sdi12InterfaceJPanel.setLayout(sdi12InterfaceJPanelLayout);
        // Separates the address label and combo by a fixed 89-pixel gap and lets the combo take
        // the remaining width.
        sdi12InterfaceJPanelLayout.setHorizontalGroup(
                sdi12InterfaceJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(sdi12InterfaceJPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel1)
                        .addGap(89, 89, 89)
                        .addComponent(addressComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())
        );

        sdi12InterfaceJPanelLayout.setVerticalGroup(
                sdi12InterfaceJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(sdi12InterfaceJPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(sdi12InterfaceJPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel1)
                                .addComponent(addressComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout telemetryOptionsJPanelLayout = new GroupLayout(telemetryOptionsJPanel);
        telemetryOptionsJPanel.setLayout(telemetryOptionsJPanelLayout);
        // Stacks the transmission, logging and SDI-12 panels at full width. Hiding a panel in
        // updateUIFromSettings leaves the other two in this order.
        telemetryOptionsJPanelLayout.setHorizontalGroup(
                telemetryOptionsJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(telemetryOptionsJPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(telemetryOptionsJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(dataTransmissionJPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(dataLoggingJPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(sdi12InterfaceJPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())
        );

        // Uses a larger UNRELATED gap above the SDI-12 panel than the RELATED gap between the
        // other two panels.
        telemetryOptionsJPanelLayout.setVerticalGroup(
                telemetryOptionsJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(telemetryOptionsJPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(dataTransmissionJPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(dataLoggingJPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(sdi12InterfaceJPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Lets the options panel fill this panel's width while keeping its preferred height.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(telemetryOptionsJPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(telemetryOptionsJPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );

    }

    /**
     * Runs when the user changes the transfer format or setSelectedItem is called. It recomputes
     * the frame rate, then notifies listeners only if initialize has already set pcSupport.
     */
    private void transferFrameFmtJComboBoxActionPerformed(ActionEvent evt) {
        frameRateListener.updateFrameRate();
        if ( pcSupport != null ) {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }

    private void baudRateJComboBoxActionPerformed(ActionEvent evt) {
        frameRateListener.updateFrameRate();
       if ( pcSupport != null ) {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }

    /**
     * Changing the file type first re-evaluates whether the size spinner is enabled, and only then
     * notifies listeners.
     */
    private void logFileTypeJComboBoxActionPerformed(ActionEvent evt) {
        updateLogFileComponents();
        if ( pcSupport != null ) {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }

    private void loggingFrameFmtJComboBoxActionPerformed(ActionEvent evt) {
        frameRateListener.updateFrameRate();
        if ( pcSupport != null ) {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }

    /**
     * Size changes only send a notification; the frame rate does not depend on the spinner.
     */
    private void logFileMaxSzJSpinnerStateChanged(ChangeEvent evt) {
        if ( pcSupport != null ) {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }

    /**
     * Address changes only send a notification; the frame rate does not depend on the address.
     */
    private void addressComboBoxActionPerformed(ActionEvent evt) {
        if ( pcSupport != null ) {
            pcSupport.firePropertyChange("childUpdated", null, null);
        }
    }

    /**
     * Enables the size spinner only for CONTINUOUS. For example, choosing any other type disables
     * it, but the value it holds is still written by getSettingsFromUI.
     */
    private void updateLogFileComponents() {
        DataLogFileType dataLogFileType = (DataLogFileType) logFileTypeJComboBox.getSelectedItem();
        if ( dataLogFileType.equals(DataLogFileType.CONTINUOUS) ) {
            logFileMaxSzJSpinner.setEnabled(true);
        } else {
            logFileMaxSzJSpinner.setEnabled(false);
        }
    }

    /**
     * Selects the bean's address as a one-character string, for example '4' becomes "4". In this
     * non-editable combo, an address outside "0" to "9" leaves the previous selection unchanged.
     */
    private void updateSDI12Components(SettingsV2Bean settings) {
        char address = settings.getSDI12Address();
        addressComboBox.setSelectedItem(String.valueOf(address));
    }


    /**
     * Each setSelectedItem call fires that combo's handler. When this runs after initialize has
     * set pcSupport, every call also fires "childUpdated".
     */
    protected void updateUIFromSettings(SettingsV2Bean settings) {
        SUNAComUIController uiController = SUNAComUIController.getInstance();

        baudRateJComboBox.setSelectedItem(settings.getSerialBaudRate());
        transferFrameFmtJComboBox.setSelectedItem(settings.getOutputTransferFrameMode());
        loggingFrameFmtJComboBox.setSelectedItem(settings.getInstLoggingFrameMode());
        logFileTypeJComboBox.setSelectedItem(settings.getLogFileType());
        // Setting the spinner value fires its change handler, which only notifies listeners when
        // pcSupport is set.
        logFileMaxSzJSpinner.setValue(settings.getLogFileMaxSz());
        // Makes sure the spinner's enabled state matches the file type that was just loaded.
        updateLogFileComponents();
        // Hides the logging panel when the instrument has no internal logging. This method never
        // makes it visible again, so the panel stays hidden on later calls.
        if ( !uiController.hasInternalLogging() ) {
            dataLoggingJPanel.setVisible(false);
        }
        // The address is loaded even when the SDI-12 panel is then hidden, so getSettingsFromUI
        // still writes back a valid selection.
        updateSDI12Components(settings);
        if ( !uiController.hasSdi12Board() ) {
            sdi12InterfaceJPanel.setVisible(false);
        }
    }

    /**
     * Copies every control into the given bean, including values from hidden panels. The spinner
     * value is cast to Integer, which matches the integer-only format set in initComponents.
     */
    protected void getSettingsFromUI(SettingsV2Bean settings) {
        settings.setSerialBaudRate(getCurrentBaudRate());
        settings.setOutputTransferFrameMode(getCurrentTransferFrameFmt());
        settings.setInstLoggingFrameMode(getCurrentLoggingFrameFmt());
        settings.setLogFileType((DataLogFileType) logFileTypeJComboBox.getSelectedItem());
        settings.setLogFileMaxSz(((Integer) logFileMaxSzJSpinner.getValue()));
        settings.setSDI12Address(getSDI12Address());
    }

    /**
     * Returns the live combo selection, so callers such as a FrameRateListener see the user's
     * latest choice before it is saved to a bean.
     */
    protected TransferMode getCurrentTransferFrameFmt() {
        return (TransferMode) transferFrameFmtJComboBox.getSelectedItem();
    }

    protected TransferMode getCurrentLoggingFrameFmt() {
        return (TransferMode) loggingFrameFmtJComboBox.getSelectedItem();
    }

    protected BaudRate getCurrentBaudRate() {
        return (BaudRate) baudRateJComboBox.getSelectedItem();
    }
}
