/*
 * Builds a "List" command for one file category, e.g. "List Data\n"; getTypes returns each
 * category, in enum order, with a leading space so it can follow getBaseCommand() in a usage line.
 */
package com.lorremex.isus.sunacom.command;

import com.lorremex.shared.command.Command;

import java.util.ArrayList;

public class FileListCommand extends Command {
	private static final String BaseCommand = "List";
	
	public enum Type {Cal, Log, Data, Evl};
	
	private Type type;
	
	public static String getBaseCommand(){
		return BaseCommand;
	}
	public static ArrayList<String> getTypes(){
		ArrayList<String> types = new ArrayList<String>();

		for(Type type: Type.values())
			types.add(" " + type.toString());

		return types;
	}
	
	public FileListCommand(Type type){
		this.type = type;

		setCommand(BaseCommand + " " + type + "\n");
	}
	
	public Type getType(){
		return type;
	}
}
