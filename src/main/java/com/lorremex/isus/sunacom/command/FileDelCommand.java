/*
 * Builds a "Delete" command that names a file category and a key, e.g. Log with key k gives
 * "Delete Log k\n"; getTypes lists " <type> [key]" entries to append to getBaseCommand().
 */
package com.lorremex.isus.sunacom.command;

import com.lorremex.shared.command.Command;

import java.util.ArrayList;

public class FileDelCommand extends Command {
	private static final String BaseCommand = "Delete";
	
	public enum Type {Cal, Log, Data, Evl};
	
	private Type type;
	private String key;
	
	public static String getBaseCommand(){
		return BaseCommand;
	}
	public static ArrayList<String> getTypes(){
		ArrayList<String> types = new ArrayList<String>();

		for(Type type: Type.values())
			types.add(" " + type.toString() + " [key]");

		return types;
	}
	
	public FileDelCommand(Type type, String key){
		this.type = type;
		this.key = key;
		
		// A null key is written into the text as "null".
		setCommand(BaseCommand + " " + type + " " + key + "\n");
	}
	
	public Type getType(){
		return type;
	}
	
	public String getValue() {
		return key;
	}
}
