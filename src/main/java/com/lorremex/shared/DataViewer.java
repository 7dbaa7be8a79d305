/*
 * Builds on DataAcquisition to view and log the frames of one instrument package. The constructor
 * lets the superclass create the telemetry manager, picks the instrument used for naming log
 * files, and hands that same manager to a DataLogger. The log file setup methods create
 * raw-suffixed destinations and register them with that logger. Source frame counts and lost bytes
 * reach every FrameCountListener, and when acquisition stops, frame consumers are unregistered,
 * listeners are told, and the package is taken down. Subclasses supply consumer registration and
 * the start and stop of acquisition.
 */
package com.lorremex.shared;

import com.lorremex.dacnet.destination.FileDestination;
import com.lorremex.dacnet.destination.TelemetryDestination;
import com.lorremex.dacnet.destination.header.SensorHeaderRecord;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.source.TelemetrySource;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.listener.FrameCountListener;
import com.lorremex.shared.listener.LogFileListener;
import com.lorremex.shared.logdata.LogDataFileHeader;
import com.lorremex.shared.util.SharedCoreException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

/**
 * This class uses a telemetry manager to process frames of raw data received
 * from the source. This processing is known as "viewing".
 */
public abstract class DataViewer extends DataAcquisition
{
	// The suffix associated with the raw data log file.
	public static final String RAW_LOG_SUFFIX = "_raw";
	
	// The suffix associated with the processed data log file.
	public static final String PRO_LOG_SUFFIX = "_pro";

	/**
	 * May be null when the collection constructor is given null; the callbacks below check for
	 * that.
	 */
	private Collection<FrameCountListener> acqDataListeners;
	
	protected InstrumentPackage instrumentPkg;

	/**
	 * The light spectrum data frame "template" that specifies its data field
	 * identifiers, formats, etc.
	 */
	protected TelemetryFrameDefn lightFrameDefn;
	
	/**
	 * The dark spectrum data frame "template" that specifies its data field
	 * identifiers, formats, etc.
	 */
	protected TelemetryFrameDefn darkFrameDefn;
	
	/**
	 * Kept here and also passed to the logger by setLogDataFileHeader, so both hold the same
	 * header.
	 */
	protected LogDataFileHeader fileHeader;
	
	/**
	 * Chosen in the constructor and read by setSingleDataLogFile for its serial number; it stays
	 * null when no instrument matches and every instrument is a file header.
	 */
	protected Instrument instrument;

	/**
	 * The class that encapsulates the logging of data.
	 */
	protected DataLogger logger;
		
	/**
	 * 
	 * @param instrumentPkg
	 * @param acqDataListeners
	 * @param logFileListener
	 * @throws SharedCoreException
	 */
	public DataViewer(InstrumentPackage instrumentPkg, Collection<FrameCountListener> acqDataListeners, LogFileListener logFileListener) throws SharedCoreException
	{
		// super() creates the telemetry manager, which must exist before the DataLogger below is
		// given it.
		super();
		this.instrumentPkg = instrumentPkg;
		this.acqDataListeners = acqDataListeners;
		
		// Find the instrument whose identifier matches the package identifier. If there is none,
		// use the first instrument in the package that is not a file header.
		instrument = instrumentPkg.getInstrument(instrumentPkg.getIdentifier());
		if(instrument == null)
		{
			Collection<Instrument> pkgInstruments = instrumentPkg.getInstruments();
			for(Instrument pkgInstrument : pkgInstruments)
			{
				// The first instrument that is not a file header, in the order getInstruments
				// returns, is taken.
				if(!(pkgInstrument.getInstrumentType().equals("FILE-HEADER")))
				{
					instrument = pkgInstrument;
					break;
				}
			}
		}

		// The logger shares this viewer's telemetry manager, so the files it opens are fed by the
		// same acquisition.
		logger = new DataLogger(telemetryManager, instrumentPkg, logFileListener);
	}
	
	public DataViewer(InstrumentPackage instrumentPkg, FrameCountListener acqDataListener, LogFileListener logFileListener) throws SharedCoreException
	{
		this(instrumentPkg, createListenerList(acqDataListener), logFileListener);
	}

	/**
	 * A null listener yields an empty list rather than null, so later addAcqDataListener calls
	 * have a list to add to.
	 */
	private static Collection<FrameCountListener> createListenerList(FrameCountListener listener)
	{
		ArrayList<FrameCountListener> listenerList = new ArrayList<FrameCountListener>();
		if(listener != null)
		{
			listenerList.add(listener);
		}
		return listenerList;
	}

	/**
	 * All frame definitions go to one non-appending binary file named from the instrument serial:
	 * base run with serial 42 gives run-42_raw.bin.
	 */
	public void setSingleDataLogFile(String baseName, File logDir, boolean timeStamp)
	{
		FileDestination logFileDestin = DataLogger.createFileDestination(instrument, baseName, RAW_LOG_SUFFIX, DataLogger.BIN_LOG_EXT, logDir, timeStamp, false);
		logger.addDataLogFile(logFileDestin);
	}
	
