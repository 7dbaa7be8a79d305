/*
 * Turns the raw byte stream of a telemetry source into framed telemetry and hands each frame to
 * the manager's science queue. frameSynchronize appends received bytes to a circular buffer and
 * then repeats a cycle: it searches for any attached frame header and counts the bytes skipped
 * before it as lost. It then waits until a whole fixed-length or terminator-ended frame is
 * buffered, and its stamp too when the source is time-stamped, before dispatching it. The
 * syncFound and termSyncIndex fields carry a partial match from one call to the next, so a frame
 * split across reads is finished on a later call. initialize must run before frameSynchronize.
 * startReadingTelemetry and stopReadingTelemetry bracket the reader thread and the acquisition log
 * entries.
 */
package com.lorremex.dacnet.source;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.FixedFrameDefn;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.VariableFrameDefn;
import com.lorremex.dacnet.instPkg.frame.timestamp.AsciiTimeStamp;
import com.lorremex.dacnet.instPkg.frame.timestamp.BinaryTimeStamp;
import com.lorremex.dacnet.instPkg.frame.timestamp.TimeStampDefn;
import com.lorremex.dacnet.instPkg.frame.timestamp.TimeStampType;
import com.lorremex.dacnet.source.readers.ReadTelem;
import com.lorremex.dacnet.tam.RawTelemetryFrame;
import com.lorremex.dacnet.tam.TelemetryFrame;
import com.lorremex.dacnet.tam.TelemetryManager;
import com.lorremex.dacnet.tam.util.LogMessage;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.LostBytesLog;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedMap;

public abstract class TelemetrySource implements Source {

	/**
	 * Fixed binary stamp definition, used as the appended-stamp fallback when an ASCII stamp
	 * cannot be read from the bytes before a header.
	 */
	private static BinaryTimeStamp SAT_STAMP_DEFN;	

	protected static final int BREAK_ATTEMPTS = 3;
	protected static final int RESUME_ATTEMPTS = 2;
	protected static final int READ_BUFFER_SIZE = 2048;
	protected static final int WRITE_BUFFER_SIZE = 2048;
	protected static final int MAX_LOST_BYTES_SIZE = 1024;
	/**
	 * Distinct lost-byte counts already reported at info or warning level; a repeat of the same
	 * count is only traced, so the list grows by one entry per new count.
	 */
	private final ArrayList<Long> lostBytesCounter = new ArrayList <> ();
	private HashMap<String, OutputStream> additionalStreams;
	protected ControlSourceReceiveResponse receiver;
	private TelemetryFrameDefn syncFrame;
	private TelemetryManager telemMan;	
	private CircularBuffer dataBuffer;
	private Thread readThread;
	protected String identifier, nodeID;
	protected boolean doAbortRead;	
	protected boolean readAborted;
	private boolean isEndOfStream, lostBytesLogging, timeStamped, syncFound;
	/**
	 * Raw bytes discarded since the last dispatched frame, kept for the lost-bytes log and as the
	 * source of a prepended ASCII time stamp.
	 */
	private byte[] lostBytes;
	/**
	 * frameDelay is the pause in milliseconds after each dispatched frame; bytesLost counts
	 * discarded bytes not yet reported.
	 */
	private long bytesLost, frameCounter, frameDelay;
	/**
	 * Position reached in the current frame's terminator, kept in a field so matching can continue
	 * on the next call; cleared when the buffer overflows.
	 */
	private int termSyncIndex;

	static {
		SAT_STAMP_DEFN = new BinaryTimeStamp(TimeStampType.LORREMEX);
	}
	
	public TelemetrySource(String identifier) {
		
		this(identifier, "DataAcquisition");
	}

	public TelemetrySource(String identifier, String nodeID) {

		this.identifier = identifier;
		this.nodeID = nodeID;
		doAbortRead = false;
		readAborted = false;
		additionalStreams = new HashMap <String, OutputStream> ();
		isEndOfStream = false;
		timeStamped = false;
		lostBytes = new byte [0];
		setFrameDelay(0);
		readThread = null;
	}

	@Override
	public void initialize(TelemetryManager telemMan, int bufferSize) 
			throws DacnetException {

		// Must come first: the single-argument initialize sets dataBuffer to null, so creating the
		// buffer before it would lose it.
		initialize(telemMan);
		dataBuffer = new CircularBuffer(bufferSize);
	}
	
