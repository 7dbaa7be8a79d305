package com.lorremex.shared.serial;

import com.lorremex.dacnet.instPkg.BaudRate;
import com.lorremex.dacnet.source.PureJavaSerialSource;
import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.ancillary.AttemptConnectPort;
import com.lorremex.shared.listener.SerialDeviceConnectListener;
import com.lorremex.shared.listener.SerialDeviceListener;
import com.lorremex.shared.response.Response;
import com.lorremex.shared.util.LogMessage;

import java.util.Set;
import java.util.TreeMap;

/**
 * Tries every known baud rate on one port, the default first. The listener's connectedToPort is
 * called exactly once per attemptConnection call.
 */
public class AutoBaud {

	/** The delay between connection attempts **/
	private static final long ATTEMPT_INTERVAL = 500;
	private static final long WAKEUP_WAIT_TIME = 25;

	/**
	 * Keyed by the numeric rate, so rates are tried from lowest to highest. If a rate is given
	 * twice, the last BaudRate for it is kept.
	 */
	private final TreeMap<Integer, BaudRate> baudRateList;

	private final SerialDeviceListener listener;

	private final AttemptConnectPort portConnect;

	/**
	 * Once set this is never cleared. Later calls still try the default rate but skip all the
	 * others.
	 */
	private boolean stopAttempt = false;

	/**
	 * The object constructor
	 * 
	 * @param portConnect the connection attempt to a serial port
	 * @param baudRates the list of baud rates used for connection attempts
	 * @param listener the serial port connection listener
	 */
	public AutoBaud(AttemptConnectPort portConnect, BaudRate[] baudRates, SerialDeviceListener listener) {
		this.portConnect = portConnect;
		this.listener = listener;
		baudRateList = new TreeMap<Integer, BaudRate>();

		for (BaudRate baudRate: baudRates) {
			baudRateList.put(baudRate.getBaudRate(), baudRate);
		}
	}

	/**
	 * Stop any active attempts a connections in a Searching port thread.
	 */
	public synchronized void stopAttempt() {
		stopAttempt = true;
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
	 * Attempts to wakeup attached instruments on a serial port from sleep mode by sending
	 * a wakeup attempt at each valid baud rate.
	 * 
	 * @param serialSource The serial port to send the wakeup attempt.
	 * @param baudRateSet The list of valid baud rates for the instrument.
	 * @throws CommInterfaceException If an error occurred while wake up instrument. 
	 */
	private void wakeupFromSleep(PureJavaSerialSource serialSource, Set<Integer> baudRateSet)
			throws CommInterfaceException {
		Response response = null;

		EventLog.instance().info(LogMessage.M1118, "SharedLib", serialSource.getPortName());		
		// Only the response for the last rate is kept. The extra wait of getMaxWakeupTime happens
		// only when that last response is null, or when the set is empty.
		for (Integer key : baudRateSet) {
			BaudRate baudRate = baudRateList.get(key);
			response = portConnect.wakeupFromSleep(baudRate, WAKEUP_WAIT_TIME);
		}
		if (response == null) {
			try {
				Thread.sleep(portConnect.getMaxWakeupTime());
			} catch (InterruptedException ex) {
				// ignore interruption
			}
		}
	}

	/**
	 * Attempts to connect to an instrument on the serial port source, trying the
	 * default baud rate first and then the other known baud rates.
	 * 
	 * @param serialSource The serial port source used for serial port connection attempts.
	 * @param defaultRate The default baud rate for connection attempts.
	 * @param doWakeup True if wakeup from sleep should be attempted.
	 * @return True if an instrument was found on port.
	 */
	public boolean attemptConnection(PureJavaSerialSource serialSource, BaudRate defaultRate, boolean doWakeup) {
		Response response = null;
		boolean connected = false;
		Set<Integer> baudRateSet;
		BaudRate baudRate;

		if (doWakeup) {

			baudRateSet = baudRateList.keySet();

			try {
				// If wakeup fails, no connection is tried. The listener gets a null response and
				// false.
				wakeupFromSleep(serialSource, baudRateSet);
			} catch (CommInterfaceException ciEx) {
				EventLog.instance().debug("Wakeup Instrument on Serial Port Failed:" + serialSource.getPortName(),
						"SharedLib");
				serialSource.close();
				listener.connectedToPort(serialSource, response, connected);
				return connected;
			}
		}

		// connect to last know instrument with default baud rate
		serialSource.close();
		// The listener is told about the default rate before the attempt, just as with each other
		// rate below.
		listener.attemptConnect(defaultRate);
		try {
			response = portConnect.attemptConnection(defaultRate, doWakeup);

			if (response != null) {
				connected = true;
				listener.connectedToPort(serialSource, response, connected);
				return connected;
			}
		} catch (CommInterfaceException ciEx) {
			EventLog.instance().debug("Default Baud Rate Connection Failed: " + defaultRate, "SharedLib", ciEx);
			serialSource.close();
		}

		// remove the default baud rate that was already tried
		baudRateList.remove(defaultRate.getBaudRate());

		// now try the other known baud rates
		baudRateSet = baudRateList.keySet();
		// Each remaining rate costs at least ATTEMPT_INTERVAL, so five rates take at least 2.5 s.
		for (Integer key : baudRateSet) {
			baudRate = baudRateList.get(key);
			connected = false;

			// The stop flag is checked before each rate, so a stop takes effect before the next
			// wait and attempt.
			if (isStopAttempt()) {
				boolean aborted = true;
				connected = false;
				if (listener instanceof SerialDeviceConnectListener) {
					SerialDeviceConnectListener connectListener = (SerialDeviceConnectListener) listener;
					connectListener.attemptAborted(aborted);
				}
				break;
			}

			try {
				Thread.sleep(ATTEMPT_INTERVAL);
			} catch (InterruptedException ex) {
				// ignore interruption
			}

			listener.attemptConnect(baudRate);
			try {
				response = portConnect.attemptConnection(baudRate, doWakeup);

				// The response stays null unless an attempt succeeds, so a failed search reports a
				// null response.
				if (response != null) {
					connected = true;
					break;
				}
			} catch (CommInterfaceException ciEx) {
				EventLog.instance().debug("Connection on Baud Rate Failed:" + baudRate.name(), "SharedLib");
				// The port is closed after a failed rate, so the next rate starts from a closed
				// port.
				serialSource.close();
			}
		}

		// After a success the port is left open for the caller.
		if (!connected) {
			serialSource.close();
		}

		listener.connectedToPort(serialSource, response, connected);

		return connected;
	}
}
