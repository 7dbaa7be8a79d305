package com.lorremex.isus.sunacom.settings;

import com.lorremex.dacnet.util.InvalidParamException;
import com.lorremex.shared.settings.OperationalModeInterface;

import java.util.ArrayList;
import java.util.Collection;

/**
 * toString gives the display text, such as "RS-232", not the constant name. getValue(String)
 * matches on that text.
 */
public enum TelemOutputMode implements OperationalModeInterface {
  RS_232("RS-232"), 
  SDI_12("SDI-12");

  private final String telemOutputMode;

  TelemOutputMode(String telemOutputMode) {
    this.telemOutputMode = telemOutputMode;
  }

  /**
   * 
   * @return TelemOutputMode String value
   */
  @Override
  public String toString() {
    return this.telemOutputMode;
  }

  /**
   * 
   * @param opMode 
   * @return The corresponding TelemOutputMode Enum to the specified Operational Mode
   */
  public static TelemOutputMode getValue(OperationalMode opMode) {

    TelemOutputMode telemOutputMode;
    // A null opMode throws NullPointerException. Every mode other than SDI_12 maps to RS_232.
    if (opMode.equals(OperationalMode.SDI_12)) {
      telemOutputMode = SDI_12;
    } else { // Default to RS-232 Ennum
      telemOutputMode = RS_232;
    }

    return telemOutputMode;

  }
  
  /**
   * Return the corresponding Telametry Output Mode Ennum.
   * 
   * @param sTelemOutputMode
   * @return Corresponding TelemOutputMode object.
   */
  public static TelemOutputMode getValue(String sTelemOutputMode) throws InvalidParamException {

    Collection<TelemOutputMode> modes;

    modes = getAllModes();

    for (TelemOutputMode mode : modes) {
      // Matching ignores case, so "rs-232" is accepted but "RS_232" is not. A null input matches
      // nothing and throws InvalidParamException.
      if (mode.toString().equalsIgnoreCase(sTelemOutputMode)) {
        return mode;
      }
    }

    throw new InvalidParamException("Invalid TelemOutputMode");
  }

  /**
   * 
   * @return Collection of TelemteryOutputMode objects.
   */
  public static Collection<TelemOutputMode> getAllModes() {
    
    // A new list is built on each call in a fixed order, so callers may change it freely.
    Collection<TelemOutputMode> all = new ArrayList<TelemOutputMode>();
    all.add(RS_232);
    all.add(SDI_12);

    return all;
  }
}