	/**
	 * Each frame definition gets its own non-appending file, .csv for ASCII definitions and .bin
	 * otherwise.
	 */
	public void setPerFrameDataLogFiles(String baseName, File logDir, boolean timeStamp)
	{
		for (TelemetryFrameDefn frameDefn : instrumentPkg.getTelemetryFrameDefns())
		{
		    FileDestination logFileDestin = DataLogger.createFileDestination(frameDefn, baseName, RAW_LOG_SUFFIX, logDir, timeStamp, false);
		    logger.addDataLogFile(logFileDestin, frameDefn);
		}
	}
	
	public void setLogDataFileHeader(LogDataFileHeader fileHeader)
	{
		this.fileHeader = fileHeader;
		logger.setLogDataFileHeader(fileHeader);
	}

	public InstrumentPackage getInstrumentPackage() {
		return instrumentPkg;
	}

	public Instrument getInstrument() {
		return instrument;
	}

	public DataLogger getLogger() {
		return logger;
	}

	public void addAcqDataListener(FrameCountListener acqDataListener)
	{
		acqDataListeners.add(acqDataListener);
	}
	
	/**
	 * 
	 * @param sensorRecords
	 */
	protected void registerHeaderRecordConsumers(ArrayList<SensorHeaderRecord> sensorRecords)
	{
		// Each sensor header record becomes a consumer of the frame definition it reports, so it
		// receives those frames; the unregister method below reverses this with the same loop.
		boolean register = true;
		// The sensor records must be consumers of telemetry data.
		for(SensorHeaderRecord headerRecord : sensorRecords) 
		{
			TelemetryFrameDefn frameDefn = headerRecord.getFrameDefinition();
			telemetryManager.registerFrameConsumer(headerRecord, frameDefn, register);
		}
	}

	/**
	 * 
	 * @param sensorRecords
	 */
	protected void unregisterHeaderRecordConsumers(ArrayList<SensorHeaderRecord> sensorRecords)
	{
		boolean register = false;
		// The sensor records must be consumers of telemetry data.
		for(SensorHeaderRecord headerRecord : sensorRecords) 
		{
			TelemetryFrameDefn frameDefn = headerRecord.getFrameDefinition();
			telemetryManager.registerFrameConsumer(headerRecord, frameDefn, register);
		}
	}

	/**
	 * Called from acquireStopped before listeners are notified and the package is taken down.
	 */
	protected abstract void registerFrameConsumers();

	protected abstract void unregisterFrameConsumers();

    public abstract void startAcquisition() throws SharedCoreException;
	public abstract void stopAcquisition();
    
    
	/**
	 * These defaults only log at debug level; subclasses override them to use the spectra.
	 */
	@Override
	public void processLightSpectrumData(TreeMap<Double, Long> spectrum, Long darkAvg)
	{
	    EventLog.instance().debug("Entering method processLightSpectrumData", "SharedLib");
	}
    
	@Override
	public void processLightSpectrumData(TreeMap<Double, Long> spectrum)
	{
	    EventLog.instance().debug("Entering method processLightSpectrumData", "SharedLib");
	}
    
	@Override
	public void processDarkSpectrumData(TreeMap<Double, Long> spectrum)
	{
	    EventLog.instance().debug("Entering method processDarkSpectrumData", "SharedLib");
	}
	
    @Override
    public void sourceFrameCount(TelemetrySource telemSource, long frameCount, int frameLength)
    {
        if(acqDataListeners != null)
        {
            // Listeners receive the source identifier rather than the source object.
            String identifier = telemSource.getIdentifier();
            for(FrameCountListener acqDataListener : acqDataListeners)
            {
            	acqDataListener.sourceFrameCount(identifier, frameCount, frameLength);
            }
        }    
    }
 
    // Running total of bytes lost at the source.
    protected long totalLost;
    /**
     * totalLost is never reset in this class, so listeners get a running total: lost counts of 10
     * then 5 are reported as 10 then 15.
     */
    @Override
    public void sourceLostByteCount(TelemetrySource telemSource, int byteCount)
    {	    
        totalLost += byteCount;
        if(acqDataListeners != null)
        {
            String identifier = telemSource.getIdentifier();
            for(FrameCountListener acqDataListener : acqDataListeners)
            {
            	acqDataListener.sourceLostByteCount(identifier, totalLost);
            }
        }
    }
    
    @Override
    public void acquireStopped(InstrumentPackage instrPkg, long duration)
    {
        EventLog.instance().debug("called acquireStopped in DataViewer", "SharedLib");
        // Consumers are unregistered first, then listeners are told, and takedown last detaches
        // the package and removes it from the manager.
        unregisterFrameConsumers();
        if(acqDataListeners != null)
        {       
            for(FrameCountListener acqDataListener : acqDataListeners)
            {
            	acqDataListener.acquisitionStopped();
            }
        }
        EventLog.instance().debug("called takedown in DataViewer from acquireStopped", "SharedLib");
        takedown(instrPkg);
        EventLog.instance().debug("returned from takedown in DataViewer from acquireStopped", "SharedLib");

    }
    
    /**
     * Delegates so the logger can pass the destination identifier on to its log file listener.
     */
    @Override
    public void loggedFrameCount(TelemetryDestination telemDestin, long frameCount)
    {	  
        logger.loggedFrameCount(telemDestin, frameCount);
    }
}
