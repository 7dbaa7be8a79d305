/*
 * Turns a collection of maps, each from a column name to a sorted map, into a JasperReports data
 * source. Each entry becomes one DefaultTableModel column, and next and getFieldValue are passed
 * to a JRTableModelDataSource over that model.
 */
package com.lorremex.isus.report;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;

import javax.swing.table.DefaultTableModel;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

public class CustomDataSource implements JRDataSource 
{
	JRTableModelDataSource dataSource;
	
	public CustomDataSource(Collection<HashMap<String, SortedMap>> maps)
	{
		DefaultTableModel model = new DefaultTableModel();
		
		// Each map entry becomes one table column
		for (HashMap<String, SortedMap>map: maps)
		{
			for (Map.Entry<String, SortedMap> entry : map.entrySet())
			{
				String colName =entry.getKey();
				// A SortedMap returns its values in ascending key order, so row i holds the value
				// of the i-th key. A shorter column is padded with null up to the longest column.
				Collection colValues = entry.getValue().values();
				model.addColumn(colName, colValues.toArray());
			}
		}
		dataSource = new JRTableModelDataSource(model);
	}

	@Override
	public boolean next() throws JRException 
	{
		return dataSource.next();
	}

	@Override
	public Object getFieldValue(JRField field) throws JRException 
	{
		return dataSource.getFieldValue(field);
	}

	

}
