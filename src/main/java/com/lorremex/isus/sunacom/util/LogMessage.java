/*
 * Enumerates SUNA log and error messages, each pairing a numeric code with text looked up from
 * Messages under the key "LogMessage." plus that code. They are exposed through the shared Message
 * interface.
 */
package com.lorremex.isus.sunacom.util;

import com.lorremex.dacnet.util.Message;

public enum LogMessage implements Message {

	/**
	 * Each text is fetched once, when the enum class initialises, and is then held in a final
	 * field.
	 */
	M6550(6550,                            Messages.getString("LogMessage.6550")),
	M6553(6553,                            Messages.getString("LogMessage.6553")),
	M6554(6554,                            Messages.getString("LogMessage.6554")),

	M6625(6625,                            Messages.getString("LogMessage.6625")),
	
	M6626(6626,                            Messages.getString("LogMessage.6626")),
	M6627(6627,							   Messages.getString("LogMessage.6627")),

	M6628(6628,								Messages.getString("LogMessage.6628")),
    
	M6629(6629,							   Messages.getString("LogMessage.6629")),
	M6630(6630,								Messages.getString("LogMessage.6630")),
	
	M6631(6631,								Messages.getString("LogMessage.6631")),
	M6632(6632,								Messages.getString("LogMessage.6632"));

	public static final String SUNACOM_CORE_NODE 			= "SUNACore";
	public static final String SUNACOM_GUI_NODE				= "SUNA-UI";
	
	private final String text;
	private final int code;

	LogMessage(int code, String text) {
		this.code = code;
		this.text = text;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public int getCode() {
		return code;
	}
	
	public String getCodeString() {
		// Pads the code to at least four digits after the prefix: 6550 gives "SUNA-6550", and a
		// code of 42 would give "SUNA-0042".
		String codeStr = "SUNA-" + String.format("%04d", getCode());
		return codeStr;
	}
}
