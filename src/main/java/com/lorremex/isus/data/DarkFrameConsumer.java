package com.lorremex.isus.data;

import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.consumer.ParsedSensorData;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.destination.header.HeaderRecord;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.tam.TelemetryManager;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.DataAcquisition;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedUtils;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Hands each dark frame's spectrum to the acquisition as a map from wavelength to raw count. The
 * spectrum sensors are looked up from the first frame received, not in the constructor.
 */
public class DarkFrameConsumer implements ParsedFrameConsumer
{
   private Collection<TelemetryFrameDefn> frameDefns;
   
   private DataAcquisition acquisition;
   
   private Instrument instrument;
   
   private String spectrumName = null;
   
   private String darkAvgId = null;

   /**
    * An empty map means the sensors are not resolved yet and triggers the lookup on the next
    * frame. If a frame definition has no sensors for spectrumName, the lookup runs again on every
    * frame.
    */
   private SortedMap<Integer, Sensor> spectrumSensors;
   
   /**
    * Constructor for this class
    * 
    * @param acquisition
    * @param instrument
    * @param frameDefns
    * @param spectrumName
    * @param darkAvgId
    */
   public DarkFrameConsumer(DataAcquisition acquisition, Instrument instrument, Collection<TelemetryFrameDefn> frameDefns, 
                            String spectrumName, String darkAvgId)
   {
      this(acquisition, instrument, frameDefns, spectrumName);
      
      this.darkAvgId = darkAvgId;
   }
   
   /**
    * Constructor for this class
    * 
    * @param acquisition
    * @param instrument
    * @param frameDefns
    * @param spectrumName
    */
   public DarkFrameConsumer(DataAcquisition acquisition, Instrument instrument, Collection<TelemetryFrameDefn> frameDefns, 
                            String spectrumName)
   {
      this.acquisition = acquisition;
      this.instrument = instrument;
      this.frameDefns = frameDefns;
      this.spectrumName = spectrumName; 
      spectrumSensors = new TreeMap<Integer, Sensor>();
   }
   
   /**
    * Keeps only the sensors of the spectrumName group, keyed by sequence number. The dark average
    * sensor is taken out so its value is not read as a wavelength sample. It is removed only when
    * the group is non-empty and darkAvgId is set.
    */
   private void setSpectrumSensors(TelemetryFrameDefn frameDefn)
   {
      Map<String, Sensor> sensorMap = frameDefn.createSensorIDCache();
      
      spectrumSensors = frameDefn.getSensorSequenceMap(spectrumName);
      
      if (!spectrumSensors.isEmpty() && (darkAvgId != null))
      {
         Sensor darkAvgSensor = sensorMap.get(darkAvgId);

         // The map is keyed by sequence, so removal goes by the sensor's sequence number, not by
         // its ID.
         spectrumSensors.remove(darkAvgSensor.getSequence());
      }
   }
   
   /**
    * Registers as a consumer of the frames defined 
    * in frameDefns
    * 
    * @param telemMan
    * @param register
    */
   public void register(TelemetryManager telemMan, boolean register)
   {
      for(TelemetryFrameDefn frameDefn : frameDefns)
      {
         // The same flag goes to every frame definition, so one call acts on all of them alike.
         telemMan.registerFrameConsumer(this, frameDefn, register);
      }
   }

   /**
    * Gets the InstrumentPackage
    * 
    * @return InstrumentPackage
    */
   public InstrumentPackage getInstrumentPackage()
   {
      return instrument.getParent();
   }

