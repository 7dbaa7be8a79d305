/*
 * A Command whose text is the single byte 0x1B, with getTypes supplying its display name "ESC" for
 * listing.
 */
package com.lorremex.shared.command;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class EscapeCommand extends Command
{
  //////////////////////////////
  // Constants
  //////////////////////////////

  private static final byte ESC_ASCII = 0x1B;
  public static final String ESC_REPRESENTATION = "ESC";

  //////////////////////////////

  public EscapeCommand()
  {
    // The byte is decoded as US-ASCII into a one-character string, and no terminator is appended.
    String escapeCmd = new String(new byte[] {(byte) ESC_ASCII}, StandardCharsets.US_ASCII);
    setCommand(escapeCmd);
  }

  //////////////////////////////

  public static ArrayList<String> getTypes()
  {
    // Returns a fresh list on each call that holds only ESC_REPRESENTATION.
    ArrayList<String> types = new ArrayList<>();

    types.add(ESC_REPRESENTATION);

    return types;
  }
}
