/*
 * Drives a SUNA instrument over a serial link. Each retrieve method builds one command, sends it
 * through the shared CommandInvoker, checks the reply for an error and stores the parsed value in
 * an AncillaryBean. The command form depends on the invoker's V2 flag, which retrieveFirmwareRev
 * sets from the firmware revision, so that call decides which form later queries use. Setup,
 * acquire and port-connect attempts run on background threads that are given this object, and the
 * synchronized enteringSetup flag is shared between those threads and callers. The wakeup path
 * sleeps and then skips pending serial input, so a late reply is not read as the answer to a later
 * command.
 */
package com.lorremex.isus.sunacom;

import com.lorremex.dacnet.instPkg.BaudRate;
import com.lorremex.dacnet.source.ControlSource;
import com.lorremex.dacnet.source.PureJavaSerialSource;
import com.lorremex.dacnet.source.TelemetrySource;
import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.CommTimeoutException;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.SoftwareVersion;
import com.lorremex.isus.sunacom.ancillary.AncillaryBean;
import com.lorremex.isus.sunacom.ancillary.AttemptEnterAcquire;
import com.lorremex.isus.sunacom.command.ActionCommand;
import com.lorremex.isus.sunacom.command.ClockCommand;
import com.lorremex.isus.sunacom.command.ConfigCommand;
import com.lorremex.isus.sunacom.command.DACCommand;
import com.lorremex.isus.sunacom.command.GenericConfigCommand;
import com.lorremex.isus.sunacom.command.InfoCommand;
import com.lorremex.isus.sunacom.response.ResponseParser;
import com.lorremex.isus.sunacom.settings.SettingsBean;
import com.lorremex.isus.sunacom.util.LogMessage;
import com.lorremex.shared.ancillary.AncillaryBeanInterface;
import com.lorremex.shared.ancillary.AncillaryNitrateInterface;
import com.lorremex.shared.ancillary.AttemptConnectPort;
import com.lorremex.shared.ancillary.AttemptEnterSetup;
import com.lorremex.shared.ancillary.DACVoltage;
import com.lorremex.shared.ancillary.KeepAwake;
import com.lorremex.shared.ancillary.SharedAncillaryBean;
import com.lorremex.shared.command.Command;
import com.lorremex.shared.command.CommandInvoker;
import com.lorremex.shared.command.TerminalWindowCommand;
import com.lorremex.shared.listener.DeviceListener;
import com.lorremex.shared.listener.SerialDeviceListener;
import com.lorremex.shared.response.Response;
import com.lorremex.shared.serial.AutoConnect;
import com.lorremex.shared.settings.OperationalModeInterface;
import com.lorremex.shared.util.SharedCoreException;
import com.lorremex.shared.util.SharedUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class Ancillary implements AncillaryNitrateInterface {

	/**
	 * Logged at debug level by startAutoConnectAttempt, which does nothing else.
	 */
	private static final String NOT_SUPPORTED = "Function not supported for a SUNA";

	/**
	 * Used as milliseconds by skipResponse(), as the reply wait for reboot (plus 1000 for
	 * upgrade), and as the wait time given to AttemptEnterSetup.
	 */
	private static final long SKIP_RESP_WAIT_TIME = 2000;

	/**
	 * Maximum response time handed to both the setup and connect attempt threads.
	 */
	private static final long MAX_RESPONSE_TIME = 1000;

	/**
	 * Reply wait for the wiper swipe, much longer than any other command wait here.
	 */
	private static final long WIPER_WAIT_TIME = 25000;

	/**
	 * Sleep in milliseconds after the wakeup loop, before pending input is skipped.
	 */
	private static final long MAX_WAKEUP_TIME = 1000;

	/**
	 * Passed to AttemptConnectPort for skipping a wakeup reply during connection.
	 */
	private static final long SKIP_WAKEUP_RESP_TIME = 1000;

	/**
	 * Attempt count passed to AttemptConnectPort.
	 */
	private static final int MAX_ATTEMPTS_MANUAL = 3;

	/**
	 * Created as an AncillaryBean in the constructor, so the casts to AncillaryBean and
	 * SharedAncillaryBean elsewhere hold for this instance.
	 */
	private AncillaryBeanInterface ancillary;

	/**
	 * Same object as the invoker's source, so skip and close here act on the link the invoker
	 * uses.
	 */
	private PureJavaSerialSource serialSource;

	/**
	 * Only the most recently started attempt of each kind is kept, and the stop methods act on
	 * that one.
	 */
	private AttemptConnectPort attemptConnect;

	private AttemptEnterAcquire attemptAcquire;

	private AttemptEnterSetup attemptSetup;

	private CommandInvoker invoker;

	private AutoConnect autoConnect;

	/**
	 * Taken from the bean and used to turn a Date into the clock string sent by updateClockTime.
	 */
	private DateFormat dateFormat;

	/**
	 * Number of tries in wakeupFromSleep. With 0 or less the loop never runs, the response stays
	 * null and only the skip happens.
	 */
	private int wakeupAttempts = 1;

	/**
	 * Read and written only through the synchronized accessors, because attempt threads and
	 * callers both touch it.
	 */
	private boolean enteringSetup = false;
	
	/**
	 * Null when no keep-awake thread is running.
	 */
	private KeepAwake keepAwake;



	public Ancillary(CommandInvoker invoker, int wakeupAttempts) {

		// The one-argument constructor runs first, then the default of 1 wakeup attempt is
		// replaced.
		this(invoker);

		this.wakeupAttempts = wakeupAttempts;
	}

	public Ancillary(CommandInvoker invoker) {

		this.invoker = invoker;

		// Throws ClassCastException if the invoker's source is not a PureJavaSerialSource.
		serialSource = (PureJavaSerialSource) invoker.getSource();

		ancillary = new AncillaryBean();
		dateFormat = ((SharedAncillaryBean)ancillary).getDateFormat();
	}

	@Override
    public CommandInvoker getCommandInvoker() {
    	return invoker;
    }
	
	@Override
	public TelemetrySource getTelemetrySource() {
		return serialSource;
	}

	@Override
	public List<Class<? extends Command>> getCommands() {
		return invoker.getCommands();
	}

	public void setWakeupAttempts(int wakeupAttempts) {
		this.wakeupAttempts = wakeupAttempts;
	}

	@Override
	public AncillaryBeanInterface getAncillaryBean() {
		return ancillary;
	}

	@Override
	public synchronized void setEnteringSetup(boolean enteringSetup) {
		this.enteringSetup = enteringSetup;
	}

	@Override
	public synchronized boolean getEnteringSetup() {
		return enteringSetup;
	}
	
	/**
	 * Static helper: computes the identity of a local file with SharedUtils and logs the file name
	 * with the result before returning it.
	 */
	public static int calculateIdentity(File file) throws SharedCoreException {

		int identity = SharedUtils.calculateIdentity(file);

		Object[] msgParams = { file.getName(), identity };
		EventLog.instance().info(LogMessage.M6630, "SUNACore", msgParams);

		return identity;
	}

	@Override
	public void retrieveType() throws CommInterfaceException, SharedCoreException {

		EventLog.instance().trace("Entering method retrieveType", "SUNACore");

		Command command;

		// Type, version and serial-number queries share this shape: V2 firmware gets a
		// GenericConfigCommand, older firmware a ConfigCommand.
		if(invoker.isV2Commands()) {
			command = new GenericConfigCommand(GenericConfigCommand.GetType.senstype);
		} else {
			command = new ConfigCommand(ConfigCommand.GetType.GetSUNAType);
		}

		Response response = invoker.execute(command);

		// A null response leaves the stored value untouched, and checkForError throws before
		// anything is stored.
		if (response != null) {
			response.checkForError();
			ancillary.setType(response.getValue());
		}
	}

	@Override
	public void retrieveVersion() throws CommInterfaceException, SharedCoreException {

		EventLog.instance().trace("Entering method  retrieveVersion", "SUNACore");

		Command command;

		// Same choice of V2 or older query form as in retrieveType.
		if(invoker.isV2Commands()) {
			command = new GenericConfigCommand(GenericConfigCommand.GetType.sensvers);
		} else {
			command = new ConfigCommand(ConfigCommand.GetType.GetSUNAVersion);
		}

		Response response = invoker.execute(command);

		if (response != null) {
			response.checkForError();
			ancillary.setVersion(response.getValue());
		}
	}

	@Override
	public void retrieveSerialNumber() throws CommInterfaceException, SharedCoreException {

		EventLog.instance().trace("Entering method retrieveSerialNumber", "SUNACore");


		Command command;

		if(invoker.isV2Commands()) {
			command = new GenericConfigCommand(GenericConfigCommand.GetType.serialno);
		} else {
			command = new ConfigCommand(ConfigCommand.GetType.GetSNum);
		}

		Response response = invoker.execute(command);

		// A null reply leaves the stored serial number as it was.
		if (response != null) {
			response.checkForError();
			ancillary.setSerialNumber(response.getValue());
		}
	}

	public void retrieveFirmwareRev() throws CommInterfaceException, SharedCoreException {

		EventLog.instance().trace("Entering method retrieveFirmwareRev", "SUNACore");

		// Always the InfoCommand form, since the V2 flag is only known after this reply.
		Command command = new InfoCommand(InfoCommand.Type.FirmwareVersion);

		Response response = invoker.execute(command);

		// Unlike the type, version and serial-number queries, there is no null check here.
		response.checkForError();
		ancillary.setFirmwareRev(response.getValue());

		String firmwareRev = ancillary.getFirmwareRev();

		SoftwareVersion thisRevision  = new SoftwareVersion(firmwareRev);
		SoftwareVersion minRevision   = new SoftwareVersion("2.0.0");

		// Cleared first so a lower revision read after a higher one turns the flag off. For
		// example, "1.9.5" compares below "2.0.0" and leaves it false, while "2.0.0" compares
		// equal and sets it true.
		invoker.setV2Commands(false);

		// Firmware 2.0.0 or higher uses the V2 command set
		if(thisRevision.compare(minRevision) >= 0) {
			invoker.setV2Commands(true);
		}
	}

	public void retrieveLampTime() throws CommInterfaceException, SharedCoreException {

		EventLog.instance().trace("Entering method retrieveLampTime", "SUNACore");

		Command command;

		if(invoker.isV2Commands()) {
			command = new GenericConfigCommand(GenericConfigCommand.GetType.lamptime);
		} else {
			command = new InfoCommand(InfoCommand.Type.LampTime);
		}

		Response response = invoker.execute(command);
		response.checkForError();
		// Reply text is parsed as a long; parse failures come from ResponseParser.
		long lampTime = ResponseParser.convertToLong(response.getValue());
		ancillary.setLampTime(lampTime);
	}

	@Override
	public void retrievePkgIdentity() throws CommInterfaceException, SharedCoreException {

		EventLog.instance().trace("Entering method retrievePkgIdentity", "SUNACore");

		Command command;

		// Package and calibration identities use pkgcrc and calcrc on V2 firmware, otherwise an
		// InfoCommand for the file type.
		if(invoker.isV2Commands()) {
			command = new GenericConfigCommand(GenericConfigCommand.GetType.pkgcrc);
		} else {
			command = new InfoCommand(InfoCommand.FileType.Pkg);
		}

		Response response = invoker.execute(command);
		response.checkForError();
		// Stored as an int identity, which can be compared with calculateIdentity for a local
		// file.
		int fileIdentity = ResponseParser.convertToInteger(response.getValue());
		((AncillaryBean) ancillary).setPkgIdentity(fileIdentity);
	}

	public void retrieveCalIdentity() throws CommInterfaceException, SharedCoreException {

		EventLog.instance().trace("Entering method retrieveCalIdentity", "SUNACore");

		Command command;

		if(invoker.isV2Commands()) {
			command = new GenericConfigCommand(GenericConfigCommand.GetType.calcrc);
		} else {
			command = new InfoCommand(InfoCommand.FileType.Cal);
		}

		Response response = invoker.execute(command);
		response.checkForError();
		int fileIdentity = ResponseParser.convertToInteger(response.getValue());
		((AncillaryBean) ancillary).setCalIdentity(fileIdentity);
	}

	@Override
	public void retrieveClockTime() throws CommInterfaceException, SharedCoreException {

		EventLog.instance().trace("Entering method retrieveClockTime", "SUNACore");

		// The clock query has one form for both command sets, and the reply text is stored as-is.
		ClockCommand clockCommand = new ClockCommand(ClockCommand.GetType.clock);
		Response response = invoker.execute(clockCommand);
		response.checkForError();
		((AncillaryBean) ancillary).setClockTime(response.getValue());

	}

	@Override
	public void updateClockTime(Date utcTime) throws CommInterfaceException, SharedCoreException {

		EventLog.instance().trace("Entering method updateClockTime", "SUNACore");

		// Formatted with the bean's date format, so the stored string has the same layout as the
		// one sent.
		String clockTime = dateFormat.format(utcTime);
		ClockCommand clockCommand = new ClockCommand(ClockCommand.SetType.clock,clockTime);
		Response response = invoker.execute(clockCommand);
		// The bean is updated only after the instrument accepts the new time.
		response.checkForError();
		((AncillaryBean) ancillary).setClockTime(clockTime);
	}
	
	@Override
	public void retrieveTotalDiskSpace() throws CommInterfaceException, SharedCoreException {
		EventLog.instance().trace("Entering method retrieveTotalDiskSpace", "SUNACore");
		// Before V2 firmware nothing is sent and the stored disk totals stay as they were.
		if(invoker.isV2Commands()) {
			GenericConfigCommand command = new GenericConfigCommand(GenericConfigCommand.GetType.disktotal);
			Response response = invoker.execute(command);						
			response.checkForError();
			long totalSpace = ResponseParser.convertToLong(response.getValue());
			((AncillaryBean) ancillary).setTotalDiskSpace(totalSpace);
		}
	}
	
	@Override
	public void retrieveFreeDiskSpace() throws CommInterfaceException, SharedCoreException {
		EventLog.instance().trace("Entering method retrieveFreeDiskSpace", "SUNACore");
		// Same V2-only behaviour as retrieveTotalDiskSpace.
		if(invoker.isV2Commands()) {
			GenericConfigCommand command = new GenericConfigCommand(GenericConfigCommand.GetType.diskfree);
			Response response = invoker.execute(command);
			response.checkForError();
			long freeSpace = ResponseParser.convertToLong(response.getValue()); 
			((AncillaryBean) ancillary).setFreeDiskSpace(freeSpace);
		}
	}
	
	@Override
	public void retrieveUsbCommunication() throws CommInterfaceException, SharedCoreException {
		EventLog.instance().trace("Entering method retrieveUsbCommunication", "SUNACore");
		boolean usbComm = false;
		//test support for firmware revision (2.2.9 or higher)
		SoftwareVersion thisVersion  = new SoftwareVersion(ancillary.getFirmwareRev());
		SoftwareVersion minVersion   = new SoftwareVersion("2.2.9");
		if(thisVersion.compare(minVersion) >= 0) {
			GenericConfigCommand command = new GenericConfigCommand(GenericConfigCommand.GetType.usbcom);
			Response response = invoker.execute(command);
			response.checkForError();
			usbComm= ResponseParser.convertToBoolean(response.getValue());
		}
		((AncillaryBean) ancillary).setUSBComm(usbComm);
	}
	
	@Override
	public void retrievePowered() throws CommInterfaceException, SharedCoreException {
		EventLog.instance().trace("Entering method retrievePowered", "SUNACore");
		// Defaults to true, so pre-V2 firmware is always recorded as powered without a query.
		boolean powered = true;
		if(invoker.isV2Commands()) {
			GenericConfigCommand command = new GenericConfigCommand(GenericConfigCommand.GetType.extpower);
			Response response = invoker.execute(command);
			response.checkForError();
			powered= ResponseParser.convertToBoolean(response.getValue());
		}
		((AncillaryBean) ancillary).setPowered(powered);

	}
	
	@Override
	public void updateActiveCalFileName(String calFileName) throws CommInterfaceException, SharedCoreException {
		
		EventLog.instance().trace("Entering method retrieveActiveCalFileName", "SUNACore");

		// V2 only; the bean is not updated here, and retrieveActiveCalFileName has to be called to
		// reread it.
		if(invoker.isV2Commands()) {
			GenericConfigCommand command = new GenericConfigCommand(GenericConfigCommand.SetType.activecalfile,
					calFileName);
			Response response = invoker.execute(command);						
			response.checkForError();
		}
	}
	
	@Override
	public void retrieveActiveCalFileName() throws CommInterfaceException, SharedCoreException {
		EventLog.instance().trace("Entering method retrieveActiveCalFileName", "SUNACore");
		// Before V2 firmware the stored name is left unchanged.
		if(invoker.isV2Commands()) {
			GenericConfigCommand command = new GenericConfigCommand(GenericConfigCommand.GetType.activecalfile);
			Response response = invoker.execute(command);
			response.checkForError();
			String calFileName = response.getValue();
			((AncillaryBean) ancillary).setActiveCalFileName(calFileName);
		}
	}
	
	@Override
	public void updateDACVoltageLevel(DACVoltage level) throws CommInterfaceException, SharedCoreException {

		EventLog.instance().trace("Entering method setDACVoltageLow", "SUNACore");

		DACCommand dacCommand = null;

		// Any level other than HIGH or LOW leaves dacCommand null, and nothing is sent.
		switch (level) {
		case HIGH:
			dacCommand = new DACCommand(DACCommand.Type.High, false);
			break;
		case LOW:
			dacCommand = new DACCommand(DACCommand.Type.Low, false);
			break;
		}
		if (dacCommand != null) {
			Response response = invoker.execute(dacCommand);
			response.checkForError();
		}
	}

	public Response performSelfTest(long waitTime) throws CommInterfaceException, SharedCoreException {

		EventLog.instance().trace("Entering method performSelfTest", "SUNACore");

		// The second argument is true only for pre-V2 firmware. The reply is returned without
		// checkForError, so the caller has to check it.
		ActionCommand actionCommand = new ActionCommand(ActionCommand.Type.SelfTest, !invoker.isV2Commands());
		Response response = invoker.execute(actionCommand, waitTime);
		return response;
	}

	public Response performSwipeWiper() throws CommInterfaceException, SharedCoreException  {

		EventLog.instance().trace("Entering method performSwipeWiper", "SUNACore");

		ActionCommand actionCommand = new ActionCommand(ActionCommand.SpecialType.SwipeWiper);
		// The reply is returned unchecked, after waiting up to WIPER_WAIT_TIME.
		Response response = invoker.execute(actionCommand, WIPER_WAIT_TIME);
		return response;
	}

	public void rebootFirmware() throws CommInterfaceException {

		EventLog.instance().trace("Entering method rebootFirmware", "SUNACore");

		ActionCommand actionCommand = new ActionCommand(ActionCommand.Type.Reboot,!invoker.isV2Commands());
		// The reply is not used; the bean's setup-mode flag is cleared only if execute does not
		// throw.
		invoker.execute(actionCommand, SKIP_RESP_WAIT_TIME);
		ancillary.setSetupMode(false);
	}

	public void upgradeFirmware() throws CommInterfaceException {

		EventLog.instance().trace("Entering method upgradeFirmware", "SUNACore");

		// Sent only to V2 firmware, with a 3000 wait; otherwise the call does nothing.
		if(invoker.isV2Commands()) {
			ActionCommand actionCommand = new ActionCommand(ActionCommand.Type.Upgrade,false);
			invoker.execute(actionCommand, SKIP_RESP_WAIT_TIME+1000);
			ancillary.setSetupMode(false);
		}
	}

	public Response skipCountDown(long waitTime) throws CommInterfaceException {

		EventLog.instance().trace("Entering method skipCountDown", "SUNACore");
		// Sends the same Enter command as enterSetupMode and wakeupFromSleep, with the caller's
		// wait.
		ActionCommand actionCommand = new ActionCommand(ActionCommand.Type.Enter);
		Response response = invoker.execute(actionCommand, waitTime);
		return response;
	}

	public Response wakeupFromSleep(long waitTime) throws CommInterfaceException {

		EventLog.instance().trace("Entering method wakeupFromSleep", "SUNACore");

		Response response = null;

		ActionCommand wakeupCommand = new ActionCommand(ActionCommand.Type.Enter);

		// Only CommTimeoutException is retried. Any other CommInterfaceException leaves the method
		// at once, with no skip. If every try times out, the method returns null after the skip.
		for (int i = 0; i < wakeupAttempts; i++) {
			try {
				response = invoker.execute(wakeupCommand, waitTime);
				if (response != null) {
					// Accept first good response. This will succeed if the SUNA is
					// already in setup.
					break;
				}
			} catch (CommTimeoutException ex) {
				// Ignore exception and try command again
				continue;
			}
		}

		/*
		 * Now skip the wakeup response assuming the failure of any
		 * attempt was an indication that the SUNA went
		 * back to sleep and the wakeup command failed. In this case,
		 * both responses will get skipped. There is always a risk that the wakeup
		 * response would actually arrive later and be accepted as a response to a
		 * subsequent command, but there is probably an equal chance that the wakeup
		 * response will never be delivered so it is better to use this to skip the
		 * response in general.
		 */
		skipResponse(MAX_WAKEUP_TIME);

		return response;
	}

	public Response enterSetupMode(long waitTime) throws CommInterfaceException {

		EventLog.instance().trace("Entering method enterSetupMode", "SUNACore");

		ActionCommand actionCommand = new ActionCommand(ActionCommand.Type.Enter);
		// Unlike exitSetupMode, this does not change the bean's setup-mode flag.
		Response response = invoker.execute(actionCommand, waitTime);

		return response;
	}

	public Response exitSetupMode(long waitTime) throws CommInterfaceException {

		EventLog.instance().trace("Entering method exitSetupMode", "SUNACore");

		ActionCommand actionCommand = new ActionCommand(ActionCommand.Type.Exit,!invoker.isV2Commands());
		// The bean's setup-mode flag is cleared after execute returns, even if the reply is null.
		// It stays unchanged if execute throws.
		Response response = invoker.execute(actionCommand, waitTime);
		ancillary.setSetupMode(false);

		return response;
	}

	/**
	 * Never throws: interruption of the sleep and a failed skip are both swallowed, so callers can
	 * use it as best-effort cleanup.
	 */
	private void skipResponse(long waitTime) {

		// Sleep a short interval to ensure response has arrived and then skip it
		// on next read.

		try {
			Thread.sleep(waitTime);
		} catch (InterruptedException e) {
			// Interruption is ignored
		}

		try {
			serialSource.skip();
		} catch (CommInterfaceException e) {
			// Ignored; a failed skip is not an error here
		}
	}

	@Override
	public void skipResponse() {

		// The public form waits the longer SKIP_RESP_WAIT_TIME (2000 ms) before skipping.
		skipResponse(SKIP_RESP_WAIT_TIME);
	}

	@Override
	public void startSetupModeAttempt(DeviceListener listener, boolean stopAcquisition) {

		EventLog.instance().trace("Entering method startSetupModeAttempt", "SUNACore");

		long waitTime = SKIP_RESP_WAIT_TIME;

		// Only reads the flag; this method does not set it, so another call made before the flag
		// is set can start a second thread.
		if (getEnteringSetup()) {

			// A setup attempt is already running (assumed to be the same one), so
			// no new attempt is started.
			return;
		}

		// Each start replaces attemptSetup, so stopSetupModeAttempt reaches only the newest
		// thread.
		attemptSetup = new AttemptEnterSetup(this, listener, waitTime, MAX_RESPONSE_TIME,
				stopAcquisition);
		new Thread(attemptSetup, "AttemptEnterSetup").start();
	}

	@Override
	public void stopSetupModeAttempt() {

		EventLog.instance().trace("Entering method stopSetupModeAttempt", "SUNACore");

		if (attemptSetup != null)
			attemptSetup.stopAttempt();
	}

	@Override
	public void startAcquireModeAttempt(OperationalModeInterface mode, DeviceListener listener) {

		EventLog.instance().trace("Entering method startAcquireModeAttempt", "SUNACore");

		// No guard here: each call starts a new thread and the earlier reference is lost.
		attemptAcquire = new AttemptEnterAcquire(this, listener);
		new Thread(attemptAcquire, "AttemptEnterAcquire").start();
	}

	@Override
	public void stopAcquireModeAttempt() {

		EventLog.instance().trace("Entering method stopAcquireModeAttempt", "SUNACore");

		if (attemptAcquire != null)
			attemptAcquire.stopAttempt();
	}

	@Override
	public void startConnectPortAttempt(BaudRate baudRate, String portName, boolean doAutoBaud,
			SerialDeviceListener listener) throws DacnetException {

		EventLog.instance().trace("Entering method startConnectPortAttempt", "SUNACore");

		// Close the port and check it before starting the attempt
		serialSource.setPortName(portName);
		serialSource.close();
		// Throws before any thread starts if the check finds the port in use.
		serialSource.checkPortInUse(serialSource.getPortName());

		// Candidate rates the thread can try when auto-baud is requested.
		BaudRate[] autoBaudRates = SettingsBean.getBaudRates();

		attemptConnect = new AttemptConnectPort(this, serialSource, listener, baudRate,
				autoBaudRates, doAutoBaud, MAX_RESPONSE_TIME, MAX_ATTEMPTS_MANUAL,
				SKIP_WAKEUP_RESP_TIME);
		new Thread(attemptConnect, "AttemptConnectPort").start();
	}

	@Override
	public void stopAutoBaudConnectAttempt() {
		if (attemptConnect != null) {
			// The reference is dropped after stopping, so a repeat call does nothing.
			attemptConnect.stopAutoBaudAttempt();
			attemptConnect = null;
		}
	}

	@Override
	public void startAutoConnectAttempt(BaudRate defaultBaud, SerialDeviceListener listener) {
		EventLog.instance().debug(NOT_SUPPORTED, "SUNACore");
	}

	@Override
	public void stopAutoConnectAttempt() {
		if (autoConnect != null) {
			autoConnect.stopAttempt();
		}
	}

	@Override
	public void startKeepAwakeThread(CommandInvoker invoker, int interval) {
		// Uses the invoker passed in, not the field, and starts the thread at once, replacing any
		// earlier reference.
		keepAwake = new KeepAwake(invoker, this, interval);
		keepAwake.start();
	}

	@Override
	public void stopKeepAwakeThread() {
		if (keepAwake != null) {
			// Nulled after stopping, so a repeat call does nothing.
			keepAwake.stop();
			keepAwake = null;
		}
	}
	
	@Override
	public void closeConnectedPort() {
		EventLog.instance().trace("Entering method closeConnectedPort", "SUNACore");

		// The invoker's source is the same object held in serialSource, so this closes the link
		// the other methods use.
		ControlSource controlSource = invoker.getSource();
		controlSource.close();
	}

	@Override
	public void executeTerminalWindowCommand(String command) throws CommInterfaceException {
		// Sends the caller's raw text; the reply is discarded.
		invoker.execute(new TerminalWindowCommand(command));
	}

}
