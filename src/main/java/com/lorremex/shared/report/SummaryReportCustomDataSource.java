/*
 * Turns a collection of maps, each mapping a column name to row values ordered by integer key,
 * into a Swing table model and hands that model to JasperReports. Row iteration and field lookup
 * are passed straight to a JRTableModelDataSource built once in the constructor. Columns appear in
 * the order the collection and each map are iterated, and the values within a column follow the
 * TreeMap's ascending keys.
 */
package com.lorremex.shared.report;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.table.DefaultTableModel;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

public class SummaryReportCustomDataSource implements JRDataSource {
	
	JRTableModelDataSource dataSource;

	/**
	 * The constructor of the SummaryReportCustomDataSource object
	 *
	 */
	public SummaryReportCustomDataSource(Collection<HashMap<String, TreeMap<Integer, String>>> table) {
		DefaultTableModel tableModel = new DefaultTableModel();
		for (HashMap<String, TreeMap<Integer, String>> s : table) {
			for (Map.Entry<String, TreeMap<Integer, String>> m : s.entrySet()) {
				String colName = m.getKey();
				Collection<String> col = m.getValue().values();
				// DefaultTableModel grows the row count to the longest column added so far and
				// fills a shorter column with null, so columns of 3 and 5 values give 5 rows, with
				// rows 4 and 5 of the first column null.
				tableModel.addColumn(colName, col.toArray());
			}
		}
		dataSource = new JRTableModelDataSource(tableModel);
	}

	@Override
	public boolean next() throws JRException {
		return dataSource.next();
	}

	@Override
	public Object getFieldValue(JRField fieldName) throws JRException {
		return dataSource.getFieldValue(fieldName);
	}

}
