package com.lorremex.shared;

import com.lorremex.dacnet.destination.FileDestination;
import com.lorremex.dacnet.destination.TelemetryDestination;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.source.TelemetrySource;
import com.lorremex.dacnet.tam.FrontEndListener;
import com.lorremex.dacnet.tam.TelemetryManager;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;

import java.util.Collection;
import java.util.Date;
import java.util.TreeMap;

/**
 * This class uses a telemetry manager to process frames of raw data received
 * from the source. 
 */
public abstract class DataAcquisition implements FrontEndListener
{
	/**
	 * Created in the constructor with this object as its front-end listener, so the telemetry
	 * callbacks below arrive here or in subclass overrides.
	 */
	protected TelemetryManager telemetryManager;
	
	/**
	 * A DacnetException from creating or configuring the manager is rethrown as
	 * SharedCoreException M6600, so no instance exists without a manager.
	 */
	public DataAcquisition() throws SharedCoreException
	{
		try
		{
			// Create a new telemetry manager.
			telemetryManager = new TelemetryManager(this);
			
			// Enable frame counter verification.
			telemetryManager.enableVerifyFrameCounter(true);
		}
		catch (DacnetException dacEx)
		{
			throw new SharedCoreException(LogMessage.M6600, dacEx);
		}
	}
	
	public void shutDown()
	{
		// Delegates to the manager; call it once acquisition and logging are finished.
		telemetryManager.shutDown();
		
	}
	
	/**
	 * This method adds the instrument package to the telemetry manager as well
	 * as attaches it to the telemetry source. Instrument packages must be "setup"
	 * prior to their use.
	 * 
	 * @param instrumentPackage
	 * @param telemSource
	 */
	public void setup(InstrumentPackage instrumentPackage, TelemetrySource telemSource)
	{	    
        EventLog.instance().debug("Entering DataAcquisition method setup", "SharedLib");
		// The package must be registered before it can be attached, because attachPackage looks it
		// up by identifier.
		telemetryManager.addSciencePackage(instrumentPackage);
		telemetryManager.attachPackage(instrumentPackage.getIdentifier(), telemSource);
	}
	
	/**
	 * This method detaches an instrument package from the telemetry source and
	 * removes the instrument package from the telemetry manager.
	 * 
	 * @param instrumentPackage
	 */
	public void takedown(InstrumentPackage instrumentPackage)
	{	    
        EventLog.instance().debug("Entering DataAcquisition method takedown", "SharedLib");
		// Reverses setup: detach from the source first, then remove the package from the manager.
		telemetryManager.detachPackage(instrumentPackage.getIdentifier());
		telemetryManager.removeSciencePackage(instrumentPackage.getIdentifier());
	}
	
	/**
	 * This method instructs the telemetry manager to start acquisition on the
	 * supplied instrument package.
	 * 
	 * @param instrumentPackage
	 */
	public void start(InstrumentPackage instrumentPackage)
	{	    
        EventLog.instance().debug("Entering DataAcquisition method start", "SharedLib");
		telemetryManager.startAcquisition(instrumentPackage.getIdentifier());
	}
	
	/**
	 * This method instructs the telemetry manager to stop acquisition on the
	 * supplied instrument package.
	 * 
	 * @param instrumentPackage
	 */
	public void stop(InstrumentPackage instrumentPackage)
	{	    
        EventLog.instance().debug("Entering DataAcquisition method stop", "SharedLib");
		telemetryManager.stopAcquisition(instrumentPackage.getIdentifier());		
	}

	
	/**
	 * Callback used to pass on the next light spectrum data to be acted upon.
	 */
	public abstract void processLightSpectrumData(TreeMap<Double,Long>spectrum);	
	
	/**
	 * Callback used to pass on the next light spectrum data, together with a
	 * dark average, to be acted upon.
	 */
	public abstract void processLightSpectrumData(TreeMap<Double,Long>spectrum, Long darkAvg);	
	
	/**
	 * Callback used to pass on the next dark spectrum data to be acted upon.
	 */
	public abstract void processDarkSpectrumData(TreeMap<Double,Long>spectrum);	

	/**
	 * Callback used to pass on the next instantaneous sensor value to update.
	 */
	public abstract void pushSensorValue(Sensor sensor, Long value);		
	
    /**
     * Empty defaults for the listener callbacks; subclasses override only the ones they need.
     */
    public void sourceLostByteCount(TelemetrySource telemSource, int byteCount)
    {	    
    }

    public void sourceFrameCount(TelemetrySource telemSource, long frameCount, int frameLength)
    {   
    }
    
    public void loggedFrameCount(TelemetryDestination telemDestin, long frameCount)
    {	    
    }

    public void acquireStopped(InstrumentPackage instrPkg, long duration)
    {	    
    	
    }

    public void writeLogFileHeader(FileDestination logFile, Date startTime, InstrumentPackage instrPkg, Collection<String> instrIdentList) {	    
    }

}
