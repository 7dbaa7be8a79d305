package com.lorremex.shared.ui.panels;

import com.lorremex.dacnet.instPkg.BaudRate;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.source.RxtxSerialSource;
import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.dataviewer.AttachedPackage;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedUiUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table of instrument packagees attached to a data source
 *
 *
 */
public class AttachPackageTable extends JTable {

    /** Suppress compiler warning */
    private static final long serialVersionUID = 7118512333854064381L;
    /**
     * Column order is fixed. The renderer, editor and editability switches below refer to columns
     * by index 0 to 3.
     */
    private static final String[] COLUMN_NAMES = {"Instrument Package",
        "Serial Port", "Baud Rate", "Enabled"};
    private static final int DEF_ROW_COUNT = 0;
    /** Map of serial sources */
    private SortedMap<String, RxtxSerialSource> serialSourceMap;
    /** Table model for the attached package list */
    private final DefaultTableModel tableModel;
    /** Maps table row to instrument package description */
    private final Map<Integer, InstrumentPackage> tableRowInstrPackageMap;
    /** Maps table row to the ComboBox for serial port */
    private final Map<Integer, JComboBox<String>> tableRowPortComboMap;
    /** Maps table row to the ComboBox for baud rate */
    private final Map<Integer, JComboBox<BaudRate>> tableRowBaudComboMap;
    /** Maps table row to enable check box */
    private final Map<Integer, JCheckBox> tableRowEnabledCheckMap;
    /** Maps table row to attached package file */
    private final Map<Integer, File> tableRowPackageFileMap;

    /** Creates new form AttachPackageTable */
    public AttachPackageTable() {

        //Create the table model
        tableModel = new DefaultTableModel(COLUMN_NAMES, DEF_ROW_COUNT);
        setModel(tableModel);

        // With drag reordering off, view column indexes stay equal to the model indexes used in
        // the column switches.
        getTableHeader().setReorderingAllowed(false);
        setRowSelectionAllowed(true);
        setShowHorizontalLines(true);
        setShowVerticalLines(true);
        setEnabled(true);

        SharedUiUtil.setTableColumnSizes(this);

        // All five maps are keyed by model row index. Every row added has an entry in each map,
        // and deleteInstrumentPackage keeps them in step.
        tableRowInstrPackageMap = new HashMap<>();
        tableRowPackageFileMap = new HashMap<>();
        tableRowPortComboMap = new HashMap<>();
        tableRowBaudComboMap = new HashMap<>();
        tableRowEnabledCheckMap = new HashMap<>();
        // The empty default lets rows be added before setSerialSourceMap is called, though their
        // port combo then has no items.
        serialSourceMap = new TreeMap<>();
    }

    /**
     * Set map of serial sources
     *
     * @param serialSourceMap serial source map
     */
    public void setSerialSourceMap(
            SortedMap<String, RxtxSerialSource> serialSourceMap) {

        // The given map itself is kept, not copied. Existing rows keep the port list built when
        // they were added.
        this.serialSourceMap = serialSourceMap;
    }

    /**
     * Get the attached package
     *
     * @param currentRow current selected row
     * @return the attached package, or null when the row has no serial port
     */
    public AttachedPackage getAttachedPackage(Integer currentRow) {

        InstrumentPackage instrPkg = tableRowInstrPackageMap.get(currentRow);
        File packageFile = tableRowPackageFileMap.get(currentRow);
        boolean enabled = getEnabled(currentRow);
        // The package carries the serial source looked up by the selected port name, not the name
        // itself.
        RxtxSerialSource serialSource = getSerialSource(currentRow);
        if (serialSource == null) {
            return null;
        }
        AttachedPackage attachedPackage = new AttachedPackage(instrPkg, packageFile, serialSource, enabled);

        return attachedPackage;
    }

    /**
     * Get Serial port name for the specified row
     *
     * @param currentRow row in table
     * @return serial port name
     */
    private String getSerialPortName(Integer currentRow) {

        JComboBox<String> comboBox = tableRowPortComboMap.get(currentRow);
        // getSelectedItem returns Object, hence the cast. It is null when the combo has no items.
        return (String) comboBox.getSelectedItem();
    }

