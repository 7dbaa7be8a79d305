/*
 * Uses the bare enum name, such as "A", as the command text, with no newline or prefix added.
 */
package com.lorremex.isus.sunacom.command;

import com.lorremex.shared.command.Command;

public class BootLoaderCommand extends Command {

	public enum Type {A,C,R,S,V,W};
	
	private Type type;
	
	public BootLoaderCommand(Type type) {
		this.type = type;
		setCommand(type.toString());
	}
	
	public Type getType() {
		return type;
	}
}
