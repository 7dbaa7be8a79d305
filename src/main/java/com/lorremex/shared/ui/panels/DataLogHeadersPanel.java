/*
 * Edits the manual and sensor header records of a LogDataFileHeader in two tables and leaves the
 * header untouched until the caller saves. The constructor clones the header's records into
 * working lists. Each table's model is rebuilt from its list after every add or remove, and table
 * row indices are used directly as list indices. Clicks, key releases and add or remove actions
 * refresh the remove buttons, which stay disabled for defined headers; for sensor rows they also
 * refill the sensor combo-box editor. saveHeaderRecords, or saveManualHeaderRecords on its own,
 * writes the working lists and the prompt flag back into the header.
 */
package com.lorremex.shared.ui.panels;

import com.lorremex.dacnet.destination.header.HeaderRecord;
import com.lorremex.dacnet.destination.header.SensorHeaderRecord;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.logdata.LogDataFileHeader;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.util.SharedUiUtil;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class DataLogHeadersPanel extends JPanel {

    private static final long serialVersionUID = 5349977564319581897L;
    /**
     * Identifier given to every record created by the add buttons, for both manual and sensor
     * headers.
     */
    private static final String NEW_HEADER_ID = "HEADER_ID";
    
    /**
     * Working copy of the sensor header records. It is created only when the panel is not in
     * manual-prompt mode and the header reports sensor headers; otherwise it stays null.
     */
    private ArrayList<SensorHeaderRecord> sensorRecords;
    /**
     * Working copy of the manual header records. Every ManualHeaderTableModel built here wraps
     * this list, so table row i is element i.
     */
    private ArrayList<HeaderRecord> manualRecords;
    
    /**
     * The header being edited; only the save methods change it.
     */
    private LogDataFileHeader fileHeader;
    private JButton addManualButton;
    private JButton addSensorButton;

    private JPanel manualHeadersPanel;
    private JScrollPane manualScrollPane;
    private JCheckBox promptCheckBox;
    private JButton remManualButton;
    private JButton remSensorButton;

    private JPanel sensorHeadersPanel;
    private JScrollPane sensorScrollPane;
    private JTable tableManualHeaders;
    private JTable tableSensorHeaders;    

    /**
     * initComponents must run first because it creates the tables and buttons this constructor
     * configures, and the empty models it sets are replaced here. In manual-prompt mode only the
     * manual table and the prompt check box stay visible, so headers can be filled in but not
     * added or removed. Otherwise the sensor panel shows only when the header reports sensor
     * headers.
     */
    public DataLogHeadersPanel(LogDataFileHeader fileHeader, boolean isManualPrompt) {
        
        initComponents();
        
        tableManualHeaders.setRowHeight(22);
        tableSensorHeaders.setRowHeight(22);
        // Columns the model reports as String are edited through a text field that stops editing
        // when it loses focus, so typed text reaches the model even if the user clicks elsewhere.
        tableManualHeaders.setDefaultEditor(String.class, new JTextFieldCellEditor());

        this.fileHeader = fileHeader;

        promptCheckBox.setSelected(fileHeader.isManualHeadersPrompt());
        
        // So changes aren't recorded unless the dialog is OK'ed.
        // Create copies of the headers records.
        ArrayList<HeaderRecord> headerRecords = fileHeader.getManualHeaderRecords();
        manualRecords = new ArrayList<>();
        
        try {
            for (HeaderRecord header : headerRecords) {
                manualRecords.add(header.clone());
            }
            
        } catch (CloneNotSupportedException cnsEx) {
            // A failed clone is only logged at debug level. Records copied before the failure stay
            // in the working list, and the rest are left out of it.
            EventLog.instance().debug("Clone Manual Records failed.", "SharedCommon", cnsEx);
        }
        
        tableManualHeaders.setModel(new ManualHeaderTableModel(manualRecords));
        
        if (isManualPrompt) {
            sensorHeadersPanel.setVisible(false);
            addManualButton.setVisible(false);
            remManualButton.setVisible(false);
        } else {
                 
            if (fileHeader.getSensorHeadersExist()) {
                // So changes aren't recorded unless the dialog is OK'ed.
                // Create copies of the headers records.
                ArrayList<SensorHeaderRecord> sensorHeaderRecords = fileHeader.getSensorHeaderRecords();
                sensorRecords = new ArrayList<>();
                
                try {
                    for (SensorHeaderRecord header : sensorHeaderRecords) {
                        sensorRecords.add(header.clone());
                    }
                    
                } catch (CloneNotSupportedException cnsEx) {
                    EventLog.instance().debug("Clone Sensor Records failed.", "SharedCommon", cnsEx);
                }
                
                updateSensorHeadersTable();
                
            } else {
                sensorHeadersPanel.setVisible(false);
            }            
        }
    }

    /**
     * Builds a new sensor model from sensorRecords, passing it the table as well. The combo-box
     * renderer and editor are then reattached to the Selected Sensor column, because the new model
     * produces new columns without them. The new model also clears the row selection, so callers
     * reselect a row afterwards.
     */
    private void updateSensorHeadersTable() {
        tableSensorHeaders.setModel(new SensorHeaderTableModel(sensorRecords, tableSensorHeaders));
        
        TableColumn sensorColumn = tableSensorHeaders.getColumn("Selected Sensor");
        sensorColumn.setCellRenderer(new ComboBoxRenderer());
        sensorColumn.setCellEditor(new ComboBoxCellEditor());
        
        SharedUiUtil.setTableColumnSizes(tableSensorHeaders);
    }
    
    /**
     * Creates the components and GroupLayouts. Both tables start with empty models, and both
     * remove buttons start disabled until a removable row is selected.
     */
    private void initComponents() {
        manualHeadersPanel = new JPanel();
        manualScrollPane = new JScrollPane();
        tableManualHeaders = new JTable();
        addManualButton = new JButton();
        remManualButton = new JButton();
        promptCheckBox = new JCheckBox();
        sensorHeadersPanel = new JPanel();
        sensorScrollPane = new JScrollPane();
        tableSensorHeaders = new JTable();
        addSensorButton = new JButton();
        remSensorButton = new JButton();

        manualHeadersPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), NbBundle.getMessage(DataLogHeadersPanel.class, "DataLogHeadersPanel.manualHeadersPanel.border.title"))); // NOI18N

        tableManualHeaders.setModel(new ManualHeaderTableModel());
        // Single selection keeps getSelectedManualHeader and the remove button tied to exactly one
        // row.
        tableManualHeaders.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableManualHeaders.getTableHeader().setReorderingAllowed(false);
        tableManualHeaders.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                tableManualHeadersMouseClicked(evt);
            }

        });
        // Losing table focus in the middle of an edit commits the edit if the text changed; see
        // tableManualHeadersFocusLost.
        tableManualHeaders.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent evt) {
                tableManualHeadersFocusLost(evt);
            }

        });
        tableManualHeaders.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent evt) {
                tableManualHeadersKeyReleased(evt);
            }

        });
        manualScrollPane.setViewportView(tableManualHeaders);

        addManualButton.setText(NbBundle.getMessage(DataLogHeadersPanel.class, "DataLogHeadersPanel.addManualButton.text")); // NOI18N
        addManualButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                addManualButtonActionPerformed(evt);
            }

        });

        remManualButton.setText(NbBundle.getMessage(DataLogHeadersPanel.class, "DataLogHeadersPanel.remManualButton.text")); // NOI18N
        remManualButton.setEnabled(false);
        remManualButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                remManualButtonActionPerformed(evt);
            }

        });

        promptCheckBox.setText(NbBundle.getMessage(DataLogHeadersPanel.class, "DataLogHeadersPanel.promptCheckBox.text")); // NOI18N

        GroupLayout manualHeadersPanelLayout = new GroupLayout(manualHeadersPanel);
        manualHeadersPanel.setLayout(manualHeadersPanelLayout);
        
        manualHeadersPanelLayout.setHorizontalGroup(
            manualHeadersPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, manualHeadersPanelLayout.createSequentialGroup()
            .addContainerGap()
            .addComponent(manualScrollPane, GroupLayout.DEFAULT_SIZE, 638, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(manualHeadersPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(manualHeadersPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
            .addComponent(addManualButton, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(remManualButton, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addComponent(promptCheckBox))
            .addContainerGap())
        );
        
        manualHeadersPanelLayout.setVerticalGroup(
            manualHeadersPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(manualHeadersPanelLayout.createSequentialGroup()
            .addGroup(manualHeadersPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
            .addGroup(manualHeadersPanelLayout.createSequentialGroup()
            .addComponent(addManualButton)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(remManualButton)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(promptCheckBox))
            .addComponent(manualScrollPane, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)

        ));

        sensorHeadersPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), NbBundle.getMessage(DataLogHeadersPanel.class, "DataLogHeadersPanel.sensorHeadersPanel.border.title"))); // NOI18N

        // The sensor table keeps the default selection mode. getSelectedRow reports the lowest
        // selected index, so only that row is inspected or removed.
        tableSensorHeaders.setModel(new SensorHeaderTableModel());
        tableSensorHeaders.getTableHeader().setReorderingAllowed(false);
        tableSensorHeaders.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                tableSensorHeadersMouseClicked(evt);
            }

        });
        tableSensorHeaders.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent evt) {
                tableSensorHeadersKeyReleased(evt);
            }

        });
        sensorScrollPane.setViewportView(tableSensorHeaders);

        addSensorButton.setText(NbBundle.getMessage(DataLogHeadersPanel.class, "DataLogHeadersPanel.addSensorButton.text")); // NOI18N
        addSensorButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                addSensorButtonActionPerformed(evt);
            }

        });

        remSensorButton.setText(NbBundle.getMessage(DataLogHeadersPanel.class, "DataLogHeadersPanel.remSensorButton.text")); // NOI18N
        remSensorButton.setEnabled(false);
        remSensorButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                remSensorButtonActionPerformed(evt);
            }

        });

        GroupLayout sensorHeadersPanelLayout = new GroupLayout(sensorHeadersPanel);
        sensorHeadersPanel.setLayout(sensorHeadersPanelLayout);
        
        sensorHeadersPanelLayout.setHorizontalGroup(
            sensorHeadersPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, sensorHeadersPanelLayout.createSequentialGroup()
            .addContainerGap()
            .addComponent(sensorScrollPane, GroupLayout.DEFAULT_SIZE, 626, Short.MAX_VALUE)
            .addGap(18, 18, 18)
            .addGroup(sensorHeadersPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
            .addComponent(addSensorButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(remSensorButton))
            .addContainerGap())
        );
        
        sensorHeadersPanelLayout.setVerticalGroup(
            sensorHeadersPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(sensorHeadersPanelLayout.createSequentialGroup()
            .addGroup(sensorHeadersPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(sensorHeadersPanelLayout.createSequentialGroup()
            .addComponent(addSensorButton)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(remSensorButton))
            .addComponent(sensorScrollPane, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE))
            .addGap(22, 22, 22))
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addContainerGap()

            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(manualHeadersPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(sensorHeadersPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addContainerGap())
            );
        
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addContainerGap()

            .addComponent(manualHeadersPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(sensorHeadersPanel, GroupLayout.DEFAULT_SIZE, 218, Short.MAX_VALUE)
            .addContainerGap())
        );
    }

    /**
     * Appends a blank manual record, rebuilds the model and selects the new last row. For example,
     * with 3 records the new one becomes row 3, and updateManualPanelUI then decides from that
     * record whether removal is allowed.
     */
    private void addManualButtonActionPerformed(ActionEvent evt) {
        HeaderRecord headerRecord = new HeaderRecord(NEW_HEADER_ID, "");
        manualRecords.add(headerRecord);
        tableManualHeaders.setModel(new ManualHeaderTableModel(manualRecords));
        
        int row = tableManualHeaders.getRowCount() - 1;
        tableManualHeaders.setRowSelectionInterval(row, row);
        updateManualPanelUI();
    }

    /**
     * Returns the record for the selected row, or null when no row is selected. The row index maps
     * straight into manualRecords because the model wraps that list and no sorter is set.
     */
    private HeaderRecord getSelectedManualHeader() {
        HeaderRecord headerRecord = null;
        
        int rowIndex = tableManualHeaders.getSelectedRow();
        
        if (rowIndex > -1) { // Row Found
            headerRecord = manualRecords.get(rowIndex);
        }
        
        return headerRecord;
    }

    /**
     * Removes the selected record, rebuilds the model and selects the new last row. For example,
     * removing row 1 of 4 leaves rows 0 to 2 and selects row 2.
     */
    private void remManualButtonActionPerformed(ActionEvent evt) {
        HeaderRecord headerRecord = getSelectedManualHeader();
        manualRecords.remove(headerRecord);
        tableManualHeaders.setModel(new ManualHeaderTableModel(manualRecords));
        
        int row = tableManualHeaders.getRowCount() - 1;
        tableManualHeaders.setRowSelectionInterval(row, row);
        updateManualPanelUI();
    }

    /**
     * Removal is enabled only for records that HeaderRecord.isDefinedHeader rejects. With no
     * selection, the button keeps its previous state.
     */
    private void updateManualPanelUI() {
        HeaderRecord headerRecord = getSelectedManualHeader();
        if (headerRecord != null) {
            
            if (HeaderRecord.isDefinedHeader(headerRecord)) {
                remManualButton.setEnabled(false);
            } else {
                remManualButton.setEnabled(true);
            }
        }
    }

    /**
     * Refills the Selected Sensor editor's combo box with the record's sensor ids and selects the
     * unique id of the record's current sensor. The cast holds because updateSensorHeadersTable
     * installs a ComboBoxCellEditor, and the null check covers a column without an editor. One
     * combo box serves all rows, so it always reflects the last record passed here.
     */
    private void updateSensorComboBox(SensorHeaderRecord headerRecord) {
        TableColumn sensorColumn = tableSensorHeaders.getColumn("Selected Sensor");
        DefaultCellEditor cellEditor = (DefaultCellEditor)sensorColumn.getCellEditor();
        
        if (cellEditor != null) {
            @SuppressWarnings("unchecked")
            JComboBox<String> sensorComboBox = (JComboBox<String>)cellEditor.getComponent();
            DefaultComboBoxModel<String> sensorModel = new DefaultComboBoxModel<>();

            Set<String> sensorIds = headerRecord.getSensorIdSet();
            for (String uniqueId : sensorIds) {
                sensorModel.addElement(uniqueId);
            }
            sensorComboBox.setModel(sensorModel);
            
            Sensor sensor = headerRecord.getSensor();
            sensorComboBox.setSelectedItem(sensor.getUniqueId());
        }
    }
    
    /**
     * Sets the sensor remove button by the same rule as updateManualPanelUI and reloads the combo
     * box for the selected row. Nothing changes when no row is selected.
     */
    private void updateSensorPanelUI() {
        SensorHeaderRecord headerRecord = getSelectedSensorHeader();
        if (headerRecord != null) {
            if (SensorHeaderRecord.isDefinedHeader(headerRecord)) {
                remSensorButton.setEnabled(false);
            } else {
                remSensorButton.setEnabled(true);
            }
            
            updateSensorComboBox(headerRecord);
        }
    }
    
    private void tableManualHeadersMouseClicked(MouseEvent evt) {
        updateManualPanelUI();
    }

    /**
     * Opens a modal sensor selector for the header's instrument package, passing a null sensor.
     * Cancel is the default option, both buttons close the dialog, and setVisible blocks until it
     * closes. Only OK with a non-null selection appends a new record, rebuilds the table, selects
     * the new last row and loads its combo box.
     */
    private void addSensorButtonActionPerformed(ActionEvent evt) {
        InstrumentPackage instrumentPkg = fileHeader.getInstrumentPackage();
        Sensor sensor = null;
        
        SensorSelectorPanel sensorPanel = new SensorSelectorPanel(instrumentPkg, sensor);
        
        JButton okBn = new JButton(ActionUtil.OK_BUTTON);
        JButton cancelBn = new JButton(ActionUtil.CANCEL_BUTTON);
        Object[] buttons = {okBn, cancelBn};  
        DialogDescriptor dd = new DialogDescriptor(
            sensorPanel, 
            "Select Header Record Sensor", 
            true, 
            buttons,  
            cancelBn, 
            DialogDescriptor.DEFAULT_ALIGN, 
            HelpCtx.DEFAULT_HELP, 
            null);
        dd.setClosingOptions(buttons);
        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialog.setVisible(true);
        dialog.toFront();  
        
        // Closing the window any other way leaves a value other than okBn, so that case is handled
        // like Cancel.
        if (dd.getValue().equals(okBn)) {
            sensor = sensorPanel.getSelectedSensor();
            if (sensor != null) {
                SensorHeaderRecord sensorHeader = new SensorHeaderRecord(NEW_HEADER_ID, sensor);
                sensorRecords.add(sensorHeader);
                updateSensorHeadersTable();
                
                int row = tableSensorHeaders.getRowCount() - 1;
                tableSensorHeaders.setRowSelectionInterval(row, row);
                updateSensorPanelUI();
            }
        }
    }

    /**
     * Uses the same row-to-index mapping as getSelectedManualHeader, applied to sensorRecords.
     */
    private SensorHeaderRecord getSelectedSensorHeader() {
        SensorHeaderRecord headerRecord = null;
        
        int rowIndex = tableSensorHeaders.getSelectedRow();
        if (rowIndex > -1) { // Row found
            headerRecord = sensorRecords.get(rowIndex);
        }
        
        return headerRecord;
    }

    /**
     * updateSensorHeadersTable replaces the model and clears the selection, so the last row, if
     * any, is reselected afterwards.
     */
    private void remSensorButtonActionPerformed(ActionEvent evt) {
        SensorHeaderRecord headerRecord = getSelectedSensorHeader();
        sensorRecords.remove(headerRecord);
        updateSensorHeadersTable();
        
        int row = tableSensorHeaders.getRowCount() - 1;
        if (row > -1) {
            tableSensorHeaders.setRowSelectionInterval(row, row);
        }
        updateSensorPanelUI();
    }

    /**
     * Arrow keys change the selection without a click, so the remove button and the combo box also
     * follow keyboard navigation.
     */
    private void tableSensorHeadersKeyReleased(KeyEvent evt) {
        updateSensorPanelUI();
    }

    private void tableSensorHeadersMouseClicked(MouseEvent evt) {
        updateSensorPanelUI();
    }

    private void tableManualHeadersKeyReleased(KeyEvent evt) {
        updateManualPanelUI();
    }

    /**
     * Runs when the table itself loses focus during an edit. It compares the editor's text with
     * the model value at the editing cell. For example, model "abc" and editor "abd" differ, so
     * stopCellEditing pushes "abd" into the model; equal values leave the editor open.
     */
    private void tableManualHeadersFocusLost(FocusEvent evt) {
        if(tableManualHeaders.getEditingColumn() >=0){
            JTextField tf = (JTextField)tableManualHeaders.getEditorComponent();
            ManualHeaderTableModel headerModel = (ManualHeaderTableModel)tableManualHeaders.getModel();
            String valueOfTheView = tf.getText();
            String valueOfTheModel = (String)headerModel.getValueAt(tableManualHeaders.getEditingRow(), tableManualHeaders.getEditingColumn());

            // Commit the edit when the editor text differs from the model value.
            if(!valueOfTheModel.equals(valueOfTheView)){
                DefaultCellEditor ce = (DefaultCellEditor)tableManualHeaders.getCellEditor(
                                tableManualHeaders.getEditingRow(),tableManualHeaders.getEditingColumn());
                ce.stopCellEditing();
            }
        }
    }

    /**
     * Writes the prompt flag and the working manual list into the header. It is public so a caller
     * can save the manual part on its own.
     */
    public void saveManualHeaderRecords(){
        fileHeader.setManualHeadersPrompt(promptCheckBox.isSelected());
        fileHeader.setManualHeaderRecords(manualRecords);
    }
    
    private void saveSensorHeaderRecords(){
        fileHeader.setSensorHeaderRecords(sensorRecords);
    }

    /**
     * Saves the manual records first, then the sensor records only when the header reports sensor
     * headers. Returns the same header instance that was passed to the constructor.
     */
    public LogDataFileHeader saveHeaderRecords() {
        saveManualHeaderRecords();
        
        if (fileHeader.getSensorHeadersExist()) {
            saveSensorHeaderRecords();
        }
        
        return fileHeader;
    }

    /**
     * Default editor for the manual table's String cells; it wraps the text field that commits on
     * focus loss.
     */
    private class JTextFieldCellEditor extends DefaultCellEditor {

        private static final long serialVersionUID = -4274858853281646486L;

        public JTextFieldCellEditor(){
            super(new JTextFieldWithFocusLost());
        }

    }

    /**
     * Inner rather than static because its listener reads tableManualHeaders. It must be created
     * only after initComponents has assigned that table, as the constructor does.
     */
    private class JTextFieldWithFocusLost extends JTextField {

        private static final long serialVersionUID = 4020280057327492651L;

        public JTextFieldWithFocusLost(){
            super();

            addFocusListener(new FocusListener(){

                @Override
                public void focusGained(FocusEvent e) {
                }

                @Override
                public void focusLost(FocusEvent e) {
                    // When the text field loses focus while a manual cell is being edited, editing
                    // is stopped, so the typed text is committed to the model.
                    if(tableManualHeaders.getEditingColumn() >=0 ){
                        DefaultCellEditor ce = (DefaultCellEditor)tableManualHeaders.getCellEditor(
                                tableManualHeaders.getEditingRow(),tableManualHeaders.getEditingColumn());
                        ce.stopCellEditing();
                    }
                }

            });
        }
    }

    /**
     * Draws each Selected Sensor cell by passing the cell value to setSelectedItem and returning
     * this same instance for every cell.
     */
    private static class ComboBoxRenderer extends JComboBox<String> implements TableCellRenderer {
        private static final long serialVersionUID = -7832334391013792741L;
      
        public ComboBoxRenderer() {
            super();
        }
     
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) 
        {
            setSelectedItem(value);
            
            return this;
        }
    }
    
    /**
     * Starts with an empty combo box; updateSensorComboBox replaces its model with the selected
     * row's sensor ids.
     */
    private static class ComboBoxCellEditor extends DefaultCellEditor {

        private static final long serialVersionUID = 3798427819759370591L;
      
        @SuppressWarnings({ "unchecked", "rawtypes" })
        public ComboBoxCellEditor() {
          super(new JComboBox());
        }
    }    
}
