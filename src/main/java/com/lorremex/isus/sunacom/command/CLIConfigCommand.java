package com.lorremex.isus.sunacom.command;

import com.lorremex.shared.command.Command;

import java.util.ArrayList;

/**
 * One class covers both get and set. Only the side filled by the chosen constructor is set, and
 * the other type field stays null.
 */
public class CLIConfigCommand extends Command {
	private static final String setCommand = "set";
	private static final String getCommand = "get";
	
	/**
	 * Some keys exist only here and not in SetType, e.g. cfg and the hardware flags, so they can
	 * be read but not written through this class.
	 */
	public enum GetType {
		 cfg
		,acqcount
		,cntcount
		,intprfac
		,intadstp
		,timeresl
		,reflimit
		,cleantim
		,tempcomp
		,salinfit
		,brmtrace
		,rsrvflag
		,drkcormt
		,intadmax
		,outdrkfr
		,logdrkfr
		,wdat_low
		,wdat_hgh
		,apfatoff
		,a_cutoff
		,lmpshutr    /* Get lamp shutter PWM and duration */
		,refdtect    /* Get reference detector (pd) enable */
		,protectr    /* Get Probe protector on or off */
	    ,suprcaps    /* Get Super capacitors */
	    ,pwrsvisr    /* Get payload power switching */
	    ,usbswtch    /* Get USB switching */
	    ,relaybrd    /* Get Relay board */
	    ,sdi12brd    /* Get SDI-12 board */
	    ,zspec_sn    /* Get ZSpec serial number */
	    ,fiberlsn    /* Get Fiber lens enable */
	    ,sdi12add    /* Get SDI-12 address */
	    ,admin_pw    /* Get Administrative password */
	    ,fctry_pw    /* Get Factory password */
	    ,stupstus    /* Get Stop upstream */
	    ,brnnumbr    /* Get Lamp burn number count */
	    ,drkhours	 /* Get Cumulative dark measurement hours */
	    ,drknumbr	 /* Get Dark measurement count */
	    ,watchdog	 /* Get watchdog timeout */
	    ,refsmpls	 /* Get Reference samples counter */
	}
	
	public enum SetType {
		 acqcount 
		,cntcount
		,intprfac
		,intadstp
		,timeresl
		,reflimit
		,cleantim
		,tempcomp
		,salinfit
		,brmtrace
		,rsrvflag
		,drkcormt
		,intadmax
		,outdrkfr
		,logdrkfr
		,wdat_low
		,wdat_hgh
		,apfatoff
		,a_cutoff
	}
	
	private GetType getType;
	private SetType setType;
	private String value;
	
	public CLIConfigCommand(GetType getType) {
		this.getType = getType;
		// Example: GetType.tempcomp gives "get --tempcomp\n".
		setCommand(getCommand + " --" + getType + "\n");
	}
	
	public CLIConfigCommand(SetType setType, String value) {
		this.setType = setType;
		this.value = value;
		// Example: (timeresl, "2") gives "set --timeresl 2\n".
		setCommand(setCommand + " --" + setType + " " + value + "\n");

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
	
	// Usage strings for every supported get and set command
	public static ArrayList<String> getTypes() {
		ArrayList<String> types = new ArrayList<String>();
		
		// Get entries come first, then set entries, each in enum order.
		for (GetType t : GetType.values()) {
			types.add(getCommand + " --" + t.toString());
		}
		
		for (SetType t : SetType.values()) {
			types.add(setCommand + " --" + t.toString() + " [value]");
		}
		
		return types;
	}
}
