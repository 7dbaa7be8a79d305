package com.lorremex.shared.serial;

import com.lorremex.dacnet.instPkg.BaudRate;
import com.lorremex.dacnet.source.PureJavaSerialSource;
import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.ancillary.AncillaryInterface;
import com.lorremex.shared.ancillary.AttemptConnectPort;
import com.lorremex.shared.listener.SerialDeviceListener;
import com.lorremex.shared.util.LogMessage;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This library attempts to auto connect to an available serial port in the host computer.
 * It will attempt to first connect to the last know port that was connected. If this last
 * known port is successful it will stop autoconnect attempts on other available ports. If
 * unsuccessful it will attempt to connect to the remaining ports.
 * 
 */
public class AutoConnect implements Runnable {
	
	/** The maximum wait time to attempt autobaud connection **/
	private static final long MAX_WAIT_TIME = 1000;

	/**
	 * Receives progress and result callbacks from every port attempt.
	 */
	private SerialDeviceListener listener;

	private AncillaryInterface ancillary;

	private AttemptConnectPort attemptConnect;

	/** The source of the serial port **/
	private PureJavaSerialSource serialSource;

	/** The baud rate for the serial port connection **/
	private BaudRate baudRate;

	/** The list of baud rates used for autobaud **/
	private BaudRate[] baudRateList;

	/** The maximum number number of attempts to auto connect to a serial port */
	private int maxAttempts;

	/** True, if the auto connect should try to wakeup an attached instrument **/
	private boolean attemptWakeup;

	/** The flag indicating to stop any current attempts **/
	private boolean stopAttempt;

	/** The time in milliseconds to wait after the wakeup attempts on all ports. **/
	private long maxWakeupTime;

	/**
	 * The object constructor
	 * 
	 * @param serialSource the serial port source
	 * @param baudRate the baud rate for the serial port connection
	 * @param baudRateList the list of baud rates used for autobaud
	 * @param maxAttempts the maximum number number of attempts to auto connect
	 * 	to a serial device
	 * @param maxWakeupTime the number of milliseconds to wait for wakeup from sleep mode
	 * @param ancillary the auxiliary interface for serial port operations
	 * @param listener the serial device connection listener
	 */
	public AutoConnect(PureJavaSerialSource serialSource, BaudRate baudRate, BaudRate[] baudRateList,
			int maxAttempts, long maxWakeupTime, AncillaryInterface ancillary, SerialDeviceListener listener) {

		// Only this constructor enables wakeup. With the other constructor, maxWakeupTime stays 0
		// and is never used.
		this(serialSource, baudRate, baudRateList, maxAttempts, ancillary, listener);

		this.maxWakeupTime = maxWakeupTime;
		attemptWakeup = true;	// set wakeup flag to true
	}

	/**
	 * The object constructor
	 * 
	 * @param serialSource the serial port source
	 * @param baudRate the baud rate for the serial port connection
	 * @param baudRateList the list of baud rates used for autobaud
	 * @param maxAttempts the maximum number number of attempts to auto connect
	 * 	to a serial device
	 * @param ancillary the auxiliary interface for serial port operations
	 * @param listener the serial device connection listener
	 */
	public AutoConnect(PureJavaSerialSource serialSource, BaudRate baudRate, BaudRate[] baudRateList,
			int maxAttempts, AncillaryInterface ancillary, SerialDeviceListener listener) {

		this.serialSource = serialSource;
		this.baudRate = baudRate;
		this.baudRateList = baudRateList;
		this.maxAttempts = maxAttempts;
		this.ancillary = ancillary;
		this.listener = listener;
		attemptWakeup = false;	// set wakeup flag to false
		stopAttempt = false;
	}

	/**
	 * Retrieves the serial port source.
	 * 
	 * @return the serial port source used for the connection attempts.
	 */
	public PureJavaSerialSource getConnectedSource() {
		// run changes this source's port name as it scans. After a successful connect it names the
		// port that connected.
		return serialSource;
	}

	/**
	 * Gets all the serial ports supported on the system. Filters out OSX
	 * "/dev/cu." serial ports from the list.
	 *
	 * @return the list of serial ports.
	 */
	private Collection<String> getAllUseableSerialPorts() {

		// Never returns null. If the ports cannot be listed, the error is logged and the list is
		// empty.
		Collection<String> portNames = new ArrayList<String>();

		try {
			Collection<String> allPortNames = PureJavaSerialSource.getAllSerialPortNames();

			for (String comPort : allPortNames) {
				// Ports whose name starts with "/dev/cu." are never woken or probed.
				if (!comPort.startsWith("/dev/cu.")) {
					portNames.add(comPort);
				}
			}
		} catch (Exception genEx) {
			EventLog.instance().error(LogMessage.M6807, "SharedLib", genEx);
		}

		return portNames;
	}

