package com.lorremex.dacnet.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Utility functions related to instruments.
 */
public class InstrumentUtil {

	/**
	 * Escaped byte constant - pattern to find in a CommandProtocol String.
	 */
	public final static String ESCAPED_BYTE = "\\x";

	/**
	 * comma string.
	 */
	private static final String COMMA = ",";

	/**
	 * Private constructor.
	 */
	private InstrumentUtil() {
		// private constructor
	}

	/**
	 * Utility function to convert to byte-ASCII strings to bytes. Escaped bytes
	 * (\x, hex) such as those used in the CommandProtocol string from the
	 * instrument XML file are converted back to bytes before being sent to the
	 * instrument. This function converts escaped bytes back to their original
	 * values. See instrument package file Frame string
	 * CommandProtocol="\xae&t&time\x04". Bytes preceeded with \x are encoded
	 * as two hex digits, e.g. \x04.
	 *
	 * @param str escaptedString
	 * @return string holding un-escaped bytes
	 * @throws DacnetException for bad escape byte string
	 */
	public static String convertEscapedBytes(String str) throws DacnetException {
		// Find escaped byte start
		int idx = str.indexOf(ESCAPED_BYTE);
		if (idx < 0) {
			// not escaped bytes in this string
			return str;
		}
		StringBuilder buff = new StringBuilder(str.substring(0, idx));
		for (String tok : str.substring(idx + ESCAPED_BYTE.length()).split(Pattern.quote(ESCAPED_BYTE))) {
			char cChar = '\u0000';
			try {
				cChar = (char) Integer.parseInt(tok.substring(0, 2), 16);
			} catch (NumberFormatException nfEx) {
				String errMsg = "Escaped byte conversion error.";
				throw new DacnetException(LogMessage.M6031, new Object[] { errMsg }, nfEx);
			}
			buff.append(cChar);
			buff.append(tok.substring(2));
		}
		return buff.toString();
	}

	/**
	 * Convert a String (converts the String to byte using UTF-8) into a list of
	 * bytes.
	 * 
	 * @param inputStr string to convert
	 * @return list of the string's bytes
	 */
	private static ArrayList<Byte> convertString(String inputStr) {
		ArrayList<Byte> byteArray = new ArrayList<>();
		for (byte b : inputStr.getBytes(StandardCharsets.UTF_8)) {
			byteArray.add(b);
		}
		return byteArray;
	}

	/**
	 * Utility function to convert a byte-ASCII string formatted as Java string
	 * bytes to a byte array. Escaped bytes (\x, hex) such as those used in the
	 * CommandProtocol string from the instrument XML file are converted back to
	 * bytes before being sent to the instrument. This function converts escaped
	 * bytes back to their original values. See instrument package file Frame string
	 * CommandProtocol="\xae&t&time\x04". <br>
	 * Dacnet byte string example: "\xae&t&time\x04", [174&t&time4]<br>
	 * where non bytes are treated as bytes<br>
	 * 
	 * @param inputStr a byte-ASCII String
	 * @return buffered output byte string
	 * @throws DacnetException for format and conversion errors
	 */
	public static byte[] convertEscapedBytesToArray(String inputStr) throws DacnetException {

		// Find escaped byte start
		int idx = inputStr.indexOf(ESCAPED_BYTE);
		byte[] outputByteArr;

		ArrayList<Byte> outputByteList;

		if (idx < 0) {
			// No escaped bytes, just convert string
			// in bytes
			outputByteList = convertString(inputStr);
		} else {
			// Must output a byte list here as there
			// are both escaped and un-escaped bytes
			// to write to the output. They need to be
			// in order: byte, then string. Cannot predict
			// the size of the resulting string easily

			// Convert the front string part
			outputByteList = convertString(inputStr.substring(0, idx));

			for (String tok : inputStr.substring(idx + ESCAPED_BYTE.length()).split(Pattern.quote(ESCAPED_BYTE))) {

				// Should be of format: \xaa[more]
				byte cByte;
				try {
					cByte = (byte) Integer.parseInt(tok.substring(0, 2), 16);
				} catch (NumberFormatException nfEx) {
					String errMsg = "Escaped byte conversion error.";
					throw new DacnetException(LogMessage.M6031, new Object[] { errMsg }, nfEx);
				}
				// Add escaped byte to output
				outputByteList.add(cByte);
				// Add the rest of the string
				outputByteList.addAll(convertString(tok.substring(2)));
			}
		}
		// convert the output byte list to a byte array and return
		outputByteArr = new byte[outputByteList.size()];
		for (int i = 0; i < outputByteArr.length; i++) {
			outputByteArr[i] = outputByteList.get(i);
		}
		return outputByteArr;
	}

	/**
	 * Build string from a byte array formating escape characters.
	 * 
	 * @param inputArray byte []
	 * @return escaped string
	 * 
	 */
	public static String createEscapedString(byte[] inputArray) {
		StringBuilder buff = new StringBuilder();
		for (int i = 0; i < inputArray.length; i++) {
			// if we find an escaped character, escape it
			if (needsEscape(inputArray[i])) {
				buff.append(getEscaped(inputArray[i]));
			} else {
				// not an escaped character
				buff.append((char) (inputArray[i] & 0xff));
			}
		}
		return buff.toString();
	}

	/**
	 * Determine if a byte requires escaping.
	 * 
	 * @return true if byte needs escaping
	 */
	private static boolean needsEscape(Byte inputByte) {
		return (inputByte < 32 || inputByte > 126);
	}

	/**
	 * Escape a byte.
	 * 
	 * @param inputByte
	 * @return escaped byte as a ASCII string.
	 */
	private static String getEscaped(byte inputByte) {
		String hex = Integer.toHexString(inputByte & 0xff);
		if (hex.length() == 1) {
			// pad buffer
			hex = "0" + hex;
		}
		// need to add escape characters to hex string
		return ESCAPED_BYTE + hex.toUpperCase();
	}

	/**
	 * Returns a hex string of CSVs of the inputted bytes passed in to be printed to
	 * console.
	 * 
	 * @param inputArr - array of bytes
	 * @return hex string of bytes
	 */
	public static String bytesToHexString(byte[] inputArr) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < inputArr.length; i++) {
			Byte b = inputArr[i];
			out.append(String.format("%02x", b));
			out.append(COMMA);
		}
		return out.toString();
	}
}
