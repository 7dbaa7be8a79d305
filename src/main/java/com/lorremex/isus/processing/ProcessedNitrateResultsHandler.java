package com.lorremex.isus.processing;

import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.destination.writer.FrameWriter;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.tam.FitTelemetryFrame;
import com.lorremex.dacnet.tam.FrameWriterManager;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.util.AbsorbanceFrameDefinition;
import com.lorremex.isus.util.ISUSException;
import com.lorremex.isus.util.ISUSLogMessage;
import com.lorremex.isus.util.NitrateFrameDefinition;
import com.lorremex.isus.util.ProcessedFrameDefinition;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.UnitsConverter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.math3.linear.RealMatrix;

/**
 * Utility class to accept and store the processed Nitrate results and handle the creation of <code>FitTelemetryFrame</code> and the writing to the
 * underlying <code>FrameWriter</code>.
 * 
 * 
 */
public class ProcessedNitrateResultsHandler {

	/** Used for US-ASCII char set */
    private static final Charset US_ASCII_CHARSET = Charset.forName("US-ASCII");

    /** The processed frame file suffix */
    private static final String PRO_FILE_SUFFIX = "pro";
    
    /** The number of processed sensors in the specie section */
    private static final int NUM_TS_NO3_CHEM_SPECIES = 3;

	/** Maximum number of items in queues for rolling average */
	private static final int MAX_QUEUE_SIZE = 20;

	/** Reference to be notified when data is processed */
	private Collection<ParsedFrameConsumer> consumers;

	/** Spectrum used to create the absorbance frame */
	private SortedMap<Double, Double> absSpectrumMap;

	/** The processed frame definition */
	private TelemetryFrameDefn proFrameDefn;

	/** The absorbance frame definition */
	private TelemetryFrameDefn absFrameDefn;

	/** The processed frame */
	private FitTelemetryFrame proFrame;

	/** The absorbance frame */
	private FitTelemetryFrame absFrame;
	
	/** Queue to track the last measurements of the nitrate result */
	private Queue<Double> no3Queue;
	
	/** Queue to track the last measurements of the salinity species result */
	private Queue<Double> salinityQueue;
	
	/** Queue to track the last measurements of the temperature salinity species result */
	private Queue<Double> tempSalinityQueue;
	
	/** Output stream to the debug console */
	private OutputStream outputStream;

	/** The processed frame writer */
    private FrameWriter proWriter;

    /** The absorbance frame file writer */
    private FrameWriter absWriter;
	
	/** Last computed value of nitrate */
	private Double nitrateValue;

	private File outputDir;

    /**
     * Default Constructor
     */
    public ProcessedNitrateResultsHandler() {
    	// With no frame definitions, initWriters creates no writers and the populate methods write
    	// nothing, because their frames stay null.
    	this(null, null, null);
    }
    
    /**
     * Constructor
     * @param proFrameDefn The processed frame definition
     * @param absFrameDefn The absorbance frame definition
     * @param outputDir The output directory
     */
    public ProcessedNitrateResultsHandler(
    		final TelemetryFrameDefn proFrameDefn,
    		final TelemetryFrameDefn absFrameDefn,
    		final File outputDir) {
        this.proFrameDefn = proFrameDefn;
        this.absFrameDefn = absFrameDefn;
        this.outputDir = outputDir;
        // Queues start empty, so calculateAverageValues logs nothing until
        // updateAverageValueQueues has run at least once.
        consumers = new ArrayList<ParsedFrameConsumer>();
        this.no3Queue = new LinkedList<Double>();
        this.salinityQueue = new LinkedList<Double>();
        this.tempSalinityQueue = new LinkedList<Double>();
    }

