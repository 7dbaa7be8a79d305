package com.lorremex.isus.sunacom.command;

import com.lorremex.shared.command.Command;

import java.util.ArrayList;

/**
 * Builds "get --<name>\n" or "set --<name> <value>\n". Constant names are sent verbatim, including
 * mixed case such as activeCalSpecies, so renaming one changes the command.
 */
public class GenericConfigCommand extends Command {
	/**
	 * The leading space is part of the separator: "get" + " --" + "baudrate" gives "get
	 * --baudrate".
	 */
	public static final String CMD_DASH = " --";
	private static final String SET = "set";
	private static final String GET = "get";
	private static final String ON = "On";
	private static final String OFF = "Off";
	
	/**
	 * Many keys here can be read but have no SetType entry, e.g. fwversion and serialno. Only
	 * names in SetType can be written through this class.
	 */
	public enum GetType {		
		 fwversion 		/* Get Firmware version */
		,lamptime		/* Get lamp burn hours */
		,serialno		/* Get sensor serial number */
		,pkgcrc			/* Get Firmware CRC-16 */
		,calcrc			/* Get Calibration CRC-16 */
		,cfg 			/* Get the user-defined sensor name */ 
		,senstype 		/* Get the sensor type */
		,sensvers		/* Get Sensor version string */
		,disktotal		/* Get Data disk size in KB */
		,diskfree		/* Get Data disk free in KB */
		,usbcom			/* Get USB properties */
		,countdwn		/* Get Screen and data count down */
		,baudrate		/* Get Output baud rate */
		,opermode		/* Get Default operation mode (LD, C1, C2) */		
		,fixddura 		/* Get Fixed DAC duration */
		,bl_order		/* Get Cal buffer size */
		,outfrtyp		/* Get Output type */
		,logfrtyp		/* Get data log formatting */
		,logftype		/* Get data logging type */
		,datfsize		/* Get Data file size */
		,msglevel		/* Get Message Level */
		,msgfsize		/* Get Message file size */
		,spintper 		/* Get FIA selector valve Spintime */
		,wfit_low 		/* Get FIA Wavelength min for wfit for combined wl fit */
		,wfit_hgh 		/* Get FIA Wavelength max for wfit for combined wl fit */
		,dcminno3		/* Get Range limits for Available DC values */
		,dcmaxno3		/* Get Range limits for Available DC values */
		,sdi12add		/* Get SDI-12 address */
		,operctrl		/* Get Operation control */
		,drksmpls		/* Get Number of dark samples in a measurement cycle */
		,lgtsmpls		/* Get Number of light samples in a measurement cycle */
		,drkdurat 		/* Get Dark operation duration in seconds */
		,lgtdurat 		/* Get Light operation duration in seconds */
		,polltout 		/* Get Polling time out */
		,drkavers		/* Get Average dark intensity format */
		,lgtavers		/* Get Average light intensity format */
		,perdival		/* Get Periodic Interval */
		,perdoffs		/* Get Periodic Offset */
		,perddura		/* Get Periodic Duration */
		,perdsmpl 		/* Get Periodic #Samples */
		,exdevtyp		/* Get External Device protocol type */
		,exdevpre		/* Get External Device texts prefix/Suffix */
		,exdevrun		/* Get External Device run */
		,activecalfile	/* Get Active Cal */
		,brnhours       /* Get lamp burn hours */
		,intpradj		/* Get Intermittent sampling config */
		,fitconcs		/* Get To Fit for Nitrate/Nitrite and Bromide */
		,extpower		/* Get External Power Control */
		,activeCalSpecies	/* Get Active Species for Cal file ; "CLI only" */
		,brmtrace		/* Get Bromide trace */
	    ,suprcaps    /* Get Super capacitors */
	    ,pwrsvisr    /* Get payload power switching */
	    ,usbswtch    /* Get USB switching */
	    ,relaybrd    /* Get Relay board */
	    ,sdi12brd    /* Get SDI-12 board */
	    ,intdatlg	 /* Get Internal Data Logger */
	    ,analgbrd	 /* Get Analog Board */
	    ,schdling	 /* Get Scheduling */
	    ,apfiface	 /* Get APF Interface */
	    ,extpport    /* Get External Power */
	    ,intwiper	 /* Get Internal Wiper */
	    ,lamptoff    /* Get Lamp time with Time/Date stamp */
	}	
	
