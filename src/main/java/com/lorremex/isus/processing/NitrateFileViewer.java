package com.lorremex.isus.processing;

import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.FileDataViewer;
import com.lorremex.shared.dataviewer.FileFrameReader;
import com.lorremex.shared.listener.FrameCountListener;
import com.lorremex.shared.util.SharedCoreException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A specialized FileDataViewer that routes frames to the registered
 * data consumers
 */
public class NitrateFileViewer extends FileDataViewer
{
    /** The registered consumers */
    private final Collection<ParsedFrameConsumer> consumers;

    /**
     * Create a new file data viewer
     * 
     * @param frameReader
     *            the source of telemetry frames
     * @param instrumentPkg
     *            the package registering the data viewer
     * @param acqDataListener
     *            the data acquisition listener
     * @param enableChecksum
     *            whether frame checksums are verified
     */
    public NitrateFileViewer(FileFrameReader frameReader, InstrumentPackage instrumentPkg, FrameCountListener acqDataListener, boolean enableChecksum)
                    throws SharedCoreException
    {
        // The superclass constructor runs first, so consumers is still null while it runs.
        super(frameReader, instrumentPkg, acqDataListener, null);

        // set manager's checksum and framecounter properties
        telemetryManager.enableVerifyFrameCheckSum(enableChecksum);
        // Frame counters are always checked. Only checksum checking follows enableChecksum.
        telemetryManager.enableVerifyFrameCounter(true);
        telemetryManager.enableApplyOpticImmersion(true);

        consumers = new ArrayList<ParsedFrameConsumer>();
    }

    /**
     * Adds the consumer to the list of consumers for each
     * frame in the instrument package
     * 
     * @param consumer the consumer of the frames to be registered
     */
    public void addComsumer(ParsedFrameConsumer consumer)
    {
       // Duplicates are kept, so a consumer added twice is registered twice. A consumer added
       // after registration has run is not registered until registerFrameConsumers runs again.
       consumers.add(consumer);
    }
    
    /**
     * Removes the consumer from the list of current consumers
     * 
     * @param consumer the consumer of the frames to be unregistered
     */
    public void removeComsumer(ParsedFrameConsumer consumer)
    {
       // Only the first matching entry is removed.
       consumers.remove(consumer);
    }
    
   /*
    * (non-Javadoc)
    * 
    * @see com.lorremex.shared.FileDataViewer#registerFrameConsumers()
    */
   protected void registerFrameConsumers()
   {
      // Each consumer is registered for every frame of every instrument in the package, not only
      // the frames it handles.
      for(ParsedFrameConsumer consumer: consumers)
      {
         EventLog.instance().debug("In register method", "NitrateLib");
         for(Instrument instr : instrumentPkg.getInstruments())
         {
            for(TelemetryFrameDefn frame : instr.getFrameDefns())
            {
               telemetryManager.registerFrameConsumer(consumer, instr.getIdentifier(), frame.getIdentifier(), true);
            }
         }
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.lorremex.shared.FileDataViewer#unregisterFrameConsumers()
    */
    protected void unregisterFrameConsumers()
    {
       for(ParsedFrameConsumer consumer: consumers)
       {
          EventLog.instance().debug("In unregister method", "NitrateLib");
          for(Instrument instr : instrumentPkg.getInstruments())
          {
             for(TelemetryFrameDefn frame : instr.getFrameDefns())
             {
                // This is the same loop as registration with the flag set to false, so it covers
                // exactly the same instrument and frame pairs.
                telemetryManager.registerFrameConsumer(consumer, instr.getIdentifier(), frame.getIdentifier(), false);
             }
          }
       }
    }

   public void pushSensorValue(Sensor sensor, Long humidity)
   {
      
   }
}
