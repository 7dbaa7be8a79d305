/*
 * A Command whose text is the single control byte 0x18 and whose getTypes supplies the display
 * name "Ctrl-X" used to list it.
 */
package com.lorremex.shared.command;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class CtrlXCommand extends Command
{
  //////////////////////////////
  // Constants
  //////////////////////////////

  private static final byte CTRL_X_ASCII = 0x18;
  public static final String CTRL_X_REPRESENTATION = "Ctrl-X";

  //////////////////////////////

  public CtrlXCommand()
  {
    // Decoding the one byte as US-ASCII gives a one-character string, which is sent exactly as it
    // is, with no line terminator.
    String ctrXCmd = new String(new byte[] {(byte) CTRL_X_ASCII}, StandardCharsets.US_ASCII);
    setCommand(ctrXCmd);
  }

  //////////////////////////////

  public static ArrayList<String> getTypes()
  {
    // A new list is built on each call, so callers may change it without affecting later calls.
    ArrayList<String> types = new ArrayList<>();

    types.add(CTRL_X_REPRESENTATION);

    return types;
  }
}