    /**
     * Get the serial source of the port selected in the specified row
     *
     * @param currentRow row in table
     * @return the serial source, or null when the row has no port selected
     */
    private RxtxSerialSource getSerialSource(Integer currentRow) {

        String portName = getSerialPortName(currentRow);
        return portName == null ? null : serialSourceMap.get(portName);
    }

    /**
     * Get the baud rate for the specified row
     *
     * @param currentRow current row
     * @return baud rate
     */
    private BaudRate getSerialBaudRate(Integer currentRow) {

        JComboBox<BaudRate> comboBox = tableRowBaudComboMap.get(currentRow);
        return (BaudRate) comboBox.getSelectedItem();
    }

    /**
     * Get the enabled/disabled state for the specified row
     *
     * @param currentRow current row
     * @return enabled/disabled state
     */
    private boolean getEnabled(Integer currentRow) {

        JCheckBox checkBox = tableRowEnabledCheckMap.get(currentRow);
        return checkBox.isSelected();
    }

    /**
     * Handle changes to the enable state for a row
     *
     * @param evt associated action event
     */
    private void enableCheckBoxActionPerformed(ActionEvent evt) {

        // The row comes from the table selection, because the check box's event does not carry its
        // row.
        int currentRow = getSelectedRow();

        RxtxSerialSource serialSource = getSerialSource(currentRow);
        if (serialSource == null) {
            selectEnabled(false, currentRow);
            return;
        }

        if (getEnabled(currentRow)) { // The user enabled the row

            // The baud rate is set before opening, so the port opens at the row's chosen rate.
            BaudRate baudRate = getSerialBaudRate(currentRow);
            serialSource.setBaudRate(baudRate);

            if (!serialSource.isOpen()) {
                try {
                    // open the serial port
                    serialSource.open();

                } catch (CommInterfaceException comEx) {
                    // On failure the tick is cleared, so the row does not show as enabled.
                    // setSelected fires no action event, so this does not re-enter the handler.
                    selectEnabled(false, currentRow);
                    EventLog.instance().error(LogMessage.M6800,
                            "SharedCommon", comEx);
                }
            }
        } else { // the user disabled this row
            // Sources are shared per port name through serialSourceMap.
            serialSource.close();
        }
    }

