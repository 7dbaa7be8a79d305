/*
 * Runnable reader for a UDPSource. It joins the multicast group, then loops until the thread is
 * interrupted, receiving each packet and passing it to frameSynchronize. While the source has no
 * multicast socket, it waits a second and tries to join again. An IOException from a receive ends
 * the loop, and the source then leaves the group. doneReading and setDoneReading are unsupported,
 * so the thread is stopped by interrupting it.
 */
package com.lorremex.dacnet.source.readers;

import com.lorremex.dacnet.source.UDPSource;
import com.lorremex.dacnet.tam.util.LogMessage;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;

import java.io.IOException;

public class ReadUDPTelem implements ReadTelem {

	private final UDPSource source;

	public ReadUDPTelem(UDPSource source) {
		this.source = source;
	}

	@Override
	public void run() {
		this.source.initFrameCounter();
		try {
			this.source.joinGroup();
		} catch (DacnetException dacEx) {
			EventLog.instance().error(LogMessage.M6257, this.source.getNodeID(),
					this.source.getIdentifier(), dacEx);
		}
		// Thread.interrupted clears the interrupt flag as it tests it.
		while (!Thread.interrupted()) {
			if (this.source.getMulticastSocket() == null) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException intEx) {
					// An interrupt during the retry wait ends reading, in the same way as the loop
					// condition does.
					break;
				}
				try {
					this.source.joinGroup();
				} catch (DacnetException dacEx) {
					EventLog.instance().error(LogMessage.M6257,
							this.source.getNodeID(), this.source.getIdentifier(),
							dacEx);
				}
			} else {
				try {
					int numBytes = this.source.receivePacket();
					byte[] frameData = this.source.getData();
					// numBytes is passed on without a size check.
					this.source.frameSynchronize(frameData, numBytes);
				} catch (IOException ioEx) {
					EventLog.instance().error(LogMessage.M6258,
							this.source.getNodeID(), this.source.getIdentifier(), ioEx);
					break;
				}
			}
		}
		try {
			this.source.leaveGroup();
		} catch (IOException ioEx) {
			EventLog.instance().error(LogMessage.M6259, this.source.getNodeID(),
					this.source.getIdentifier(), ioEx);
		}
	}

	@Override
	public boolean doneReading() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setDoneReading(boolean doneReading) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
