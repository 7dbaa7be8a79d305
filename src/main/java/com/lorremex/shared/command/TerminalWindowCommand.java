package com.lorremex.shared.command;

public class TerminalWindowCommand extends Command
{
  //////////////////////////////
  // Instance data
  //////////////////////////////
  String command;
  String terminator;

  //////////////////////////////////////////

  public TerminalWindowCommand(String command)
  {
    // By default each command is followed by carriage return and line feed.
    this(command, "\r\n");
  }

  //////////////////////////////////////////

  public TerminalWindowCommand(String command, String terminator)
  {
    this.command = command;
    this.terminator = terminator;
  }

  //////////////////////////////////////////

  // This just sets the command, not the terminator
  //
  @Override
  public void setCommand(String command)
  {
    this.command = command;
  }

  //////////////////////////////////////////

  // This returns the command with the terminator appended to it
  //
  @Override
  public String getCommand()
  {
    // The terminator is appended on every call. A null command or terminator appears as the text
    // "null".
    return command + terminator;
  }
}
