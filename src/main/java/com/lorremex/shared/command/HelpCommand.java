/*
 * A Command that sets no text here and whose getTypes lists the single name "Help", taken from its
 * Type enum.
 */
package com.lorremex.shared.command;

import java.util.ArrayList;

public class HelpCommand extends Command
{
  public enum Type
  {
    Help
  }

  //////////////////////////////

  public static ArrayList<String> getTypes()
  {
    ArrayList<String> list = new ArrayList<>();

    list.add(Type.Help.toString());

    return list;
  }
}
