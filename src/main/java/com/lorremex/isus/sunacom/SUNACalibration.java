/*
 * Builds a new SUNA reference spectrum from light frames collected during a calibration run, and
 * checks that frame-definition wavelengths match those of a calibration file. A caller first runs
 * initReferenceSpectra to start an empty spectra list. Frames then arrive through
 * processLightSpectrumData and humidity readings through pushSensorValue. createReferenceSpectra
 * blocks until finishReferenceSpectraAcquistion signals the end, then averages the last 24
 * dark-corrected spectra into the inherited reference spectrum. The object's own monitor guards
 * the spectra and humidity lists, while a separate lock object carries the done signal.
 */
package com.lorremex.isus.sunacom;

import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.CalFileParser;
import com.lorremex.isus.Calibration;
import com.lorremex.isus.calibrate.CalibrateBean;
import com.lorremex.isus.data.LightFrameConsumer;
import com.lorremex.isus.sunacom.calibrate.FrameUvSpectrum;
import com.lorremex.isus.sunacom.util.SUNAComException;
import com.lorremex.isus.sunacom.util.SUNAComProperties;
import com.lorremex.isus.sunacom.util.SUNAComUtils;
import com.lorremex.isus.util.ISUSUtils;
import com.lorremex.shared.settings.TransferMode;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.math3.stat.descriptive.moment.Mean;

public class SUNACalibration extends Calibration {
   private static final String INSTRUMENT_NAME = "SUNA";
   private static final double HUMIDITY_LIMIT = 50D;
   /**
    * Only this many of the most recent spectra go into the average; earlier frames are dropped.
    */
   private static final int NUM_SPECTRA = 24;
   public static final int DARK_COUNT = 5;
   public static final int LIGHT_COUNT = 30;

   private ArrayList<FrameUvSpectrum> newFrameSpectra;
   private Collection<Long> humidityValues;
   private LightFrameConsumer lightFrameConsumer;
   private SUNAComProperties properties;
   /**
    * Set by finishReferenceSpectraAcquistion and cleared by initReferenceSpectra;
    * createReferenceSpectra waits on aquisitionDone until it is true.
    */
   private boolean isDone = false;
   private final Object aquisitionDone;

   public SUNACalibration(InstrumentPackage instrumentPkg, File baseCalFile)
         throws SharedCoreException {
      super(instrumentPkg, baseCalFile);
      properties = SUNAComProperties.getInstance();

      String uvGroupId = properties.getUvSpectrumGroupId();
      String darkAvgId = properties.getDarkAvgSensorId();
      String humidityId = properties.getHumiditySensorId();

      // The consumer is handed this object together with the configured UV group, dark-average and
      // humidity sensor ids.
      Collection<TelemetryFrameDefn> lightDefnList = SUNAComUtils.getLightFrameDefinitions(instrument);
      lightFrameConsumer = new LightFrameConsumer(this, instrument, lightDefnList, uvGroupId, darkAvgId,
            humidityId);
      this.humidityValues = new ArrayList<Long>();
      this.aquisitionDone = new Object();
   }

   /**
    * Sets only the lock object, so properties, the consumer and both lists stay null in objects
    * built this way.
    */
   private SUNACalibration(File calFile) throws SharedCoreException {
      super(calFile);
      this.aquisitionDone = new Object();
   }

   public LightFrameConsumer getLightFrameConsumer() {
      return this.lightFrameConsumer;
   }

