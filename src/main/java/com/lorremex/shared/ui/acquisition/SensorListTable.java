/*
 * Shows one row per sensor with a label, the latest value and its units, and lets a sensor with
 * alternate units switch units through a combo box in its row. setSensorList builds the rows and
 * the lookup maps that tie sensor unique ids, row numbers, sensors and combos together, and later
 * value updates find their row through those maps. Choosing mg/L attaches a UnitsConverter to the
 * sensor, which the double-value path uses to convert nitrate readings before formatting. New
 * values are stored as a snapshot and written to the model on the event dispatch thread, and the
 * snapshot can be applied again later.
 */
package com.lorremex.shared.ui.acquisition;

import com.lorremex.dacnet.consumer.ParsedSensorData;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.sensor.SensorGroup;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.InvalidParamException;
import com.lorremex.shared.settings.NitrateUnits;
import com.lorremex.shared.util.SharedCoreException;
import com.lorremex.shared.util.SharedPreferences;
import com.lorremex.shared.util.SharedUiUtil;
import com.lorremex.shared.util.UnitsConverter;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The SensorListTable is a JTable which displays sensors.
 * Through this table, sensor names and values can be added.
 *
 */
public class SensorListTable extends JTable {

	private static final long serialVersionUID = 4022044449016480967L;
	private static final String[] COLUMN_NAMES = { "Name", "Value", "Units" };
	private static final String NOT_APPLICABLE = "N/A";
	private static final String NAN_VALUE = "NaN";
	private static final String BLANK = "";
	private static final int DEF_ROW_COUNT = 0;
	private static final int ROW_COMBO_HEIGHT = 25;
	private static final int HDR_HEIGHT_DEF = 25;
	private static final int HDR_HEIGHT_PAD = 4;
	/**
	 * Set by setSensorList. setCurrentUnits reads it, so setSensorList must run first.
	 */
	private Map<Sensor, AlternateUnits> alternateUnitsMap;
	/**
	 * Holds a converter only for sensors whose selected units are mg/L; value updates look
	 * converters up by unique id.
	 */
	private final Map<String, UnitsConverter> unitsConverterMap;
	/**
	 * These three maps are filled and cleared together in setSensorList: unique id to row, row to
	 * sensor, and row to units combo for rows with alternate units.
	 */
	private final Map<String, Integer> sensorTableRowMap;
	private final Map<Integer, Sensor> tableRowSensorMap;
	private final Map<Integer, JComboBox<NitrateUnits>> tableRowJComponentMap;
	private final DefaultTableModel tableModel;
	private final DecimalFormat sensorValueFormat;
	/**
	 * Snapshot from the latest setSensorValue call that takes maps. The event-thread task and
	 * updateLastSensorValues read these fields when they run, not when the snapshot was taken.
	 */
	private Map<Integer, Sensor> lastSpectrumSensors;
	private Map<String, Sensor> lastSensorMap;
	private HashMap<String, SensorValue> lastSensorValues;

