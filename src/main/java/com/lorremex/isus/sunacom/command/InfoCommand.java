/*
 * Builds "$Info" commands: a Type alone gives "$Info LampTime\n", while a FileType is sent as an
 * Identify request, e.g. Cal gives "$Info Identify Cal\n".
 */
package com.lorremex.isus.sunacom.command;

import com.lorremex.shared.command.Command;

import java.util.ArrayList;

public class InfoCommand extends Command {
	private static final String BaseCommand = "$Info";

	public static String getBaseCommand() {
		return BaseCommand;
	}
	
	public static ArrayList<String> getTypes() {
		ArrayList<String> types = new ArrayList<String>();

		// Usage entries start with a space so they can follow getBaseCommand(); Identify shows Cal
		// or Pkg as its argument.
		types.add(" " + Type.Identify + " [ " + FileType.Cal + " | " + FileType.Pkg + " ]");
		types.add(" " + Type.LampTime);
		types.add(" " + Type.FirmwareVersion);
		
		return types;
	}

	public enum Type {FirmwareVersion, LampTime, Identify};
	public enum FileType {Pkg, Cal};
	
	private Type type;
	
	public InfoCommand(Type type) {
		this.type = type;
		setCommand(BaseCommand + " " + type + "\n");
	}
	
	public InfoCommand(FileType type) {
		// The FileType is not stored, so getType reports only Identify.
		this.type = Type.Identify;
		setCommand(BaseCommand + " " + this.type + " " + type + "\n");
	}
	
	public Type getType() {
		return type;
	}
}
