/*
 * Enumerates the supported column separators, each with a display name and the literal text placed
 * between fields. toString gives the display name for lists, and getAll builds a new mutable
 * collection of the constants.
 */
package com.lorremex.shared.convert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public enum FieldDelimiter implements Serializable
{
  COMMA("Comma", ","),
  TAB("Tab", "\t"),
  ;

  private final String name;
  private final String delimiter;

  FieldDelimiter(String name, String delimiter)
  {
    this.name = name;
    this.delimiter = delimiter;
  }

  //////////////////////////////

  public String getDelimiter()
  {
    return delimiter;
  }

  //////////////////////////////

  @Override
  public String toString()
  {
    // Returns the display name such as "Comma", not the constant name, so valueOf must still be
    // given "COMMA".
    return name;
  }

  //////////////////////////////

  public static Collection<FieldDelimiter> getAll()
  {
    // Returns a new list in declaration order, so callers may add to it or remove from it safely.
    Collection<FieldDelimiter> al = new ArrayList<>();
    al.add(COMMA);
    al.add(TAB);
    return al;
  }
}
