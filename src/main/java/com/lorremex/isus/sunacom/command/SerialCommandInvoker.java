package com.lorremex.isus.sunacom.command;

import com.lorremex.dacnet.source.ControlSource;
import com.lorremex.dacnet.source.PureJavaSerialSource;
import com.lorremex.dacnet.source.filetransfer.FileTransferListener;
import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.sunacom.response.ResponseParser;
import com.lorremex.shared.command.Command;
import com.lorremex.shared.command.CommandInvoker;
import com.lorremex.shared.command.FileTransferCommand;
import com.lorremex.shared.response.Response;
import com.lorremex.shared.util.LogMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Invoker for sending commands over the UART interface. All commands in one
 * {@link SerialCommandInvoker} are sent to a single interface.
 * </p>
 */
public class SerialCommandInvoker extends CommandInvoker {

	/**
	 * Passed with the Enter prompt wait, next to the caller's overall wait time, so the prompt can
	 * be retried within that time.
	 */
	private static final long MAX_RETRY_ENTER_CMD_TIME = 2000;

	/**
	 * The maximum time in milliseconds to wait for any response to bootloader
	 * commands.
	 */
	public static final long MAX_BLDR_WAIT_TIME = 3000;

	/**
	 * Extra amount of time to wait for transmitting and receiving files.
	 */
	private static final long EXTRA_WAIT = 2500;

	/**
	 * All sends and receives go through this one source. abortFileTransfer casts it to
	 * PureJavaSerialSource, so aborting needs a source of that type.
	 */
	private final ControlSource source;

	/**
	 * Flag indicating if file transfer has been aborted.
	 */
	private boolean transferAborted;

	/**
	 * Cleared at the start of each file transfer and set by abortFileTransfer, which is not
	 * synchronized and so can run while a transfer holds the lock.
	 */
	private void setTransferAborted(boolean aborted) {
		this.transferAborted = aborted;
	}

	public boolean isTransferAborted() {
		return transferAborted;
	}

	/**
	 * The wait time is kept in the superclass and is the default for execute(Command) and for both
	 * file transfers.
	 */
	public SerialCommandInvoker(ControlSource source, long respWaitTime) {
		super.setWaitTime(respWaitTime);
		this.source = source;
	}

	@Override
	public synchronized Response execute(Command command)
		throws CommInterfaceException {
		Response response = null;
		response = execute(command, super.getWaitTime());
		return response;
	}

	/**
	 * Used to detect timeout for ActionCommands using an overall timeout
	 * instead of just while-data or line-length.
	 * 
	 * @param command
	 *            to be executed
	 * @param waitTime
	 *            in milliseconds to try and receive data
	 * @throws CommInterfaceException
	 *             if there is an IOException during recv
	 * @return Response instance
	 */
	private Response recvResponse(ActionCommand command, long waitTime)
		throws CommInterfaceException {

		// Upgrade and types without a case leave this empty, so the parser gets an empty string
		// rather than an exception.
		String responseString = "";
		try {
			switch (command.getType()) {
				case Enter:
					// Wait for the prompt, retrying until success or time out.
					List<String> responses = new ArrayList<String>();
					responses.add("SUNA>");
					boolean isTerminator = false;
					responseString = source.recvCommandResponse(
						responses, waitTime, MAX_RETRY_ENTER_CMD_TIME, isTerminator);
					break;
				case SelfTest:
					responseString = source.recvCommandResponse(waitTime);
					break;
				// Exit and Reboot read nothing back: after the wait a fixed "$Ok" is parsed in
				// place of a device reply.
				case Exit:
				case Reboot:
					//	wait for the device to reset
					try {
						// Sleeps the full wait time. An interrupt ends the wait early and is
						// swallowed.
						Thread.sleep(waitTime);
					} catch (InterruptedException e) {
					}

					//return $ok
					responseString = "$Ok";
					
					break;
				case Upgrade:
					//	wait for the device to reset
					try {
						Thread.sleep(waitTime);
					} catch (InterruptedException e) {
					}
					break;
				case Special:
					responseString = source.recvCommandResponse(waitTime);
					break;
				default:
					break;
			}
		} catch (IOException ioEx) {
			throw new CommInterfaceException(LogMessage.M6690, ioEx);
		}

		//parsing the response
		Response response = ResponseParser.parse(responseString, command);

		return response;
	}

