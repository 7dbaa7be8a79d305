/*
 * Presents a sorted map of FrameStats as a read-only, seven-column Swing table with one row per
 * map entry. Each cell is read from the row's FrameStats when the table asks for it, so a repaint
 * shows the current counter values. setValueAt writes a counter back through the matching setter
 * and then announces a full data change. Rows are found by using the row index as the map key.
 */
package com.lorremex.shared.ui.acquisition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedMap;

import javax.swing.table.AbstractTableModel;

public class FrameStatsTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 809340667087327951L;
	
	/**
	 * The map reference is stored, not copied, so changes its owner makes appear at the next
	 * repaint. Every row resolves only when the keys run from 0 to size - 1.
	 */
	private final SortedMap<Integer, FrameStats> frameStatsMap;
    private final List<Class<?>> columnClasses = new ArrayList(Arrays.asList(
            String.class, Integer.class, Integer.class,
             Integer.class, Integer.class, Integer.class,
             Integer.class, Integer.class,Integer.class));
    /**
     * There are seven names, so getColumnCount reports seven columns; getColumnClass looks up the
     * column class by the same index.
     */
    private final String[] columnNames = { "Frame Id", "Read", "Errors", "CheckSum Errors",
    		"Counter Errors", "Status Errors", "Fitting Errors" };
    
    
    // Column indexes
   public static final int VALID_COL_INDEX = 1;
   /**
    * These constants match the getValueAt cases; for example, ERROR_COL_INDEX 2 is the summed
    * error total.
    */
   public static final int ERROR_COL_INDEX = 2;
   public static final int CKSUM_COL_INDEX = 3;
   public static final int COUNT_COL_INDEX = 4;
   public static final int STAT_COL_INDEX = 5;
   public static final int FITT_COL_INDEX = 6;

    public FrameStatsTableModel(SortedMap<Integer, FrameStats> statsMap) {
        frameStatsMap = statsMap;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnClasses.get(columnIndex);
    }

    @Override
    public int getRowCount() {
        return frameStatsMap.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        FrameStats rowProfile = getRowProfile(rowIndex);
        Object value = null;
        switch (columnIndex) {
            case 0:
                value = rowProfile.getFrameId();
                break;
            case 1:
                value = rowProfile.getFramesRead();
                break;
            case 2:
                // The Errors column shows the sum of all five error counters, including range
                // errors, which have no column of their own.
                value = rowProfile.getTotalFrameErrors();
                break;
            case 3:
                value = rowProfile.getChecksumErrors();
                break;
            case 4:
                value = rowProfile.getCounterErrors();
                break;
            case 5:
                value = rowProfile.getStatusErrors();
                break;
            case 6:
                value = rowProfile.getFittingErrors();
                break;

        }
        return value;
    }

    public FrameStats getRowProfile(int row) {
        return frameStatsMap.get(row);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        FrameStats rowProfile = frameStatsMap.get(rowIndex);
        switch (columnIndex) {
            case 1:
                rowProfile.setFramesRead((Integer) value);
                break;
            case 3:
                rowProfile.setChecksumErrors((Integer) value);
                break;
            case 4:
                rowProfile.setCounterErrors((Integer) value);
                break;
            case 5:
                rowProfile.setStatusErrors((Integer) value);
                break;
            case 6:
                rowProfile.setFittingErrors((Integer) value);
                break;

        }
        // Fires a whole-table change after every call, even for a column the switch ignores, such
        // as 0 or 2.
        this.fireTableDataChanged();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }}
