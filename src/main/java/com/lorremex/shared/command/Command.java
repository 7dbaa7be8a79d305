/*
 * Base for instrument commands. The command text is set after construction and read back
 * unchanged, and the static base and type lists default to empty, which gives no suggestions
 * unless a subclass hides them with its own.
 */
package com.lorremex.shared.command;

import java.util.ArrayList;

/**
 * A command sent to an instrument: the exact text to send, terminator included.
 */
public abstract class Command
{
  //////////////////////////////
  // Instance data
  //////////////////////////////
  private String command;

  //////////////////////////////////////////

  public void setCommand(String command)
  {
    // Stored as given; a null is accepted and getCommand then returns null.
    this.command = command;
  }

  //////////////////////////////////////////

  public String getCommand()
  {
    return command;
  }

  //////////////////////////////////////////

  // Auto-complete in the terminal: each suggestion is base + type. Subclasses hide these.
  //
  public static String getBaseCommand()
  {
    return "";
  }

  //////////////////////////////////////////

  public static ArrayList<String> getTypes()
  {
    // Each call returns a new list.
    return new ArrayList<>();
  }
}
