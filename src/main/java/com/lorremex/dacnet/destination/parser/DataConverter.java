package com.lorremex.dacnet.destination.parser;

import com.lorremex.dacnet.consumer.ParsedSensorData;
import com.lorremex.dacnet.consumer.RawSensorData;
import com.lorremex.dacnet.consumer.SensorErrorType;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.instPkg.frame.sensor.DataType;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.util.DacnetException;

import java.nio.charset.StandardCharsets;
import java.util.SortedMap;

/**
 * A collection of utility functions that deal with data conversion from the
 * data stream to the collected data.
 *
 */
public class DataConverter {

	/**
	 * Get the converted data value for the given sensor.
	 * 
	 * @param data
	 *            the map of raw data
	 * @param sensor
	 *            the sensor whose value ought to be returned
	 * @return a value object with the converted result for the
	 *         <code>sensor</code>
	 * @throws DacnetException
	 *             declared for callers; not thrown by this implementation
	 */
	public static SensorValue getRawSensorValue(SortedMap<Integer, RawSensorData> data, Sensor sensor)
			throws DacnetException {
		SensorValue rawSensorData = data.get(sensor.getSequence());
		return convertDataType(rawSensorData);
	}

	/**
	 * Convert the given raw sensor data to its contained type.
	 * 
	 * @param rawSensorData
	 *            the raw sensor data record
	 * @return the converted value, or a conversion error record if the data
	 *         could not be converted
	 */
	public static ParsedSensorData convertDataType(SensorValue rawSensorData) {

		// The sensor's declared data type decides the decoding, so the same bytes decode
		// differently under different types.
		DataType type = rawSensorData.getSensor().getDataType();

		byte[] data = rawSensorData.getRawData();
		Long longData = 0L;
        int power;

		if (type.isBinary()) {

			switch (type) {

				case BSLE:
					// Reverses the array returned by getRawData in place, so the big-endian loop
					// below reads little-endian input correctly.
					reverse(data);
					// fall through: bytes are now in big-endian order
				case BS:
					// Big-endian assembly with only the first byte sign-extended, e.g. {0xFF,
					// 0x85} gives -256 | 0x85 = -123. An empty array yields 0.
					power = data.length-1;

					for (int i=0; i<data.length; i++,power--)
						if (i==0)
							longData |= (long)data[i] << (8*power);
						else
							longData |= ((long)data[i] & 0xFF) << (8*power);

					return new ParsedSensorData(rawSensorData, longData);

				case BULE:
					reverse(data);
					// fall through: bytes are now in big-endian order
				case BU:
					// Every byte is masked with 0xFF, so no sign extension happens, e.g. {0xFF,
					// 0x85} gives 65413.
					power = data.length-1;

					for (int i=0; i<data.length; i++,power--)
						longData |= ((long)data[i] & 0xFF) << (8*power);

					return new ParsedSensorData(rawSensorData, longData);


				case BF:  /*Convert 4b to float */
					// Packs four big-endian bytes into float bits, then widens to double. Reads
					// only indexes 0 to 3.
					int num = (data[0] << 24 & ~0x00FFFFFF) | (data[1] << 16 & 0x00FF0000) |
							(data[2] << 8 & 0x0000FF00) | (data[3] & 0x000000FF);
					return new ParsedSensorData(rawSensorData , (double) Float.intBitsToFloat(num));

				case BD:  /*Convert 8b to double*/
					// Builds the raw IEEE-754 bit pattern from big-endian bytes, then reinterprets
					// it as a double rather than converting it numerically.
					power = data.length-1;

					for (int i=0; i<data.length; i++,power--)
						if (i == 0) {
							longData |= (long)data[i] << (8*power);
						} else {
							longData |= ((long)data[i] & 0xFF) << (8*power);
						}
					return new ParsedSensorData(rawSensorData , Double.longBitsToDouble(longData));
				default:
					// Unhandled binary types fall out of the switch and become a conversion error
					// at the end.
					break;
			}
		} else {
			String result;
			// Text types decode the bytes as UTF-8 first.
			String strData = new String(data, StandardCharsets.UTF_8);
			int i;

			switch (type) {
				case AS:
					return new ParsedSensorData(rawSensorData , strData);
					
				case AI:
				case AU:
					// Long.parseLong rejects surrounding whitespace, so trim first. A blank field
					// becomes a null value rather than a conversion error.
					result = strData.trim();
					
					if (result.isEmpty()) {				
						return new ParsedSensorData(rawSensorData , (Long) null);
					}
					
					try {
						return new ParsedSensorData(rawSensorData , Long.parseLong(result));
					} catch (NumberFormatException nfEx) {
						return new ParsedSensorData(rawSensorData , SensorErrorType.CONVERSION_ERROR);
					}	
					
				case AF:
					result = strData.trim();
					
					// Text float fields never yield null: blank and any-case "NaN" or "-NaN" give
					// NaN. The INF forms are matched here because Double.parseDouble expects
					// "Infinity" instead.
					if (result.isEmpty() || result.equalsIgnoreCase("NaN") ||
							result.equalsIgnoreCase("-NaN")) {
						return new ParsedSensorData(rawSensorData , Double.NaN);
					}
					
					if (result.equalsIgnoreCase("INF")) {
						return new ParsedSensorData(rawSensorData, Double.POSITIVE_INFINITY);
					}
					
					if (result.equalsIgnoreCase("-INF")) {
						return new ParsedSensorData(rawSensorData, Double.NEGATIVE_INFINITY);
					}
					
					try {
						return new ParsedSensorData(rawSensorData , Double.parseDouble(result));
					} catch (NumberFormatException nfEx) {
						return new ParsedSensorData(rawSensorData , SensorErrorType.CONVERSION_ERROR);
					}	
				
				case AHU:
					result = strData.trim();
					
					if (result.isEmpty()) {				
						return new ParsedSensorData(rawSensorData , (Long) null);
					}

					try {
						// Parsed as unsigned-looking hex. A leading minus sign is accepted by
						// Long.parseLong, and more than 16 significant digits fails as a
						// conversion error.
						return new ParsedSensorData(rawSensorData , Long.parseLong(result, 16));
					} catch (NumberFormatException nfEx) {
						return new ParsedSensorData(rawSensorData , SensorErrorType.CONVERSION_ERROR);
					}
					
				case AHS:
					
					result = strData.trim();
					
					if (result.isEmpty()) {				
						return new ParsedSensorData(rawSensorData , (Long) null);
					}
					
					long tempData;
					power = result.length()-1;
					String subHexString;

					// One hex digit per step, shifted left 4 bits per remaining digit.
					for (i=0; i<result.length(); i++, power--) {
						subHexString = result.substring(i, i+1);
						
						try {
							tempData = Long.parseLong(subHexString, 16);
						} catch (NumberFormatException nfEx) {
							return new ParsedSensorData(rawSensorData , SensorErrorType.CONVERSION_ERROR);
						}	

						//If sign bit is Set
						if (i == 0 && (tempData & 0x08L) == 0x08L) {
							// A first digit with bit 3 set is sign-extended, e.g. "F0": 0xF
							// becomes -1, shifted gives -16, then OR 0 gives -16.
							longData = tempData | 0xFFFFFFFFFFFFFFF0L;
							longData = longData << (4 * power);
						} else {
							tempData <<= (4 * power);
							longData = longData | tempData;
						}
					}
					
					return new ParsedSensorData(rawSensorData, longData);
					
				case AHUF:
					result = strData.trim();
					
					if (result.isEmpty()) {				
						return new ParsedSensorData(rawSensorData , Double.NaN);
					}

					try {
						longData = Long.parseLong(result, 16);
					} catch (NumberFormatException nfEx) {
						return new ParsedSensorData(rawSensorData , SensorErrorType.CONVERSION_ERROR);
					}	
								
					// Fixed point with 8 fractional bits, e.g. "0180" is 384 / 256.0 = 1.5.
					return new ParsedSensorData(rawSensorData , (longData / 256.0));
					
				case AHSF:
					
					result = strData.trim();
					
					if (result.isEmpty()) {				
						return new ParsedSensorData(rawSensorData , Double.NaN);
					}

					// The first character is a sign digit and the rest is the hex magnitude. Any
					// nonzero sign digit negates, e.g. "1100" gives -256.0.
					String signString = result.substring(0, 1);
					String dataString = result.substring(1);
					long sign;

					try {
						sign = Long.parseLong(signString, 16);
						longData = Long.parseLong(dataString, 16);
						//If sign bit is Set
						if (sign != 0L) {
							longData = -(longData);
						} 
					} catch (NumberFormatException nfEx) {
						return new ParsedSensorData(rawSensorData , SensorErrorType.CONVERSION_ERROR);
					}
					
					return new ParsedSensorData(rawSensorData, (double) longData);
					
				default:
					break;
			}
		}
		
		// Reached only for types with no case above.
		return new ParsedSensorData(rawSensorData , SensorErrorType.CONVERSION_ERROR);
	}	