	/**
	 * Receives the response to a BootLoaderCommand. For the S command only
	 * waits for the given time.
	 * 
	 * @param bootCommand
	 *            to be executed
	 * @param waitTime
	 *            in milliseconds to try and receive data
	 * @throws CommInterfaceException
	 *             if there is an IOException during recv
	 * @return Response instance
	 */
	private Response
		recvResponse(BootLoaderCommand bootCommand, long waitTime)
			throws CommInterfaceException {

		String responseString = "";
		// The S command reads no reply, so an empty string is parsed after the wait.
		if (bootCommand.getType().equals(BootLoaderCommand.Type.S)) {
			//	wait for the device to reset
			try {
				Thread.sleep(waitTime);
			} catch (InterruptedException e) {
			}
		} else {
			try {
				responseString = source.recvCommandResponse(waitTime);
			} catch (IOException ioEx) {
				throw new CommInterfaceException(LogMessage.M6690, ioEx);
			}
		}

		//parsing the response
		Response response = ResponseParser.parse(responseString, bootCommand);

		return response;
	}

	/**
	 * Receives the response to a Command with the given timeout.
	 * 
	 * @param command
	 *            sent to the SUNA
	 * @param waitTime
	 *            time to wait for the response in milliseconds.
	 * @return Response for the command
	 * @throws CommInterfaceException
	 *             if an IO exception occurs while receiving the response or
	 *             no response was received.
	 */
	private Response recvResponse(Command command, long waitTime)
		throws CommInterfaceException {

		String responseString = "";

		try {
			responseString = source.recvCommandResponse(waitTime);
		} catch (IOException ioEx) {
			throw new CommInterfaceException(LogMessage.M6690, ioEx);
		}

		// Only plain commands treat an empty reply as an error; the action and bootloader paths
		// pass it to the parser.
		if (responseString.length() == 0) {
			throw new CommInterfaceException(LogMessage.M6691);
		}

		//parsing the response
		return ResponseParser.parse(responseString, command);
	}

	@Override
	public synchronized Response execute(Command command, long waitTime)
		throws CommInterfaceException {

		String commandString = command.getCommand();
		EventLog.instance().info(LogMessage.M1510, "SUNACore",
			commandString.trim());
		try {
			// The command is always sent before any reply is read; a send failure is reported as
			// M6690.
			source.sendCommand(commandString);
		} catch (IOException ioEx) {
			throw new CommInterfaceException(LogMessage.M6690, ioEx);
		}

		//process the response
		Response response = null;
		// The casts choose the typed recvResponse overloads. Without them the Command overload
		// runs, which rejects empty replies.
		if (command instanceof ActionCommand) {
			ActionCommand actionCommand = (ActionCommand) command;
			response = recvResponse(actionCommand, waitTime);
		} else if (command instanceof BootLoaderCommand) {
			BootLoaderCommand bootCommand = (BootLoaderCommand) command;
			response = recvResponse(bootCommand, waitTime);
		} else {
			response = recvResponse(command, waitTime);
		}

		return response;

	}

	/**
	 * Receives a file sent by the SUNA for the supplied command.
	 * 
	 * @param listener
	 *            notified of the transfer progress
	 * @param command
	 *            indicating the file the SUNA sends
	 * @param dstFile
	 *            to store the received data in
	 * @return Response for the command
	 * @throws CommInterfaceException
	 *             if an IOException occurs
	 */
	private Response sendFile(FileTransferListener listener,
		FileTransferCommand command, File dstFile)
		throws CommInterfaceException {
		Response response = null;
		long waitTime = getWaitTime();
		String commandString = command.getCommand();
		EventLog.instance().info(LogMessage.M1510, "SUNACore",
			commandString.trim());
		// Clearing first stops an abort left over from an earlier transfer from turning this reply
		// into "$Ok".
		this.setTransferAborted(false);
		try {
			source.sendCommand(commandString);

			// wait for an ACK to start
			boolean isTerminator = false;
			// The ACK wait gets EXTRA_WAIT on top, e.g. a 1000 ms wait time gives 3500 ms. The ACK
			// text itself is discarded.
			source.recvCommandResponse(waitTime + EXTRA_WAIT, "$ACK",
				isTerminator);

			// receive the file
			source.recvFile(listener, dstFile);

			// check the response
			String responseString =
				source.recvCommandResponse(waitTime + EXTRA_WAIT);
			// The final reply is still read, but after an abort it is not parsed and "$Ok" is
			// returned.
			if (isTransferAborted()) {
				response = new Response("$Ok");
			} else {
				response = ResponseParser.parse(responseString, command);
			}
		} catch (IOException ioEx) {
			throw new CommInterfaceException(LogMessage.M6692, ioEx);
		}

		return response;
	}

