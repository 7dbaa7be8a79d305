/*
 * Builds a "setrange" command that sends a minimum and a maximum for one SetType, and lists its
 * usage string; the two bounds can be read back through getMinValue and getMaxValue.
 */
package com.lorremex.isus.sunacom.command;

import com.lorremex.shared.command.Command;

import java.util.ArrayList;

public class RangeConfigCommand extends Command {
	private static final String setCommand = "setrange";
	public enum SetType {
		 wfitboth
	}
	
	private SetType setType;
	private String minValue, maxValue;
	
	public RangeConfigCommand(SetType setType, String minValue, String maxValue) {
		this.setType = setType;
		this.minValue = minValue;
		this.maxValue = maxValue;
		// The bounds are joined by a comma with no space, e.g. min "200" and max "400" give
		// "setrange --wfitboth 200,400\n".
		setCommand(setCommand + " --" + setType + " " + minValue + "," + maxValue + "\n");
	}
	
	public SetType setType() {
		return setType;
	}
	
	public String getMinValue() {
		return minValue;
	}
	
	public String getMaxValue() {
		return maxValue;
	}
	
	// Usage strings for every supported range command
	public static ArrayList<String> getTypes() {
		ArrayList<String> types = new ArrayList<String>();
		
		for (SetType t : SetType.values()) {
			types.add(setCommand + " --" + t.toString() + " [min value] [max value]");
		}
		
		return types;
	}
}