   /**
    * Calculates and sets a new reference spectrum. <br>
    * The new reference spectrum is calculated as follows: <br>
    * <br>
    * 1) Keep only the last NUM_SPECTRA collected spectra <br>
    * 2) For each of them, subtract the average dark value from the spectrum<br>
    * 3) Average the result of step 2 <br>
    * 4) Set the averaged spectrum as the reference spectrum<br>
    * 5) Log an error if the mean humidity exceeds HUMIDITY_LIMIT<br>
    * 
    * @throws SUNAComException
    *            - No spectra or invalid spectrum values
    */
   private synchronized void setNewReferenceSpectrum(int spectrumSize) throws SUNAComException {
      long lightCount = 0;

      // Also covers a call after initReferenceSpectra in which no frame arrived before acquisition
      // finished.
      if (newFrameSpectra.isEmpty()) {
         throw new SUNAComException(LogMessage.M6805);
      }

      // The new reference spectrum
      SortedMap<Double, Double> referenceSpectrum = new TreeMap<Double, Double>();

      // Select only the last NUM_SPECTRA spectra collected from the calibration sequence.
      selectNewFrameSpectra(NUM_SPECTRA);

      // Total spectrum adjusted for dark averages
      double[] totalSpectrum = new double[spectrumSize];

      for (FrameUvSpectrum frameSpectrum : newFrameSpectra) {
         // Spectrum corrected for dark averages.
         Long[] values = frameSpectrum.getValues();
         long avgDark = frameSpectrum.getAverageDark();

         // Subtract the avgDark value from the spectrum and sum.
         try {
            for (int i = 0; i < totalSpectrum.length; i++) {
               // Each frame's average dark is subtracted from each of its values. If a frame has
               // fewer values than spectrumSize, the index error is caught below and reported with
               // that frame's length.
               double correctValue = values[i] - avgDark;
               totalSpectrum[i] += correctValue;
            }
         } catch (Exception genEx) {
            throw new SUNAComException(LogMessage.M6687, new Object[] { values.length }, genEx);
         }

         // Increment the light frame count.
         lightCount++;
      }

      Double[] waveLengths = newFrameSpectra.get(0).getWavelengths();
      for (int i = 0; i < totalSpectrum.length; i++) {
         // For two frames with raw values 100 and 120 and dark 10, the sums are 90 + 110 = 200,
         // giving an average of 100.
         double avgLight = (totalSpectrum[i] / lightCount);
         // Wavelengths come from the first kept frame. The TreeMap orders the result by wavelength
         // whatever the index order.
         referenceSpectrum.put(waveLengths[i], avgLight);
      }

      setNewReferenceSpectrum(referenceSpectrum);

      // Report when the mean humidity during acquisition is above the limit.
      if (!humidityValues.isEmpty()) {
         Mean mean = new Mean();
         for (Long value : humidityValues) {
            mean.increment((double) value);
         }

         Double result = mean.getResult();
         // DecimalFormat "#0" prints the mean with no decimals, so a mean of 57.6 is logged as 58.
         if (result > HUMIDITY_LIMIT) {
            DecimalFormat pcdf = new DecimalFormat("#0");
            EventLog.instance().error(LogMessage.M6912, "SUNACore", pcdf.format(result));
         }
      }
   }

   /**
    * Shares the monitor with setNewReferenceSpectrum(int), so frames arriving during averaging
    * wait until it finishes.
    */
   private synchronized void addFrameSpectra(TreeMap<Double, Long> spectrum, Long darkAvg) {
      FrameUvSpectrum frameSpectrum = new FrameUvSpectrum(spectrum, darkAvg);
      newFrameSpectra.add(frameSpectrum);

   }

   protected void setNewReferenceSpectrum(SortedMap<Double, Double> newReferenceSpectrum) {
      this.newReferenceSpectrum = newReferenceSpectrum;
   }

   private static void validateWaveLengths(TelemetryFrameDefn frameDefn, CalibrateBean calBean)
         throws SharedCoreException {
      Set<Double> frameWavelengths = ISUSUtils.getSpectrumWavelengths(frameDefn);
      Double[] frameWlenArray = frameWavelengths.toArray(new Double[0]);

      Set<Double> calibWavelengths = calBean.getBaseReferenceSpectrum().keySet();
      Double[] calibWlenArray = calibWavelengths.toArray(new Double[0]);

      // A count mismatch is reported with the frame's wavelength count before any values are
      // compared.
      if (frameWlenArray.length != calibWlenArray.length) {
         throw new SharedCoreException(LogMessage.M6687, new Object[] { frameWlenArray.length });
      }

      // Pairs wavelengths by position in each set's iteration order and allows ±0.01. A
      // calibration value of 300.005 against 300.0 passes; 300.02 fails, and the index is
      // reported.
      for (int ndx = 0; ndx < calibWlenArray.length; ndx++) {
         double calWaveLen = calibWlenArray[ndx];
         double pkgWaveLen = frameWlenArray[ndx];
         if ((calWaveLen < (pkgWaveLen - 0.01)) || (calWaveLen > (pkgWaveLen + 0.01))) {
            throw new SharedCoreException(LogMessage.M6683, new Object[] { ndx });
         }
      }
   }

