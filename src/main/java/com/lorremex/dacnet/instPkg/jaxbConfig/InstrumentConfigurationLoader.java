package com.lorremex.dacnet.instPkg.jaxbConfig;

import com.lorremex.dacnet.config.ConfigEventHandler;
import com.lorremex.dacnet.config.ConfigurationLoader;
import com.lorremex.dacnet.config.xmlBind.instrument.InstrumentCfg;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.LogMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * Loads an instrument configuration from an XML document.
 */
public class InstrumentConfigurationLoader extends ConfigurationLoader
{
	// Package name and Schema file name
	private static final String PKG_NAME = "instrument";
	private static final String SCHEMA_FILE_NAME = "instrument.xsd";
	
	// object fields
	private final ConfigEventHandler eventHandler = new ConfigEventHandler();
	/**
	 * Stays null until readConfiguration has unmarshalled a document.
	 */
	private InstrumentCfg instrumentCfg;

	/**
	 * The default constructor builds an uninitialized templated object.
	 */
	public InstrumentConfigurationLoader() throws DacnetException
	{
		super(PKG_NAME, SCHEMA_FILE_NAME);
	}
	
	/**
	 * Get the Instrument configuration 
	 */
	public InstrumentCfg getInstrument()
	{
		return instrumentCfg;
	}	

	// XML IO Methods
	
	/**
	 * Read a jaxb object structure from a XML document.
	 */
	@Override
	public void readConfiguration(File instrument) throws DacnetException
	{
		FileInputStream stream;
		Unmarshaller unmarsh = getUnmarshaller();
		
		// Enable event handling warnings and debugging
		try
		{
			// The handler must be set before unmarshal so validation errors are recorded for the
			// check after parsing.
			unmarsh.setEventHandler(eventHandler);
		}
		catch (JAXBException jaxbEx)
		{
			Object[] evtParams = {"Instrument"};
			throw new DacnetException(LogMessage.M5002, evtParams, jaxbEx);
		}
		
		// Open the file for reading
		try
		{
			stream = new FileInputStream(instrument);
		}
		catch (FileNotFoundException ioEx)
		{
			Object[] evtParams = {instrument.getAbsolutePath()};
			throw new DacnetException(LogMessage.M5005, evtParams, ioEx);
		}
		
		// Read the entire configuration into the object model
		try
		{
			// Assumes the document's root element wraps an InstrumentCfg.
			@SuppressWarnings("unchecked")
			JAXBElement<InstrumentCfg> element = 
					(JAXBElement<InstrumentCfg>)unmarsh.unmarshal(stream);
			instrumentCfg = element.getValue();
		}
		catch (JAXBException ex)
		{
			// errors reported to the event handler are checked below; any other failure is
			// thrown here
			if (!eventHandler.getErrorCaught())
			{
				Object[] evtParams = {instrument.getAbsolutePath()};
				throw new DacnetException(LogMessage.M5008, evtParams, ex);
			}
		}
		finally
		{
			// Close the input stream
			try
			{
				// Runs whether or not parsing threw; a close failure is only logged.
				stream.close();
			}
			catch (IOException ioEx)
			{
				String msg = "Read instrument file close error. File " + 
						instrument.getAbsolutePath() + ".";
				EventLog.instance().debug(msg, "InstrConfig", ioEx);
			}
		}
		
		// If an error is detected throw an error.
		if (eventHandler.getErrorCaught() == true)
		{
			EventLog.instance().error(LogMessage.M6002, "InstrConfig", instrument);
			// The exception carries the file and the handler's error message.
			Object[] evtParams = {instrument, eventHandler.getErrorMsg()};
			throw new DacnetException(LogMessage.M5004, evtParams);
		}
	}
	
	/**
	 * Write an inMemory representation to a XML document.
	 */
	@Override
	public void writeConfiguration() 
	{
	}

	/* (non-Javadoc)
	 * @see com.lorremex.dacnet.config.ConfigurationLoader#writeConfiguration(java.lang.String)
	 */
	@Override
	public void writeConfiguration(String configFilePath)
	{
	}
	
	/**
	 * Create an Instrument instance from the instrument configuration file
	 * @throws DacnetException
	 *             Caused when errors have been identified within the
	 *             instrument configuration file, such as an invalid frame
	 *             definition, etc.
	 */
	public Instrument createInstrument() throws DacnetException
	{
		// create the Instrument object from the loaded configuration
		Instrument instrument = InstrumentHandler.createInstrument(instrumentCfg);			
		
		// Built from the last configuration read; readConfiguration must run first, or
		// instrumentCfg is null.
		return instrument;
	}	
}
