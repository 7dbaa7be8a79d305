/*
 * Builds "$Conf" get or set commands from the GetType and SetType enums and lists their usage
 * strings; each instance holds either a get type or a set type with its value, never both.
 */
package com.lorremex.isus.sunacom.command;

import com.lorremex.shared.command.Command;

import java.util.ArrayList;

public class ConfigCommand extends Command {
	private static final String BaseCommand = "$Conf";
	
	public enum GetType {
		 GetSUNAType
		,GetSUNAVersion 
		,GetSNum
		,GetBaud
		,GetOpMode
		,GetWaterType
		,GetDACUnits
		,GetLFrames
		,GetDFrames
		,GetTFMode
		,GetFMTime
		,GetBLOrder
		,GetIntPeriod
		,GetAvg
		,GetFitMin
		,GetFitMax
		,GetNtrDACMin
		,GetNtrDACMax
	}
	
	public enum SetType {
		 SetBaud
		,SetOpMode
		,SetWaterType
		,SetLFrames
		,SetDFrames
		,SetTFMode
		,SetFMTime
		,SetBLOrder
		,SetIntPeriod
		,SetAvg
		,SetFitMin
		,SetFitMax
		,SetNtrDACMin
		,SetNtrDACMax
	}
	
	public static String getBaseCommand() {
		return BaseCommand;
	}

	/**
	 * Each entry starts with a space, so it reads as a full usage line once appended to
	 * getBaseCommand(), e.g. "$Conf GetBaud" or "$Conf SetBaud [value]". Get entries come first,
	 * then set entries, each in enum order.
	 */
	public static ArrayList<String> getTypes() {
		ArrayList<String> types = new ArrayList<String>();
		
		for (GetType t : GetType.values()) {
			types.add(" " + t.toString());
		}
		
		for (SetType t : SetType.values()) {
			types.add(" " + t.toString() + " [value]");
		}
		
		return types;
	}
	
	private GetType getType;
	private SetType setType;
	private String value;
	
	public ConfigCommand(GetType getType) {
		this.getType = getType;
		setCommand(BaseCommand + " " + getType + "\n");
	}
	
	public ConfigCommand(SetType setType, String value) {
		this.setType = setType;
		this.value = value;
		// For example, SetBaud with value "9600" gives "$Conf SetBaud 9600\n".
		setCommand(BaseCommand + " " + setType + " " + value + "\n");
	}
	
	public GetType getType() {
		return getType;
	}
	
	public SetType setType() {
		return setType;
	}
	
	public String getSetValue() {
		return value;
	}
}