	protected void initialize(TelemetryManager telemMan) {

		this.telemMan = telemMan;
		dataBuffer = null;		
	}

	public void removeOutputStream(String outputKey) {

		additionalStreams.remove(outputKey);
	}

	public void addOutputStream(String outputKey, OutputStream outputStream) {

		additionalStreams.put(outputKey, outputStream);
	}

	public Collection<OutputStream> getOutputStreams() {

		return additionalStreams.values();
	}

	public String getIdentifier() {

		return this.identifier;
	}

	public String getNodeID() {

		return nodeID;
	}

	protected TelemetryManager getTelemetrytManager() {

		return telemMan;
	}

	public boolean getTimeStamped() {

		return timeStamped;
	}

	public final void setTimeStamped(boolean timeStamped) {

		this.timeStamped = timeStamped;
	}

	public final void setFrameDelay(long frameDelay) {

		this.frameDelay = frameDelay;
	}
	
	public void setEndOfStream(boolean endOfStream) {

		this.isEndOfStream = endOfStream;
	}	

	public void enableLostBytesLogging(boolean enable) {

		this.lostBytesLogging = enable;
	}

	public void initFrameCounter() {

		frameCounter = 0;
		bytesLost = 0;
	}

	protected void incFrameCounter() {

		frameCounter++;
	}
	
	protected void startReadingTelemetry(ReadTelem readTelem) {

		// Clears any half-found header and old lost bytes so a restart begins a fresh search.
		setSyncFound(false);
		lostBytes = new byte [0];
		InstrumentPackage instrPackage = 
				getTelemetrytManager().getAttachedPackage(this);
		// No thread is started when no instrument package is attached to this source.
		if (instrPackage != null) {
			logAcqusistionStarted();
			String threadID = "ReadTelem_" + instrPackage.getIdentifier();
			readThread = new Thread(readTelem, threadID);
			getReadThread().start();
		}
	}	
	
	protected synchronized void stopReadingTelemetry(ReadTelem readTelem) {

		if (getReadThread() != null) {
			readTelem.setDoneReading(true);
			getReadThread().interrupt();	
			readThread = null;
		}
		// Lost bytes still pending when reading stops are reported to the listener and logged
		// rather than carried into the next start.
		if (bytesLost != 0) {
			boolean doNotify = true;
			handleLostBytes(doNotify);
		}
		logAcqusistionStopped();			
	}
	
	public Thread getReadThread() {
		
		return this.readThread;
	}
	
	public void setReadThread(Thread thread) {
		
		readThread = thread;
	}

	private void setSyncFound(boolean flag) {

		syncFound = flag;
	}

	private boolean syncIsFound() {

		return syncFound;
	}

	public void abortReadText() {

		doAbortRead = true;
	}

	public boolean isReadAborted() {

		return readAborted;
	}

	public void abortRecvCommandResponse() {

		if (receiver != null) {
			receiver.abortRecvResponse();
		}
	}

	protected synchronized void logAcqusistionStarted() {

		Collection<TelemetryFrameDefn> attachedFrames
			= telemMan.getAttachedFrames(this).values();

		for (TelemetryFrameDefn frameDefn : attachedFrames) {
			// Resets each attached frame definition's counter so frame numbers restart with every
			// acquisition.
			frameDefn.setFrameCounter(0);
			// The header is decoded as UTF-8 only when info logging is on, so the arguments are
			// not built otherwise.
			if (EventLog.instance().isInfoEnabled()) {
				Object []args = new Object[2];
				args[0] = frameDefn.getIdentifier();
				args[1] = new String(frameDefn.getHeader(),
									 StandardCharsets.UTF_8);
				EventLog.instance().info(LogMessage.M400, getNodeID(), args);
			}
		}
	}
	
	protected synchronized void logAcqusistionStopped() {

		Collection<TelemetryFrameDefn> attachedFrames
			= telemMan.getAttachedFrames(this).values();

		for (TelemetryFrameDefn frameDefn : attachedFrames) {
			EventLog.instance().info (LogMessage.M401, getNodeID(),
				frameDefn.getIdentifier());
		}
	}

