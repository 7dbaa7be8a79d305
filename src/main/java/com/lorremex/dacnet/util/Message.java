package com.lorremex.dacnet.util;

/**
 * Each message has a numeric code, a text template with positional {n} placeholders, and a
 * printable id string.
 */
public interface Message {

	/**
	 * Returns instrument configuration message text for the program configuration
	 * XML file.
	 *
	 * @return Instrument configuration message text for the program configuration
	 *         XML file
	 */
	public abstract String getText();

	/**
	 * return the message code (int).
	 * 
	 * @return the message code (int).
	 */
	public abstract int getCode();

	/**
	 * return the message id. For test verification purposes.
	 * 
	 * @return the message id.
	 */
	public abstract String getCodeString();

}
