/*
 * Builds a DAC command for the Low or High type, with or without a leading "$".
 */
package com.lorremex.isus.sunacom.command;

import com.lorremex.shared.command.Command;

import java.util.ArrayList;

public class DACCommand extends Command {
	private static final String CMD_PREFIX = "$";
	private static final String SPACE = " ";
	private static final String DAC_COMMAND = "DAC";
	
	public enum Type {Low, High};
	
	private Type type;
	
	public DACCommand(Type type) {
		this(type, true);
	}
	
	public DACCommand(Type type, boolean prepend) {
		this.type = type;
		
		// prepend true, the one-argument default, gives "$DAC High\n"; false gives "DAC High\n".
		if (prepend) {
			setCommand(CMD_PREFIX + DAC_COMMAND + SPACE + type + "\n");
		} else {
			setCommand(DAC_COMMAND + SPACE + type + "\n");
		}
	}
	
	/**
	 * Returns "DAC" without the "$" prefix; getTypes entries start with a space, so they append to
	 * it as " Low" and " High".
	 */
	public static String getBaseCommand() {
		return DAC_COMMAND;
	}
	
	public Type getType() {
		return type;
	}
	
	public static ArrayList<String> getTypes() {
		ArrayList<String> types = new ArrayList<String>();
		
		for (Type type : Type.values()) {
			types.add(SPACE + type.toString());
		}
		
		return types;
	}
}