	/**
	 * Scans buffered bytes for the first complete header of any attached frame and returns how
	 * many bytes precede it. When several frames are attached, each byte is compared with the
	 * first header byte of every frame in key order before the next byte is read; allChecked marks
	 * a full pass. On a mismatch inside a header the buffer is rewound to just after the byte
	 * where that match began, so overlapping starts are not skipped. Example with header "AB" and
	 * bytes "xyAB": dataCount ends at 4 and syncCount at 2, so 2 lost bytes are returned.
	 */
	private int headerSynchronize(
		SortedMap<String, TelemetryFrameDefn> allFrames) {

		boolean allChecked = true, multiSyncs = false;
		byte byteCheck = 0, bufCheck = 0;
		int nextIndex = -1, bufIndex = 0, dataCount = 0,
			bufCount = 0, syncCount = 0;
			
		Iterator<TelemetryFrameDefn> setIterator = 
			allFrames.values().iterator();
			
		// No attached frames means nothing can be found, so no bytes are counted as lost.
		if (!setIterator.hasNext()) {
			return 0;
		}
			
		TelemetryFrameDefn curFrame = setIterator.next();
		byte []bytesSync = curFrame.getHeader();
		int syncLength = bytesSync.length;
		
		if (allFrames.values().size() > 1) {
			multiSyncs = true;
		}
				
		while (!syncIsFound()) {

			// A new byte is read only after a full pass over all headers or while inside a header
			// match; otherwise the same byte is retried against the next header.
			if ((allChecked && (syncCount == 0)) || (syncCount > 0)) {
				
				byteCheck = (byte) dataBuffer.nextByte();
				dataCount++;
					
				if (dataBuffer.hasNext()) {
					nextIndex = dataBuffer.nextIndex();
				} else {
					nextIndex = -1;
				}
			}
			
			if (byteCheck == bytesSync[syncCount]) {
				
				// Records the read position after the first matched byte, along with the byte and
				// the count, so a failed partial match can be undone.
				if (syncCount == 0) {
					bufIndex = nextIndex;
					bufCheck = byteCheck;
					bufCount = dataCount;
				}
				
				if (++syncCount == syncLength) {
					
					setSyncFound(true);
					syncFrame = curFrame;
				}
				
			} else if (syncCount != 0) {
				
				// A bufIndex of -1 means the first matched byte was the last one buffered, leaving
				// no position to rewind to.
				if (bufIndex != -1) {
					dataBuffer.resetBuffer(bufIndex);	
				}
				nextIndex = bufIndex;
				byteCheck = bufCheck;
				dataCount = bufCount;
				syncCount = 0;
			}
			
			if (multiSyncs && (syncCount == 0)) {
				
				// After the last header, wrap to the first and mark the pass complete so the next
				// byte gets read.
				if (!setIterator.hasNext()) {
					allChecked = true;
					setIterator = allFrames.values().iterator();
					curFrame = setIterator.next();

				} else {
					allChecked = false;
					if (setIterator.hasNext()) {
						curFrame = setIterator.next();
					}
				}
				
				bytesSync = curFrame.getHeader();
				syncLength = bytesSync.length;
			}
			
			// Stops when the buffer is exhausted; a partial match left here keeps syncCount above
			// zero, so its bytes are not counted as lost.
			if ((allChecked || (syncCount > 0)) && (nextIndex == -1)) {
				break;
			}
		}
		
		//Bytes lost are the bytes read before the (possibly partial) header
		return (dataCount - syncCount);
	}

	/**
	 * Counts bytes from the current read position up to and including the frame's terminator, then
	 * calls resetBuffer before the frame is taken. Returns 0 when no terminator is buffered yet.
	 * Example with terminator {0x0D,0x0A} and buffered bytes 'a','b',0x0D,0x0A: the match
	 * completes on the fourth byte and 4 is returned.
	 */
	private int terminatorSynchronize(VariableFrameDefn varFrame) {

		boolean termFound = false; 
		int frameLength = 0;
		byte []frameTerm = varFrame.getTerminator();
		int termLength = frameTerm.length;

		while (!termFound && dataBuffer.hasNext()) {

			byte byteCheck = (byte) dataBuffer.nextByte();
			frameLength++;

			if (byteCheck == frameTerm[termSyncIndex++]) {

	    		if (termSyncIndex == termLength) {
					termSyncIndex = 0;
					termFound = true;					
				}				  			
	  		
			} else if (byteCheck == frameTerm[0]) {

				//Set sync index to 1 and check length since termLength may be 
				//of size 1
				termSyncIndex = 1;

				if (termSyncIndex == termLength) {
		  			termSyncIndex = 0;
		  			termFound = true;		  			
				}

			} else {
				termSyncIndex = 0;
			}
		}
		dataBuffer.resetBuffer();

		// A length of zero tells the caller the frame is incomplete.
		if (!termFound) {
			frameLength = 0;
		}		
		return frameLength;
	}