	public SensorListTable() {
		super();

		tableModel = new DefaultTableModel(COLUMN_NAMES, DEF_ROW_COUNT);
		setModel(tableModel);
		getTableHeader().setReorderingAllowed(false);
		setRowSelectionAllowed(true);
		setShowHorizontalLines(true);
		setShowVerticalLines(true);
		setEnabled(true);
		SharedUiUtil.setTableColumnSizes(this);
		sensorValueFormat = new DecimalFormat();
		sensorTableRowMap = new HashMap<String, Integer>();
		tableRowSensorMap = new HashMap<Integer, Sensor>();
		tableRowJComponentMap = new HashMap<Integer, JComboBox<NitrateUnits>>();
		unitsConverterMap = new HashMap<String, UnitsConverter>();
		
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Only the units column of a row that holds a combo is editable, which lets the user open
		// the combo.
		boolean cellEditable = ((column == 2) && (tableRowJComponentMap.get(row) != null));
		return cellEditable;
	}
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {

		// The units column renders the row's stored combo itself, so the combo shows its current
		// selection; rows without a combo use the default text renderer.
		if (column == 2) {
			return new DefaultTableCellRenderer(){
				private static final long serialVersionUID = -347184672129699492L;
	             @Override
	             public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
	             @SuppressWarnings("unchecked")
				JComboBox<NitrateUnits> j = (JComboBox<NitrateUnits>) tableRowJComponentMap.get(row);
	             if(j != null){
	            	 return j;
	             }
	             else{
	             return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	             
	             }
	             }
			};
		}else{
	      return super.getCellRenderer(row, column);
		}
    }
	
	
	
	@Override
	public TableCellEditor getCellEditor(int row, int column) {

			JComboBox<NitrateUnits> old = tableRowJComponentMap.get(row);
			if(old == null){
				return super.getCellEditor(row, column);
			}
			@SuppressWarnings({ "unchecked"})
			JComboBox<NitrateUnits> j =	new JComboBox(old.getModel());
			
			return new DefaultCellEditor(j);

	}
	
	public void setDisplayDigits(int displayDigits) {
		// Builds a pattern with a fixed number of decimals: 2 digits give ##0.00, and 3.14159 then
		// displays as 3.14. Until this is called, the locale's default DecimalFormat is used.
		String format = "##0.";
		for(int i = 0; i < displayDigits; i++) {
			format += "0";
		}
		sensorValueFormat.applyPattern(format);
	}
	

	public void setCurrentUnits(Sensor sensor, String newUnits) throws InvalidParamException {
		
		AlternateUnits alternateUnits = alternateUnitsMap.get(sensor);
		NitrateUnits units = NitrateUnits.getValue(newUnits);
		// Choosing the sensor's original units tells the listener the alternate units were
		// removed; any other choice passes on the sensor id and the new units name.
		if (alternateUnits.getOrigUnits().equals(units)){
			alternateUnits.getAlternateUnitsListener().alternateUnitsRemoved();
		} else {
			alternateUnits.getAlternateUnitsListener().alternateUnitsSelected(sensor.getSensorId(), newUnits);
		}
	}

	private void comboUnitsItemStateChanged(ItemEvent evt) throws InvalidParamException {
		
		// Acts on the row whose combo fired the event. If no row holds that combo (-1), nothing
		// happens.
		int selectedRow = -1;
		// Swing fires item events for both the deselected and the selected item, so this runs
		// twice per change, and each run acts on the combo's current selection rather than on the
		// event's item.
		for (Map.Entry<Integer, JComboBox<NitrateUnits>> entry : tableRowJComponentMap.entrySet()) {
			if (entry.getValue() == evt.getSource()) {
				selectedRow = entry.getKey();
			}
		}
		if(selectedRow != -1){
			Sensor sensor = tableRowSensorMap.get(selectedRow);
			@SuppressWarnings("unchecked")
			JComboBox<NitrateUnits> comboUnits = (JComboBox<NitrateUnits>) tableRowJComponentMap.get(selectedRow);
			if(comboUnits != null){
				NitrateUnits unitsEnum = (NitrateUnits)comboUnits.getSelectedItem();
				setCurrentUnits(sensor, unitsEnum.toString());
				// Choosing mg/L stores a new converter for the sensor and replaces any earlier
				// one.
				if(unitsEnum.equals(NitrateUnits.MG_L)){
					UnitsConverter converter = new UnitsConverter();
					unitsConverterMap.put(sensor.getUniqueId(), converter);
				}else{
					// Any choice other than mg/L removes only this sensor's converter.
					unitsConverterMap.remove(sensor.getUniqueId());
				}
			}
		}
	}

	/**
	 * Sizes the scroll pane based on the number of rows and whether any of the
	 * sensors have alternate units
	 *
	 * @param notScrolled
	 *            determines how many rows are not scrolled.
	 */
	public int getScrollPaneHeight(int notScrolled) {
		// Starts from the header height plus 4 pixels, and uses 25 when the header has not been
		// laid out and reports 0.
		int hdrHeight = getTableHeader().getHeight();
		int paneHeight;
		if (hdrHeight == 0) {
			paneHeight = HDR_HEIGHT_DEF + HDR_HEIGHT_PAD;
		} else {
			paneHeight = hdrHeight + HDR_HEIGHT_PAD;
		}

		int numRows = tableModel.getRowCount();
		// Only the first notScrolled rows are counted. Example: a header of 0 and three rows, one
		// of them a combo row, with a row height of 16 give 29 + 25 + 16 + 16 = 86.
		if (numRows > notScrolled) {
			numRows = notScrolled;
		}
		for (int row = 0; row < numRows; row++) {
			if (tableRowJComponentMap.get(row) != null) {
				// Combo rows count at the 25-pixel height that setSensorList gives them, and other
				// rows at the table's default row height.
				paneHeight += ROW_COMBO_HEIGHT;
			} else {
				paneHeight += getRowHeight();
			}

		}
		return paneHeight;
	}

	/**
	 * Adds the sensors to the table with their respective alternate units
	 *
	 * @param sensorList
	 *            the list of sensors
	 * @param alternateUnitsMap
	 *            the sensors with their sensor descriptions and alternate units
	 */
	public void setSensorList(Collection<Sensor> sensorList, Map<Sensor, AlternateUnits> alternateUnitsMap) {

		this.alternateUnitsMap = alternateUnitsMap;
		// Clearing every lookup map and converter first means rows from a previous list leave no
		// mapping or units choice behind.
		sensorTableRowMap.clear();
		tableRowSensorMap.clear();
		tableRowJComponentMap.clear();
		unitsConverterMap.clear();
		tableModel.setRowCount(sensorList.size());
		int currentRow = 0;
		for (Sensor sensor : sensorList) {
			String label, value = BLANK, units = BLANK;
			// A sensor with no type, or with type N/A, is labelled with its parent group's name.
			if ((sensor.getSensorType() == null) || sensor.getSensorType().equals(NOT_APPLICABLE)) {
				SensorGroup sensorGroup = sensor.getParent();
				label = sensorGroup.getName();
			} else {
				label = sensor.getSensorType();
			}

			// Append sensor id to label if it's a spectrum sensor
			TelemetryFrameDefn frameDefn = sensor.getParent().getParent();
			SortedMap<Integer, Sensor> spectrumSensors = frameDefn.getSpectrumSensorSequenceMap();
			// A spectrum sensor's label becomes its type or group name, then a space and its
			// sensor id.
			if (spectrumSensors.containsKey(sensor.getSequence())) {
				label += " " + sensor.getSensorId();
			}

			sensorTableRowMap.put(sensor.getUniqueId(), currentRow);
			tableRowSensorMap.put(currentRow, sensor);

			tableModel.setValueAt(label, currentRow, 0);
			tableModel.setValueAt(value, currentRow, 1);

			AlternateUnits alternateUnits = alternateUnitsMap.get(sensor);
		
			// Without alternate units, the units column is plain text and is blank when the
			// sensor's units are N/A.
			if (alternateUnits == null) {
				if (!sensor.getUnits().equals(NOT_APPLICABLE)) {
					units = sensor.getUnits();
				}
				tableModel.setValueAt(units, currentRow, 2);
			} else {
				JComboBox<NitrateUnits> comboUnits = new JComboBox<>();
				comboUnits.setOpaque(false);
				// An InvalidParamException is only logged, so a failed units change keeps the
				// combo's new selection and leaves the converter map unchanged.
				comboUnits.addItemListener(new ItemListener() {

					@Override
					public void itemStateChanged(ItemEvent e) {
						try {
							SensorListTable.this.comboUnitsItemStateChanged(e);
						} catch (InvalidParamException ex) {
							EventLog.instance().debug("Error settings alternate units", "SharedLib");
						}
					}

				});
				// The combo offers exactly two entries with the original units first, so the
				// original units are the initial selection.
				Collection<NitrateUnits> unitsList = new ArrayList<>();
				unitsList.add(alternateUnits.getOrigUnits());
				unitsList.add(alternateUnits.getNewUnits());
				comboUnits.setModel(new DefaultComboBoxModel<>(unitsList.toArray(new NitrateUnits[0])));
				tableModel.setValueAt(comboUnits, currentRow, 2);
				tableRowJComponentMap.put(currentRow, comboUnits);
				setRowHeight(currentRow, ROW_COMBO_HEIGHT);
			}
			currentRow++;
		}
		SharedUiUtil.setTableColumnSizes(this);
	}

	public void setUnitsComboBoxSelectedItem(Sensor sensor, NitrateUnits units) {
		// The sensor must have been listed by setSensorList, because its row is found by unique
		// id.
		int sensorRow = sensorTableRowMap.get(sensor.getUniqueId());
		try{
		@SuppressWarnings("unchecked")
		JComboBox<NitrateUnits> comboUnits = (JComboBox<NitrateUnits>) this.getValueAt(sensorRow, 2);
		comboUnits.setSelectedItem(units);
		}catch(ClassCastException e){
			this.setValueAt(units, sensorRow, 2);
		}
		// Uses the same converter rule as a combo selection: any other units remove this sensor's converter.
		if(units.equals(NitrateUnits.MG_L)){
			UnitsConverter converter = new UnitsConverter();
			unitsConverterMap.put(sensor.getUniqueId(), converter);
		}else{
			unitsConverterMap.remove(sensor.getUniqueId());
		}
	}

	private void setValue(String value, Integer row) {
		tableModel.setValueAt(value, row, 1);
	}
	
	public void setValue(UnitsConverter converter, double value, Integer row) {
			// With no converter the value is formatted as it is. With one, it is first converted
			// from uMolar to mg/l, and a conversion error leaves the cell's previous text in
			// place.
			if(converter == null) {
				tableModel.setValueAt(sensorValueFormat.format(value), row, 1);
			}else{
				try{ 
					EventLog.instance().debug("Converting nitrate value", "SharedLib");
					value = converter.convert("Nitrate", "uMolar", "mg/l", value);
					tableModel.setValueAt(sensorValueFormat.format(value), row, 1);
				}catch(SharedCoreException scEx){
					EventLog.instance().debug("Converter Error", "SharedLib");
				}
			}	
	}
	
	public void setValue(UnitsConverter converter, Long value, Integer row) {
		// Long and Integer values ignore the converter; with the hex preference on they are shown
		// as hex without a prefix, so 255 shows as ff.
		if (SharedPreferences.getShowLongsAsHex()) {
			tableModel.setValueAt(Long.toHexString(value), row, 1);
		} else {
			tableModel.setValueAt(value, row, 1);
		}
	}
	
	public void setValue(UnitsConverter converter, Integer value,Integer row) {
		if (SharedPreferences.getShowLongsAsHex()) {
			tableModel.setValueAt(Integer.toHexString(value), row, 1);
		} else {
			tableModel.setValueAt(value, row, 1);
		}
	}

	public void setSensorEnabled(Sensor frameSensor, boolean isEnabled) {
		Integer sensorRow = sensorTableRowMap.get(frameSensor.getUniqueId());
	}

	/**
	 * Writes the text as it is, without the number format, for a sensor in the table; an unknown
	 * sensor is ignored.
	 */
	public void setSensorValue(Sensor frameSensor, String value) {
		Integer sensorRow = sensorTableRowMap.get(frameSensor.getUniqueId());
		if (sensorRow != null) {
			setValue(value, sensorRow);
			SharedUiUtil.setTableColumnSizes(this);
		}
	}

	/**
	 * This public double path never applies a converter, even for a sensor set to mg/L.
	 */
	public void setSensorValue(Sensor frameSensor, double value) {
		Integer sensorRow = sensorTableRowMap.get(frameSensor.getUniqueId());
		if (sensorRow != null) {
			UnitsConverter converter = null;
			setValue(converter, value, sensorRow);
			SharedUiUtil.setTableColumnSizes(this);
		}
	}

	private void setSensorValue(Map<Integer, Sensor> spectrumSensors, Sensor frameSensor, SensorValue sensorValue) {
		Integer sensorRow = sensorTableRowMap.get(frameSensor.getUniqueId());
		if (sensorRow != null) {
			UnitsConverter converter = unitsConverterMap.get(frameSensor.getUniqueId());
			// A spectrum sensor shows the raw unfit value, so its value must be a ParsedSensorData
			// whose unfit value is a Long.
			if (spectrumSensors.containsKey(frameSensor.getSequence())) {
				ParsedSensorData parsedData = (ParsedSensorData)sensorValue;
				Long unfitValue = (Long)parsedData.getUnfitValue();
				setValue(converter,unfitValue, sensorRow);
			} else {
				Object value = sensorValue.getValue();
				if (value instanceof Double) {
					double doubleValue = ((Double) value).doubleValue();
					// NaN is written as the text NaN instead of going through the formatter. Value
					// types other than Double, Integer and Long leave the cell as it was.
					if (Double.isNaN((doubleValue))) {
						setValue(NAN_VALUE, sensorRow);
					} else {
						setValue(converter, doubleValue, sensorRow);
					}
				} else if (value instanceof Integer) {
					setValue(converter, ((Integer) value), sensorRow);
				} else if (value instanceof Long) {
					setValue(converter, ((Long) value), sensorRow);
				}
			}
		}
	}

	/**
	 * Stores the new sensor values and sets them as the sensor values of the
	 * table on the EDT
	 *
	 * @param spectrumSensors
	 *            the sensors to apply the unfit value to
	 * @param sensorMap
	 *            the sensors to set the table values to
	 * @param valueMap
	 *            the sensor values keyed by sensor sequence number
	 */
	public void setSensorValue(Map<Integer, Sensor> spectrumSensors, Map<String, Sensor> sensorMap,
			Map<Integer, SensorValue> valueMap) {
		setSensorValue(spectrumSensors, sensorMap, valueMap, true);
	}

	public void setSensorValue(Map<Integer, Sensor> spectrumSensors, Map<String, Sensor> sensorMap,
			Map<Integer, SensorValue> valueMap, boolean doUpdate) {
		lastSpectrumSensors = spectrumSensors;
		lastSensorMap = sensorMap;
		// Values are re-keyed from sequence number to sensor id, and only sensors with a value in
		// this update are kept.
		lastSensorValues = new HashMap<String, SensorValue>();
		for (Sensor frameSensor : sensorMap.values()) {
			int seqNum = frameSensor.getSequence();
			SensorValue sensorValue = valueMap.get(seqNum);
			if (null != sensorValue) {
				lastSensorValues.put(frameSensor.getSensorId(), sensorValue);
			}
		}
		final JTable sensorTable = this;
		// The model changes only on the event dispatch thread; with doUpdate false, the snapshot
		// is only stored for updateLastSensorValues.
		if (doUpdate) {
			EventQueue.invokeLater(new Runnable() {

				public void run() {

					for (Sensor tableSensor : tableRowSensorMap.values()) {
						String sensorID = tableSensor.getSensorId();
						// Table sensors are matched to the incoming map by sensor id; the private
						// overload then finds the row by unique id.
						Sensor frameSensor = lastSensorMap.get(sensorID);
						if (null != frameSensor) {
							SensorValue sensorValue = lastSensorValues.get(frameSensor.getSensorId());
							if (null != sensorValue) {
								setSensorValue(lastSpectrumSensors, frameSensor, sensorValue);
							}
						}

					}
					SharedUiUtil.setTableColumnSizes(sensorTable);
				}
			});
		}
	}

	/*
	 * Reapplies the last received sensor values to the table.
	 */
	public void updateLastSensorValues() {
		// Needs an earlier setSensorValue call because it reads the stored maps, and it runs on
		// the calling thread instead of posting to the event dispatch thread.
		for (Sensor tableSensor : tableRowSensorMap.values()) {
			String sensorID = tableSensor.getSensorId();
			Sensor frameSensor = lastSensorMap.get(sensorID);
			if (null != frameSensor) {
				SensorValue sensorValue = lastSensorValues.get(sensorID);
				if (null != sensorValue) {
					setSensorValue(lastSpectrumSensors, frameSensor, sensorValue);
				}
			}
			// Column sizes are recalculated after each row rather than once at the end.
			SharedUiUtil.setTableColumnSizes(this);
		}
	}
}
