/*
 * Defines the log messages of the instrument file utilities, each with a numeric code, a severity
 * and a text whose {0} placeholder corresponds to the argument passed alongside it, as
 * NetbeansFileUtil passes the directory path with NO_DIRECTORY.
 */
package com.lorremex.common.util;

import com.lorremex.dacnet.util.Message;

public enum LogMessage implements Message {

   LOAD_FILE_FAILED(11, MsgType.WRN, "Failed to load file {0} into editor."),
   NO_DIRECTORY(12, MsgType.ERR, "Directory {0} does not exist cannot write file."),
   ERROR_PARSING_CAL_FILE(15, MsgType.ERR, "Error parsing tdf file {0}"),
   ERROR_CLOSING_CAL_FILE(16, MsgType.ERR, "Error closing tdf file {0}"),
   MORE_THAN_1_CAL_BLOCK(17, MsgType.ERR, "Invalid Cal file, More than one calibraion block"),
   DUPLICATE_WL_CAL_FILE(20, MsgType.ERR, "Duplicate wavelength in Cal file {0}"),
   NO_INSTRUMENT_ID(22, MsgType.ERR, "No instrument identifer in cal file");
   private final int code;
   private static enum MsgType {

      INF, WRN, ERR
   }
   private final MsgType type;
   private final String text;
   /**
    * Node name passed with each EventLog call in NetbeansFileUtil.
    */
   public static final String INSTR_FILE_UTIL_NODE = "InstrFileUtil";

   private LogMessage(final int code, final MsgType type, final String text) {
      this.code = code;
      this.type = type;
      this.text = text;
   }

   public String getType() {
      return this.type.toString();
   }

   @Override
   public String getText() {
      return this.text;
   }

   @Override
   public int getCode() {
      return this.code;
   }

   @Override
   public String getCodeString() {
      // Pads the code to four digits and appends the severity, e.g. NO_DIRECTORY gives "
      // SIS-0012-ERR", leading space included.
      final String codeStr = " SIS-" + String.format("%04d", getCode()) + "-" + getType();
      return codeStr;
   }
   
}
