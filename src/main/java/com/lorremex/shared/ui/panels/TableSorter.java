/*
 * Wraps a table model and presents its rows in a sorted order through the viewToModel index list,
 * leaving the wrapped model unchanged. Every change event of the wrapped model and every header
 * click rebuild that list and fire a change, so the view never shows an old order. A column is
 * sorted only if a comparator is registered for its class through setColumnComparator; other
 * columns show model order. Header clicks take effect only after setTableHeader.
 */
package com.lorremex.shared.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Shows the rows of a table model sorted by one column. A click on a column
 * header sorts by that column, ascending, then descending, then unsorted.
 * Row indexes given to and returned by this model are those shown.
 */
public class TableSorter extends AbstractTableModel {

    private static final long serialVersionUID = -4474342993838218316L;

    /** Compares Comparable values; null values go last. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Comparator<Object> COMPARABLE_COMAPRATOR = (a, b) -> {
        if (a == null || b == null) {
            // Example: (null, 5) gives 1 and (5, null) gives -1, so nulls come after all values in
            // ascending order. The descending order reverses this and puts them first.
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        return ((Comparable) a).compareTo(b);
    };

    private final TableModel tableModel;
    /**
     * Keyed by the exact class from getColumnClass, so a subclass column does not find a
     * comparator registered for its superclass.
     */
    private final Map<Class<?>, Comparator<Object>> comparators = new HashMap<>();
    /**
     * viewToModel.get(viewRow) is the model row, and the size of the list is the row count shown.
     */
    private final List<Integer> viewToModel = new ArrayList<>();
    /**
     * -1 means unsorted; any other value is a model column index.
     */
    private int sortColumn = -1;
    private boolean ascending = true;

    public TableSorter(TableModel tableModel) {
        this.tableModel = tableModel;
        tableModel.addTableModelListener(e -> {
            // The order is rebuilt before the event is forwarded, so listeners reading this model
            // see the new rows.
            sort();
            // A header-row event means the structure changed and is forwarded as a structure
            // change.
            if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                fireTableStructureChanged();
            } else {
                fireTableDataChanged();
            }
        });
        // Builds the initial model order so the row count is right before any event arrives.
        sort();
    }

    /**
     * Sorts by the column whose header is clicked.
     *
     * @param tableHeader the header of the table showing this model
     */
    public void setTableHeader(final JTableHeader tableHeader) {
        tableHeader.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int viewColumn = tableHeader.columnAtPoint(e.getPoint());
                // columnAtPoint gives -1 when the click is outside every column.
                if (viewColumn < 0) {
                    return;
                }
                // The view index is converted because columns may have been moved, so sortColumn
                // is always a model index.
                int column = tableHeader.getTable().convertColumnIndexToModel(viewColumn);
                // Example: clicking column 2 three times gives ascending, then descending, then
                // unsorted. Clicking another column in between starts again at ascending.
                if (column != sortColumn) {
                    sortColumn = column;
                    ascending = true;
                } else if (ascending) {
                    ascending = false;
                } else {
                    sortColumn = -1;
                }
                sort();
                fireTableDataChanged();
            }
        });
    }

    /**
     * Sets the comparator of the columns of the given class.
     */
    public void setColumnComparator(Class<?> type, Comparator<Object> comparator) {
        comparators.put(type, comparator);
    }

    private void sort() {
        viewToModel.clear();
        // Rows start in model order, and that order stays when sortColumn is -1 or no comparator
        // is registered for the column's class.
        for (int row = 0; row < tableModel.getRowCount(); row++) {
            viewToModel.add(row);
        }
        Comparator<Object> comparator = sortColumn < 0 ? null
                : comparators.get(tableModel.getColumnClass(sortColumn));
        if (comparator != null) {
            Comparator<Integer> rows = (r1, r2) -> comparator.compare(
                    tableModel.getValueAt(r1, sortColumn), tableModel.getValueAt(r2, sortColumn));
            // List.sort is stable and reversed() only inverts the comparison, so rows with equal
            // values keep model order in both directions.
            viewToModel.sort(ascending ? rows : rows.reversed());
        }
    }

    @Override
    public int getRowCount() {
        return viewToModel.size();
    }

    @Override
    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return tableModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return tableModel.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // The view row is mapped to its model row; columns pass through unchanged because only
        // rows are reordered.
        return tableModel.isCellEditable(viewToModel.get(row), column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return tableModel.getValueAt(viewToModel.get(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        tableModel.setValueAt(value, viewToModel.get(row), column);
    }
}
