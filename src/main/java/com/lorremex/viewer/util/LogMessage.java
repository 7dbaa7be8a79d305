/*
 * Defines the viewer's numbered log messages, each pairing a numeric code, a severity and text
 * fetched by key once, when the constant is created; getCodeString combines code and severity into
 * a printable identifier.
 */
package com.lorremex.viewer.util;

import com.lorremex.dacnet.util.Message;

public enum LogMessage implements Message {

    // Informational Messages
    M1104(1104, MsgType.INF, Messages.getString("LogMessage.1104")),

    // Error messages
    M6600(6600, MsgType.ERR, Messages.getString("LogMessage.6600")),
    M6601(6601, MsgType.ERR, Messages.getString("LogMessage.6601")),
    M6634(6634, MsgType.ERR, Messages.getString("LogMessage.6634")),
    M6635(6635, MsgType.ERR, Messages.getString("LogMessage.6635")),
    M6640(6640, MsgType.ERR, Messages.getString("LogMessage.6640")),
    M6650(6650, MsgType.ERR, Messages.getString("LogMessage.6650")),
    M6660(6660, MsgType.ERR, Messages.getString("LogMessage.6660")),
    M6670(6670, MsgType.ERR, Messages.getString("LogMessage.6670"));

    /**
     * Severity kinds; getType returns the constant's name, such as "INF" or "ERR".
     */
    private static enum MsgType {
        INF, WRN, ERR
    }

    private final int code;
    private final MsgType type;
    private final String text;

    public static final String DATA_CONVERT_NODE = "DataConvert";

    LogMessage(int code, MsgType type, String text) {
        this.code = code;
        this.type = type;
        this.text = text;
    }

    public String getType() {
        return type.toString();
    }

    public String getText() {
        return text;
    }

    public int getCode() {
        return code;
    }

    /**
     * Zero-pads the code to four digits and appends the severity, so M1104 gives "DCC-1104-INF"
     * and M6600 gives "DCC-6600-ERR".
     */
    public String getCodeString() {
        String codeStr = "DCC-" + String.format("%04d", getCode()) + "-"
                + getType();
        return codeStr;
    }
}