   /**
    * Process the sensor values
    * 
    * @see com.lorremex.dacnet.consumer.ParsedFrameConsumer#pushSensorValues
    * @param frameID 
    *           the ID of the frame that was parsed 
    * @param sensorValues 
    *           the parsed sensor values (unfit coeff. and fitted sensor data)
    * @param timeStamp  
    *           the time stamp of the frame
    */
   public void pushSensorValues(String frameID, SortedMap<Integer, SensorValue> sensorValues, Date timeStamp)
   {
      // The frame definition is taken from the first frame's ID. That layout is then used for
      // every later frame, whatever its ID.
      if (spectrumSensors.isEmpty())
      {
         TelemetryFrameDefn frameDefn = instrument.getFrameDefn(frameID);
         
         setSpectrumSensors(frameDefn);
      }
      
      // A TreeMap sorts the spectrum by ascending wavelength, whatever the sequence order. If two
      // sensors share a wavelength, the later one in sequence order wins.
      TreeMap<Double, Long> spectrumValues = new TreeMap<Double, Long>();
      
      for (Sensor sensor : spectrumSensors.values())
      {
         // A sensor absent from this frame is skipped rather than sent as zero.
         ParsedSensorData sensorValue = (ParsedSensorData)sensorValues.get(sensor.getSequence());

         if (sensorValue != null)
         {
            Long longValue;
            
            Object value = sensorValue.getUnfitValue();

            // The unfit value may arrive as a Double or a Long. A Double is cut toward zero, so
            // 1234.9 becomes 1234.
            if (value instanceof Double)
            {
               longValue = ((Double) value).longValue();
            } 
            else
            {
               longValue = (Long)value;
            }
            
            String sensorId = sensorValue.getIdentifier();
            
            try
            {
               // The sensor identifier must be the wavelength as text, e.g. "217.5" gives 217.5.
               // Anything non-numeric is logged at debug level and left out of the spectrum.
               Double wavelength = new Double(sensorId);

               spectrumValues.put(wavelength, longValue);
            }
            catch (NumberFormatException nfEx)
            {
               EventLog.instance().debug("Invalid dark spectrum wavelength: " + sensorId, "NitrateLib");
            }
         }
      }
      
      // This runs for every frame, even when no wavelength was parsed and the map is empty.
      acquisition.processDarkSpectrumData(spectrumValues);
   }

   public void pushShutdownNotification(String frameID, long framesProcessed)
   {
      // nothing to be done here
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.lorremex.dacnet.consumer.ParsedFrameConsumer#
    * pushCheckSumFrameError(java.lang.String, byte[],
    * java.util.SortedMap, java.util.Date)
    */
   public void pushCheckSumFrameError(String frameID, byte[] rawFrame, SortedMap<Integer, SensorValue> values, Date timeStamp)
   {
      // The only log argument is the frame ID.
      Object[] args = new Object[1];
      args[0] = frameID;
      EventLog.instance().warn(LogMessage.M1530, "NitrateLib", args);
   }

   /**
    * Push the FrameCounterError to the log file
    * 
    * @param frameID
    *           the frameID
    * @param counterMissed
    *           if the counter was missed
    * @param values
    *           the sensor values of the frame
    * @param timeStamp
    *           the time stamp of the frame
    */
   public void pushFrameCounterError(String frameID, boolean counterMissed, SortedMap<Integer, SensorValue> values, Date timeStamp)
   {
      Object[] args = new Object[1];
      args[0] = frameID;
      EventLog.instance().warn(LogMessage.M1532, "NitrateLib", args);
   }

   /**
    * Push the InvalidFrameError to the log file
    * 
    * @param frameID
    *           the frameID
    * @param values
    *           the sensor values of the frame
    * @param timeStamp
    *           the time stamp of the frame
    */
   public void pushInvalidFrameError(String frameID, SortedMap<Integer, SensorValue> values, Date timeStamp)
   {
      Object[] args = new Object[1];
      args[0] = frameID;
      EventLog.instance().warn(LogMessage.M1534, "NitrateLib", args);
   }

   /**
    * Push the ErrorFrameValues to the log file
    * 
    * @param frameID
    *           the frameID
    * @param values
    *           the sensor values of the frame
    * @param timeStamp
    *           the time stamp of the frame
    */
   public void pushErrorFrameValues(String frameID, SortedMap<Integer, SensorValue> values, Date timeStamp)
   {
      // The second argument lists the sensors that carried errors in this frame.
      Object[] args = new Object[2];
      args[0] = frameID;
      args[1] = SharedUtils.getErrorSensors(values);
      EventLog.instance().warn(LogMessage.M1536, "NitrateLib", args);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.lorremex.dacnet.consumer.ParsedFrameConsumer#
    * pushFileHeaderRecord(com.lorremex.dacnet.destination.header.HeaderRecord)
    */
   public void pushFileHeaderRecord(HeaderRecord headerRecord)
   {
      // we aren't interested in this
   }
}
