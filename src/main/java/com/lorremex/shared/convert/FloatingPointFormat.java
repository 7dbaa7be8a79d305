/*
 * Enumerates the ways floating-point output can be written, each with a display name and a code
 * letter. The letters f, e and g are the printf-style conversions for fixed decimal, exponent and
 * general notation, so for example "%.2" plus 'e' gives exponent form with 2 digits.
 */
package com.lorremex.shared.convert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public enum FloatingPointFormat implements Serializable
{
  DECIMAL("Decimal", 'f'),
  EXPONENT("Exponent", 'e'),
  BEST_FIT("BestFit", 'g'),
  ;


  private final String name;
  private final char codeLetter;

  FloatingPointFormat(String name, char codeLetter)
  {
    this.name = name;
    this.codeLetter = codeLetter;
  }

  //////////////////////////////

  public char getCodeLetter()
  {
    return codeLetter;
  }

  //////////////////////////////

  @Override
  public String toString()
  {
    // Returns the display name, so a list built from getAll shows "BestFit" instead of BEST_FIT.
    return name;
  }

  public static Collection<FloatingPointFormat> getAll()
  {
    // Builds a new mutable list on each call, in declaration order.
    Collection<FloatingPointFormat> al = new ArrayList<>();
    al.add(DECIMAL);
    al.add(EXPONENT);
    al.add(BEST_FIT);
    return al;
  }
}