    /**
     * Constructor
     *
     * @param spectrum the spectrum used to create the absorbance frame
     * @param proFrameDefn The processed frame definition
     * @param instrument The instrument
     * @param outputDir The output directory
     */
    public ProcessedNitrateResultsHandler(
            final SortedMap<Double, Double> spectrum,
            final TelemetryFrameDefn proFrameDefn,
            final Instrument instrument,
            final File outputDir) {
        this(proFrameDefn, null, outputDir);
        // Kept because initWriters and the set-based populateAbsorbanceFrame take their wavelength
        // list from these keys. The spectrum must be non-null.
        this.absSpectrumMap = spectrum;
        SortedMap<Integer, Sensor> absSensorMap =
            AbsorbanceFrameDefinition.createSensorMap(spectrum.keySet());
        this.absFrameDefn =
            AbsorbanceFrameDefinition.createFrameDefinition(instrument.getSerialNumber(), absSensorMap); 
    }
    
    /**
     * Sets the stream the written frames are echoed to.
     * @param consoleOutputStream the console output stream
     */
    public void setOutputConsole(final OutputStream consoleOutputStream) {
    	this.outputStream = consoleOutputStream;
    }
    
    /**
     * @return the processed frame FrameWriter
     */
    public FrameWriter getProcessedFrameWriter() {
		return this.proWriter;
    }
    
    /**
     * @return the absorbance frame FrameWriter
     */
    public FrameWriter getAbsorbanceFrameWriter() {
    	return this.absWriter;
    }
    
    /**
     * Returns the last stored nitrate value.
     * @return the Nitrate value or null if not yet computed.
     */
    public Double getNitrateValue() {
    	return this.nitrateValue;
    }
  
    /**
     * Add a consumer to be notified when frames are processed.
     * @param consumer
     */
    public void addConsumer(final ParsedFrameConsumer consumer) {
        this.consumers.add(consumer);
    }
    
