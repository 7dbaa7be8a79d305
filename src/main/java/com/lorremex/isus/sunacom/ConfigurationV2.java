/*
 * Reads and writes an instrument's configuration one value at a time over a shared command
 * invoker. Each retrieve method builds a GenericConfigCommand with a GetType key, executes it,
 * checks the reply for an error, parses the reply value and stores it in settingsV2, or in
 * factorySettings for hardware-presence flags. Each update method sends the matching SetType key
 * with a string form of the new value and only checks for an error. loadAllSettings and
 * loadFactorySettings run many retrieves while holding the invoker's monitor, so other code that
 * synchronizes on the same invoker cannot slip commands between them. saveAllSettings compares
 * settingsV2 with an earlier snapshot and sends only the values that differ, some of them gated by
 * presence flags it refreshes first.
 */
package com.lorremex.isus.sunacom;

import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.InvalidParamException;
import com.lorremex.isus.sunacom.command.AuthenticateCommand;
import com.lorremex.isus.sunacom.command.GenericConfigCommand;
import com.lorremex.isus.sunacom.response.ResponseParser;
import com.lorremex.isus.sunacom.settings.AdaptiveIntegration;
import com.lorremex.isus.sunacom.settings.CalFileSpecies;
import com.lorremex.isus.sunacom.settings.FactorySettingsBean;
import com.lorremex.isus.sunacom.settings.FitConcentrations;
import com.lorremex.isus.sunacom.settings.SettingsV2Bean;
import com.lorremex.isus.sunacom.util.LogMessage;
import com.lorremex.shared.command.Command;
import com.lorremex.shared.command.CommandInvoker;
import com.lorremex.shared.response.Response;
import com.lorremex.shared.settings.DataLogFileType;
import com.lorremex.shared.settings.ExternalDeviceType;
import com.lorremex.shared.settings.OperationalControl;
import com.lorremex.shared.settings.PeriodicInterval;
import com.lorremex.shared.settings.TransferMode;
import com.lorremex.shared.util.SharedCoreException;

import org.apache.log4j.Level;

/**
 * Extends Configuration with the extended settings bean and the factory hardware flags. Every
 * command goes through the invoker supplied at construction.
 */
public class ConfigurationV2 extends Configuration {

	/**
	 * Holds the hardware-presence flags and lamp switch-off temperature set by the
	 * retrieve*Present methods. It is final, so getFactorySettings and loadFactorySettings always
	 * hand out this one instance, and callers see later refreshes through it.
	 */
	private final FactorySettingsBean factorySettings; 
	/**
	 * This is the bean that retrieve methods write device values into and that saveAllSettings
	 * reads as the desired values. Field initializers run after super(invoker) returns and before
	 * the rest of the constructor, so it is non-null when it is registered with the base class.
	 */
	private SettingsV2Bean settingsV2 = new SettingsV2Bean();
	
	public ConfigurationV2(CommandInvoker invoker) {
		super(invoker);
		factorySettings = new FactorySettingsBean();
		// Registers the same bean with the base class, so the inherited loadAllSettings and
		// saveAllSettings read and fill this object rather than a separate one.
		super.setSettingsBean(settingsV2);
	}
	
	public SettingsV2Bean getSettingsV2() {
		return settingsV2;
	}
	
	public void setSettingsV2(SettingsV2Bean settingsV2) {
		// The bean is registered with the base class before the local field is replaced, which
		// keeps both pointing at one object. If only one of the two assignments ran, base and
		// subclass load and save would work on different beans.
		super.setSettingsBean(settingsV2);
		this.settingsV2 = settingsV2;
	}

	public FactorySettingsBean getFactorySettings() {
		return factorySettings;
	}

	
	/**
	 * This is the pattern most retrieves share. An error reply stops the method at checkForError
	 * before any parsing, and the stored setting stays unchanged. A reply that parses but names no
	 * known mode raises InvalidParamException, which is logged and swallowed, so the previous
	 * value also stays in place.
	 */
	public void retrieveLogFrameType() throws DacnetException {
		EventLog.instance().trace("Entering method retrieveLogFrameType", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.logfrtyp);
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
		try {
			// TransferMode.getValue maps the raw reply text to an enum constant. Unknown text
			// leads to the catch below rather than a null being stored.
			TransferMode transferMode = TransferMode.getValue(response.getValue());
			settingsV2.setInstLoggingFrameMode(transferMode);
		} catch (InvalidParamException ipEx) {
			EventLog.instance().error(LogMessage.M6626, "SUNACore", ipEx);
		}
	}
	
