/*
 * Shows a list of files in a sortable Swing table with name, UTC date, size and upper-cased type
 * columns. The constructor wraps a DefaultTableModel in a TableSorter that the table displays, and
 * both setFileList overloads write rows into that underlying model and then resize the columns.
 * Every cell is drawn through a wrapper around the default renderer, which paints the row whose
 * name matches the active row green. Other rows are painted white, or in the selection color when
 * selected.
 */
package com.lorremex.shared.ui.panels;

import com.lorremex.shared.response.FileInfo;
import com.lorremex.shared.util.SharedUiUtil;
import com.lorremex.shared.util.SharedUtils;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Table Component for the file list.
 */
public class FileListTable extends JTable {

	private static final long serialVersionUID = 5173773258743378544L;
	/**
	 * The column order fixes the indexes 0 to 3 that setFileList writes; the renderer reads the
	 * file name from column 0.
	 */
	private static final String[] COLUMN_NAMES = { "Name", "Date", "Size", "Type" };
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Number of empty rows shown before any list has been set.
	 */
	private static final int DEF_ROW_COUNT = 15;

	private final DefaultTableModel tableModel;
	private final SimpleDateFormat dateFormat;
    /**
     * File name to highlight, compared case-insensitively with column 0 in the renderer; while it
     * is null, no row matches.
     */
    private String activeRow = null;
    
	/**
	 * Initializes the file list table component.
	 */
	public FileListTable() {
		tableModel = new DefaultTableModel(COLUMN_NAMES, DEF_ROW_COUNT);
		// The sorter wraps tableModel and is what the table displays, so setFileList writes
		// underneath it and never sets rows on the table directly.
		TableSorter tableSorter = new TableSorter(tableModel);
		tableSorter.setTableHeader(getTableHeader());
		tableSorter.setColumnComparator(Object.class, TableSorter.COMPARABLE_COMAPRATOR);
		setModel(tableSorter);
		getTableHeader().setReorderingAllowed(false);
		setRowSelectionAllowed(true);
		setShowHorizontalLines(false);
		setShowVerticalLines(false);
		boolean setMinSize = false;
		SharedUiUtil.setTableColumnSizes(this, setMinSize);
		dateFormat = new SimpleDateFormat(DATE_TIME_FORMAT);
	}

	/**
	 * Sets the file list that will be displayed in the table.
	 *
	 * @param fileList file list
	 */
	public void setFileList(final List<File> fileList) {
		// Rows are sized to the whole list, but non-files such as directories are skipped without
		// using a row. Rows after the last file are removed once the list is written.
		tableModel.setRowCount(fileList.size());
		// The time zone is set on each call because dateFormat is shared with the FileInfo
		// overload.
		final TimeZone timeZone = TimeZone.getTimeZone("UTC");
		dateFormat.setTimeZone(timeZone);
		int currentRow = 0;
		for (File file : fileList) {
			if (file.isFile()) {
				Date date = new Date(file.lastModified());
				String fnameExt = SharedUtils.getFileExtension(file.getName());
				tableModel.setValueAt(file.getName(), currentRow, 0);
				tableModel.setValueAt(dateFormat.format(date), currentRow, 1);
				// The size is stored as a boxed long rather than text, so the value keeps its
				// numeric type.
				tableModel.setValueAt(file.length(), currentRow, 2);
				tableModel.setValueAt(fnameExt.toUpperCase(), currentRow, 3);
				currentRow++;
			}
		}
		// Trims the rows reserved for skipped entries; for example, a list of three entries with
		// one directory reserves 3 rows, fills 2 and ends with 2.
		tableModel.setRowCount(currentRow);
		boolean setMinSize = false;
		SharedUiUtil.setTableColumnSizes(this, setMinSize);
	}

        /**
         * Sets the file list that will be displayed in the table.
         *
         * @param fileList            file list
         */
        public void setFileList(final Collection<FileInfo> fileList) {
                        // Every element fills exactly one row, so no trimming step is needed after
                        // the loop.
                        tableModel.setRowCount(fileList.size());
                        int currentRow = 0;
                        for (FileInfo fileInfo : fileList) {
                                        String fnameExt = SharedUtils.getFileExtension(fileInfo.getName());
                                        tableModel.setValueAt(fileInfo.getName(), currentRow, 0);
                                        // FileInfo formats its own date text with the shared
                                        // dateFormat.
                                        tableModel.setValueAt(fileInfo.getDateTimeUTC(dateFormat), currentRow, 1);
                                        tableModel.setValueAt(fileInfo.getSizeInt(), currentRow, 2);
                                        tableModel.setValueAt(fnameExt.toUpperCase(), currentRow, 3);
                                        currentRow++;
                        }
                        boolean setMinSize = false;
                        SharedUiUtil.setTableColumnSizes(this, setMinSize);
        }

	@Override
	public TableCellRenderer getCellRenderer(int row, int col) {
		// A new wrapper is made on each call around the renderer the table would normally use, so
		// that renderer still formats the value and the wrapper only changes colors.
		return new CustonTableCellRendererWrapper(super.getCellRenderer(row, col));
	}

	/**
	 * Only stores the name; nothing is repainted here, so the highlight shows on the next paint of
	 * the table.
	 */
	public void setActiveRow(String activeRow) {
            this.activeRow = activeRow;
        }

	/**
	 * Decorates another renderer's component with colors that depend on the active row and on
	 * selection.
	 */
	private class CustonTableCellRendererWrapper implements TableCellRenderer {

		private final TableCellRenderer renderer;

		public CustonTableCellRendererWrapper(TableCellRenderer renderer) {
			this.renderer = renderer;
		}

		@Override
		public Component getTableCellRendererComponent(JTable talbe, Object value, boolean isSelected, boolean hasFocus,
				int row, int col) {
			Component component = renderer.getTableCellRendererComponent(talbe, value, isSelected, hasFocus, row, col);
			// The name is read through the table's model, which is the sorter, and the cast
			// assumes column 0 holds a String.
			String currentFileName = (String) talbe.getModel().getValueAt(row, 0);
			// The active row takes precedence over selection; other rows are black on white when
			// unselected, or white on the table's selection background when selected.
			if (currentFileName != null && currentFileName.equalsIgnoreCase(activeRow)) {
				component.setBackground(Color.GREEN);
				component.setForeground(Color.BLACK);
			} else if (!isSelected) {
				component.setBackground(Color.WHITE);
				component.setForeground(Color.BLACK);
			} else {
				component.setBackground(talbe.getSelectionBackground());
				component.setForeground(Color.WHITE);
			}
			return component;
		}
	}
}