	/**
	 * Sends a file to the SUNA for the supplied command.
	 * 
	 * @param listener
	 *            notified of the transfer progress
	 * @param command
	 *            indicating the file the SUNA receives
	 * @param file
	 *            to send
	 * @return Response for the command
	 * @throws CommInterfaceException
	 *             if an IOException occurs
	 */
	private Response recvFile(FileTransferListener listener,
		FileTransferCommand command, File file)
		throws CommInterfaceException {
		long waitTime = getWaitTime();

		Response response = null;
		String commandString = command.getCommand();
		EventLog.instance().info(LogMessage.M1510, "SUNACore",
			commandString.trim());
		this.setTransferAborted(false);
		try {
			source.sendCommand(commandString);

			// wait for an ACK to start
			boolean isTerminator = false;
			// Unlike the receive direction, the ACK wait here gets no EXTRA_WAIT.
			source.recvCommandResponse(waitTime, "$ACK", isTerminator);

			// send the file
			source.sendFile(listener, file);
			// The abort flag is checked only after sendFile returns, and then the reply gets a
			// fixed 15000 ms.
			if (isTransferAborted()) {
				// if transfer aborted, wait longer for the response
				waitTime = 15000;
			}
			// check the response
			String responseString = source.recvCommandResponse(waitTime);
			// Parsed even after an abort, then replaced by "$Ok" below.
			response = ResponseParser.parse(responseString, command);
			if (isTransferAborted()) {
				// if transfer aborted, report $Ok
				response = new Response("$Ok");
			}
		} catch (IOException ioEx) {
			throw new CommInterfaceException(LogMessage.M6693, ioEx);
		}

		return response;
	}

	@Override
	public synchronized Response execute(FileTransferListener listener,
		FileTransferCommand command, File filePath)
		throws CommInterfaceException {
		Response response = null;
		// Any other FileTransferCommand type returns null.
		if (command instanceof FileSndCommand
			|| command instanceof FileSndCommandV2) {
			response = sendFile(listener, command, filePath);
		} else if (command instanceof FileRcvCommand
			|| command instanceof FileRcvCommandV2) {
			response = recvFile(listener, command, filePath);
		}
		return response;
	}

	public boolean abortFileTransfer() throws CommInterfaceException {
		PureJavaSerialSource serialSource = (PureJavaSerialSource) source;
		// The flag is set before the source aborts, so a transfer ending because of the abort
		// already sees it.
		setTransferAborted(true);
		try {
			return serialSource.abortFileTransfer();
		} catch (IOException ioEx) {
			throw new CommInterfaceException(LogMessage.M6717, ioEx);
		}
	}

	/**
	 * Used to execute writes to flash program arrays.
	 * 
	 * @param listener
	 *            notified of the transfer progress
	 * @param bootCommand
	 *            to be executed on the host processor
	 * @param file
	 *            to write for the W command
	 * @return Response instance from the command, or null if the command is
	 *         not W
	 * @throws CommInterfaceException
	 *             if there is an IOException during send or recv
	 */
	public synchronized Response execute(FileTransferListener listener,
		BootLoaderCommand bootCommand, File file)
		throws CommInterfaceException {

		// Commands other than W are sent with no reply read and return null. W sends the file
		// straight after the command and uses the fixed bootloader wait, not the configured one.
		Response response = null;
		//Log the entered command
		String commandString = bootCommand.getCommand();
		EventLog.instance().info(LogMessage.M1510, "SUNACore",
			commandString.trim());

		//send the command to the SUNA
		try {
			source.sendCommand(commandString);

			//if command is W write the file
			if (bootCommand.getType().equals(BootLoaderCommand.Type.W)) {
				//send the file
				source.sendFile(listener, file);

				//process the response
				response = recvResponse(bootCommand, MAX_BLDR_WAIT_TIME);
			}
		} catch (IOException ioEx) {
			throw new CommInterfaceException(LogMessage.M6693, ioEx);
		}

		return response;
	}

	public void close() {
		this.source.close();
	}

	@Override
	public ControlSource getSource() {
		return this.source;
	}

	@Override
	public List<Class<? extends Command>> getCommands() {
		// Built fresh on each call, so AdminConfigCommand appears or disappears with the current
		// authentication state.
		List<Class<? extends Command>> commands =
			new ArrayList<Class<? extends Command>>();
		commands.add(ActionCommand.class);
		commands.add(GenericConfigCommand.class);
		commands.add(RangeConfigCommand.class);
		commands.add(ClockCommand.class);
		commands.add(DACCommand.class);
		commands.add(CLIConfigCommand.class);
		commands.add(AuthenticateCommand.class);
		//set only the available commands once user is authenticated.
		if (this.isAuthenticated()) {
			commands.add(AdminConfigCommand.class);
		}

		return commands;
	}

}
