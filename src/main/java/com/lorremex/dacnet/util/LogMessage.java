package com.lorremex.dacnet.util;

/**
 * Container for the Dacnet messages.
 */
public enum LogMessage implements Message {

	/**
	 * 1000 series are general messages.
	 */
	M1000(1000, "Fixed frame size: {0} bytes. Frame {1}."),
	/**
	 *
	 * 5000 series are formatted program configuration file messages
	 */
	M5000(5000, "Failed to initialize schema."), M5001(5001, "Failed to initialize JAXB context."), //
	M5002(5002, "Failed to set {0} JAXB event handler."), //
	M5003(5003, "JAXB event handler error: {0}"), //
	M5004(5004, "JAXB event handler error caught for {0}: {1}"), //
	M5005(5005, "File open for read error. File {0}."), //
	M5006(5006, "Unable to add instrument {0} to JAXB class."), //
	M5007(5007, "Unable to remove instrument {0} from the JAXB class."), //
	M5008(5008, "Unmarshalling error. File {0}."), //
	M5009(5009, "Write xml file open error. File {0}."), //
	M5010(5010, "Write xml file write error. File {0}."), //
	M5011(5011, "Instrument XML Config File Sequence error: {0}."), //

	/**
	 * 6000 series are configuration file loading and saving type messages.
	 */
	M6000(6000, "Load configuration error."), //
	M6001(6001, "Invalid instrument package file {0}, see stack trace for details."), //
	M6002(6002, "Invalid instrument file {0}, see stack trace for details."), //
	M6030(6030, "XML Frame {0} Terminator error."), //
	/**
	 * InstrumentUtil raises this when an escaped byte is not two hex digits, passing a one-element
	 * argument array that fills {0}.
	 */
	M6031(6031, "XML instrument file error: {0}."), //
	M6050(6050, "Instrument package configuration file ({0}) write error."), //
	/**
	 * 6400 series are frame error messages
	 */
	M6402(6402, "Fit type initialization error for fittype {0}."), //
	M6403(6403, "Derivation initialization error for deriviation {0}."), //
	M6407(6407, "Duplicate sequence number in definition, sequence {0}"),
	M6408(6408, "Missing sequence number in definition, sequence {0}"),
	/**
	 * The semicolon closes the constant list, so new messages must be added above this line.
	 */
	M6409(6409, "Derivation Error: {0}");

	/**
	 * Node name used for writing out Instrument configuration data.
	 */
	public static final String DACNET_CONFIG_NODE = "InstrConfig";

	/**
	 * The message text.
	 */
	private final String text;
	/**
	 * Codes are grouped by thousands (1000 general, 5000 configuration file, 6000 load and save,
	 * 6400 frame), but nothing here checks that two constants share a code.
	 */
	private final int code;

	/**
	 * private constructor.
	 *
	 * @param code message code
	 * @param text message text
	 */
	LogMessage(int code, String text) {
		this.code = code;
		this.text = text;
	}

	@Override
	public int getCode() {
		return code;
	}

	/**
	 * Returns Instrument configuration message text for the program configuration
	 * XML file.
	 *
	 * @return Instrument configuration message text for the program configuration
	 *         XML file
	 */
	@Override
	public String getText() {
		return (this.text);
	}

	@Override
	public String getCodeString() {
		// The code is zero-padded to four digits after "INS-", so M1000 gives "INS-1000"; a code
		// below 1000 such as 42 would give "INS-0042".
		String codeStr = "INS-" + String.format("%04d", this.getCode());

		return codeStr;
	}

}
