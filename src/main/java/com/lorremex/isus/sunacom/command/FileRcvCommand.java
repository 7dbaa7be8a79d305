/*
 * Builds a "$Rcv" file transfer command for one Type, e.g. Cal gives "$Rcv Cal\n"; getTypes lists
 * each type with a leading space so it can follow getBaseCommand().
 */
package com.lorremex.isus.sunacom.command;

import com.lorremex.shared.command.FileTransferCommand;

import java.util.ArrayList;

public class FileRcvCommand extends FileTransferCommand{
	public enum Type {Pkg, Cal, SwMcc, FwMcc};
	
	private Type type;
	
	private static final String BaseCommand = "$Rcv";
	
	public static ArrayList<String> getTypes() {
		ArrayList<String> types = new ArrayList<String>();
		
		for (Type type : Type.values()) {
			types.add(" " + type.toString());
		}
		
		return types;
	}
	
	public static String getBaseCommand() {
		return BaseCommand;
	}
	
	public FileRcvCommand(Type type) {
		this.type = type;
		
		setCommand(BaseCommand + " " + type + "\n");
	}
	
	public Type getType() {
		return type;
	}
}
