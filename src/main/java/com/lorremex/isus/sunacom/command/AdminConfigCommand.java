package com.lorremex.isus.sunacom.command;

import com.lorremex.shared.command.Command;

import java.util.ArrayList;

/**
 * Builds "set --<name> <value>\n". Constant names are sent as the parameter names, so they must
 * match the instrument exactly.
 */
public class AdminConfigCommand extends Command {
	private static final String setCommand = "set";
	public enum SetType {
		lamptime		/* Write lamp time parameters with file */
		,senstype 		/* Write the sensor type */
		,sensvers		/* Write sensor version string into cal file */
		,serialno		/* Write sensor serial number */
		,lmpshutr		/* Write the lamp shutter PWM and duration into cal file */
		,refdtect		/* reference detector (pd) enable */
		,protectr		/* Probe protector on or off */
		,suprcaps		/* Super capacitors */
		,pwrsvisr		/* Null Bit */
		,usbswtch		/* USB switching */
		,relaybrd		/* Relay board */
		,sdi12brd		/* SDI-12 board */
		,zspec_sn		/* ZSpec serial number */
		,fiberlsn		/* Fiber lens enable */
		,sdi12add		/* SDI-12 address */
		,admin_pw		/* Administrative password */
		,fctry_pw		/* Factory password */
		,stupstus		/* Stop upstream */
		,brnnumbr		/* Lamp burn number count */
		,drkhours		/* Cumulative dark measurement hours */
		,drknumbr		/* Dark measurement count */
		,watchdog		/* Watchdog timeout */
		,refsmpls		/* Reference samples counter */
		,intdatlg		/* Internal data logger */
		,analgbrd		/* Analog board */
		,schdling		/* Scheduling */
		,apfiface		/* APF Interface */
	}
	
	private SetType setType;
	private String value;
	
	public AdminConfigCommand(SetType setType, String value) {
		this.setType = setType;
		this.value = value;
		// Example: (serialno, "123") gives "set --serialno 123\n". The value is appended unquoted
		// and unchanged.
		setCommand(setCommand + " --" + setType + " " + value + "\n");

	}
	/**
	 * Returns the stored key despite the setter-like name.
	 */
	public SetType setType() {
		return setType;
	}
	
	public String getSetValue() {
		return value;
	}
	
	// Usage strings for every supported set command
	public static ArrayList<String> getTypes() {
		// Each entry looks like "set --lamptime [value]", in enum declaration order.
		ArrayList<String> types = new ArrayList<String>();
		
		for (SetType t : SetType.values()) {
			types.add(setCommand + " --" + t.toString() + " [value]");
		}
		
		return types;
	}
}
