/*
 * Builds a "$Snd" file transfer command for one Type, e.g. Pkg gives "$Snd Pkg\n"; getTypes lists
 * each type, in enum order, with a leading space so it can follow getBaseCommand().
 */
package com.lorremex.isus.sunacom.command;

import com.lorremex.shared.command.FileTransferCommand;

import java.util.ArrayList;

public class FileSndCommand extends FileTransferCommand {
	private static final String BaseCommand = "$Snd";
	
	public static String getBaseCommand() {
		return BaseCommand;
	}
	
	public static ArrayList<String> getTypes() {
		ArrayList<String> types = new ArrayList<String>();
		
		for (Type t : Type.values()) {
			types.add(" " + t.toString());
		}
		
		return types;
	}
	
	public enum Type {Pkg, Cal, SwMcc, FwMcc};
	
	private Type type;
	
	public FileSndCommand(Type type) {
		this.type = type;
		
		setCommand(BaseCommand + " " + type + "\n");
	}
	
	public Type getType() {
		return type;
	}
}