	/**
	 * Returns the synchronized frame's length once that many bytes are buffered, else 0. Any
	 * definition that is not fixed-length is treated as terminator-ended. A 0 leaves syncFound
	 * set, so the next call resumes here without searching for the header again.
	 */
	private int completeFrameRead() {

		int frameLength;

		if (syncFrame instanceof FixedFrameDefn) {
			
			FixedFrameDefn fixFrame = (FixedFrameDefn)syncFrame;
			frameLength = fixFrame.getFrameLength();
		
		} else {
			
			VariableFrameDefn varFrame = (VariableFrameDefn)syncFrame;
			frameLength = terminatorSynchronize(varFrame);
			if (frameLength == 0) {
				return 0;
			}
		}
		
		if (dataBuffer.size() < frameLength) {
			return 0;
		}			
		return frameLength;
	}

	/**
	 * True when the stamp's bytes are buffered, or when end of stream is flagged so no more bytes
	 * are expected.
	 */
	private boolean completeTimeStampRead(BinaryTimeStamp stampDefn) {

		boolean isRead = true;
		int stampLength = stampDefn.getLength();

		if (!isEndOfStream && (dataBuffer.size() < stampLength)) {
			isRead = false;
  		}
		return isRead;
	}

	/**
	 * Reads an ASCII stamp from the tail of the lost bytes, that is, the bytes just before the
	 * header. Example: with 10 lost bytes and a 4-byte stamp, indices 6 to 9 are copied. An
	 * in-range stamp is deducted from bytesLost because those bytes were not really lost. An
	 * out-of-range or unparsable stamp yields null after a warning.
	 */
	private Date getPrependedTimeStamp(AsciiTimeStamp stampDefn) {

		byte []stampBytes;
		Date stampDate = null;
		int stampLength = stampDefn.getLength();

		if (lostBytes.length >= stampLength) {			

	  		int from = lostBytes.length - stampLength;
	  		int to = lostBytes.length;			
	  		stampBytes = Arrays.copyOfRange(lostBytes, from, to);
	  		lostBytes = new byte [0];
	  		
	  		// A zero-length stamp definition copies nothing, so no date is parsed.
	  		if (stampBytes.length == 0) {
	  			return stampDate;
	  		}
	  		
			try {				

				stampDate = stampDefn.convertToDate(stampBytes);
				
				if (TimeStampDefn.isWithinValidRange(stampDate)) {
					bytesLost -= stampLength;
				} else {
					Object []params = new Object[2];
					params[0] = frameCounter;
					params[1] = stampDate;
					EventLog.instance().warn (LogMessage.M4401, getNodeID(),
						params);
					stampDate = null;
				}
			
			} catch (ParseException prEx) {
				EventLog.instance().warn(LogMessage.M4402, getNodeID(),
					frameCounter);
			}
		}		
		return stampDate;
	}

	/**
	 * Converts the bytes right after the frame into a date, and calls getByteArray to take them
	 * from the buffer only for an in-range date. An out-of-range date is logged and returned as
	 * null; conversion errors propagate to the caller.
	 */
	private Date getAppendedTimeStamp(BinaryTimeStamp stampDefn)
		throws Exception {

		byte []stampBytes;
		Date stampDate;

		stampBytes = dataBuffer.copyBytes(stampDefn.getLength());
		stampDate = stampDefn.convertToDate(stampBytes);

		if (TimeStampDefn.isWithinValidRange(stampDate)) {
			dataBuffer.getByteArray(stampDefn.getLength());
		} else {
			Object []params = new Object[2];
			params[0] = frameCounter;
			params[1] = stampDate;
			EventLog.instance().warn (LogMessage.M4400, getNodeID(),
				params);
			stampDate = null;
		}
		return stampDate;
	}

	/**
	 * Builds a frame stamped with the current time, taking frameLength bytes out of the buffer.
	 */
	private TelemetryFrame getTelemetryFrame(int frameLength) {

		TelemetryFrame telemFrame;

		Date stampTime = new Date();
		byte []frameHeader = syncFrame.getHeader();
		byte []frameBytes = dataBuffer.getByteArray(frameLength);
		telemFrame = new RawTelemetryFrame(stampTime,
			frameHeader, frameBytes, getIdentifier(), syncFrame);
		return telemFrame;
	}