	/**
	 * <p>Convert the specified raw sensor data, according to the datatype
	 * expected by <code>sensor</code>. This is essentially a heavily stripped
	 * down version of the <code>convertDataType(SensorValue)</code> method
	 * above.</p>
	 *
	 * <p>Note: Only <code>BF</code>, <code>BD</code>, and <code>B[SU]</code>
	 * values are supported; entries for other types are left <code>null</code>.</p>
	 *
	 * @param sensor the sensor whose data type drives the conversion
	 * @param data the specified raw sensor data
	 * @return the populated <code>SensorValue</code> array
	 */
	public static SensorValue[] convertDataType(Sensor sensor, byte[][] data) {
		int nDataPoints = data.length;
		// Types other than BS, BU, BF and BD leave every slot null. An empty outer array gives an
		// empty result.
		SensorValue[] sensorValueArray = new SensorValue[nDataPoints];

		switch (sensor.getDataType()) {
			case BS:
				// Same big-endian, first-byte sign-extended assembly as the single-value BS case.
				for (int n = 0; n < nDataPoints; ++n) {
					Long longData = 0L;
					int power = data[n].length - 1;
					for (int i = 0; i < data[n].length; ++i, --power) {
						if (0 == i) {
							longData |= (long)data[n][i] << (8 * power);
						} else {
							longData |= ((long)data[n][i] & 0xFF) << (8 * power);
						}
					}

					sensorValueArray[n] = new ParsedSensorData(sensor, data[n], longData);
				}
				break;
			case BU:
				for (int n = 0; n < nDataPoints; ++n) {
					Long longData = 0L;
					int power = data[n].length - 1;
					for (int i = 0; i < data[n].length; ++i, --power) {
						longData |= ((long)data[n][i] & 0xFF) << (8 * power);
					}

					sensorValueArray[n] = new ParsedSensorData(sensor, data[n], longData);
				}
				break;
			case BF:
			case BD:
				for (int n = 0; n < nDataPoints; ++n) {
					Long longData = 0L;
					int power = data[n].length - 1;
					for (int i = 0; i < data[n].length; ++i, --power) {
						if (0 == i) {
							longData |= (long)data[n][i] << (8 * power);
						} else {
							longData |= ((long)data[n][i] & 0xFF) << (8 * power);
						}
					}

					sensorValueArray[n] = new ParsedSensorData(sensor, data[n],
							sensor.getDataType() == DataType.BF
									? (double) Float.intBitsToFloat(longData.intValue())
									: Double.longBitsToDouble(longData));
				}
				break;
			default:
				break;
		}

		return sensorValueArray;
	}

	/**
	 * Reverse the order of the given byte array.
	 * 
	 * @param array
	 *            the array whose byte order should be reversed
	 */
	public static void reverse(byte[] array) {
		// A null array is a no-op.
		if (null == array) return;

		int i = 0;
		// Swaps from both ends until the indexes meet. The middle byte of an odd-length array
		// stays put.
		for (int j = array.length - 1; j > i; i++, j--) {
			byte tmp = array[j];
			array[j] = array[i];
			array[i] = tmp;
		}
	}
}
