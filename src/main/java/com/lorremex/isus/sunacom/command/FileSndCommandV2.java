/*
 * Builds a "Send" file transfer command from a Type and a file name, e.g. Log with name f gives
 * "Send Log f\n".
 */
package com.lorremex.isus.sunacom.command;

import com.lorremex.shared.command.FileTransferCommand;

import java.util.ArrayList;

public class FileSndCommandV2 extends FileTransferCommand {
	private static final String BaseCommand = "Send";
	
	public static String getBaseCommand() {
		return BaseCommand;
	}
	
	public static ArrayList<String> getTypes() {
		ArrayList<String> types = new ArrayList<String>();
		
		for (Type t : Type.values()) {
			types.add(" " + t.toString() + " [key]");
		}
		
		return types;
	}
	
	public enum Type {Pkg, Cal, Log, Data, Evl};
	
	private Type type;
	
	public FileSndCommandV2(Type type, String filename) {
		this.type = type;
		
		// The file name goes only into the command text and no field keeps it, so only getType can
		// be read back later.
		setCommand(BaseCommand + " " + type + " " + filename + "\n");
	}
	
	public Type getType() {
		return type;
	}
}
