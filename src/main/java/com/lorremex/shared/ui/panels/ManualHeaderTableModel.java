/*
 * Table model over a list of HeaderRecord entries, showing each record's identifier and value as
 * two string columns. Reads and edits go straight to the records in the list. The first
 * constructor keeps the caller's list reference, so edits change the caller's records. Rows
 * holding a defined header keep their name column read-only.
 */
package com.lorremex.shared.ui.panels;

import com.lorremex.dacnet.destination.header.HeaderRecord;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class ManualHeaderTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 4458073553703194411L;
    public static final String COL_HDR_NAME = "Name";
    public static final String COL_HDR_VALUE = "Value";

    /**
     * Indexed by column number; the column count comes from columnNames, not from this array.
     */
    private final Class<?> [] columnClasses = 
    		new Class<?>[] { String.class, String.class, Boolean.class, Boolean.class };
    private final String [] columnNames = 
    		new String[] { COL_HDR_NAME, COL_HDR_VALUE };
    private final ArrayList<HeaderRecord> headerList;

    public ManualHeaderTableModel(final ArrayList<HeaderRecord> headerList) {
        this.headerList = headerList;
    }
    
    public ManualHeaderTableModel() {
        headerList = new ArrayList<>();
    }

    @Override
    public String getColumnName(final int column) {
            return columnNames[column];
    }

    @Override
    public int getColumnCount() {
            return columnNames.length;
    }

    @Override
    public int getRowCount() {
            return headerList.size();
    }
    
    @Override
    public Class<?> getColumnClass(final int columnIndex) {
            return columnClasses[columnIndex];
    }
    
    @Override
	public boolean isCellEditable(final int row, final int column) {

        HeaderRecord rowHeader = getRowHeader(row);
        // A defined header can have only its value edited, while any other row allows both
        // columns; for example, a defined header at column 0 gives false and at column 1 gives
        // true.
        return (!HeaderRecord.isDefinedHeader(rowHeader) || column != 0);
	}

    /**
     * Returns null when the row is at or past the end of the list.
     */
    public HeaderRecord getRowHeader(final int row) {

        HeaderRecord header = null;
        if (row < headerList.size()) {
                header = headerList.get(row);
        }
        return header;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        
        Object value = null;
        HeaderRecord rowHeader = getRowHeader(rowIndex);
        
        // Column 0 maps to the identifier and column 1 to the value; any other column gives null.
        switch (columnIndex) {
        
            case 0:
                value = rowHeader.getIdentifier();
                break;
                
            case 1:
                value = rowHeader.getValue();
                break;

            default:
                break;
            }
        return (value);
    }

    @Override
    public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {

        HeaderRecord rowHeader = getRowHeader(rowIndex);
        
        switch (columnIndex) {
        
            case 0:
                // The casts assume the editors return strings, which matches the String column
                // classes of both visible columns.
                rowHeader.setIdentifier((String) aValue);
                break;
                
            case 1:
                rowHeader.setValue((String) aValue);
                break;

            default:
                break;

        }
    }  
}