   public static void validateWaveLengths(InstrumentPackage instrumentPkg, File calFile) throws SharedCoreException {
      Instrument instrument = instrumentPkg.getInstrument(instrumentPkg.getIdentifier());
      // The package check always uses the FULL_ASCII light frame, while the instance overload
      // takes the transfer mode from its caller.
      TelemetryFrameDefn frameDefn = SUNAComUtils.getLightFrameDefinition(instrument, TransferMode.FULL_ASCII);

      CalFileParser parser = new CalFileParser(calFile, false);
      CalibrateBean calBean = parser.getCalibrationBean();

      validateWaveLengths(frameDefn, calBean);
   }

   public void validateWaveLengths(TransferMode transferMode) throws SharedCoreException {
      TelemetryFrameDefn frameDefn = SUNAComUtils.getLightFrameDefinition(instrument, transferMode);
      // Uses the inherited instrument and calBean fields rather than parsing a file.
      validateWaveLengths(frameDefn, calBean);
   }

   protected void writeCalibrationFile_V3(String instrName, List<String[]> calFileLines, File calFile, String sunacomVer)
         throws SharedCoreException {
      Date curTime = Calendar.getInstance().getTime();
      String createTime = dateFormat.format(curTime);

      // Header lines written ahead of the calibration data.
      String newHeaders[] = new String[3];
      // These three header lines carry the SUNACom version, format version 3 and the creation time
      // from the inherited dateFormat.
      newHeaders[0] = "H,File generated by SUNACom " + sunacomVer;
      newHeaders[1] = "H,File format version 3";
      newHeaders[2] = "H,File creation time " + createTime;

      // Create the file
      writeCalibrationFile(calFileLines, newHeaders, INSTRUMENT_NAME, calFile);
   }

   private void selectNewFrameSpectra(int numSpectra) {

      int spectraCount = 0;
      int firstSpectraIndex = 0;

      // Determine the index of the first specified spectra from the tail
      // of the full spectra list.
      int totalSpectra = newFrameSpectra.size();
      // Counts back from the tail until numSpectra is reached. With 30 spectra and 24 wanted, the
      // count reaches 24 at i = 6, so indices 0 to 5 are removed. With fewer than 24,
      // firstSpectraIndex stays 0 and nothing is removed.
      for (int i = totalSpectra - 1; i >= 0; i--) {
         spectraCount++;
         if (spectraCount == numSpectra) {
            firstSpectraIndex = i;
            break;
         }
      }

      // Throw away the discardable spectra.
      for (int i = 0; i < firstSpectraIndex; i++) {
         // Always removes the head, because the remaining elements shift left after each removal.
         newFrameSpectra.remove(0);
      }
   }

   public synchronized void initReferenceSpectra() {
      isDone = false;
      // Must run before any frame is added, since addFrameSpectra appends to this list.
      newFrameSpectra = new ArrayList<FrameUvSpectrum>();
   }

   public void createReferenceSpectra() throws SharedCoreException {
      EventLog.instance().trace("Entering createReferenceSpectra", "SUNACore");

      try {
         synchronized (this.aquisitionDone) {
            // The loop rechecks the flag after each wakeup. If finish was already called, the wait
            // is skipped entirely.
            while (!isDone) {
               this.aquisitionDone.wait();
            }
         }
      } catch (InterruptedException intEx) {
         // An interrupt only ends the wait; averaging still proceeds with whatever spectra were
         // gathered.
         EventLog.instance().trace("acquire wait interrupted", "SUNACore");
      }

      EventLog.instance().trace("reference spectrum successfully obtained", "SUNACore");

      // The spectrum has 256 wavelengths
      this.setNewReferenceSpectrum(256);
   }

   /**
    * Called to indicate acquisition of reference spectra is finished.
    */
   public void finishReferenceSpectraAcquistion() {
      EventLog.instance().trace("Stopping acquisition", "SUNACore");
      // The flag is set before notifyAll so that a woken waiter sees it true and leaves its loop.
      isDone = true;
      synchronized (this.aquisitionDone) {
         this.aquisitionDone.notifyAll();
      }
   }

   public void processLightSpectrumData(TreeMap<Double, Long> spectrum, Long darkAvg) {
      EventLog.instance().debug("Calibration Process Light Spectrum Data.", "SUNACore");
      addFrameSpectra(spectrum, darkAvg);

   }

   public void pushSensorValue(Sensor sensor, Long humidity) {
      if ((sensor != null) && (humidity != null)) {
         // Only readings from the configured humidity sensor are kept. Locking on this matches the
         // synchronized methods, so the list isn't changed while the mean is computed.
         if (sensor.getSensorId().equals(properties.getHumiditySensorId())) {
            synchronized (this) {
               humidityValues.add(humidity);
            }
         }
      }
   }
}