    /**
     * Add an instrument package to the table.
     *
     * @param instrPackage the instrument package
     * @param packageFile the instrument package file
     * @param enabled whether this file is enabled or disabled
     *
     * @return the row that this instrument package was added to
     */
    public int addInstrumentPackage(InstrumentPackage instrPackage, File packageFile, boolean enabled) {
        // The new row's index equals the old row count, so rows are appended and indexes stay
        // 0..n-1 with no gaps.
        int currentRow = tableModel.getRowCount();

        tableModel.setRowCount(currentRow + 1);
        setRowHeight(currentRow, 25);

        // Column 0 shows only the file's name. The full File is kept in tableRowPackageFileMap.
        tableModel.setValueAt(packageFile.getName(), currentRow, 0);
        tableRowPackageFileMap.put(currentRow, packageFile);
        tableRowInstrPackageMap.put(currentRow, instrPackage);

        // Add a JComboBox with serial ports
        JComboBox<String> portComboBox = new JComboBox<>();
        portComboBox.setOpaque(false);
        // This snapshots the map's keys in sorted order. DefaultComboBoxModel preselects the first
        // key.
        portComboBox.setModel(new DefaultComboBoxModel<>(
                serialSourceMap.keySet().toArray(new String[0])));

        // The component itself is the cell value. The renderers and editors below use the copies
        // held in the row maps.
        tableModel.setValueAt(portComboBox, currentRow, 1);
        tableRowPortComboMap.put(currentRow, portComboBox);

        JComboBox<BaudRate> baudComboBox = new JComboBox<>();
        baudComboBox.setOpaque(false);
        // Every BaudRate from getAll is offered, and the first one is preselected.
        baudComboBox.setModel(new DefaultComboBoxModel<>(
                BaudRate.getAll().toArray(new BaudRate[0])));
        tableModel.setValueAt(baudComboBox, currentRow, 2);
        tableRowBaudComboMap.put(currentRow, baudComboBox);

        JCheckBox enableCheckBox = new JCheckBox();
        enableCheckBox.setOpaque(false);
        enableCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                enableCheckBoxActionPerformed(evt);
            }
        });
        // setSelected fires no action event, so a row added as enabled does not open its port
        // here.
        enableCheckBox.setSelected(enabled);
        tableModel.setValueAt(enableCheckBox, currentRow, 3);
        tableRowEnabledCheckMap.put(currentRow, enableCheckBox);

        SharedUiUtil.setTableColumnSizes(this);

        return currentRow;
    }

    /**
     * Delete an instrument package from the table
     *
     * @param currentRow the row that this instrument package was added to
     */
    public void deleteInstrumentPackage(int currentRow) {

        // close the serial source if open
        RxtxSerialSource serialSource = getSerialSource(currentRow);
        if (serialSource != null && serialSource.isOpen()) {
            serialSource.close();
        }

        tableRowEnabledCheckMap.remove(currentRow);
        tableRowInstrPackageMap.remove(currentRow);
        tableRowPackageFileMap.remove(currentRow);
        tableRowPortComboMap.remove(currentRow);
        tableRowBaudComboMap.remove(currentRow);

        // keep the row maps in step with the rows below the deleted one
        int rowCount = tableModel.getRowCount();
        // rowCount is read before removeRow. If it were read after, the last row's entries would
        // not move.
        shiftRowsUp(tableRowEnabledCheckMap, currentRow, rowCount);
        shiftRowsUp(tableRowInstrPackageMap, currentRow, rowCount);
        shiftRowsUp(tableRowPackageFileMap, currentRow, rowCount);
        shiftRowsUp(tableRowPortComboMap, currentRow, rowCount);
        shiftRowsUp(tableRowBaudComboMap, currentRow, rowCount);

        // The model row is removed only after the maps are shifted, so the removal event sees maps
        // that already match the new indexes.
        tableModel.removeRow(currentRow);

        SharedUiUtil.setTableColumnSizes(this);
    }

    /**
     * Move the entries of the rows after the deleted row up by one row
     *
     * @param map row map to update
     * @param deletedRow the deleted row
     * @param rowCount number of rows before the deletion
     */
    private static <V> void shiftRowsUp(Map<Integer, V> map, int deletedRow, int rowCount) {

        // Ascending order never overwrites an entry, because row - 1 was freed just before.
        // Example: deleting row 1 of 4 moves 2 to 1, then 3 to 2.
        for (int row = deletedRow + 1; row < rowCount; row++) {
            V value = map.remove(row);
            if (value != null) {
                map.put(row - 1, value);
            }
        }
    }

    /**
     * Set the selected serial port name
     *
     * @param portName port name
     * @param currentRow current selected row
     */
    public void selectSerialPortName(String portName, int currentRow) {

        JComboBox<String> comboBox = tableRowPortComboMap.get(currentRow);
        // A name not in the combo's list leaves its selection unchanged.
        comboBox.setSelectedItem(portName);
    }

    /**
     * Set the whether selected serial port is enabled
     *
     * @param enabled enabled state
     * @param currentRow current selected row
     */
    public void selectEnabled(boolean enabled, int currentRow) {

        JCheckBox checkBox = tableRowEnabledCheckMap.get(currentRow);
        checkBox.setSelected(enabled);
    }

    /**
     * Set the serial baud rate for the specified row
     *
     * @param baudRate baud rate
     * @param currentRow current row
     */
    public void selectSerialBaudRate(BaudRate baudRate, int currentRow) {

        JComboBox<BaudRate> comboBox = tableRowBaudComboMap.get(currentRow);
        // The value is matched by equals against the BaudRate list. A value not in it leaves the
        // selection unchanged.
        comboBox.setSelectedItem(baudRate);
    }

    /**
     * Overridden to return renderers for the port, baud rate and enable cells
     *
     * @param row the row of the cell to render, where 0 is the first row
     * @param column the column of the cell to render, where 0 is the first
     * column
     * @return the assigned renderer; if equal to null, the table's default
     * renderer for that column is used
     */
    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {

        TableCellRenderer renderer;
            // A new renderer is built on each call. It draws the row's stored component, falling
            // back to the default when the row has no entry.
            switch (column) {
            case 1:
                renderer = new DefaultTableCellRenderer() {
                    private static final long serialVersionUID = -347184672129699492L;

                    @Override
                    public Component getTableCellRendererComponent(JTable table, Object value,
                            boolean isSelected, boolean hasFocus, int row, int column) {

                        // The stored combo is drawn as the cell, so the shown value is that
                        // combo's own selection.
                        JComboBox<String> box = tableRowPortComboMap.get(row);
                        if (box != null) {
                            return box;
                        } else {
                            return super.getTableCellRendererComponent(table, value,
                                    isSelected, hasFocus, row, column);
                        }
                    }
                };
                break;
            case 2:
                renderer = new DefaultTableCellRenderer() {
                    private static final long serialVersionUID = -347184672129699492L;

                    @Override
                    public Component getTableCellRendererComponent(JTable table, Object value,
                            boolean isSelected, boolean hasFocus, int row, int column) {

                        JComboBox<BaudRate> box = tableRowBaudComboMap.get(row);
                        if (box != null) {
                            return box;
                        } else {
                            return super.getTableCellRendererComponent(table, value,
                                    isSelected, hasFocus, row, column);
                        }
                    }
                };
                break;
            case 3:
                renderer = new DefaultTableCellRenderer() {
                    private static final long serialVersionUID = -347184672129699492L;

                    @Override
                    public Component getTableCellRendererComponent(JTable table, Object value,
                            boolean isSelected, boolean hasFocus, int row, int column) {

                        JCheckBox box = tableRowEnabledCheckMap.get(row);
                        if (box != null) {
                            return box;
                        } else {
                            return super.getTableCellRendererComponent(table, value,
                                    isSelected, hasFocus, row, column);
                        }
                    }
                };
                break;
            default:
                renderer = super.getCellRenderer(row, column);
        }

        return renderer;
    }

    /**
     * Sets whether the cell at row and column is editable.
     *
     * @param row the row being queried
     * @param column the column being queried
     * @return flag whether a cell is editable
     */
    @Override
    public boolean isCellEditable(int row, int column) {

        // Port and baud rate can only be edited while the row is unticked, so they cannot change
        // while enabled.
        switch (column) {
            case 0: // instrument package description
                return false;
            case 1: // the serial port
            case 2: // the baud rate
                JCheckBox checkBox = tableRowEnabledCheckMap.get(row);
                return !checkBox.isSelected();
            default:
                // Column 3 defers to DefaultTableModel, which treats every cell as editable.
                return super.isCellEditable(row, column);
        }
    }

    /**
     * Returns an appropriate editor for the cell specified by this row and
     * columnIndex.
     *
     * @param row the row of the cell to edit, where 0 is the first row
     * @param column the column of the cell to edit, where 0 is the first column
     * @return instance of TableCellEditor
     */
    @Override
    public TableCellEditor getCellEditor(int row, int column) {

        switch (column) {
            case 1: // The port column
                JComboBox<String> oldPortCombo = tableRowPortComboMap.get(row);
                // The editor's combo shares the stored combo's model, and the selection lives in
                // that model. A choice made while editing is therefore what getSerialPortName
                // reads.
                JComboBox<String> newPortCombo = new JComboBox<>(oldPortCombo.getModel());
                return new DefaultCellEditor(newPortCombo);
            case 2: // The baud rate column
                JComboBox<BaudRate> oldBaudRateCombo = tableRowBaudComboMap.get(row);
                JComboBox<BaudRate> newBaudRateCombo = new JComboBox<>(oldBaudRateCombo.getModel());
                return new DefaultCellEditor(newBaudRateCombo);
            case 3: // The enable/disable column
                JCheckBox checkBox = tableRowEnabledCheckMap.get(row);
                // The stored check box itself is the editor, so its action listener runs when it
                // is clicked in the cell.
                return new DefaultCellEditor(checkBox) {
                    @Override
                    public Component getTableCellEditorComponent(JTable table, Object value,
                            boolean isSelected, int row, int column) {

                        return super.getTableCellEditorComponent(table, checkBox.isSelected(),
                                isSelected, row, column);
                    }
                };
            default:
                return super.getCellEditor(row, column);
        }
    }
}