	/**
	 * Sends a serial port connection attempt to an instrument
	 * on a serial port, using the serial port method.
	 *
	 * @return true if an instrument was found on the serial port.
	 */
	private boolean attemptPortConnect() {
		boolean doAutoBaud = true;
		boolean connected = false;

		// make sure serial port is not open
		serialSource.close();

		try {
			// A DacnetException from the in-use check or the attempt is logged as a warning, and
			// the port counts as not connected.
			serialSource.checkPortInUse(serialSource.getPortName());
			listener.attemptConnect(serialSource);
			// A new attempt object replaces the previous one each time, so stopAttempt only
			// reaches the one currently running.
			AttemptConnectPort attempt;
			synchronized (this) {
				attemptConnect = new AttemptConnectPort(ancillary, serialSource, listener, baudRate,
						baudRateList, doAutoBaud, MAX_WAIT_TIME, maxAttempts);
				attempt = attemptConnect;
			}

			connected = attempt.attemptAutoBaudConnection();
		} catch (DacnetException msgEx) {
			EventLog.instance().warn(msgEx.getEventMessage(), "SharedLib", msgEx.getEventParameters());
		}

		return connected;
	}

	/**
	 * Stop any active attempts a connections in a Searching port thread.
	 */
	public synchronized void stopAttempt() {
		// run checks this flag before each port and each pass, so scanning ends at the next check.
		stopAttempt = true;
		if (attemptConnect != null) {
			attemptConnect.stopAutoBaudAttempt();
		}
	}

	/**
	 * Flag to indicated if the autobaud thread should stop.
	 * 
	 * @return true if the autobaud thread should stop.
	 */
	private synchronized boolean isStopAttempt() {
		return stopAttempt;
	}

	/**
	 * Attempt to wakeup attached instruments on a serial port from sleep mode using
	 * the ancillary interface.
	 * 
	 * @param portName The serial port name to send the wakeup attempt.
	 */
	private void attemptWakeupFromSleep(String portName) {
		// This changes the shared source's port name. run sets the name again before each connect
		// attempt.
		serialSource.setPortName(portName);

		try {
			serialSource.open();
			try {
				ancillary.wakeupFromSleep(10);
			} catch (CommInterfaceException ciEx) {
				// not a requirement to wakeup all instruments on the host as long
				// as the connected instrument is awakened; ignore error for now
			}
			// The port is closed after waking so the later connect starts from a closed port. If
			// open fails, this is skipped and the failure is only logged at debug level.
			serialSource.close();
		} catch (DacnetException msgEx) {
			EventLog.instance().debug(msgEx.getEventMessage(), "SharedLib", msgEx.getEventParameters());
		}
	}

	/**
	 * The method run when the tread is started
	 * 
	 * @see Runnable#run() the Runnable#run() method
	 */
	public void run() {
		// The starting port is kept so the first scan can leave it out, since it was already
		// tried.
		String curPortName = serialSource.getPortName();

		if (attemptWakeup) {
			attemptWakeupFromSleep(curPortName);
		}

		// attempt to connect with the last instrument
		if (attemptPortConnect()) {
			return;
		}

		Collection<String> portNames = getAllUseableSerialPorts();

		// remove the last know port that was already connected to
		portNames.remove(curPortName);

		// All ports are woken first, followed by one shared wait of maxWakeupTime instead of a
		// wait per port.
		if (attemptWakeup) {
			// attempt to wakeup on all available serial ports
			for (String portName : portNames) {
				attemptWakeupFromSleep(portName);
			}

			try {
				Thread.sleep(maxWakeupTime);
			} catch (InterruptedException ex) {
				//ignore interruption
			}
		}

		// now try the other known port
		while (!isStopAttempt()) {
			for (String portName : portNames) {
				if (isStopAttempt()) {
					break;
				}

				// set the serial port for auto connection
				serialSource.setPortName(portName);

				if (attemptPortConnect()) {
					return;
				}
			}

			// The refreshed list is not filtered, so from the second pass on the starting port is
			// tried again.
			portNames = getAllUseableSerialPorts(); // check if a new serial port was added
		}
	}
}
