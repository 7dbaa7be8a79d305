/*
 * Adapts a list of sensor header records to a three-column Swing table: identifier, selected
 * sensor and sensor type. Reads and writes go through getRowHeader, which turns a row index into a
 * record. Reading or writing the selected-sensor cell rebuilds a combo box model from that row's
 * sensor id set and installs it in the combo box held by the table's sensor column. That cell
 * therefore needs the table passed to the two-argument constructor.
 */
package com.lorremex.shared.ui.panels;

import com.lorremex.dacnet.destination.header.SensorHeaderRecord;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;

import java.util.ArrayList;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Table model that maintains a list of sensor headers.
 */
public class SensorHeaderTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 3140746370644484556L;
	public static final String COL_HDR_NAME = "Name";
	public static final String COL_HDR_SENSOR_ID = "Selected Sensor";
	public static final String COL_HDR_SENSOR_TYPE = "Sensor Type";

	/**
	 * The caller's list is stored by reference, so rows follow changes the caller makes to it.
	 */
	private final ArrayList<SensorHeaderRecord> headerList; 
	private final Class<?>[] columnClasses = { 
			String.class, 
			JComboBox.class, 
			String.class,
			Boolean.class };

	private final String[] columnNames = { 
			COL_HDR_NAME, 
			COL_HDR_SENSOR_ID, 
			COL_HDR_SENSOR_TYPE};
	private JTable headerTable;
	
	/**
	 * Creates the model over the given sensor header list and the table
	 * that displays it.
	 * @param headerList the sensor headers shown as rows
	 * @param headerTable the table whose sensor column combo box is updated
	 */
	public SensorHeaderTableModel(
			ArrayList<SensorHeaderRecord> headerList,
			JTable headerTable)
	{
		this.headerList = headerList;
		this.headerTable = headerTable;
	}
	
	public SensorHeaderTableModel()
	{
		headerList = new ArrayList<SensorHeaderRecord>();
	}
	
	@Override
	public String getColumnName(int column)
	{
		return columnNames[column];
	}
	
	@Override
	public int getColumnCount()
	{
		// The column count comes from the three names, so only the first three entries of
		// columnClasses are ever looked up.
		return columnNames.length;
	}

	@Override
	public int getRowCount()
	{
		return headerList.size();
	}	

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		return columnClasses[columnIndex];
	}
	
	@Override
	public boolean isCellEditable(int row, int column)
	{
		// Column 2 is never editable. In a defined header only column 1 is editable, so row 0,
		// column 0 gives false there. Any other header allows columns 0 and 1.
		boolean editable = true;
		if(column == 2) {
			//Sensor type is not editable.
			editable = false;
		} else {
			SensorHeaderRecord headerRecord = getRowHeader(row);
			if(SensorHeaderRecord.isDefinedHeader(headerRecord)) {
				//Only sensor id is editable in a defined header.
				editable = column == 1;
			}
		}
		return editable;
	}
	
	
	public SensorHeaderRecord getRowHeader(int row)
	{
		SensorHeaderRecord header = null;
		// An out-of-range index, such as -1 when nothing is selected, yields null.
		if(row > -1 && row < headerList.size()) {
			header = headerList.get(row);
		}
		return header;
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Object value = null;
		SensorHeaderRecord rowHeader = getRowHeader(rowIndex);
		switch(columnIndex) {
		case 0:
			value = rowHeader.getIdentifier();
			break;
			
			
		// This returns the Sensor object itself. As a side effect it refills the column's combo
		// box with this row's sensor ids.
		case 1:
			//
			// Set the selected sensor as the currently selected item.
			//
			value = rowHeader.getSensor();
			
			//
			// Get the available sensors which may be used by this header.
			//
			TableColumn sensorColumn = headerTable.getColumn(COL_HDR_SENSOR_ID); 
			// The renderer is cast straight to a combo box. When no renderer is set, only the
			// value is returned.
			JComboBox<String> sensorComboBox = 
					(JComboBox<String>) sensorColumn.getCellRenderer();
			if(sensorComboBox != null) {
				DefaultComboBoxModel<String> sensorModel = new DefaultComboBoxModel<String>();
				Set<String> sensorIds = rowHeader.getSensorIdSet();
				for(String uniqueId: sensorIds) {
					sensorModel.addElement(uniqueId);
				}
				sensorComboBox.setModel(sensorModel);
				Sensor sensor = (Sensor) value;
				// The item is selected by the sensor's unique id, matching the id strings just
				// added.
				sensorComboBox.setSelectedItem(sensor.getUniqueId());
			}
			
			
			break;
		case 2:
			value = rowHeader.getSensorType();
			break;
		}
		
		return value;
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) 
	{
		SensorHeaderRecord rowHeader = getRowHeader(rowIndex);
		switch(columnIndex) {
		case 0:
			rowHeader.setIdentifier((String) aValue);
			break;
			
		case 1:
			// The editor delivers the chosen id string, which is applied first. The rebuilt list
			// and selection then reflect the updated sensor.
			rowHeader.setSensor((String) aValue);
			
			DefaultComboBoxModel<String> sensorModel = new DefaultComboBoxModel<String>();
			Set<String> sensorIds = rowHeader.getSensorIdSet();
			for(String uniqueId: sensorIds) {
				sensorModel.addElement(uniqueId);
			}
			TableColumn sensorColumn = headerTable.getColumn(COL_HDR_SENSOR_ID); 
			DefaultCellEditor cellEditor = 
					(DefaultCellEditor) sensorColumn.getCellEditor();
			if(cellEditor != null) {
				JComboBox<String> sensorComboBox = (JComboBox<String>) cellEditor.getComponent();
				sensorComboBox.setModel(sensorModel);
				Sensor sensor = rowHeader.getSensor();
				sensorComboBox.setSelectedItem(sensor.getUniqueId());
			}
			
			break;
			
		case 2:
			// Sensor type writes are ignored, in line with isCellEditable.
			break;
		}
	}
}