    /**
     * Rebuilds the absorbance frame and its formatter for the given wavelength range,
     * if an absorbance writer exists.
     *
     * @param instrument
     * @param saContainer
     * @param minWlen
     * @param maxWlen
     */
    public void updateAbsorbanceFrame(
    		final Instrument instrument,
    		final SpectrumContainer saContainer,
    		final double minWlen,
    		final double maxWlen) {
		// Only acts after initWriters has created the absorbance writer. The existing writer is
		// kept and only its formatter is replaced. absSpectrumMap is narrowed to the same range, so
		// the set-based populateAbsorbanceFrame walks the new wavelengths.
		if (this.absWriter != null) {
			// subMap includes minWlen and excludes maxWlen. For example, keys 217.0 to 240.0 with
			// (217.0, 240.0) keep 217.0 but drop 240.0.
			SortedMap<Double, Long> spectrum =
					saContainer.getSpectrum().subMap(minWlen, maxWlen);
			SortedMap<Double, Double> narrowed = new TreeMap<Double, Double>();
			for (Map.Entry<Double, Long> entry : spectrum.entrySet()) {
				narrowed.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().doubleValue());
			}
			this.absSpectrumMap = narrowed;
			SortedMap<Integer, Sensor> absSensorMap =
					AbsorbanceFrameDefinition.createSensorMap(spectrum.keySet());
			this.absFrameDefn = AbsorbanceFrameDefinition.createFrameDefinition(
					instrument.getSerialNumber(), absSensorMap);
			String headerBase = "SATNABS";
			this.absFrame = new FitTelemetryFrame(headerBase.getBytes(US_ASCII_CHARSET), true, this.absFrameDefn);
			Map<Integer, String> numFormatter =
					AbsorbanceFrameDefinition.createFormatMap(spectrum.keySet());
			this.absWriter.setFormatter(numFormatter);
		}
    }
    
    /**
     * A routine that handles the initializing of <code>FrameWriter</code>s for the processed and absorbance
     * frames.
     *
     * @param baseName The base name for the writers
     * @param headerLines Additional header information
     * @param includeTS To include timestamp unformatted fields
     * @throws ISUSException
     */
    public void initWriters(
    		final String baseName, final String headerLines, final boolean includeTS) throws ISUSException {
        // A single manager creates both the processed writer and the absorbance writer.
        FrameWriterManager manager = new FrameWriterManager();
        if (this.proFrameDefn != null) {
            String headerBase = "SATNPRO";
            this.proFrame = new FitTelemetryFrame(
            		headerBase.getBytes(US_ASCII_CHARSET), true, this.proFrameDefn);
			try {
				this.proWriter = manager.createFrameWriter(this.proFrameDefn,
						this.outputDir, baseName, PRO_FILE_SUFFIX, headerLines);
				Map<Integer, String> numFormatter = ProcessedFrameDefinition.createFormatMap(includeTS);
				this.proWriter.setFormatter(numFormatter);
				// Only consumers added before this call are registered. A consumer added later
				// never reaches these writers.
				for (ParsedFrameConsumer consumer : consumers) {
					this.proWriter.registerFrameConsumer(consumer);
				}
			} catch (DacnetException dacEx) {
				// Close whatever writer exists before rethrowing. An IOException from closing is
				// ignored so that the DacnetException is the one that propagates.
				if (this.proWriter != null) {
					try {
						this.proWriter.getOutputWriter().close();
					} catch (IOException e) {
						// do nothing
					}
					this.proWriter.close();
				}
				EventLog.instance().warn(ISUSLogMessage.M1400, "NitrateLib", dacEx);
				throw new ISUSException(ISUSLogMessage.M1400, dacEx.getEventParameters(), dacEx);
			}
        }
        if (this.absFrameDefn != null) {
            String headerBase = "SATNABS";
            this.absFrame = new FitTelemetryFrame(
            		headerBase.getBytes(US_ASCII_CHARSET), true, this.absFrameDefn);
			try {
				// This uses the same base name plus "-ABS" and the same "pro" suffix. For example,
				// baseName "run1" gives "run1-ABS".
				this.absWriter = manager.createFrameWriter(
						this.absFrameDefn, this.outputDir,
						baseName + "-ABS", PRO_FILE_SUFFIX, headerLines);
				Map<Integer, String> numFormatter =
		    		AbsorbanceFrameDefinition.createFormatMap(this.absSpectrumMap.keySet());
				this.absWriter.setFormatter(numFormatter);
			} catch (DacnetException ex) {
				if (this.absWriter != null) {
					try {
						this.absWriter.getOutputWriter().close();
					} catch (IOException e) {
						// do nothing
					}
					this.absWriter.close();
				}
				EventLog.instance().warn(ISUSLogMessage.M1401, "NitrateLib", ex);
				throw new ISUSException(ISUSLogMessage.M1401, ex.getEventParameters(), ex);
			}
            for (ParsedFrameConsumer consumer : consumers) {
                this.absWriter.registerFrameConsumer(consumer);
            }
        }
    }
    
    /**
     * Routine to stop and disconnect all writers.
     */
    public void stopWriters() {
    	EventLog.instance().debug("Entering stopWriters() method", "NitrateLib");
        if (this.proWriter != null) {
        	// Consumers are unregistered first, then the output writer, then the FrameWriter. An
        	// IOException from the output writer skips the FrameWriter close() and is only logged.
        	for (ParsedFrameConsumer consumer : this.consumers) {
				this.proWriter.unregisterFrameConsumer(consumer);
			}
        	EventLog.instance().debug("Writer consumers unregistered, closing proWriter", "NitrateLib");
			try {
				this.proWriter.getOutputWriter().close();
				this.proWriter.close();
			} catch (IOException e) {
	        	EventLog.instance().error(LogMessage.M6910, "NitrateLib", e);
			}
        	EventLog.instance().debug("Closed proWriter", "NitrateLib");
        }
        if (this.absWriter != null) {
        	for (ParsedFrameConsumer consumer : this.consumers) {
				this.absWriter.unregisterFrameConsumer(consumer);
			}
        	EventLog.instance().debug("Writer consumers unregistered, closing absWriter", "NitrateLib");
			try {
				this.absWriter.getOutputWriter().close();
				this.absWriter.close();
			} catch (IOException e) {
	        	EventLog.instance().error(LogMessage.M6910, "NitrateLib", e);
			}
        	EventLog.instance().debug("Closed absWriter", "NitrateLib");
        }
    }
    
    
	/**
	 * Adds the processed nitrate, salinity and temperature salinity values to their queues
	 * @param processed the processed results matrix
	 */
	public void updateAverageValueQueues(final RealMatrix processed) {
		// Column 0 holds nitrate, salinity and temperature-salinity in rows 0, 1 and 2, so the
		// matrix needs at least 3 rows. Each queue keeps only the latest 20 values: the 21st add
		// drops the oldest.
		nitrateValue = processed.getColumn(0)[0];
		no3Queue.add(nitrateValue);
		if (no3Queue.size() > MAX_QUEUE_SIZE) {
			no3Queue.remove();
		}
		salinityQueue.add(processed.getColumn(0)[1]);
		if (salinityQueue.size() > MAX_QUEUE_SIZE) {
			salinityQueue.remove();
		}
		tempSalinityQueue.add(processed.getColumn(0)[2]);
		if (tempSalinityQueue.size() > MAX_QUEUE_SIZE) {
			tempSalinityQueue.remove();
		}
		
	}

	/**
	 * Outputs informational message of averages of last several nitrate measurements
	 */
	public void calculateAverageValues()
	{
		// The queues are drained, so each call averages only the values added since the previous
		// call, at most 20. All three queues grow together, so their sizes match. For example,
		// nitrate values 10, 12 and 14 log an average of 12.
		int numValues = no3Queue.size();
		if (numValues > 0)
		{
			double totalNO3 = 0d;
			while (!no3Queue.isEmpty())
			{
				totalNO3 += no3Queue.remove().doubleValue();
			}
			Double avgNO3 = Double.valueOf(totalNO3/numValues);
			numValues = salinityQueue.size();
			double totalSalinity = 0d;
			while (!salinityQueue.isEmpty())
			{
				totalSalinity += salinityQueue.remove().doubleValue();
			}
			Double avgSalinity = Double.valueOf(totalSalinity/numValues);
			numValues = tempSalinityQueue.size();
			double totalTempSalinity = 0d;
			while (!tempSalinityQueue.isEmpty())
			{
				totalTempSalinity += tempSalinityQueue.remove().doubleValue();
			}
			Double avgTempSalinity = Double.valueOf(totalTempSalinity/numValues);
			Object[] msgParams = {avgNO3, avgSalinity, avgTempSalinity};
			EventLog.instance().info(ISUSLogMessage.M1100, "NitrateLib", msgParams);
		}
	}

	/**
	 * A utility routine to encapsulate the populating the chemical species values into the processed frame
	 *
	 * @param processed RealMatrix containing information to populate into the frame
	 * @param sequence the sequence of fields in the frame
	 * @return an updated sequence number
	 */
	private int populateChemicalSpeciesSensorValues(final RealMatrix processed, int sequence) {
		// Writes µmol nitrate, then mg/L nitrate, then rows 1 and up of column 0. A 3-row matrix
		// fills 4 fields, the same count as the NaN branch (3+1). This keeps the fields that
		// follow at fixed positions.
		if (processed != null) {
			double uMolNitrate = processed.getColumn(0)[0];
			double mgLNitrate = UnitsConverter.convertNitrateToMilliGramsPerLiter(uMolNitrate);
			this.proFrame.updateSensor(sequence++, uMolNitrate);
			this.proFrame.updateSensor(sequence++, mgLNitrate);
			for (int i = 1; i < processed.getRowDimension(); i++) {
				this.proFrame.updateSensor(sequence++, processed.getColumn(0)[i]);
			}
		} else {
			for (int i = 0; i < NUM_TS_NO3_CHEM_SPECIES+1; i++) {
				this.proFrame.updateSensor(sequence++, Double.NaN);
			}
		}
		return sequence;
	}

	/**
	 * A routine called by processors that have a temperature and salinity measurement; the processed frame
	 * includes fields holding these values.
	 *
	 * @param timestamp The dateTime stamp to include
	 * @param processed the processed nitrate results
	 * @param origNO3 Measured and Estimated nitrate data
	 * @param temperature The temperature value used in processing
	 * @param salinity The salinity value used in processing
	 * @param absRMSe The absorbance root mean square error
	 * @param abs_254 The absorption at 254nm
	 * @param abs_350 The absorption at 350nm
	 */
	public void populateProcessedFrame(final Date timestamp,
			final RealMatrix processed,
			final Double[] origNO3, final Double temperature, final Double salinity,
			final Double absRMSe, final Double abs_254, final Double abs_350) {
		// Field positions start at 1: 1 date, 2 time, 3 temperature, 4 salinity, 5–6 origNO3, 7–10
		// species, 11 absRMSe, 12 abs_254, 13 abs_350. origNO3 needs at least 2 elements.
		int sequence = 1;
		if (this.proFrame != null) {
			this.proFrame.setTimeStamp(timestamp);
			try {
				String date = NitrateFrameDefinition.getDateValue(timestamp);
				this.proFrame.updateSensor(sequence++, date);
				String time = NitrateFrameDefinition.getTimeValue(timestamp);
				this.proFrame.updateSensor(sequence++, time);
				this.proFrame.updateSensor(sequence++, temperature);
				this.proFrame.updateSensor(sequence++, salinity);
				this.proFrame.updateSensor(sequence++, origNO3[0]);
				this.proFrame.updateSensor(sequence++, origNO3[1]);
				sequence = populateChemicalSpeciesSensorValues(processed, sequence);
				this.proFrame.updateSensor(sequence++, absRMSe);
				this.proFrame.updateSensor(sequence++, abs_254);
				this.proFrame.updateSensor(sequence++, abs_350);
				// The frame is handed to the writer only after every field is set, and the console
				// copy follows acceptFrame. An IOException is logged, not thrown.
				this.proWriter.acceptFrame(this.proFrame);
				if (this.outputStream != null) {
					this.outputStream.write(this.proFrame.toString().getBytes(US_ASCII_CHARSET));
				}
			}
			catch (IOException ioEx) {
	        	EventLog.instance().error(LogMessage.M6910, "NitrateLib", ioEx);
			}
		}
	}
	/**
	 * A routine called by processors that do not include the temperature and salinity measurement
	 * in the processed frame.
	 *
	 * @param timestamp The dateTime stamp to include
	 * @param processed the processed nitrate results
	 * @param origNO3 Measured and Estimated nitrate data
	 * @param absRMSe The absorbance root mean square error
	 * @param abs254 The absorption at 254nm
	 * @param abs350 The absorption at 350nm
	 */
	public void populateProcessedFrame(final Date timestamp,
			final RealMatrix processed, final Double[] origNO3,
			final Double absRMSe, final Double abs254, final Double abs350) {
		// The same layout without temperature and salinity: 1 date, 2 time, 3–4 origNO3, 5–8
		// species, 9–11 absRMSe, abs254, abs350.
		int sequence = 1;
		if (this.proFrame != null) {
			this.proFrame.setTimeStamp(timestamp);
			try {
				String date = NitrateFrameDefinition.getDateValue(timestamp);
				this.proFrame.updateSensor(sequence++, date);
				String time = NitrateFrameDefinition.getTimeValue(timestamp);
				this.proFrame.updateSensor(sequence++, time);
				this.proFrame.updateSensor(sequence++, origNO3[0]);
				this.proFrame.updateSensor(sequence++, origNO3[1]);
				sequence = populateChemicalSpeciesSensorValues(processed, sequence);
				this.proFrame.updateSensor(sequence++, absRMSe);
				this.proFrame.updateSensor(sequence++, abs254);
				this.proFrame.updateSensor(sequence++, abs350);
				this.proWriter.acceptFrame(this.proFrame);
				if (this.outputStream != null) {
					this.outputStream.write(this.proFrame.toString().getBytes(US_ASCII_CHARSET));
				}
			}
			catch (IOException ioEx) {
	        	EventLog.instance().error(LogMessage.M6910, "NitrateLib", ioEx);
			}
		}
	}
	
	/**
	 * A routine that takes in a computed absorbance value along with a nitrate value and creates and writes
	 * the absorbance frame.
	 * @param timestamp The associated dateTime stamp
	 * @param absorbance the computed absorbance
	 * @param nitrate the nitrate value used to compute absorbance
	 */
	public void populateAbsorbanceFrame(final Date timestamp,
			final RealMatrix absorbance, final Double nitrate) {
		EventLog.instance().debug("Calling populateAbsorbanceFrame() for ProcessedNitrateResultsHandler", "NitrateLib");
		int sequence = 1;
		if (this.absFrame != null) {
			this.absFrame.setTimeStamp(timestamp);
			try {
				String date = NitrateFrameDefinition.getDateValue(timestamp);
				this.absFrame.updateSensor(sequence++, date);
				String time = NitrateFrameDefinition.getTimeValue(timestamp);
				this.absFrame.updateSensor(sequence++, time);
				this.absFrame.updateSensor(sequence++, nitrate);
				// Absorbance rows follow the nitrate value from field 4 on. The row count must
				// match the sensors in absFrameDefn.
				for (int i = 0; i < absorbance.getRowDimension(); i++) {
					this.absFrame.updateSensor(sequence++, absorbance.getColumn(0)[i]);
				}
				this.absWriter.acceptFrame(this.absFrame);
				if (this.outputStream != null) {
					this.outputStream.write(this.absFrame.toString().getBytes(US_ASCII_CHARSET));
				}
			} catch (IOException e) {
	        	EventLog.instance().error(LogMessage.M6910, "NitrateLib", e);
			}
		}
	}

	/**
	 * A routine that takes in a computed absorbance value along with a nitrate value and creates and writes
	 * the absorbance frame. Wavelengths not in the given spectrum set are written as 0.
	 * @param timestamp The associated dateTime stamp
	 * @param absorbance the computed absorbance
	 * @param spectrumSet the spectrum used to compute the absorbance
	 * @param nitrate the nitrate value
	 */
	public void populateAbsorbanceFrame(final Date timestamp,
			final RealMatrix absorbance, final Set<Double> spectrumSet, final Double nitrate) {
		EventLog.instance().debug("Calling populateAbsorbanceFrame() for ProcessedNitrateResultsHandler", "NitrateLib");
		int sequence = 1;
		if (this.absFrame != null) {
			this.absFrame.setTimeStamp(timestamp);
			try {
				String date = NitrateFrameDefinition.getDateValue(timestamp);
				this.absFrame.updateSensor(sequence++, date);
				String time = NitrateFrameDefinition.getTimeValue(timestamp);
				this.absFrame.updateSensor(sequence++, time);
				this.absFrame.updateSensor(sequence++, nitrate);
				int i = 0;
				// This walks the constructor spectrum in ascending wavelength and takes an
				// absorbance row only for wavelengths in spectrumSet, writing 0 for the rest. For
				// example, keys 217, 218 and 219 with spectrumSet {217, 219} and rows [a, b] give
				// a, 0, b. The rows must therefore be in ascending wavelength order.
				for (Double waveLen : this.absSpectrumMap.keySet()) {
					if (spectrumSet.contains(waveLen)) {
						this.absFrame.updateSensor(sequence++, absorbance.getColumn(0)[i++]);
					} else {
						this.absFrame.updateSensor(sequence++, 0);
					}
				}
				this.absWriter.acceptFrame(this.absFrame);
				if (this.outputStream != null) {
					this.outputStream.write(this.absFrame.toString().getBytes(US_ASCII_CHARSET));
				}
			} catch (IOException e) {
	        	EventLog.instance().error(LogMessage.M6910, "NitrateLib", e);
			}
		}
	}
	
}
