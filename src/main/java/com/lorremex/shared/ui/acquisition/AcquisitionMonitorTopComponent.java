/*
 * Shows a table of per-frame acquisition counts (frames read, total errors and each error kind)
 * for one or more instrument packages as a NetBeans window. The component holds one
 * DataAcquisitionsStats: setInstrumentPackage replaces it, addInstrumentPackage extends it, and
 * each time its new table model is put into the table. The ParsedFrameConsumer callbacks log each
 * error to the event log, then post the counter update to the AWT event queue, so the stats and
 * the table model change only on the event dispatch thread. The callbacks and reset() need
 * setInstrumentPackage or addInstrumentPackage to have run first. One shared instance comes from
 * findInstance or getDefault, and serialization resolves back to it.
 */
package com.lorremex.shared.ui.acquisition;

import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.destination.header.HeaderRecord;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedUtils;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.netbeans.api.javahelp.Help;
import org.openide.awt.Mnemonics;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Top component which displays per-frame acquisition statistics.
 */
public final class AcquisitionMonitorTopComponent extends TopComponent implements ParsedFrameConsumer {

    private static final long serialVersionUID = -2063207532908860757L;
    /**
     * Key under which the window manager finds this component in findInstance; preferredID returns
     * the same value.
     */
    private static final String PREFERRED_ID = "AcquisitionMonitorTopComponent";
    /**
     * Lazily created shared instance returned by getDefault and by ResolvableHelper after
     * deserialization.
     */
    private static AcquisitionMonitorTopComponent instance;
    /**
     * Stats and table model being shown; null until setInstrumentPackage or addInstrumentPackage
     * runs.
     */
    private DataAcquisitionsStats acquisitionStats;
    /**
     * The package last passed to setInstrumentPackage; packages appended later through
     * addInstrumentPackage do not change it.
     */
    private InstrumentPackage instrumentPackage;
    /**
     * Packages added through addInstrumentPackage, keyed by identifier; while it is empty, the
     * next add builds fresh stats instead of appending.
     */
    private final HashMap<String, InstrumentPackage> instrPkgs;
    private JButton buttonHelp;
    private JTable frameStatsTable;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;

    public AcquisitionMonitorTopComponent() {
        initComponents();
        // Column dragging is turned off so the table keeps the column order set up in
        // initComponents.
        frameStatsTable.getTableHeader().setReorderingAllowed(false);
        setName(NbBundle.getMessage(AcquisitionMonitorTopComponent.class, "CTL_AcquisitionMonitorTopComponent"));
        setToolTipText(NbBundle.getMessage(AcquisitionMonitorTopComponent.class, "HINT_AcquisitionMonitorTopComponent"));
        instrPkgs = new HashMap<>();

    }