	public void updateLogFrameType(TransferMode frameMode) throws DacnetException {
		EventLog.instance().trace("Entering method updateLogFrameType", "SUNACore");
		// The mode goes out as frameMode.toString(). Compare updateLogFileType, which sends
		// name(), and updatePeriodicInterval, which sends getCmdString(); each enum supplies its
		// own wire text.
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.logfrtyp, frameMode.toString());
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
	}
	
	public void retrieveLogFileType() throws DacnetException {
		EventLog.instance().trace("Entering method retrieveLogFileType", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.logftype);
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
		try {
			// Same shape as the frame-type retrieve. Only InvalidParamException is caught, so any
			// other failure from getValue reaches the caller.
			DataLogFileType logFileType = DataLogFileType.getValue(response.getValue());
			settingsV2.setLogFileType(logFileType);
		} catch (InvalidParamException ipEx) {
			EventLog.instance().error(LogMessage.M6626, "SUNACore", ipEx);
		}		
	}

	public void updateLogFileType(DataLogFileType logFileType) throws DacnetException {
		EventLog.instance().trace("Entering method updateLogFileType", "SUNACore");
		// Sends the enum constant's declared name. It does not pass through any toString override
		// the enum may define.
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.logftype, logFileType.name());
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
	}
	
	/**
	 * Numeric retrieves differ from the enum ones only in the exception they catch. A
	 * NumberFormatException from the parse is logged, and the old size is kept.
	 */
	public void retrieveMaximumLogFileSize() throws DacnetException {
		EventLog.instance().trace("Entering method retrieveMaximumLogFileSize", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.datfsize);
		Response response = getInvoker().execute(configCommand);
		response.checkForError();		
		try {
			int maxFileSz = ResponseParser.convertToInteger(response.getValue());
			settingsV2.setLogFileMaxSz(maxFileSz);
		} catch (NumberFormatException nfEx) {
			EventLog.instance().error(LogMessage.M6626, "SUNACore", nfEx);
		}		
	}
	
	public void updateMaximumLogFileSize(int maxFileSize) throws DacnetException {
		EventLog.instance().trace("Entering method updateMaximumLogFileSize", "SUNACore");
		// The int goes out in decimal. For example, 1024 is sent as the text "1024".
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.datfsize, Integer.toString(maxFileSize));
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
	}
	
	public void retrievePeriodicInterval() throws DacnetException {
		EventLog.instance().trace("Entering method retrievePeriodicInterval", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.perdival);
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
		try {
			// PeriodicInterval.getValue converts the reply text to an interval constant. On
			// failure the bean keeps its previous interval.
			PeriodicInterval periodicInterval = PeriodicInterval.getValue(response.getValue());
			settingsV2.setPeriodicInterval(periodicInterval);
		} catch (InvalidParamException ipEx) {
			EventLog.instance().error(LogMessage.M6626, "SUNACore", ipEx);
		}
	}	
	
	public void updatePeriodicInterval(PeriodicInterval periodicInterval) throws DacnetException {
		EventLog.instance().trace("Entering method updatePeriodicInterval", "SUNACore");
		// The interval is sent as getCmdString() rather than the enum name. This string is the
		// form the device command takes.
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.perdival, periodicInterval.getCmdString());
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
	}
	
	public void retrievePeriodicOffset() throws DacnetException {		
		EventLog.instance().trace("Entering method retrievePeriodicOffset", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.perdoffs);
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
		try {
			// The parsed value is boxed into Integer here because setPeriodicOffset is fed an
			// Integer.
			Integer periodicOffset = ResponseParser.convertToInteger(response.getValue());
			settingsV2.setPeriodicOffset(periodicOffset);
		} catch (NumberFormatException nfEx) {
			EventLog.instance().error(LogMessage.M6626, "SUNACore", nfEx);
		}
	}

	public void updatePeriodicOffset(Integer periodicOffset) throws DacnetException {
		EventLog.instance().trace("Entering method updatePeriodicOffset", "SUNACore");
		// Integer.toString unboxes the parameter, so a null offset throws NullPointerException
		// before any command is built or sent.
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.perdoffs, Integer.toString(periodicOffset));
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
	}

	public void retrievePeriodicDuration() throws DacnetException {
		EventLog.instance().trace("Entering method retrievePeriodicDuration", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.perddura);
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
		try {
			// A non-numeric duration reply is logged and skipped. Any periodic values already
			// retrieved stay stored.
			Integer periodicDuration = ResponseParser.convertToInteger(response.getValue());
			settingsV2.setPeriodicDuration(periodicDuration);
		} catch (NumberFormatException nfEx) {
			EventLog.instance().error(LogMessage.M6626, "SUNACore", nfEx);
		}
	}

	public void updatePeriodicDuration(int periodicDuration) throws DacnetException {
		EventLog.instance().trace("Entering method updatePeriodicDuration", "SUNACore");
		// The duration goes out as plain decimal text. The device's own reply to the matching
		// query is parsed back the same way in retrievePeriodicDuration.
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.perddura, Integer.toString(periodicDuration));
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
	}
	
	public void retrievePeriodicSamples() throws DacnetException {
		EventLog.instance().trace("Entering method retrievePeriodicSamples", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.perdsmpl);
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
		try {
			// Stores the sample count parsed from the reply. A parse failure leaves the earlier
			// count.
			Integer periodicSamples = ResponseParser.convertToInteger(response.getValue());
			settingsV2.setPeriodicSamples(periodicSamples);
		} catch (NumberFormatException nfEx) {
			EventLog.instance().error(LogMessage.M6626, "SUNACore", nfEx);
		}
	}

	public void updatePeriodicSamples(int periodicSamples) throws DacnetException {
		EventLog.instance().trace("Entering method updatePeriodicSamples", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.perdsmpl, Integer.toString(periodicSamples));
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
	}
	
	public void retrieveOperationalControl() throws DacnetException {
		EventLog.instance().trace("Entering method retrieveOperationalControl", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.operctrl);
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
		try {
			// OperationalControl.getValue maps the reply to a control constant. Unknown text is
			// logged, and the old control is kept.
			OperationalControl opControl = OperationalControl.getValue(response.getValue());
			settingsV2.setOperationalControl(opControl);
		} catch (InvalidParamException ipEx) {
			EventLog.instance().error(LogMessage.M6626, "SUNACore", ipEx);
		}
	}	
	
	public void updateOperationalControl(OperationalControl operctrl) throws DacnetException {
		EventLog.instance().trace("Entering method updateOperationalMode", "SUNACore");
		// Operational control is sent in the form returned by getCtrlType(), not its name or
		// toString.
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.operctrl, operctrl.getCtrlType());
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
	}
	
	public void retrieveLightDuration() throws DacnetException {
		EventLog.instance().trace("Entering method retrieveLightDuration", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.lgtdurat);
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
		try {
			// The light duration is parsed as an int. A malformed reply is logged, and the
			// previous duration stays in the bean.
			int lightDuration = ResponseParser.convertToInteger(response.getValue());
			settingsV2.setLightDuration(lightDuration);
		} catch (NumberFormatException nfEx) {
			EventLog.instance().error(LogMessage.M6626, "SUNACore", nfEx);
		}		
	}	
	
	public void updateLightDuration(int lightDuration) throws DacnetException {
		EventLog.instance().trace("Entering method updateLightDuration", "SUNACore");
		// Sent as decimal text, for example 5 becomes "5".
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.lgtdurat, Integer.toString(lightDuration));
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
	}
	
	public void retrieveDarkDuration() throws DacnetException {
		EventLog.instance().trace("Entering method retrieveDarkDuration", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.drkdurat);
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
		try {
			// Stores the dark duration parsed from the reply. Parse failures are logged only.
			int darkDuration = ResponseParser.convertToInteger(response.getValue());
			settingsV2.setDarkDuration(darkDuration);
		} catch (NumberFormatException nfEx) {
			EventLog.instance().error(LogMessage.M6626, "SUNACore", nfEx);
		}
	}
	
	public void updateDarkDuration(int darkDuration) throws DacnetException {
		EventLog.instance().trace("Entering method updateOperationalMode", "SUNACore");
		// Sends the dark duration as a decimal string. An error reply surfaces from checkForError.
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.drkdurat, Integer.toString(darkDuration));
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
	}
	
	public void retrieveNumDarkAvg() throws DacnetException {
		EventLog.instance().trace("Entering method retrieveNumDarkAvg", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.drkavers);
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
		try {
			// Stores the number of dark averages parsed from the reply.
			int darkAvg = ResponseParser.convertToInteger(response.getValue());
			settingsV2.setNumDarkAvg(darkAvg);
		} catch (NumberFormatException nfEx) {
			EventLog.instance().error(LogMessage.M6626, "SUNACore", nfEx);
		}
	}
	
	public void updateNumDarkAvg(int numDarkAvg) throws DacnetException {
		EventLog.instance().trace("Entering method updateOperationalMode", "SUNACore");
		// Decimal string of the dark-average count. No local range check is made, so any limits
		// are enforced only by the device's error reply.
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.drkavers, Integer.toString(numDarkAvg));
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
	}
	
	public void retrieveNumLightAvg() throws DacnetException {
		EventLog.instance().trace("Entering method retrieveNumLightAvg", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.lgtavers);
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
		try {
			// Stores the number of light averages parsed from the reply. A malformed value is
			// logged and skipped.
			int lightAvg = ResponseParser.convertToInteger(response.getValue());
			settingsV2.setNumLightAvg(lightAvg);
		} catch (NumberFormatException nfEx) {
			EventLog.instance().error(LogMessage.M6626, "SUNACore", nfEx);
		}		
	}
	
	public void updateNumLightAvg(int numLightAvg) throws DacnetException {
		EventLog.instance().trace("Entering method updateOperationalMode", "SUNACore");
		// Decimal string of the light-average count, with no local range check.
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.lgtavers, Integer.toString(numLightAvg));
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
	}
	
	/**
	 * Set the burn in hours on device
	 * @param burnInHours
	 * @throws DacnetException
	 */
	public void updateBurnInHours(Integer burnInHours) throws DacnetException {
		EventLog.instance().trace("Entering method updateBurnInHours", "SUNACore");	
		// Integer.toString unboxes burnInHours, so passing null throws NullPointerException before
		// anything is sent.
		GenericConfigCommand configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.brnhours, Integer.toString(burnInHours));
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
	}
	
	/**
	 * Retrieves burn in hours from device
	 * @throws DacnetException
	 */
	public void retrieveBurnInHours() throws DacnetException {
		EventLog.instance().trace("Entering method retrieveBurnInHours", "SUNACore");
		GenericConfigCommand configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.brnhours);
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
		// Unlike most numeric retrieves, this parse has no catch. Any exception from
		// convertToInteger goes straight to the caller, and the bean is not updated.
		Integer burnInHours = ResponseParser.convertToInteger(response.getValue()); 
		settingsV2.setBurnInHours(burnInHours);
	}	
	
	public boolean authenticate() throws DacnetException {
		EventLog.instance().trace("Entering method authenticate", "SUNACore");
		// Authenticates at factory security level using the factory password held in settingsV2.
		// That password must already be set in the bean before calling.
		AuthenticateCommand authCommand = new AuthenticateCommand(AuthenticateCommand.SecurityLevel.factory, this.getSettingsV2().getFactoryPassword()); 
		Response response = getInvoker().execute(authCommand);
		try {
			// Any exception from checkForError is turned into a false result, so an error reply
			// never propagates from here. An exception from execute itself is outside the try and
			// still reaches the caller.
			response.checkForError();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public void retrieveExtDeviceType() throws DacnetException {
		EventLog.instance().trace("Entering method retrieveExtDeviceType", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.exdevtyp);
		Response response = getInvoker().execute(configCommand);
		response.checkForError();		
		try {
			// ExternalDeviceType.getValue maps the reply text. An unknown value is logged, and the
			// old type is kept.
			ExternalDeviceType deviceType = ExternalDeviceType.getValue(response.getValue());
			settingsV2.setExtDeviceType(deviceType);
		} catch (InvalidParamException ipEx) {
			EventLog.instance().error(LogMessage.M6626, "SUNACore", ipEx);
		}
	}	
	
	public void updateExtDeviceType(ExternalDeviceType deviceType) throws DacnetException {
		EventLog.instance().trace("Entering method updateExtDeviceType", "SUNACore");
		// The device type is sent as its toString() text.
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.exdevtyp, deviceType.toString());
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
	}
	
	public void retrieveExtDeviceTime() throws DacnetException {
		EventLog.instance().trace("Entering method retrieveExtDeviceTime", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.exdevpre);
		Response response = getInvoker().execute(configCommand);
		response.checkForError();	
		// No catch around this parse, so a malformed reply propagates out of the method. This also
		// aborts any loop of retrieves that calls it.
		int deviceTime = ResponseParser.convertToInteger(response.getValue());
		settingsV2.setExtDeviceTime(deviceTime);						
	}	
	
	public void updateExtDeviceTime(int deviceTime) throws DacnetException {
		EventLog.instance().trace("Entering method updateExtDeviceTime", "SUNACore");
		// Sends the external device time as decimal text.
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.exdevpre, Integer.toString(deviceTime));
		Response response = getInvoker().execute(configCommand);
		response.checkForError();		
	}
	
	public void retrieveMessageLogFileSize() throws DacnetException {
		EventLog.instance().trace("Entering method retrieveMessageLogFileSize", "SUNACore");			
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.msgfsize);
        Response response = getInvoker().execute(configCommand);
        response.checkForError();
        try {
			// Stores the message log size in the bean's device log size field. A parse failure is
			// logged and the value kept.
			int maxlogFileSz = ResponseParser.convertToInteger(response.getValue());
			settingsV2.setDeviceLogSize(maxlogFileSz);
		} catch (NumberFormatException nfEx) {
			EventLog.instance().error(LogMessage.M6626, "SUNACore", nfEx);
		}		
	}
	
	public void updateMessageLogFileSize(int maxLogFileSize) throws DacnetException {
		EventLog.instance().trace("Entering method updateMaximumLogFileSize", "SUNACore");
		// Sends the message log size as decimal text. An error reply from the device surfaces from
		// checkForError.
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.msgfsize, Integer.toString(maxLogFileSize));
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
	}	
	
	public void retrieveMessageLogLevel() throws DacnetException {
		EventLog.instance().trace("Entering method retrieveMessageLogLevel", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.msglevel);
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
		// log4j's Level.toLevel(String) returns DEBUG for text it does not recognise instead of
		// throwing. An unexpected reply therefore becomes a stored DEBUG level.
		Level loglevel = Level.toLevel(response.getValue());
		settingsV2.setDeviceLogLevel(loglevel);
	}
	
	public void updateMessageLogLevel(Level logLevel) throws DacnetException {
		EventLog.instance().trace("Entering method updateMessageLogLevel", "SUNACore");
		// A log4j Level's toString is its name, for example "INFO". Level.toLevel reads that name
		// back in retrieveMessageLogLevel.
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.msglevel, logLevel.toString());
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
	}		
	
	public void retrieveAdaptiveIntegration() throws DacnetException {
		EventLog.instance().trace("Entering method retrieveAdaptiveIntegration", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.intpradj);
		Response response = getInvoker().execute(configCommand);
		response.checkForError();		
		try {
			// AdaptiveIntegration.getValue maps the reply text. Unknown text is logged, and the
			// previous setting kept.
			AdaptiveIntegration adaptiveIntegration = AdaptiveIntegration.getValue(response.getValue());
			settingsV2.setAdaptiveIntegration(adaptiveIntegration);
		} catch (InvalidParamException ipEx) {
			EventLog.instance().error(LogMessage.M6626, "SUNACore", ipEx);
		}				
	}
	
	public void updateAdaptiveIntegration(AdaptiveIntegration adaptiveIntegration) throws DacnetException {
		EventLog.instance().trace("Entering method updateAdaptiveIntegrationEnable", "SUNACore");
		// Sent as the enum constant name.
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.intpradj, adaptiveIntegration.name());
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
	}	
	
	public void retrieveBromideTraceEnable() throws DacnetException {
		EventLog.instance().trace("Entering method retrieveBromideTraceEnable", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.brmtrace);
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
		// There is no catch here, so any exception from convertToBoolean reaches the caller.
		boolean isEnabled = ResponseParser.convertToBoolean(response.getValue());
		settingsV2.setBromideTrace(isEnabled);		
	}	
	
	public void updateBromideTraceEnable(boolean bromideTraceEnable) throws DacnetException {
		EventLog.instance().trace("Entering method updateBromideEnable", "SUNACore");
		// The boolean goes to a GenericConfigCommand constructor overload directly rather than
		// being turned into text here. That constructor decides its wire form.
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.brmtrace, bromideTraceEnable);
		Response response = getInvoker().execute(configCommand);
		response.checkForError();		
	}	
	
	public void retrieveFitConcentrations() throws DacnetException {
		EventLog.instance().trace("Entering method retrieveFitConcentrations", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.fitconcs);
		Response response = getInvoker().execute(configCommand);
		response.checkForError();		
		try {
			// The reply is first parsed as an integer code, then mapped by getFitConcentrations.
			// Only InvalidParamException is caught, so an unmapped code is logged, but a
			// non-numeric reply throws out of the method.
			FitConcentrations fitConcentrations = FitConcentrations.getFitConcentrations(ResponseParser.convertToInteger(response.getValue()));
			settingsV2.setFitConcentrations(fitConcentrations);
		} catch (InvalidParamException ipEx) {
			EventLog.instance().error(LogMessage.M6626, "SUNACore", ipEx);
		}				
	}		
	
	public void retrieveCalFileConcentrations() throws DacnetException {		
		EventLog.instance().trace("Entering method retrieveFitConcentrations", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.activeCalSpecies);
		Response response = getInvoker().execute(configCommand);
		response.checkForError();		
		try {
			// Reads the active calibration species as an integer code mapped through
			// CalFileSpecies. This value is only retrieved; no method in this class sends it back
			// to the device.
			CalFileSpecies calFileSpecies = CalFileSpecies.getCalFileSpecies(ResponseParser.convertToInteger(response.getValue()));
			settingsV2.setCalFileSpecies(calFileSpecies);
		} catch (InvalidParamException ipEx) {
			EventLog.instance().error(LogMessage.M6626, "SUNACore", ipEx);
		}				
	}
	
	public void updateFitConcentrations(FitConcentrations fitConcentrations) throws DacnetException {
		EventLog.instance().trace("Entering method updateFitConcentrations", "SUNACore");
		// The setting goes out as its integer code in decimal, the same code getFitConcentrations
		// maps back on retrieval.
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.fitconcs, Integer.toString(fitConcentrations.getFitConc()));
		Response response = getInvoker().execute(configCommand);
		response.checkForError();		
	}		
	
	public void retrieveCountdown() throws DacnetException {
		EventLog.instance().trace("Entering method retrieveCountdown", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.countdwn);
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
		try {
			// Stores the countdown parsed from the reply. A malformed reply is logged, and the
			// previous countdown kept.
			int countdown = ResponseParser.convertToInteger(response.getValue());
			settingsV2.setCountdown(countdown);
		} catch (NumberFormatException nfEx) {
			EventLog.instance().error(LogMessage.M6626, "SUNACore", nfEx);
		}
	}
	
	public void updateCountdown(int countdown) throws DacnetException {		
		EventLog.instance().trace("Entering method updateCountdown", "SUNACore");
        // Sends the countdown as decimal text.
        Command configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.countdwn, Integer.toString(countdown));
        Response response = getInvoker().execute(configCommand);
        response.checkForError();		
	}	
	
	public void retrievePollTimeout() throws DacnetException {
		EventLog.instance().trace("Entering method retrievePollTimeout", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.polltout);
		Response response = getInvoker().execute(configCommand);
		response.checkForError();		
		// loadAllSettings does not call this method, so the poll timeout in settingsV2 is
		// refreshed only when a caller invokes it directly. Parse errors are not caught.
		int timeout = ResponseParser.convertToInteger(response.getValue());
		settingsV2.setPollTimeout(timeout);
	}
	
	public void retrieveSDI12Address() throws DacnetException {		
		EventLog.instance().trace("Entering method retrieveSDI12Address", "SUNACore");
        Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.sdi12add);        
        Response response = getInvoker().execute(configCommand);             
             
        response.checkForError();                 
        try {
        	// The address arrives as a decimal character code and is stored as that character. For
        	// example, a reply of "48" is parsed to 48 and stored as '0'.
        	int address = ResponseParser.convertToInteger(response.getValue());
             settingsV2.setSDI12Address((char) address);
        } catch(NumberFormatException nfEx) {
             EventLog.instance().error(LogMessage.M6626, "SUNACore", nfEx);
        }
	}
	
	public void updateSDI12Address(char address) throws DacnetException {
		EventLog.instance().trace("Entering method updateSDI12Address", "SUNACore");		
		// This is the reverse of the retrieve: the char is widened to its code and sent as
		// decimal, so '0' goes out as "48".
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.sdi12add, String.valueOf((int)address));        
		Response response = getInvoker().execute(configCommand);
		response.checkForError();	
	}
	
	/**
	 * Returns the raw configuration text exactly as the reply value carries it, without parsing it
	 * or storing it in any bean.
	 */
	public String retrieveConfigurationText() throws DacnetException {
		EventLog.instance().trace("Entering method retrieveConfigurationText", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.cfg);
		Response response = getInvoker().execute(configCommand);
		response.checkForError();
		
		return response.getValue();	
	}
	
	@Override
	public SettingsV2Bean loadAllSettings() throws DacnetException {		
		CommandInvoker invoker = getInvoker();
		synchronized (invoker) {
			// Base settings are loaded first into the shared bean, then the extended ones. An
			// exception from any step abandons the remaining retrieves, so the bean can be left
			// partly refreshed. Parse errors that a retrieve catches do not stop the sequence.
			super.loadAllSettings();
			retrieveOperationalControl();
			retrieveDarkDuration();
			retrieveLightDuration();
			retrieveNumDarkAvg();
			retrieveNumLightAvg();
			retrievePeriodicInterval();
			retrievePeriodicOffset();
			retrievePeriodicDuration();
			retrievePeriodicSamples();
			retrieveLogFrameType();
			retrieveLogFileType();
			retrieveMaximumLogFileSize();
			// This runs whether or not an SDI-12 board is present. Its parse errors are caught, so
			// a bad reply here does not abort the load.
			retrieveSDI12Address();
			retrieveExtDeviceType();
			retrieveMessageLogFileSize();
			// A malformed log level cannot throw here, because toLevel falls back to DEBUG.
			retrieveMessageLogLevel();
			retrieveAdaptiveIntegration();
			retrieveFitConcentrations();
			// The bromide-trace parse is uncaught, so a failure here skips the calibration species
			// and countdown retrieves that follow.
			retrieveBromideTraceEnable();
			retrieveCalFileConcentrations();
			retrieveCountdown();
		}
		
		return settingsV2;
	}
	
	/**
	 * origSettings is the earlier snapshot of device values; settingsV2 holds the values to apply.
	 * Only fields that differ are sent. Object fields are compared with equals called on
	 * settingsV2's value, so a null there throws NullPointerException, while primitive fields use
	 * !=.
	 */
	public void saveAllSettings(SettingsV2Bean origSettings) throws DacnetException {
		CommandInvoker invoker = getInvoker();
		synchronized (invoker) {
			// Base settings are saved first under the same lock, so the whole save is one block
			// with respect to other code locking the invoker.
			super.saveAllSettings(origSettings);
			// The data-logging and SDI-12 presence flags are re-read from the device just before
			// they gate updates below. The decisions therefore do not depend on whether
			// loadFactorySettings ran earlier.
			retrieveDataLoggingPresent();
			retrieveSDI12BoardPresent();
			// Frame type, log file type and maximum file size are sent only when the device
			// reports internal data logging. Otherwise any edits to them are silently not applied.
			if (factorySettings.hasDataLogging()) {
				if (!settingsV2.getInstLoggingFrameMode().equals(origSettings.getInstLoggingFrameMode())) {
					updateLogFrameType(settingsV2.getInstLoggingFrameMode());
				}
	
				if (!settingsV2.getLogFileType().equals(origSettings.getLogFileType())) {
					updateLogFileType(settingsV2.getLogFileType());
				}	
	
				if (settingsV2.getLogFileMaxSz() != origSettings.getLogFileMaxSz()) {
					updateMaximumLogFileSize(settingsV2.getLogFileMaxSz());
				}
			}
			
			if (factorySettings.hasSdi12Board()) {
				// The characters are compared directly. For example, '0' against '1' differs, and
				// updateSDI12Address then sends "48".
				if (settingsV2.getSDI12Address() != origSettings.getSDI12Address()) {
					updateSDI12Address(settingsV2.getSDI12Address());
				}
			}
			
			// Each changed value is sent in this fixed order. If one update fails, its exception
			// skips all later updates, and the device keeps whatever subset was already applied.
			if (!settingsV2.getOperationalControl().equals(origSettings.getOperationalControl())) {
				updateOperationalControl(settingsV2.getOperationalControl());
			}
			
			if (settingsV2.getDarkDuration() != origSettings.getDarkDuration()) {
				updateDarkDuration(settingsV2.getDarkDuration());
			}
			
			if (settingsV2.getLightDuration() != origSettings.getLightDuration()) {
				updateLightDuration(settingsV2.getLightDuration());
			}
			
			if (settingsV2.getNumDarkAvg() != origSettings.getNumDarkAvg()) {
				updateNumDarkAvg(settingsV2.getNumDarkAvg());
			}
			
			if (settingsV2.getNumLightAvg() != origSettings.getNumLightAvg()) {
				updateNumLightAvg(settingsV2.getNumLightAvg());
			}						
	
			// PeriodicInterval is compared with equals, and the change is sent as getCmdString
			// text.
			if (!settingsV2.getPeriodicInterval().equals(origSettings.getPeriodicInterval())) {
				updatePeriodicInterval(settingsV2.getPeriodicInterval()); 
			}
			
			if (settingsV2.getPeriodicOffset() != origSettings.getPeriodicOffset()) {
				updatePeriodicOffset(settingsV2.getPeriodicOffset());
			}
			
			if (settingsV2.getPeriodicDuration() != origSettings.getPeriodicDuration()) {
				updatePeriodicDuration(settingsV2.getPeriodicDuration());
			}
						
			if (settingsV2.getPeriodicSamples() != origSettings.getPeriodicSamples()) {
				updatePeriodicSamples(settingsV2.getPeriodicSamples());
			}						
			
			// Sent even when no external device flag exists; there is no factory gate for this
			// setting.
			if (!settingsV2.getExtDeviceType().equals(origSettings.getExtDeviceType())) {
				updateExtDeviceType(settingsV2.getExtDeviceType());
			}
			
			// Message log size and level use the same data-logging gate as the log file settings
			// above.
			if (factorySettings.hasDataLogging()) {
				if (settingsV2.getDeviceLogSize() != origSettings.getDeviceLogSize()) {
					updateMessageLogFileSize(settingsV2.getDeviceLogSize());
				}
				
				if (!settingsV2.getDeviceLogLevel().equals(origSettings.getDeviceLogLevel())) {
					updateMessageLogLevel(settingsV2.getDeviceLogLevel());
				}
			}
	
			if (!settingsV2.getAdaptiveIntegration().equals(origSettings.getAdaptiveIntegration())) {
				updateAdaptiveIntegration(settingsV2.getAdaptiveIntegration());
			}						
			
			// Primitive boolean comparison. A change sends the new flag through the boolean
			// command overload.
			if (settingsV2.isBromideTrace() != origSettings.isBromideTrace()) {
				updateBromideTraceEnable(settingsV2.isBromideTrace());
			}									
			
			// Fit concentrations are compared with equals and sent as their integer code.
			if (!settingsV2.getFitConcentrations().equals(origSettings.getFitConcentrations())) {
				updateFitConcentrations(settingsV2.getFitConcentrations());
			}
			
			// The countdown is the last value sent. A failure in any earlier update means it is
			// never reached.
			if (settingsV2.getCountdown() != origSettings.getCountdown()) {
				updateCountdown(settingsV2.getCountdown());
			}
			
		}
	}	
	
	/**
	 * Presence-flag retrieves write to factorySettings rather than settingsV2. An error reply or
	 * boolean parse failure propagates and leaves the flag unchanged.
	 */
	public void retrieveAnalogBoardPresent() throws DacnetException {
		EventLog.instance().trace("Entering retrieveAnalogBoardPresent", "SUNACore");
		GenericConfigCommand command = new GenericConfigCommand(GenericConfigCommand.GetType.analgbrd);
		Response response = getInvoker().execute(command);
		response.checkForError();
		boolean hasAnalogBoard = ResponseParser.convertToBoolean(response.getValue());
		factorySettings.setAnalogBoard(hasAnalogBoard);
	}
	
	/**
	 * Also called by saveAllSettings to gate the SDI-12 address update, so it can run outside
	 * loadFactorySettings.
	 */
	public void retrieveSDI12BoardPresent() throws DacnetException {		
		EventLog.instance().trace("Entering retrieveSDI12BoardPresent", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.sdi12brd);
		Response response = getInvoker().execute(configCommand);
		
		response.checkForError();
		boolean isPresent = ResponseParser.convertToBoolean(response.getValue());
		factorySettings.setSdi12Board(isPresent);
	}
	
	/**
	 * Reads whether a relay board is present. No catch is present, so failures reach the caller.
	 */
	public void retrieveRelayBoardPresent() throws DacnetException {
		EventLog.instance().trace("Entering retrieveRelayBoardPresent", "SUNACore");
		GenericConfigCommand command = new GenericConfigCommand(GenericConfigCommand.GetType.relaybrd);
		Response response = getInvoker().execute(command);
		response.checkForError();
		boolean hasRelayBoard = ResponseParser.convertToBoolean(response.getValue());
		factorySettings.setRelayBoard(hasRelayBoard);
	}
	 
	/**
	 * Reads whether scheduling is available into the factory bean.
	 */
	public void retrievePeriodicSchedulePresent() throws DacnetException {
		EventLog.instance().trace("Entering retrievePeriodicSchedulePresent", "SUNACore");
		GenericConfigCommand command = new GenericConfigCommand(GenericConfigCommand.GetType.schdling);
		Response response = getInvoker().execute(command);
		response.checkForError();
		boolean hasSchedule = ResponseParser.convertToBoolean(response.getValue());
		factorySettings.setScheduling(hasSchedule);
	}
	
	/**
	 * Reads whether super capacitors are present. The error check and parse are uncaught.
	 */
	public void retrieveSuperCapacitorsPresent() throws DacnetException {
		EventLog.instance().trace("Entering retrieveSuperCapacitorsPresent", "SUNACore");
		Command configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.suprcaps);
		Response response = getInvoker().execute(configCommand);
		
		response.checkForError();
		boolean isPresent = ResponseParser.convertToBoolean(response.getValue());
		factorySettings.setSuperCaps(isPresent);
	}
	
	/**
	 * Also called by saveAllSettings, where it decides whether logging-related settings are sent.
	 */
	public void retrieveDataLoggingPresent() throws DacnetException {
		EventLog.instance().trace("Entering retrieveDataLoggingPresent", "SUNACore");
		GenericConfigCommand command = new GenericConfigCommand(GenericConfigCommand.GetType.intdatlg);
		Response response = getInvoker().execute(command);
		response.checkForError();
		boolean hasLogging = ResponseParser.convertToBoolean(response.getValue());
		factorySettings.setDataLogging(hasLogging);
	}
	
	/**
	 * Reads whether a power supervisor is present into the factory bean.
	 */
	public void retrievePowerSupervisorPresent() throws DacnetException {
		EventLog.instance().trace("Entering retrievePowerSupervisorPresent", "SUNACore");
		GenericConfigCommand command = new GenericConfigCommand(GenericConfigCommand.GetType.pwrsvisr);
		Response response = getInvoker().execute(command);
		response.checkForError();
		boolean hasSupervisor = ResponseParser.convertToBoolean(response.getValue());
		factorySettings.setPowerSupervisor(hasSupervisor);
	}
	
	/**
	 * Reads whether the APF interface is present. Failures propagate.
	 */
	public void retrieveAPFInterfacePresent() throws DacnetException {
		EventLog.instance().trace("Entering retrieveAPFInterfacePresent", "SUNACore");
		GenericConfigCommand command = new GenericConfigCommand(GenericConfigCommand.GetType.apfiface);
		Response response = getInvoker().execute(command);
		response.checkForError();
		boolean hasAPF = ResponseParser.convertToBoolean(response.getValue());
		factorySettings.setAPFInterface(hasAPF);
	}
	
	/**
	 * Stores whether the USB switch is enabled, not merely present, in the factory bean.
	 */
	public void retrieveUSBSwitchEnabled() throws DacnetException {
		EventLog.instance().trace("Entering retrieveUSBSwitchPresent", "SUNACore");
		GenericConfigCommand command = new GenericConfigCommand(GenericConfigCommand.GetType.usbswtch);
		Response response = getInvoker().execute(command);
		response.checkForError();
		boolean enabled = ResponseParser.convertToBoolean(response.getValue());
		factorySettings.setUSBSwitchEnabled(enabled);		
	}
	
	public void retrieveExternalPowerPortPresent() throws DacnetException {
		EventLog.instance().trace("Entering retrieveExternalPowerPortPresent", "SUNACore");
		GenericConfigCommand command = new GenericConfigCommand(GenericConfigCommand.GetType.extpport);
		Response response = getInvoker().execute(command);
		boolean hasExternalPowerPort;
		// A SharedCoreException from the error check or the parse is taken to mean no external
		// power port. A device that rejects this query therefore still lets loadFactorySettings
		// finish. An exception from execute itself is outside the try and still propagates.
		try {
			response.checkForError();
			hasExternalPowerPort = ResponseParser.convertToBoolean(response.getValue());
		} catch (SharedCoreException scEx) {
			hasExternalPowerPort = false;  			
		}
		
		factorySettings.setExternalPowerPort(hasExternalPowerPort);
	}
	
	public void retrieveIntegratedWiperPresent() throws DacnetException {
		EventLog.instance().trace("Entering retrieveIntegratedWiperPresent", "SUNACore");
		GenericConfigCommand command = new GenericConfigCommand(GenericConfigCommand.GetType.intwiper);
		Response response = getInvoker().execute(command);
		boolean hasIntegratedWiper;
		// The wiper flag uses the same fallback: a SharedCoreException from the check or parse
		// stores false instead of propagating.
		try {
			response.checkForError();
			hasIntegratedWiper = ResponseParser.convertToBoolean(response.getValue());
		} catch (SharedCoreException scEx) {
			hasIntegratedWiper = false;  			
		}
		
		factorySettings.setIntegratedWiper(hasIntegratedWiper);
	}
	
	public void retrieveLampSwitchOffTemperature() throws DacnetException {
		EventLog.instance().trace("Entering retrieveLampSwitchOffTemparture", "SUNACore");
		GenericConfigCommand command = new GenericConfigCommand(GenericConfigCommand.GetType.lamptoff);
		Response response = getInvoker().execute(command);
		
		// On a SharedCoreException the error is logged, and the stored temperature is left
		// unchanged rather than reset. loadFactorySettings does not call this method.
		try {
			response.checkForError();
			int swithOffTemperature = ResponseParser.convertToInteger(response.getValue());
			factorySettings.setLampSwitchOffTemperature(swithOffTemperature);
		} catch (SharedCoreException ex) {
			EventLog.instance().error(LogMessage.M6626, "SUNACore", ex);
		}
	}	
	
	/**
	 * Refreshes every presence flag in a fixed order under the invoker's lock and returns the
	 * shared factory bean. The last two steps never fail on an error reply; the others stop the
	 * sequence at the first exception, leaving later flags with their previous values.
	 */
	public FactorySettingsBean loadFactorySettings() throws DacnetException {
		CommandInvoker invoker = getInvoker();
		synchronized (invoker) {
			retrieveUSBSwitchEnabled();
			retrieveSDI12BoardPresent();
			retrieveRelayBoardPresent();
			retrieveAnalogBoardPresent();
			retrieveSuperCapacitorsPresent();
			retrievePowerSupervisorPresent();
			retrievePeriodicSchedulePresent();
			retrieveDataLoggingPresent();
			retrieveAPFInterfacePresent();
			retrieveExternalPowerPortPresent();
			retrieveIntegratedWiperPresent();
		}
		
		return factorySettings;
	}	
	
}
