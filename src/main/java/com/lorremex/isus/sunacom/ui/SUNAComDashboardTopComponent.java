/*
 * Builds and runs the single dashboard window for the instrument inside the NetBeans window
 * system. The window has a status area (connection mode, port, lamp time, disk space, clock,
 * serial number and firmware revision) above buttons bound to shared system actions. getDefault
 * creates the one instance lazily, and deserialization restores the same instance through
 * ResolvableHelper. updateUIforMode is the central refresh: it reads the current mode from the
 * controller's StateController, recolors the status panel, and resets the toggle buttons. It then
 * either reloads the firmware-dependent controls and ancillary data, or pushes an enabled state to
 * every action returned by getAllActions. Readings arrive through updateAncillary and
 * startClockUpdate, which format the values, choose warning colors and seed the LocalClock that
 * this dashboard subscribes to.
 */
package com.lorremex.isus.sunacom.ui;

import com.lorremex.dacnet.source.PureJavaSerialSource;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.common.ui.actions.simple.ReprocessNitrateAction;
import com.lorremex.isus.sunacom.ui.actions.system.AcquisitionToggleAction;
import com.lorremex.isus.sunacom.ui.actions.system.ConnectToggleAction;
import com.lorremex.isus.sunacom.ui.actions.system.SelfTestAction;
import com.lorremex.isus.sunacom.ui.actions.system.ShowBurnInDialogAction;
import com.lorremex.isus.sunacom.ui.actions.system.ShowCalibrationWizardAction;
import com.lorremex.isus.sunacom.ui.actions.system.ShowClockSyncTimeAction;
import com.lorremex.isus.sunacom.ui.actions.system.ShowLoginDialogAction;
import com.lorremex.isus.sunacom.ui.actions.system.ShowManageFilesAction;
import com.lorremex.isus.sunacom.ui.actions.system.ShowReplayLoggedDataAction;
import com.lorremex.isus.sunacom.ui.actions.system.ShowSUNACalibrateDACDialogAction;
import com.lorremex.isus.sunacom.ui.actions.system.ShowSUNADataLogHeadersDialogAction;
import com.lorremex.isus.sunacom.ui.actions.system.ShowSettingsDialogAction;
import com.lorremex.isus.sunacom.ui.actions.system.ShowSummaryReportDialogAction;
import com.lorremex.isus.sunacom.ui.actions.system.ShowTerminalWindowAction;
import com.lorremex.isus.sunacom.ui.actions.system.ShowUploadCalFileDialogAction;
import com.lorremex.isus.sunacom.ui.actions.system.ShowUploadFirmwareDialogAction;
import com.lorremex.isus.sunacom.ui.actions.system.ShowUploadXMLFileDialogAction;
import com.lorremex.isus.sunacom.ui.actions.system.ShowUploadZCoeffFileDialogAction;
import com.lorremex.isus.sunacom.ui.actions.system.ShowWiperCheckAction;
import com.lorremex.isus.sunacom.ui.actions.system.SunaShowSensorSelectDialogAction;
import com.lorremex.isus.sunacom.ui.actions.system.UpdateSUNAComDashboardAction;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.ui.util.SUNAPreferences;
import com.lorremex.shared.ancillary.AncillaryBeanInterface;
import com.lorremex.shared.command.CommandInvoker;
import com.lorremex.shared.ui.InstrumentDashboard;
import com.lorremex.shared.ui.actions.system.DisplayProcessedOutputAction;
import com.lorremex.shared.ui.actions.system.PressureTareAction;
import com.lorremex.shared.ui.actions.system.StopAcquisitionModeAction;
import com.lorremex.shared.ui.controller.AcquisitionMode;
import com.lorremex.shared.ui.controller.AcquisitionTransitionMode;
import com.lorremex.shared.ui.controller.ConnectTransitionMode;
import com.lorremex.shared.ui.controller.ConnectedSetupMode;
import com.lorremex.shared.ui.controller.DisconnectedMode;
import com.lorremex.shared.ui.controller.SharedMode;
import com.lorremex.shared.ui.controller.StateController;
import com.lorremex.shared.util.ClockListener;
import com.lorremex.shared.util.LocalClock;
import com.lorremex.shared.util.LogMessage;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

import org.netbeans.api.settings.FactoryMethod;
import org.openide.ErrorManager;
import org.openide.awt.StatusDisplayer;
import org.openide.awt.Toolbar;
import org.openide.awt.ToolbarPool;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