    /**
     * Gets default instance. Do not use directly: reserved for *.settings files
     * only, i.e. deserialization routines; otherwise you could get a
     * non-deserialized instance. To obtain the singleton instance, use
     * {@link #findInstance}.
     */
    public synchronized static AcquisitionMonitorTopComponent getDefault() {
        // The static method is synchronized, so concurrent first calls still create only one
        // instance.
        if (instance == null) {
            instance = new AcquisitionMonitorTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the AcquisitionMonitorTopComponent instance. Never call
     * {@link #getDefault} directly!
     *
     * @return AcquisitionMonitorTopComponent - instance
     */
    public synchronized static AcquisitionMonitorTopComponent findInstance() {
        // If the window system restored this component from saved settings, that restored object
        // is returned instead of a new one.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            Logger.getLogger(AcquisitionMonitorTopComponent.class.getName()).
                    warning(
                    "Cannot find AcquisitionMonitorTopComponent component. It will not be located properly in the window system.");
            return getDefault();
        }
        // Another component type registered under the same ID makes the code fall back to the
        // shared instance below.
        if (win instanceof AcquisitionMonitorTopComponent) {
            return (AcquisitionMonitorTopComponent) win;
        }
        Logger.getLogger(AcquisitionMonitorTopComponent.class.getName()).
                warning(
                "There seem to be multiple components with the '" + PREFERRED_ID
                + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    public void setInstrumentPackage(InstrumentPackage instrumentPkg) {
        setInstrumentPackage(instrumentPkg, null);
    }

    /**
     * Replaces the stats, so every count starts again from zero. With frameIDs given, only those
     * frames get rows, each at its position in the list (list ["B","A"] puts B in row 0 and A in
     * row 1); with null, every frame except FILE-HEADER types gets a row.
     */
    public void setInstrumentPackage(InstrumentPackage instrumentPkg, List<String> frameIDs) {
        instrumentPackage = instrumentPkg;
        acquisitionStats = new DataAcquisitionsStats(instrumentPkg, frameIDs);
        setFrameStatsTableModel(acquisitionStats.getTableModel());
    }

    /**
     * The first call builds the stats from this package. Later calls with a new identifier append
     * its frames after the existing rows (with 3 rows, the new frames take rows 3, 4 and so on)
     * and show the rebuilt model. A repeated identifier is ignored. Stats set up only through
     * setInstrumentPackage are replaced by the first add, because instrPkgs is still empty.
     */
    public void addInstrumentPackage(InstrumentPackage instrPkg) {
        if (instrPkgs.isEmpty()) {
            setInstrumentPackage(instrPkg);
            // Recorded after the stats exist, so the next different package takes the append
            // branch.
            instrPkgs.put(instrPkg.getIdentifier(), instrPkg);
        } else {
            if (!instrPkgs.containsKey(instrPkg.getIdentifier())) {
                acquisitionStats.addInstrumentPackage(instrPkg);
                setFrameStatsTableModel(acquisitionStats.getTableModel());
                instrPkgs.put(instrPkg.getIdentifier(), instrPkg);
            }
        }
    }

    /**
     * Disabling shows an empty table but keeps the counts. The push callbacks keep updating the
     * stats model meanwhile, so enabling shows the counts as they stand at that moment.
     */
    @Override
    public final void setEnabled(boolean enable) {
        if (enable) {
            if (acquisitionStats != null) {
                setFrameStatsTableModel(acquisitionStats.getTableModel());
            }
        } else {
            clearFrameStatsTableModel();
        }
        frameStatsTable.setEnabled(enable);
        super.setEnabled(enable);
    }

    /**
     *
     * @param tableModel
     */
    private void setFrameStatsTableModel(TableModel tableModel) {
        frameStatsTable.setModel(tableModel);

    }

    /**
     * This is to clear table data
     */
    private void clearFrameStatsTableModel() {
        // An empty frame map gives a model with no rows; the stats' own model is not touched.
        SortedMap<Integer, FrameStats> frameStatsMap = new TreeMap<>();
        FrameStatsTableModel tableModel = new FrameStatsTableModel(frameStatsMap);
        frameStatsTable.setModel(tableModel);
    }

    public void reset() {
        // Zeroes the overall totals and every row's counters, but does not swap the model.
        acquisitionStats.reset();
    }

    /**
     * Clears only the rows whose frame identifiers belong to the given package and leaves the
     * overall totals as they are. It then puts the model into the table again so the table
     * redraws. Before any stats exist, it does nothing.
     */
    public void reset(InstrumentPackage instrPkg) {
        if (acquisitionStats != null) {
            acquisitionStats.reset(instrPkg);
            setFrameStatsTableModel(acquisitionStats.getTableModel());
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings(value = "unchecked")

    private void initComponents() {

        jScrollPane2 = new JScrollPane();
        jPanel2 = new JPanel();
        jScrollPane1 = new JScrollPane();
        frameStatsTable = new JTable();
        buttonHelp = new JButton();

        jScrollPane2.setAutoscrolls(true);

        jPanel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), NbBundle.getMessage(AcquisitionMonitorTopComponent.class, "AcquisitionMonitorTopComponent.jPanel2.border.title"))); // NOI18N
        jPanel2.setAutoscrolls(true);
        jPanel2.setOpaque(false);

        jScrollPane1.setAutoscrolls(true);
        jScrollPane1.setPreferredSize(new Dimension(651, 157));

        // Placeholder model used until stats exist. Column 0 is the frame ID, 1 the valid count, 2
        // the frame's total errors, and 3 to 6 the checksum, counter, status and fitting errors.
        // DataAcquisitionsStats writes its updates to these same column indices.
        frameStatsTable.setModel(new DefaultTableModel(
                new Object[][]{},
                new String[]{
                    "Frame Id", "Read", "Errors", "CheckSum Errors", "Counter Errors", "Status Errors", "Fitting Errors"
                }) {

            Class[] types = new Class[]{
                String.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class
            };
            boolean[] canEdit = new boolean[]{
                false, false, false, true, true, true, true
            };

            @Override
            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        jScrollPane1.setViewportView(frameStatsTable);
        // Replaces the literal header names with localized titles from the resource bundle, one
        // per column.
        frameStatsTable.getColumnModel().getColumn(0).setHeaderValue(NbBundle.getMessage(AcquisitionMonitorTopComponent.class, "AcquisitionMonitorTopComponent.frameStatsTable.columnModel.title0")); // NOI18N
        frameStatsTable.getColumnModel().getColumn(1).setHeaderValue(NbBundle.getMessage(AcquisitionMonitorTopComponent.class, "AcquisitionMonitorTopComponent.frameStatsTable.columnModel.title1")); // NOI18N
        frameStatsTable.getColumnModel().getColumn(2).setHeaderValue(NbBundle.getMessage(AcquisitionMonitorTopComponent.class, "AcquisitionMonitorTopComponent.frameStatsTable.columnModel.title2")); // NOI18N
        frameStatsTable.getColumnModel().getColumn(3).setHeaderValue(NbBundle.getMessage(AcquisitionMonitorTopComponent.class, "AcquisitionMonitorTopComponent.frameStatsTable.columnModel.title3")); // NOI18N
        frameStatsTable.getColumnModel().getColumn(4).setHeaderValue(NbBundle.getMessage(AcquisitionMonitorTopComponent.class, "AcquisitionMonitorTopComponent.frameStatsTable.columnModel.title4")); // NOI18N
        frameStatsTable.getColumnModel().getColumn(5).setHeaderValue(NbBundle.getMessage(AcquisitionMonitorTopComponent.class, "AcquisitionMonitorTopComponent.frameStatsTable.columnModel.title5")); // NOI18N
        frameStatsTable.getColumnModel().getColumn(6).setHeaderValue(NbBundle.getMessage(AcquisitionMonitorTopComponent.class, "AcquisitionMonitorTopComponent.frameStatsTable.columnModel.title6")); // NOI18N

        Mnemonics.setLocalizedText(buttonHelp, NbBundle.getMessage(AcquisitionMonitorTopComponent.class, "AcquisitionMonitorTopComponent.buttonHelp.text")); // NOI18N
        buttonHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonHelpActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 678, Short.MAX_VALUE)
                .addContainerGap(67, Short.MAX_VALUE))
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap(682, Short.MAX_VALUE)
                .addComponent(buttonHelp)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 128, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonHelp))
        );

        jScrollPane2.setViewportView(jPanel2);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane2)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane2)
        );
    }

    private void buttonHelpActionPerformed(ActionEvent evt) {
        // If no JavaHelp service is registered in the default lookup, the button does nothing.
        Help help = Lookup.getDefault().lookup(Help.class);
        if (help != null) {
            help.showHelp(getHelpCtx());
        }
    }

    @Override
    public HelpCtx getHelpCtx(){
        // Help ID that the help button opens.
        return new HelpCtx("Acquisition_Monitor");
    }

    @Override
    public int getPersistenceType() {
        // The window system saves this component between sessions only if it was open when the
        // application closed.
        return TopComponent.PERSISTENCE_ONLY_OPENED;
    }

    @Override
    public void componentOpened() {
    }

    @Override
    public void componentClosed() {
    }

    /**
     * Replaces this component with a helper that resolves to the singleton on
     * deserialization.
     */
    @Override
    public Object writeReplace() {
        // Serializes a small helper instead of this component, so reading it back returns the
        // shared instance and not a second copy.
        return new ResolvableHelper();
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    final static class ResolvableHelper implements Serializable {

        private static final long serialVersionUID = 1L;

        public Object readResolve() {
            return AcquisitionMonitorTopComponent.getDefault();
        }
    }

    /**
     * @return the instrumentPackage
     */
    public InstrumentPackage getInstrumentPackage() {
        return instrumentPackage;
    }

    /**
     * Counts a good frame. The sensor values and timestamp are not used; only the frame ID goes to
     * the event thread. For a row that already shows 5 valid frames, 6 is written to column 1. A
     * frame ID with no row still raises the overall good-frame total.
     */
    @Override
    public void pushSensorValues(final String frameID, SortedMap<Integer, SensorValue> values, Date timeStamp) {
        // push this values to event queue
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Runs on the event dispatch thread, after this callback has returned.
                acquisitionStats.setValidFrames(frameID);
            }
        });
    }

    /**
     * Status error: logs message M1534, then raises the overall bad-frame total and column 5.
     * Column 2 of that row then receives the frame's total error count from FrameStats.
     */
    @Override
    public void pushInvalidFrameError(final String frameID, SortedMap<Integer, SensorValue> values, Date timeStamp) {
        // log the error
        EventLog.instance().info(LogMessage.M1534, "SharedCommon", frameID);
        //push this values to event queue
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                acquisitionStats.setInvalidFrameError(frameID);
            }
        });
    }

    /**
     * Fitting error: logs message M1536 with the error sensors that SharedUtils picks from the
     * values, then raises column 6 and the row's total in column 2.
     */
    @Override
    public void pushErrorFrameValues(final String frameID, SortedMap<Integer, SensorValue> values, Date timeStamp) {
        // log the error
        EventLog.instance().info(LogMessage.M1536, "SharedCommon", frameID, SharedUtils.getErrorSensors(values));
        // push this values to event queue
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                acquisitionStats.setErrorFrameValues(frameID);
            }
        });
    }

    /**
     * Counter error: logs message M1532, then raises column 4 and the row's total in column 2.
     */
    @Override
    public void pushFrameCounterError(final String frameID, boolean counterMissed, SortedMap<Integer, SensorValue> values, Date timeStamp) {
        // log the error
        EventLog.instance().info(LogMessage.M1532, "SharedCommon", frameID);
        // push this values to event queue
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                acquisitionStats.setFrameCounterError(frameID);
            }
        });
    }

    /**
     * Checksum error: logs message M1530, then raises column 3 and the row's total in column 2. A
     * frame ID with no row raises only the overall bad-frame total.
     */
    @Override
    public void pushCheckSumFrameError(final String frameID, byte[] rawFrame, SortedMap<Integer, SensorValue> values, Date timeStamp) {
        // log the error
        EventLog.instance().info(LogMessage.M1530, "SharedCommon", frameID);
        // push this values to event queue
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                acquisitionStats.setCheckSumFrameError(frameID);
            }
        });
    }

    /**
     * Shutdown and file-header notifications leave the stats and the table unchanged.
     */
    @Override
    public void pushShutdownNotification(String frameID, long framesProcessed) {
    }

    @Override
    public void pushFileHeaderRecord(HeaderRecord headerRecord) {
    }
}
