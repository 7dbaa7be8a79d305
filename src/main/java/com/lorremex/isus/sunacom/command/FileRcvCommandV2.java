/*
 * Builds a "Receive" file transfer command for one Type, with an optional key after it.
 */
package com.lorremex.isus.sunacom.command;

import com.lorremex.shared.command.FileTransferCommand;

import java.util.ArrayList;

public class FileRcvCommandV2 extends FileTransferCommand{
	public enum Type {Pkg, Cal, Log, Data, Z};
	
	private Type type;
	private String key;
	
	private static final String BaseCommand = "Receive";
	
	public static ArrayList<String> getTypes() {
		ArrayList<String> types = new ArrayList<String>();
		
		for (Type type : Type.values()) {
			types.add(" " + type.toString() + " [key]");
		}
		
		return types;
	}
	
	public static String getBaseCommand() {
		return BaseCommand;
	}
	
	/**
	 * With no key, the key field stays null and getValue returns null; Data gives "Receive
	 * Data\n".
	 */
	public FileRcvCommandV2(Type type) {
		this.type = type;
		
		setCommand(BaseCommand + " " + type + "\n");
	}
	
	public FileRcvCommandV2(Type type, String key) {
		this.key = key;
		this.type = type;
		// Data with key k gives "Receive Data k\n"; getTypes shows "[key]" after every type.
		setCommand(BaseCommand + " " + type + " " + key + "\n");
	}
	
	public Type getType() {
		return type;
	}
	
	public String getValue() {
		return key;
	}
}