@TopComponent.Description(preferredID = "SUNADashboardTopComponent",
persistenceType = TopComponent.PERSISTENCE_ONLY_OPENED)
@FactoryMethod("getDefault")
public final class SUNAComDashboardTopComponent extends TopComponent implements
                                        InstrumentDashboard, ClockListener
{
    private static final long serialVersionUID = 8298506407288510031L;
    /**
     * Must equal the preferredID in the class annotation, because findInstance asks the window
     * manager for the component by this ID.
     */
    private static final String PREFERRED_ID = "SUNADashboardTopComponent";
    /**
     * Lazily created singleton. It is only assigned inside getDefault, under the class lock.
     */
    private static SUNAComDashboardTopComponent instance;

    /**
     * Shared controller singleton. Mode queries, the serial source, the command invoker,
     * internal-logging capability and the ancillary source are all read through it.
     */
    private final SUNAComUIController uiController;
    /**
     * Final, so the same clock is used for the life of the singleton. Its inner clock is the one
     * startClockUpdate subscribes to and stopClockUpdate leaves.
     */
    private final LocalClock realTimeClock;

    /**
     * The icons are loaded in the constructor before initComponents, which puts the disconnect
     * icon on the connect toggle. setAcquisitionButton swaps the stop and start icons onto the
     * acquisition button.
     */
    private final ImageIcon stopIcon;
    private final ImageIcon startIcon;
    private final ImageIcon disconnectIcon;
    
    // Holding state of previous clock date check,
    // Initialized to null for compare check in the updateClockTime
    private Date prevClockDate = null;
        
    /**
     * Get the disconnect icon
     * @return the disconnect icon
     */
    public ImageIcon getDisconnnectedIcon(){
        // Called from initComponents during construction, so the field is already set when it is
        // first read.
        return disconnectIcon;
    }
    
    /**
     * Start/Stop Acquistion toggle button caption reflects acquisition state
     */
    private void setAcquisitionButton()
    {
        // Asks the StateController rather than the toggle's selected flag, because updateDashboard
        // clears that flag on every refresh.
        boolean acquisitionMode = uiController.getStateController()
                .isAcquisitionMode();
        
        // SystemAction.get returns the shared action instance, so the started flag set below is
        // seen by every button and menu item bound to it.
        AcquisitionToggleAction action = (AcquisitionToggleAction)SystemAction.get(
                AcquisitionToggleAction.class);

        // In acquisition the button offers Stop with the stop icon; otherwise it offers Start with
        // the start icon. This text replaces the caption assigned in initComponents.
        if(acquisitionMode) {
            toggleAcquisition.setText(NbBundle.getMessage(
                AcquisitionToggleAction.class, "CTL_Stop_Acquisition"));
            toggleAcquisition.setIcon(stopIcon);
            action.setStartedAcquisition(Boolean.TRUE);
        }else
        {
            toggleAcquisition.setText(NbBundle.getMessage(
                AcquisitionToggleAction.class, "CTL_Start_Acquisition"));
            toggleAcquisition.setIcon(startIcon);
            action.setStartedAcquisition(Boolean.FALSE);
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Only constructs the widgets here; texts, actions and layout follow. Live values are
        // filled in later by updateAncillary, updateDashboard and the clock methods.
        jScrollPane1 = new javax.swing.JScrollPane();
        jPanel1 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        statusPanel = new javax.swing.JPanel();
        labelMode = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        numberLabel1 = new javax.swing.JLabel();
        dynamicSerNumLabel = new javax.swing.JLabel();
        revisionLabel = new javax.swing.JLabel();
        dynamicRevisionLabel = new javax.swing.JLabel();
        dynamicLabelLampTime = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        textConnected = new javax.swing.JTextField();
        connectStatusJLabel = new javax.swing.JLabel();
        labelClock = new javax.swing.JLabel();
        dynamicLabelClock = new javax.swing.JTextField();
        dynamicLabelDiskSpace = new javax.swing.JTextField();
        labelDiskSpace = new javax.swing.JLabel();
        toggleAcquisition = new javax.swing.JToggleButton();
        buttonCalibration = new javax.swing.JButton();
        buttonSettings = new javax.swing.JButton();
        buttonFileManager = new javax.swing.JButton();
        commandTerminalJButton = new javax.swing.JButton();
        toggleConnect = new javax.swing.JToggleButton();
        replayLoggedDataJButton = new javax.swing.JButton();
        buttonPerformWipe = new javax.swing.JButton();

        setBorder(javax.swing.BorderFactory.createEtchedBorder());

        jScrollPane1.setPreferredSize(new java.awt.Dimension(379, 387));

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel1.setFont(jPanel1.getFont());
        jPanel1.setPreferredSize(new java.awt.Dimension(377, 385));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel3, "Connection Mode:");

        // The initial green and "Connected" are overwritten by updateConnectedState during the
        // constructor's updateUIforMode call.
        statusPanel.setBackground(java.awt.Color.green);

        labelMode.setBackground(new java.awt.Color(0, 255, 0));
        org.openide.awt.Mnemonics.setLocalizedText(labelMode, "Connected"); // NOI18N
        labelMode.setPreferredSize(new java.awt.Dimension(121, 14));

        javax.swing.GroupLayout statusPanelLayout = new javax.swing.GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(labelMode, javax.swing.GroupLayout.DEFAULT_SIZE, 179, Short.MAX_VALUE)
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(labelMode, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        );

        // Groups the read-out rows. setOpaque(false) lets jPanel1's background show behind them.
        jPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel2.setOpaque(false);

        org.openide.awt.Mnemonics.setLocalizedText(numberLabel1, "SUNA Serial Number:");

        dynamicSerNumLabel.setPreferredSize(new java.awt.Dimension(29, 14));

        org.openide.awt.Mnemonics.setLocalizedText(revisionLabel, "FW Rev:");

        dynamicRevisionLabel.setPreferredSize(new java.awt.Dimension(38, 14));

        // The value fields are read-only; only the update methods further down write their text
        // and background.
        dynamicLabelLampTime.setEditable(false);

        org.openide.awt.Mnemonics.setLocalizedText(jLabel6, "Available Lamp Time:");

        textConnected.setEditable(false);

        org.openide.awt.Mnemonics.setLocalizedText(connectStatusJLabel, org.openide.util.NbBundle.getMessage(SUNAComDashboardTopComponent.class, "SUNAComDashboardTopComponent.connectStatusJLabel.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(labelClock, "SUNA Clock Time:");

        dynamicLabelClock.setEditable(false);
        dynamicLabelClock.setFocusable(false);
        dynamicLabelClock.setMaximumSize(new java.awt.Dimension(6, 20));
        dynamicLabelClock.setPreferredSize(new java.awt.Dimension(150, 20));

        dynamicLabelDiskSpace.setEditable(false);
        dynamicLabelDiskSpace.setMaximumSize(new java.awt.Dimension(6, 20));

        org.openide.awt.Mnemonics.setLocalizedText(labelDiskSpace, "Available Disk Space:");

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // Two columns: captions on the left and values on the right, with the serial number and
        // firmware revision sharing one row.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(labelClock, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(connectStatusJLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel6, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(labelDiskSpace, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(numberLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 128, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(dynamicLabelDiskSpace, javax.swing.GroupLayout.PREFERRED_SIZE, 207, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGap(2, 2, 2)
                        .addComponent(dynamicSerNumLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 66, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(revisionLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(dynamicRevisionLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 52, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(dynamicLabelLampTime, javax.swing.GroupLayout.PREFERRED_SIZE, 207, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(textConnected, javax.swing.GroupLayout.PREFERRED_SIZE, 207, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(dynamicLabelClock, javax.swing.GroupLayout.PREFERRED_SIZE, 207, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        // Gives the five captions one common width so that the value column lines up.
        jPanel2Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {connectStatusJLabel, jLabel6, labelClock, labelDiskSpace, numberLabel1});

        // Rows from top to bottom: connection, lamp time, disk space, clock, then serial number
        // with firmware revision.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(connectStatusJLabel)
                    .addComponent(textConnected, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel6)
                    .addComponent(dynamicLabelLampTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(dynamicLabelDiskSpace, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelDiskSpace))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(dynamicLabelClock, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelClock))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(numberLabel1)
                    .addComponent(dynamicSerNumLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(revisionLabel)
                    .addComponent(dynamicRevisionLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Binding the action first takes its text and icon. The localized text below then
        // overrides the text, and setAcquisitionButton later replaces both text and icon according
        // to the mode.
        toggleAcquisition.setAction(SystemAction.get(AcquisitionToggleAction.class));
        org.openide.awt.Mnemonics.setLocalizedText(toggleAcquisition, org.openide.util.NbBundle.getMessage(SUNAComDashboardTopComponent.class, "SUNAComDashboardTC.toggleAcquisition.text")); // NOI18N

        buttonCalibration.setAction(SystemAction.get(ShowCalibrationWizardAction.class));
        org.openide.awt.Mnemonics.setLocalizedText(buttonCalibration, org.openide.util.NbBundle.getMessage(SUNAComDashboardTopComponent.class, "SUNAComDashboardTC.buttonCalibration.text")); // NOI18N

        buttonSettings.setAction(SystemAction.get(ShowSettingsDialogAction.class));
        org.openide.awt.Mnemonics.setLocalizedText(buttonSettings, org.openide.util.NbBundle.getMessage(SUNAComDashboardTopComponent.class, "SUNAComDashboardTC.buttonSettings.text")); // NOI18N

        buttonFileManager.setAction(SystemAction.get(ShowManageFilesAction.class));
        org.openide.awt.Mnemonics.setLocalizedText(buttonFileManager, org.openide.util.NbBundle.getMessage(SUNAComDashboardTopComponent.class, "SUNAComDashboardTC.buttonFileManager.text")); // NOI18N

        commandTerminalJButton.setAction(SystemAction.get(ShowTerminalWindowAction.class));
        org.openide.awt.Mnemonics.setLocalizedText(commandTerminalJButton, org.openide.util.NbBundle.getMessage(SUNAComDashboardTopComponent.class, "SUNAComDashboardTC.commandTerminalJButton.text")); // NOI18N

        toggleConnect.setAction(SystemAction.get(ConnectToggleAction.class));
        org.openide.awt.Mnemonics.setLocalizedText(toggleConnect, org.openide.util.NbBundle.getMessage(SUNAComDashboardTopComponent.class, "SUNAComDashboardTC.toggleConnect.text")); // NOI18N
        // Shown while the toggle is selected. The icon must already exist at this call, which is
        // why the constructor loads the icons before initComponents.
        toggleConnect.setSelectedIcon(getDisconnnectedIcon());

        replayLoggedDataJButton.setAction(SystemAction.get(ShowReplayLoggedDataAction.class));
        org.openide.awt.Mnemonics.setLocalizedText(replayLoggedDataJButton, org.openide.util.NbBundle.getMessage(SUNAComDashboardTopComponent.class, "SUNAComDashboardTC.replayLoggedDataJButton.text")); // NOI18N

        buttonPerformWipe.setAction(SystemAction.get(ShowWiperCheckAction.class));
        // The caption comes from the action's own name instead of the resource bundle.
        org.openide.awt.Mnemonics.setLocalizedText(buttonPerformWipe, ((ShowWiperCheckAction)SystemAction.get(ShowWiperCheckAction.class)).getName());
        buttonPerformWipe.setMaximumSize(new java.awt.Dimension(129, 23));
        buttonPerformWipe.setMinimumSize(new java.awt.Dimension(129, 23));
        buttonPerformWipe.setPreferredSize(new java.awt.Dimension(129, 32));

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Below the status rows the buttons form two columns. Connect sits beside the file
        // manager. Settings, calibration and acquisition are on the left; wiper, terminal and
        // replay are on the right.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(toggleConnect, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(18, 18, 18)
                        .addComponent(buttonFileManager, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel3)
                        .addGap(18, 18, 18)
                        .addComponent(statusPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(toggleAcquisition, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(buttonCalibration, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(buttonSettings, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(18, 18, 18)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(buttonPerformWipe, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(commandTerminalJButton)
                                .addComponent(replayLoggedDataJButton)))))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // All eight buttons share one width; the vertical linkSize further down gives them one
        // height too.
        jPanel1Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {buttonCalibration, buttonFileManager, buttonPerformWipe, buttonSettings, commandTerminalJButton, replayLoggedDataJButton, toggleAcquisition, toggleConnect});

        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel3)
                    .addComponent(statusPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(toggleConnect)
                    .addComponent(buttonFileManager))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(buttonPerformWipe, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(commandTerminalJButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(replayLoggedDataJButton))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(buttonSettings)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonCalibration)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(toggleAcquisition)))
                .addContainerGap(57, Short.MAX_VALUE))
        );
        jPanel1Layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {buttonCalibration, buttonFileManager, buttonPerformWipe, buttonSettings, commandTerminalJButton, replayLoggedDataJButton, toggleAcquisition, toggleConnect});

        // The whole panel sits in a scroll pane, so every control stays reachable when the window
        // is smaller than the panel's preferred size.
        jScrollPane1.setViewportView(jPanel1);

        // The component itself holds only the scroll pane, stretched to fill the window in both
        // directions.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents
    private javax.swing.JButton buttonCalibration;
    private javax.swing.JButton buttonFileManager;
    private javax.swing.JButton buttonPerformWipe;
    private javax.swing.JButton buttonSettings;
    private javax.swing.JButton commandTerminalJButton;
    private javax.swing.JLabel connectStatusJLabel;
    /**
     * Its text is written only through setClockTime.
     */
    private javax.swing.JTextField dynamicLabelClock;
    private javax.swing.JTextField dynamicLabelDiskSpace;
    private javax.swing.JTextField dynamicLabelLampTime;
    private javax.swing.JLabel dynamicRevisionLabel;
    private javax.swing.JLabel dynamicSerNumLabel;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel labelClock;
    private javax.swing.JLabel labelDiskSpace;
    /**
     * Shows the mode text from the current SharedMode. statusPanel behind it carries the mode
     * color.
     */
    private javax.swing.JLabel labelMode;
    private javax.swing.JLabel numberLabel1;
    private javax.swing.JButton replayLoggedDataJButton;
    private javax.swing.JLabel revisionLabel;
    private javax.swing.JPanel statusPanel;
    /**
     * Shows the state text and, while connecting or in connected setup, the serial port name.
     */
    private javax.swing.JTextField textConnected;
    private javax.swing.JToggleButton toggleAcquisition;
    private javax.swing.JToggleButton toggleConnect;
    // End of variables declaration//GEN-END:variables
    
    private SUNAComDashboardTopComponent()
    {

        // The constructor is private, so getDefault is the only creation path; findInstance and
        // ResolvableHelper both fall back to it.
        setName(Bundle.CTL_SUNADashboardTopComponent());
        setToolTipText(Bundle.HINT_SUNADashboardTopComponent());
        
        // Disable maximization and sliding for this instance
        putClientProperty(TopComponent.PROP_MAXIMIZATION_DISABLED, Boolean.TRUE);
        // Keeps the dashboard docked: it cannot be maximized or minimized into a sliding side bar.
        putClientProperty(TopComponent.PROP_SLIDING_DISABLED, Boolean.TRUE);
        
        // Get our icons for start, stop and disconnect.
        stopIcon = new ImageIcon(getClass().getResource("/" +
                AcquisitionToggleAction.STOP_ICON_RES));
        
        startIcon = new ImageIcon(getClass().getResource("/" +
                AcquisitionToggleAction.START_ICON_RES));
        
        disconnectIcon = new ImageIcon(getClass().getResource("/" +
                ConnectToggleAction.DISCONNECT_ICON_RES));

        // Referenced several times, needed now
        uiController = SUNAComUIController.getInstance();

        // Must be non-null before startClockUpdate can be called, and it never changes afterwards.
        realTimeClock = new LocalClock();

        // Components need the icons above, so they are built afterwards
        initComponents();

        // Runs the full mode refresh without a firmware reload. This needs uiController, the icons
        // and all components to be set, so it must stay the last step.
        updateUIforMode(false);
    }
    
    /**
     * Obtains the only instance of the class
     * @return the only instance
     */
    public static synchronized SUNAComDashboardTopComponent getDefault()
    {
        // The class lock ensures only one dashboard is created, even if several threads ask at the
        // same time.
        if (instance == null) {
            instance = new SUNAComDashboardTopComponent();
        }
        return instance;
    }

    /**
     * Obtains an instance of the class previously created (via getDefault),
     * creates the class if it is not already created.
     * @return an instance of the class
     */
    public static synchronized SUNAComDashboardTopComponent findInstance()
    {
        // The window system may already hold a restored component under PREFERRED_ID, and that
        // component is returned ahead of the static field.
        TopComponent win = WindowManager.getDefault().findTopComponent(
                PREFERRED_ID);
        // Nothing is registered yet, so fall back to creating or returning the singleton.
        if (win == null) {
            return getDefault();
        }
        if (win instanceof SUNAComDashboardTopComponent) {
            return (SUNAComDashboardTopComponent) win;
        }
        // A component of another type claims the same ID. A warning is logged and the singleton is
        // still returned.
        ErrorManager.getDefault().log(ErrorManager.WARNING,
                  "There seem to be multiple components with the '"
                  + PREFERRED_ID
                  + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public void componentOpened()
    {
        // Opening makes the instrument's toolbar visible; componentActivated also hides the
        // others.
        Toolbar tb = ToolbarPool.getDefault().findToolbar("SUNA");
        tb.setVisible(true);
    }

    /**
     * Closing does nothing, so toolbar visibility stays as it was when the window closes.
     */
    @Override
    public void componentClosed()
    {
    }

    @Override
    protected void componentActivated()
    {
        // On each activation the toolbar named in componentOpened is shown and "Help" keeps its
        // current state. Every other toolbar is hidden, so only this instrument's commands appear
        // while the dashboard has focus.
        Toolbar[] toolbars = ToolbarPool.getDefault().getToolbars();
        for (Toolbar tb : toolbars){
            if (tb.getName().equals("SUNA")){
                tb.setVisible(true);
            }else if (!tb.getName().equals("Help")){
                tb.setVisible(false);
            }
        }
    }

    /**
     * Serializing the window writes a ResolvableHelper in place of this object, so none of the
     * Swing fields are written.
     */
    public Object writeReplace()
    {
        return new ResolvableHelper();
    }

    /**
     * Only records a version key; readProperties does not read it back.
     */
    void writeProperties(java.util.Properties properties)
    {
        // --- Identify version
        properties.setProperty("version", "1.0");
    }

    /**
     * Nothing is restored from properties; the constructor's updateUIforMode rebuilds the display
     * from the controller.
     */
    void readProperties(java.util.Properties properties)
    {
        // --- Nothing to do at this time ---
    }

    /**
     * Update visibility of the button etc. based on firmware revision
     * 
     * @param isNew true if firmware is newer version
     * @param hasDataLogging true if the instrument logs data internally
     */
    public void updateForNewFirmware(boolean isNew, boolean hasDataLogging){
        // The clock and the file manager depend only on newer firmware, while disk space also
        // needs internal logging. For example, isNew true with hasDataLogging false shows the
        // clock and the file manager but hides both disk-space widgets.
        labelClock.setVisible(isNew);
        dynamicLabelClock.setVisible(isNew);
        
        labelDiskSpace.setVisible(isNew && hasDataLogging);
        dynamicLabelDiskSpace.setVisible(isNew && hasDataLogging);
        
        buttonFileManager.setVisible(isNew);
    }

    /**
     * Returns the clock that startClockUpdate registers this dashboard with.
     */
    public LocalClock getClock(){
        return realTimeClock;
    }

    /**
     * Initialize the clock from the ancillary data and start receiving
     * clock updates.
     * 
     * @param ancBean refers to the current ancillary data read.
     */
    public void startClockUpdate(AncillaryBeanInterface ancBean)
    {
        // Seeds the clock from the bean before subscribing, so updates start from the instrument's
        // date. A null date only blanks the field, and a parse error shows "Not Available", but
        // the subscription still happens.
        updateClockTime(ancBean);
        realTimeClock.getClock().addDashboard(this);
    }

    /**
     * Stop receiving clock updates and clear the clock field.
     */
    public void stopClockUpdate()
    {
        // Unsubscribes from the inner clock and then blanks the field. prevClockDate is kept, so
        // restarting with the same date does not reinitialize the clock.
        realTimeClock.getClock().removeDashboardListener();
        setClockTime("");
    }
    
    /**
     * Helper used to deal with DCL issues 
     */
    static final class ResolvableHelper implements java.io.Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * Replaces the deserialized helper with the singleton, so restoring a saved window never
         * creates a second dashboard.
         */
        public Object readResolve()
        {
            return SUNAComDashboardTopComponent.getDefault();
        }
    }

    /**
     * Update the dashboard UI with the latests ancillary fields read.
     * 
     * @param ancillaryBean refers to the current ancillary data read.
     */
    public void updateAncillary(AncillaryBeanInterface ancillaryBean)
    {
        // A null serial number blanks the field rather than leaving a previous instrument's value
        // on screen.
        String serialNumber = ancillaryBean.getSerialNumber();
        if (serialNumber != null) {
            dynamicSerNumLabel.setText(serialNumber);
        } else {
            dynamicSerNumLabel.setText("");
        }

        String firmware = ancillaryBean.getFirmwareRev();
        if (firmware != null) {
            // Only the text before the first comma is shown. For example, "2.3.1,b7" displays as
            // "2.3.1", and a value without a comma is shown whole.
            int comma = firmware.indexOf(',');
            String shortFirmware;
            if (comma == -1) {
                shortFirmware = firmware;
            } else {
                shortFirmware = firmware.substring(0, comma);
            }
            // The serial-number caption and revision caption follow the presence of firmware, not
            // of the serial number. A null firmware hides both captions and the revision value but
            // leaves dynamicSerNumLabel visible.
            numberLabel1.setVisible(true);
            revisionLabel.setVisible(true);            
            dynamicRevisionLabel.setText(shortFirmware);
            dynamicRevisionLabel.setVisible(true);
        } else {
            numberLabel1.setVisible(false);
            revisionLabel.setVisible(false);  
            dynamicRevisionLabel.setText("");
            dynamicRevisionLabel.setVisible(false);
        }
        
        // The clock is not touched here; it is seeded only through startClockUpdate.
        updateAvailableDiskSpace(ancillaryBean);
        updateAvailableLampTime(ancillaryBean);
    }
    
    /**
     * Update the Clock bean, to show the new clock time upon receiving
     * the current operating cycle.
     * 
     * @param ancillaryBean
     */
    private void updateClockTime(AncillaryBeanInterface ancillaryBean)
    {
        try {
            // Dates are compared by value. The first non-null date always initializes the clock
            // because prevClockDate starts as null and equals(null) is false. An unchanged date
            // leaves the running clock alone instead of resetting it on each call.
            Date clockDate = ancillaryBean.getClockDate();
            
            //Initialize the clock if it's new
            if (clockDate != null){
                if (!clockDate.equals(prevClockDate)){
                    realTimeClock.initClock(clockDate);
                    prevClockDate = clockDate;
                }
            } else {
                // A missing date only blanks the field; prevClockDate keeps its last value.
                setClockTime("");
            }
        } catch (ParseException pEx) {
            // A parse failure is logged as a warning and shown as text rather than rethrown, so
            // startClockUpdate still goes on to subscribe.
            EventLog.instance().warn(LogMessage.M4608, "SUNA-UI", pEx);
            setClockTime("Not Available");
        }
    }

    /**
     * Update available disk space UI bean
     * 
     * @param ancillaryBean
     */
    public void updateAvailableDiskSpace(AncillaryBeanInterface ancillaryBean)
    {
        // "###,###,###" adds grouping separators (1234 gives "1,234"). "#0" prints a whole number,
        // rounding half-even.
        DecimalFormat lndf = new DecimalFormat("###,###,###");
        DecimalFormat pcdf = new DecimalFormat("#0");

        long freeSpace = ancillaryBean.getFreeDiskSpace();
        long totalSpace = ancillaryBean.getTotalDiskSpace();

        // A value of -1 from either getter means the figure is unknown. The field is then blanked
        // and given a fixed gray rather than the look-and-feel color.
        if ((freeSpace != -1) && (totalSpace != -1)) {
            
            // Example: 314,572,800 bytes free of 4,294,967,296 gives 7.32%, which is below 10 and
            // so red. The text becomes "300 MB (7%)". At 20% the field is yellow, and from 25% up
            // it takes the look-and-feel's disabled-field background.
            double percent = ((double) freeSpace / totalSpace) * 100.0;
            if (percent < 10.0) {
                dynamicLabelDiskSpace.setBackground(Color.red);
            } else if (percent < 25.0) {
                dynamicLabelDiskSpace.setBackground(Color.yellow);
            }else{
                Color defaultFieldColor = UIManager.getColor("TextField.disabledBackground");
                dynamicLabelDiskSpace.setBackground(defaultFieldColor);               
            }
            
            // Long division by 1,048,576 drops the fraction, so 1.9 MB free displays as 1 MB.
            String spaceStr = lndf.format(freeSpace / (1024 * 1024)); // in MBs
            String percentStr = pcdf.format(percent);
            
            dynamicLabelDiskSpace.setText(spaceStr + " MB (" + percentStr
                        + "%)");
        } else {
            // A fixed gray is used here, unlike the look-and-feel color used when values are
            // present or on disconnect.
            dynamicLabelDiskSpace.setBackground(new Color(212,208,200));
            dynamicLabelDiskSpace.setText("");
        }
    }
    
    /**
     * Update available lamp time UI bean
     * 
     * @param ancillaryBean
     */
    private void updateAvailableLampTime(AncillaryBeanInterface ancillaryBean)
    {
        DecimalFormat pcdf = new DecimalFormat("#0");
        
        long usedLampTime = ancillaryBean.getLampTime();
        // A value of -1 means no lamp time was reported. The text is blanked but the background
        // keeps whatever color it had.
        if (usedLampTime != -1) {

            // The preference is in hours, and multiplying by 3600 gives seconds, the unit the used
            // time is compared in. For example, a 1,000-hour threshold becomes 3,600,000 s.
            long totalLampTime = SUNAPreferences.getLampThresholdPref() * 3600L; //in seconds
            
            // The thresholds apply to the used share: over 90% is red and over 75% is yellow. For
            // example, 3,000,000 s used of 3,600,000 s is 83.3%, which is yellow.
            double percentUsed = ((double) usedLampTime / totalLampTime) * 100;
            if (percentUsed > 90) {
                dynamicLabelLampTime.setBackground(java.awt.Color.red);
            } else if (percentUsed > 75) {
                dynamicLabelLampTime.setBackground(java.awt.Color.yellow);
            }else{
                Color defaultFieldColor = UIManager.getColor("TextField.disabledBackground");
                dynamicLabelLampTime.setBackground(defaultFieldColor);               
            }
            // The text shows what remains, not what is used. (3,600,000 − 3,000,000) / 3600 =
            // 166.7 rounds to "167 hours", and 100 − 83.3 rounds to "17%".
            String timeStr = pcdf.format((double) (totalLampTime - usedLampTime) / 3600.0); //convert to hours
            String percentStr = pcdf.format(100 - percentUsed);

            dynamicLabelLampTime.setText(timeStr + " hours (" + percentStr
                        + "%)");
        } else {
            dynamicLabelLampTime.setText("");
        }
    }    
    public void setClockTime(String dateString)
    {
        // Within this class it is called only to blank the field or to show "Not Available".
        dynamicLabelClock.setText(dateString);
    }
    
    private void updateConnectedState(SharedMode state, Color color)
    {
        // Current state, plus the port name while connecting or connected
        if ((state instanceof ConnectTransitionMode)
                || (state instanceof ConnectedSetupMode)) {
            // The port name is appended only while connecting or in connected setup, giving the
            // state text, " - ", then the port name. Acquisition and other modes show the state
            // text alone.
            PureJavaSerialSource serialSource = uiController.getSerialSource();
            textConnected.setText(state.getState() + " - "
                    + serialSource.getPortName());
        } else {
            textConnected.setText(state.getState());
        }

        // A null color keeps the current background. updateDashboard passes a color for each mode
        // it recognizes.
        if(color != null) {
            statusPanel.setBackground(color);
        }
        // The mode text goes on the colored panel, while the state text goes in textConnected.
        labelMode.setText(state.getMode());
    }

    @Override
    public HelpCtx getHelpCtx()
    {
        return new HelpCtx("GUID-D662EECC-E6BC-409E-B3BA-37352286A748");
    }
    
    @Override
    public void updateUIforMode(boolean forceReload)
    {
        StateController stateController = uiController.getStateController();
        // updateDashboard runs first, so the panel, colors and toggle texts reflect the mode
        // before the actions are updated.
        updateDashboard();

        SharedMode currentMode = stateController.getCurrentMode();
        
        // Mirrors the state and mode in the platform status bar as "state :mode".
        StatusDisplayer.getDefault().setStatusText(
                currentMode.getState() + " :" + currentMode.getMode());

        // The acquisition button text and icon are refreshed on every call, including the
        // forceReload path.
        setAcquisitionButton();
        
        // Older firmware uses a different command set, so the visible
        // controls depend on the commands in use.
        CommandInvoker invoker = uiController.getCommandInvoker();
        // forceReload re-reads the firmware capabilities from the command invoker and the
        // controller, runs the update action through the StateController and loads the ancillary
        // bean. It then returns before the per-action loop below.
        if (forceReload) {

            // update the availability of firmware dependent controls
            boolean hasInternalLogging = uiController.hasInternalLogging();
            updateForNewFirmware(invoker.isV2Commands(), hasInternalLogging);

            // Update the disabled actions based on the current
            // mode
            UpdateSUNAComDashboardAction showDashAction = (UpdateSUNAComDashboardAction) SystemAction
                    .get(UpdateSUNAComDashboardAction.class);
            stateController.executeAction(showDashAction);

            // Initialize at least ancillary data
            updateAncillary(uiController.getAncillaryInterface()
                    .getAncillaryBean());
            
            // Don't do anything else for this case
            return;
        } else if (stateController.isDisconnectedMode()) {
            // Restore background to default color. This retrives this color from the current
            // look and feel rather than using an arbitrary hex value.
            Color defaultFieldColor = UIManager.getColor("TextField.disabledBackground");
            // On disconnect every instrument value is blanked and both colored fields return to
            // the look-and-feel color, so no reading from the previous instrument remains.
            dynamicLabelDiskSpace.setBackground(defaultFieldColor); 
            dynamicLabelLampTime.setBackground(defaultFieldColor);   
            dynamicLabelDiskSpace.setText("");
            dynamicLabelLampTime.setText("");
            dynamicSerNumLabel.setText("");
            dynamicRevisionLabel.setText("");            
        }
        // Set all the actions to their appropriate state
        for (SystemAction action : getAllActions()) {
            // Each action from getAllActions gets its state from the StateController for the
            // current mode. Building that collection also runs the updateMenuItem calls inside
            // getAllActions.
            stateController.setActionState(action);
        }
    }

    private void updateConnectToggle(boolean isConnected)
    {
        ConnectToggleAction toggleAction = (ConnectToggleAction) SystemAction
                .get(ConnectToggleAction.class);
        // The action's boolean state is the inverse of connected: it is true while disconnected.
        toggleAction.setBooleanState(!isConnected);

        // Every ampersand is removed from the action name before it becomes the button text, so a
        // mnemonic marker never shows up as a literal character.
        toggleConnect.setText(toggleAction.getName().replaceAll("&", ""));
    }

    /**
     * Common method for updating the data acquisition state based on the
     * currently active SUNA mode
     */
    private void updateDashboard()
    {
        // The mode is read once, and each branch below colors the panel according to that mode's
        // type.
        SharedMode currentMode = uiController.getStateController().getCurrentMode();
        
        if(currentMode instanceof DisconnectedMode)
        {
            // Disconnected gives a red panel, and the connect toggle is updated for the
            // disconnected state.
            updateConnectedState(currentMode, Color.RED);
            updateConnectToggle(false);
        }
        else if(currentMode instanceof ConnectedSetupMode)
        {
            updateConnectedState(currentMode, Color.GREEN);
            // Connected setup gives a green panel, and the connect toggle is updated for the
            // connected state.
            updateConnectToggle(true);
        }
        else if(currentMode instanceof ConnectTransitionMode 
                || currentMode instanceof AcquisitionTransitionMode)
        {
            // Transition modes only turn the panel yellow; the connect toggle keeps its previous
            // text and state.
            updateConnectedState(currentMode, Color.YELLOW);
        }
        else if(currentMode instanceof AcquisitionMode)
        {
            // Acquisition is green without touching the connect toggle. A mode matching none of
            // these branches leaves the panel and texts unchanged.
            updateConnectedState(currentMode, Color.GREEN);
        }
        // Switch both toggle buttons off
        toggleAcquisition.setSelected(false);
        // Both toggles are deselected on every refresh, so the buttons' selected flag never
        // carries the mode; their texts and icons do.
        toggleConnect.setSelected(false);
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public Collection<SystemAction> getAllActions()
    {
        // A new list is built on each call from the shared action instances. Its order is the
        // order in which updateUIforMode applies setActionState.
        Collection<SystemAction> allActions = new ArrayList<>();

        // Establishes ordering for the reset in the collection
        SystemAction action = SystemAction.get(AcquisitionToggleAction.class);
        allActions.add(action);
        action = SystemAction.get(ConnectToggleAction.class);
        allActions.add(action);
        action = SystemAction.get(DisplayProcessedOutputAction.class);
        allActions.add(action);
        action = SystemAction.get(ShowWiperCheckAction.class);
        allActions.add(action);
        action = SystemAction.get(PressureTareAction.class);
        allActions.add(action);
        action = SystemAction.get(ReprocessNitrateAction.class);
        allActions.add(action);
        action = SystemAction.get(SelfTestAction.class);
        allActions.add(action);
        action = SystemAction.get(ShowCalibrationWizardAction.class);
        allActions.add(action);
        action = SystemAction.get(ShowReplayLoggedDataAction.class);
        allActions.add(action);
        action = SystemAction.get(ShowSettingsDialogAction.class);
        allActions.add(action);
        action = SystemAction.get(ShowSummaryReportDialogAction.class);
        allActions.add(action);
        
        // Added after the summary report and before the upload and stop actions, keeping the
        // ordering that updateUIforMode iterates in.
        action = SystemAction.get(ShowSUNADataLogHeadersDialogAction.class);
        allActions.add(action);
        
        action = SystemAction.get(ShowUploadXMLFileDialogAction.class);
        allActions.add(action);
        action = SystemAction.get(StopAcquisitionModeAction.class);
        allActions.add(action);
        action = SystemAction.get(ShowTerminalWindowAction.class);
        allActions.add(action);
        action = SystemAction.get(ShowSUNACalibrateDACDialogAction.class);
        allActions.add(action);
        action = SystemAction.get(SunaShowSensorSelectDialogAction.class);
        allActions.add(action);
        
        // Special cases: these actions also refresh their menu items
        action = SystemAction.get(ShowManageFilesAction.class);
        ((ShowManageFilesAction)action).updateMenuItem();
        // updateMenuItem runs as a side effect of collecting. Every call to getAllActions,
        // including the loop in updateUIforMode, refreshes these seven menu items before their
        // state is set.
        allActions.add(action);

        action = SystemAction.get(ShowClockSyncTimeAction.class);
        ((ShowClockSyncTimeAction)action).updateMenuItem();
        allActions.add(action);
        
        action = SystemAction.get(ShowUploadCalFileDialogAction.class);
        ((ShowUploadCalFileDialogAction)action).updateMenuItem();
        allActions.add(action);
               
        action = SystemAction.get(ShowUploadZCoeffFileDialogAction.class);
        ((ShowUploadZCoeffFileDialogAction)action).updateMenuItem();
        allActions.add(action);
        
        action = SystemAction.get(ShowUploadFirmwareDialogAction.class);  
        ((ShowUploadFirmwareDialogAction)action).updateMenuItem();
        allActions.add(action);
        
        action = SystemAction.get(ShowLoginDialogAction.class);
        ((ShowLoginDialogAction)action).updateMenuItem();
        allActions.add(action);
        
        action = SystemAction.get(ShowBurnInDialogAction.class);
        ((ShowBurnInDialogAction)action).updateMenuItem();
        allActions.add(action);
        
        // The collection holds 24 actions, seven of which had their menu items refreshed during
        // this call.
        return allActions;
    }

}
