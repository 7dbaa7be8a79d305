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
 * Hands each light frame's spectrum to the acquisition, with the dark average when one is
 * configured. It also forwards the humidity reading when one is configured.
 */
public class LightFrameConsumer implements ParsedFrameConsumer
{
   private Collection<TelemetryFrameDefn> frameDefns;
   
   private DataAcquisition acquisition;
   
   private Instrument instrument;
   
   private String spectrumName = null;

   private String darkAvgId = null;
   
   private String humidityId = null;

   private SortedMap<Integer, Sensor> spectrumSensors;

   /**
    * This stays null until the first frame resolves it, and also when no darkAvgId was given.
    * While null, the light spectrum is sent without a dark average.
    */
   private Sensor darkAvgSensor;
   
   /**
    * This stays null until the first frame resolves it, and also when no humidityId was given.
    * While null, no humidity value is pushed.
    */
   private Sensor humiditySensor;

   /**
    * Constructor for this class
    * 
    * @param acquisition
    * @param instrument
    * @param frameDefns
    * @param darkAvgId
    * @param humidityId
    * @param spectrumName
    */
   public LightFrameConsumer(DataAcquisition acquisition, Instrument instrument, 
                             Collection<TelemetryFrameDefn> frameDefns, String spectrumName,
                             String darkAvgId, String humidityId)
   {
      this(acquisition, instrument, frameDefns, spectrumName);

      this.darkAvgId = darkAvgId;
      this.humidityId = humidityId;
   }

   /**
    * Constructor for this class
    * 
    * @param acquisition
    * @param instrument
    * @param frameDefns
    * @param spectrumName
    */
   public LightFrameConsumer(DataAcquisition acquisition, Instrument instrument, 
                             Collection<TelemetryFrameDefn> frameDefns, String spectrumName)
   {
      this.acquisition = acquisition;
      this.instrument = instrument;
      this.frameDefns = frameDefns;
      this.spectrumName = spectrumName;

      spectrumSensors = new TreeMap<Integer, Sensor>();
   }

   /**
    * The dark average sensor is dropped from the spectrum group, as in the dark consumer. The
    * humidity sensor is looked up even when the spectrum group is empty.
    */
   private void setSpectrumSensors(TelemetryFrameDefn frameDefn)
   {
      Map<String, Sensor> sensorMap = frameDefn.createSensorIDCache();

      spectrumSensors = frameDefn.getSensorSequenceMap(spectrumName);

      if (!spectrumSensors.isEmpty() && (darkAvgId != null))
      {
         darkAvgSensor = sensorMap.get(darkAvgId);

         spectrumSensors.remove(darkAvgSensor.getSequence());
      }
      
      if (humidityId != null)
      {
         humiditySensor = sensorMap.get(humidityId);
      }
   }

   /**
    * Registers as a consumer of the frames defined in
    * frameDefns
    * 
    * @param telemMan
    * @param register
    */
   public void register(TelemetryManager telemMan, boolean register)
   {
      for (TelemetryFrameDefn frameDefn : frameDefns)
      {
         // The same flag goes to every frame definition, so one call acts on all of them alike.
         telemMan.registerFrameConsumer(this, frameDefn, register);
      }
   }

   /**
    * Gets the instrument package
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
      Long longValue;

      // The layout of the first frame's definition is used for every later frame.
      if (spectrumSensors.isEmpty())
      {
         TelemetryFrameDefn frameDefn = instrument.getFrameDefn(frameID);

         setSpectrumSensors(frameDefn);
      }
      
      // The map is sorted by ascending wavelength. A later sensor with the same wavelength
      // overwrites an earlier one.
      TreeMap<Double, Long> spectrumValues = new TreeMap<Double, Long>();
      
      for (Sensor sensor : spectrumSensors.values())
      {
         ParsedSensorData sensorValue = (ParsedSensorData)sensorValues.get(sensor.getSequence());
         
         if (sensorValue != null) {
            
            Object value = sensorValue.getUnfitValue();
   
            // The unfit value may arrive as a Double or a Long. A Double is cut toward zero, so
            // 987.6 becomes 987.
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
               // The sensor identifier must parse as the wavelength. A non-numeric identifier is
               // logged at debug level and skipped.
               Double wavelength = new Double(sensorId);

               spectrumValues.put(wavelength, longValue);
            }
            catch (NumberFormatException nfEx)
            {
               EventLog.instance().debug("Invalid light spectrum wavelength: " + sensorId, "NitrateLib");
            }
         }
      }

      // The two overloads differ only in whether a dark average goes along with the spectrum.
      if ((darkAvgSensor != null) && (sensorValues.get(darkAvgSensor.getSequence()) != null))
      {
         SensorValue sensorValue = sensorValues.get(darkAvgSensor.getSequence());

         // Unlike the spectrum samples, the dark average uses the sensor's value, not its unfit
         // value. A Double is cut toward zero.
         Object value = sensorValue.getValue();

         Long darkAvg;
         
         if (value instanceof Long)
         {
            darkAvg = (Long) value;
         } 
         else
         {
            darkAvg = ((Double)value).longValue();
         }
         
         acquisition.processLightSpectrumData(spectrumValues, darkAvg);
      }
      else
      {
         acquisition.processLightSpectrumData(spectrumValues);
      }
      
      //TODO what to do when humiditySensor is null??
      if ((humiditySensor != null) && (sensorValues.get(humiditySensor.getSequence()) != null))
      {
         // Humidity is pushed after the spectrum, using the sensor's value cut to a whole number.
         SensorValue sensorValue = sensorValues.get(humiditySensor.getSequence());

         Object value = sensorValue.getValue();

         Long humidityValue;
         
         if (value instanceof Long)
         {
            humidityValue = (Long) value;
         } 
         else
         {
            humidityValue = ((Double)value).longValue();
         }
         
         acquisition.pushSensorValue(humiditySensor, humidityValue);
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.lorremex.dacnet.consumer.ParsedFrameConsumer#pushShutdownNotification(java.lang.String, long)
    */
   public void pushShutdownNotification(String frameID, long framesProcessed)
   {
      // nothing to be done here
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.lorremex.dacnet.consumer.ParsedFrameConsumer#pushCheckSumFrameError(java.
    *      lang.String, byte[], java.util.SortedMap, java.util.Date)
    */
   public void pushCheckSumFrameError(String frameID, byte[] rawFrame, SortedMap<Integer, SensorValue> values, Date timeStamp)
   {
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