	/**
	 * Separate from GetType, so adding a key here does not make it readable, and the reverse.
	 */
	public enum SetType {
		 baudrate
		,opermode 		/* Set Default operation mode */
		,fixddura 		/* Set Fixed DAC duration */
		,bl_order		/* Set DAC-Min blanking order */
		,outfrtyp		/* Set Output format */
		,logfrtyp		/* Set data log formatting */
		,logftype		/* Set data logging type */
		,datfsize		/* Set Data file size */
		,msglevel		/* Set Message Level */
		,msgfsize		/* Set Message file size */
		,spintper 		/* Set FIA selector valve Spintime */
		,dcminno3		/* Set Range limits for Available DC values */
		,dcmaxno3		/* Set Range limits for Available DC values */
		,sdi12add		/* Set SDI-12 address */
		,operctrl		/* Set Operation control */
		,drksmpls		/* Set Number of dark samples in a measurement cycle */
		,lgtsmpls		/* Set Number of light samples in a measurement cycle */
		,drkdurat 		/* Set Dark operation duration in seconds */
		,lgtdurat 		/* Set Light operation duration in seconds */
		,polltout 		/* Set Polling time out */
		,drkavers		/* Set Average dark intensity format */
		,lgtavers		/* Set Average light intensity format */
		,perdival		/* Set Periodic Interval */
		,perdoffs		/* Set Periodic Offset */
		,perddura		/* Set Periodic Duration */
		,perdsmpl 		/* Set Periodic #Samples */
		,exdevtyp		/* Set External Device protocol type */
		,exdevpre		/* Set External Device Prefix/Suffix */
		,exdevrun		/* Set External Device run */
		,activecalfile	/* Set Active Cal file */
		,brnhours       /* Set lamp burn hours */
		,intpradj		/* Set Intermittent sampling config */
		,fitconcs		/* Set To Fit for Nitrate/Nitrite and Bromide */
		,brmtrace		/* Set Bromide trace */
		,countdwn		/* Set Screen and data count down */
	}
	
	/**
	 * One of getType and setType stays null, depending on which constructor built the object.
	 */
	private GetType getType;
	private SetType setType;
	private String value;
	
	public GenericConfigCommand(GetType getType) {
		this.getType = getType;
		setCommand(GET + GenericConfigCommand.CMD_DASH + getType + "\n");
	}
	
	/**
	 * Example: (baudrate, "57600") gives "set --baudrate 57600\n".
	 */
	public GenericConfigCommand(SetType setType, String value) {
		this.setType = setType;
		this.value = value;
		setCommand(SET + GenericConfigCommand.CMD_DASH + setType + " " + value + "\n");
	}
	
	/**
	 * The boolean form sends "On" or "Off" with that capitalisation, e.g. "set --brmtrace On\n".
	 * getSetValue() returns the same word.
	 */
	public GenericConfigCommand(SetType setType, boolean isOn) {
		this.setType = setType;
		
		if (isOn) {
			this.value = ON;
		} else {
			this.value = OFF;
		}
		
		setCommand(SET + GenericConfigCommand.CMD_DASH + setType + " " + this.value + "\n");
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
	
	public static ArrayList<String> getTypes() {
		ArrayList<String> types = new ArrayList<String>();
		
		// Lists all get entries, then all set entries, in enum order. A new constant appears here
		// automatically.
		for (GetType type : GetType.values()) {
			types.add(GET + GenericConfigCommand.CMD_DASH + type.toString());
		}
		
		for (SetType type : SetType.values()) {
			types.add(SET + GenericConfigCommand.CMD_DASH + type.toString() + " [value]");
		}
		
		return types;
	}
	
}