	/**
	 * Builds a time-stamped frame, or returns null when the stamp is not yet buffered. An ASCII
	 * definition is read from the bytes before the header, falling back to an appended stamp in
	 * SAT_STAMP_DEFN's format. A binary definition is read after the frame. A conversion failure
	 * keeps the frame with a null stamp.
	 */
	private TelemetryFrame getTelemetryFrame(TimeStampDefn stampDefn, 
		int frameLength) {

		TelemetryFrame telemFrame = null;
		Date stampTime = null;  		
		byte []frameBytes;			

		if (stampDefn instanceof AsciiTimeStamp) {

			AsciiTimeStamp ascStampDefn = (AsciiTimeStamp) stampDefn;
			stampTime = getPrependedTimeStamp (ascStampDefn);
			frameBytes = dataBuffer.getByteArray(frameLength);
		
			if (stampTime == null) {
				if (completeTimeStampRead(SAT_STAMP_DEFN)) {
					try {
						stampTime = getAppendedTimeStamp(SAT_STAMP_DEFN);
					} catch (Exception ex) {
						//Frame is kept without a time stamp
					}
				} else {
					// Puts the frame bytes back so the whole frame is read again once the stamp
					// arrives.
					dataBuffer.ungetByteArray(frameBytes);
					return telemFrame;
				}
			}

		} else {

			BinaryTimeStamp binStampDefn = (BinaryTimeStamp) stampDefn;
			frameBytes = dataBuffer.getByteArray(frameLength);

  			if (completeTimeStampRead(binStampDefn)) {
	  			try {
	  				stampTime = getAppendedTimeStamp(binStampDefn);
	  			} catch (Exception ex) {
	  				//Frame is kept without a time stamp
	  			}
	  		} else {
	  			dataBuffer.ungetByteArray(frameBytes);
	  			return telemFrame;
	  		}
		}

		telemFrame = new RawTelemetryFrame(stampTime, 
			syncFrame.getHeader(), frameBytes, getIdentifier(), syncFrame);
		return telemFrame;
	}

	private void logLostBytes(byte []bytes) {

		LostBytesLog lostBytesLog = LostBytesLog.instance();
			lostBytesLog.log(identifier, bytes, frameCounter);
	}

	/**
	 * Reports and clears the pending lost bytes. The listener gets the count only when doNotify is
	 * set. The first occurrence of each count goes to the event log, at info level before any
	 * frame and as a warning afterwards; repeats go to trace only.
	 */
	private void handleLostBytes(boolean doNotify) {

		if (doNotify) {
			telemMan.getFrontEndListener().sourceLostByteCount
					(this, (int) bytesLost);
		}

		if (!lostBytesCounter.contains(bytesLost)) {

			Object []params = new Object [3];
			params[0] = bytesLost;
			params[1] = frameCounter;
			params[2] = getIdentifier();

			if (frameCounter == 0) {	
				EventLog.instance().info(LogMessage.M405, getNodeID(), params);

			} else {
				EventLog.instance().warn(LogMessage.M6400, getNodeID(), params);
			}

			//Add only once per lost bytes length for each source.
			lostBytesCounter.add(bytesLost);

		} else {
			EventLog.instance().trace(
					"Lost " + bytesLost + " telemetry bytes processing "
					+ getIdentifier() + " at frame "
					+ frameCounter + ".", getNodeID());
		}			

		if (lostBytesLogging) {
			logLostBytes(lostBytes);
		}
		lostBytes = new byte[0];
		bytesLost = 0;
	}

	/**
	 * Moves lostCount bytes from the buffer onto lostBytes. Once lostBytes has reached
	 * MAX_LOST_BYTES_SIZE, it is logged (if enabled) and restarted first, so it can exceed the
	 * limit by one chunk. Example: 1000 held plus 50 gives 1050, and the next call flushes it.
	 */
	private void updateLostBytesBuffer(int lostCount) {

		byte []lostData = dataBuffer.getByteArray(lostCount);
		if (lostBytes.length >= MAX_LOST_BYTES_SIZE) {
			if (lostBytesLogging) {
				logLostBytes(lostBytes);
			}
			lostBytes = new byte [0];
		}

		int prevLength = lostBytes.length;
		int currLength = lostData.length;
		lostBytes = Arrays.copyOf(lostBytes, prevLength + currLength);
		System.arraycopy(lostData, 0, lostBytes, prevLength, currLength);
	}

