/*
 * Builds "get --clock" or "set --clock <value>" command text, depending on which constructor is
 * used.
 */
package com.lorremex.isus.sunacom.command;

import com.lorremex.shared.command.Command;

import java.util.ArrayList;

public class ClockCommand extends Command {
	private static final String setCommand = "set";
	private static final String getCommand = "get";
	
	public enum GetType {clock};

	public enum SetType {clock};
	
	/**
	 * Only the field that matches the constructor is set and the other stays null, so getType
	 * returns null on a set command and setType returns null on a get command.
	 */
	private GetType getType;
	private SetType setType;
	private String value;
	
	public ClockCommand(GetType getType) {
		this.getType = getType;
		setCommand(getCommand + " --" + getType + "\n");
	}
	
	public ClockCommand(SetType setType, String value) {
		this.setType = setType;
		this.value = value;
		// A null value is written as the text "null" by string concatenation, e.g. "set --clock
		// null\n".
		setCommand(setCommand + " --" + setType + " " + value + "\n");

	}

	public GetType getType() {
		return getType;
	}
	
	public SetType setType() {
		return setType;
	}
	
	public String getSetValue() {
		return value;
	}
	
	// Usage strings for every supported get and set command
	public static ArrayList<String> getTypes() {
		ArrayList<String> types = new ArrayList<String>();
		
		for (GetType t : GetType.values()) {
			types.add(getCommand + " --" + t.toString());
		}
		
		for (SetType t : SetType.values()) {
			types.add(setCommand + " --" + t.toString() + " [value]");
		}
		
		return types;
	}
}
