/*
 * Turns an action Type, or a SpecialType sent as a Special action, into command text that is
 * passed to the inherited setCommand.
 */
package com.lorremex.isus.sunacom.command;

import com.lorremex.shared.command.Command;

import java.util.ArrayList;

public class ActionCommand extends Command {
	private static final String CMD_PROMPT = "$";
	public enum Type {Enter,Exit,SelfTest,Reboot,Upgrade,Special};
	public enum SpecialType {SwipeWiper};
	private Type type;
	
	public ActionCommand(Type type) {
		this(type, true);
	}
	
	public ActionCommand(Type type, boolean includePrompt) {
		this.type = type;
		
		// Enter is always "$\n", whatever includePrompt says; other types use their enum name,
		// e.g. SelfTest gives "$SelfTest\n" or, without the prompt, "SelfTest\n".
		switch(type) {
		case Enter:
			super.setCommand(CMD_PROMPT + "\n");
			break;
		default:
			if (includePrompt) {
				super.setCommand(CMD_PROMPT + type + "\n");
			} else {
				super.setCommand(type + "\n");
			}
		}
	}
	
	public ActionCommand(SpecialType type) {
		this.type = Type.Special;
		// This form never gets the "$" prompt: SwipeWiper yields "Special SwipeWiper\n".
		super.setCommand(Type.Special + " " + type + "\n");
	}
	
	public Type getType() {
		return type;
	}
	
	public static ArrayList<String> getTypes() {
		ArrayList<String> actions = new ArrayList<String>();
		
		actions.add(Type.SelfTest.toString());
		
		return actions;
	}
}
