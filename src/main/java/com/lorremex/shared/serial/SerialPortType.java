package com.lorremex.shared.serial;

import com.lorremex.dacnet.util.InvalidParamException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * labelText is for display. toString gives the lower-case constant name, e.g. "rs232".
 */
public enum SerialPortType {
	RS232("RS-232"), RS422("RS-422");

	private final String labelText;

	private SerialPortType(String labelText) {
		this.labelText = labelText;
	}

	public String getLabelText() {
		return labelText;
	}

	/**
	 * Gets the serial port type as an enumeration object.
	 *
	 * @param type the serial port type enumeration string
	 * @return the serial port type object
	 * @throws InvalidParamException if the type is not supported
	 */
	public static SerialPortType getValue(String type)
			throws InvalidParamException {

		for (SerialPortType portType: SerialPortType.getAll()) {
			// Matches the constant name in any case, so "rs422" is accepted but "RS-422" is not. A
			// null or unknown type throws InvalidParamException.
			if (portType.name().equalsIgnoreCase(type)) {
				return portType;
			}
		}

		throw new InvalidParamException("Unsupported Serial Port Type");
	}

	/**
	 * Gets the serial port types as an enumeration object collection.
	 *
	 * @return the serial port types collection
	 */
	public static Collection<SerialPortType> getAll() {

		// Builds a new list on each call, so callers can change it without affecting anyone else.
		Collection<SerialPortType> all = new ArrayList<SerialPortType>();
		all.add(RS232);
		all.add(RS422);

		return all;
	}

	@Override
	public String toString() {
		return super.name().toLowerCase();
	}
}