	/***
	 *	Adds the received bytes to the data buffer and dispatches every
	 *  complete frame that can be synchronized in it.
	***/
	public void frameSynchronize(byte []commBuffer, int numBytes) {

		SortedMap<String, TelemetryFrameDefn> allFrames =
			telemMan.getAttachedFrames(this);

		// With no frame definitions attached, incoming data is discarded and all sync state is
		// reset.
		if (allFrames.isEmpty()) {
			dataBuffer.clearBuffer();
			setSyncFound(false);
			setEndOfStream(false);
			return;
		}

		//Add bytes to the circular buffer, which keeps bytes across reads
		//so as to synchronize frames
		for (int i = 0; i < numBytes; i++) {
			// A full buffer drops everything buffered, including a half-matched header or
			// terminator, and then keeps adding the remaining bytes.
			if (!dataBuffer.addByte(commBuffer[i])) {
				EventLog.instance().warn (LogMessage.M6401, getNodeID(),
					dataBuffer.size());
				dataBuffer.clearBuffer();
				termSyncIndex = 0;
				setSyncFound(false);
			}
		}

		while (dataBuffer.hasNext()) {

			// When a header was found on an earlier call, the search is skipped and the pending
			// frame is completed.
			if (!syncIsFound()) {

				//Search for frame headers in buffer and return count of any
				//lost bytes prior to a synchronized frame
				int lostCount = headerSynchronize(allFrames);
				dataBuffer.resetBuffer();

				//Update length of lost bytes buffer and total number of lost
				//bytes
				if (lostCount > 0) {
					updateLostBytesBuffer(lostCount);
					bytesLost += lostCount;
				}
			}

			if (!syncIsFound()) {
				break;
			}

			//Complete search for full frame, whether fixed length or terminated
			int frameLength = completeFrameRead();			
			// Frame not yet complete; sync is kept while waiting for more bytes.
			if (frameLength == 0) {
				break;
			}

			//Initialize frame and put on dispatch queue
			TelemetryFrame telemFrame;			
			TimeStampDefn stampDefn = syncFrame.getTimeStampDefn();

			if (timeStamped && (stampDefn != null)) {

				telemFrame = getTelemetryFrame(stampDefn, frameLength);
				// Stamp not yet buffered; the frame bytes were put back and are retried on the
				// next call.
				if (telemFrame == null) {
					break;
				}

			} else {

				telemFrame = getTelemetryFrame(frameLength);
			}

			addFrameToDispatchQueue(telemFrame);			
			// Cleared so the next iteration searches for a new header.
			setSyncFound(false);

			//bytesLost refers to the lost bytes before the last synchronized
			//frame. These are compiled onto lostBytes.
			if (bytesLost != 0) {

				// Lost bytes before the first frame are logged but not sent to the listener.
				boolean doNotify = (frameCounter > 0);
				handleLostBytes(doNotify);
			}

			incFrameCounter();
			syncFrame.incFrameCounter();
			telemMan.getFrontEndListener().sourceFrameCount(
					this, 
					frameCounter, 
					telemFrame.getTotalLength()
			);
		}
		// End of stream only relaxes the stamp-length check for the call that follows its being
		// set.
		setEndOfStream(false);
	}

	/**
	 * Sleeps frameDelay milliseconds after each frame to pace dispatch; an interrupt just cuts the
	 * pause short.
	 */
	private void addFrameToDispatchQueue (TelemetryFrame telemFrame) {

		telemMan.getScienceQueue().addFrame(telemFrame);			

		try {
			Thread.sleep(frameDelay);
		} catch (InterruptedException intEx) {}
	}

	/**
	 * Queues a frame built from an already separated header and data, bypassing synchronization.
	 * An unknown frameDefnId drops the frame without notice, and timeStampMS is truncated to whole
	 * milliseconds.
	 */
	public void addFrameToDispatchQueue(double timeStampMS, 
		String frameHeader, byte []frameData, String frameDefnId) {

		TelemetryFrameDefn frameDefn =
			telemMan.getAttachedFrames(this).get(frameDefnId);
			
		if (frameDefn != null) {
			
			Date stampTime = new Date((long)timeStampMS);
			byte []headerBytes = frameHeader.getBytes(StandardCharsets.UTF_8);

			TelemetryFrame frame = new RawTelemetryFrame(stampTime, 
				headerBytes, frameData, frameDefn);

			telemMan.getScienceQueue().addFrame(frame);
		}
	}
}
