/*
 * Data output modes, each carrying a text label that getValue matches case-insensitively to turn
 * an input string back into a mode. The static getAll methods each build a fresh list of the modes
 * offered for one sensor kind, in a fixed order.
 */
package com.lorremex.shared.settings;

import com.lorremex.dacnet.util.InvalidParamException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Enum describing data output options.
 *
 */
public enum TransferMode
{
	/** NONE **/
	
	NONE ("NONE"),
	
	/** FULL_ASCII **/
	
	FULL_ASCII ("FULL_ASCII"),
	
	/** FULL_BINARY **/
	
	FULL_BINARY ("FULL_BINARY"),
	
	/** CONCENTRATION **/
	
	CONCENTRATION ("CONCENTRATION"),
    
	
	/** REDUCED_BINARY **/
	
	REDUCED_BINARY ("REDUCED_BINARY"),
	
	/** APF_FORMAT **/
	
	APF_FORMAT ("APF");
	
	
	/**
	 * Also returned by toString, so APF_FORMAT prints as "APF" while every other mode prints its
	 * own name.
	 */
	private final String textLabel;
	
	
	TransferMode (String textLabel)
	{
		this.textLabel = textLabel;
	}
	
	
	/**
	 * Transfer mode string lookup
	 */
	public String getTextLabel ()
	{
		return textLabel;
	}
	
	
	@Override
	public String toString ()
	{
		return textLabel;
	}
	
	
	/**
	 * Convert valid String value to instance
	 * @param value the value
	 * @return transferMode
	 */
	public static TransferMode getValue (String value)
	throws InvalidParamException
	{
		for (TransferMode transferMode : TransferMode.values ())
		{
			// Matching is on the label, not the enum name, so "apf" finds APF_FORMAT but
			// "APF_FORMAT" does not; a null value matches nothing and ends in the exception.
			if (transferMode.getTextLabel ().equalsIgnoreCase (value))
			{
				return transferMode;
			}
		}
		
		throw new InvalidParamException (Messages.getString ("TransferMode.1"));
	}
	
	
	/**
	 * Get Sensor ISUS Transfer Mode options
	 */
	public static Collection<TransferMode> getAllISUS ()
	{
		// A new list is built on each call, so a caller may change it without affecting other
		// callers.
		Collection<TransferMode> all = new ArrayList<TransferMode> ();
		
		all.add (NONE);
		all.add (FULL_ASCII);
		all.add (FULL_BINARY);
		all.add (CONCENTRATION);
		
		return all;
	}
	
	
	/**
	 * Get Sensor SUNA Transfer Mode options
	 */
	public static Collection<TransferMode> getAllSUNA ()
	{
		Collection<TransferMode> all = new ArrayList<TransferMode> ();
		
		all.add (FULL_ASCII);
		all.add (FULL_BINARY);
		all.add (REDUCED_BINARY);
		all.add (TransferMode.CONCENTRATION);
		
		return all;
	}
	
	
    /**
     * Get Sensor SUNA 2 Transfer Mode options
     *
     */
    public static Collection<TransferMode> getAllSUNAV2 ()
    {
        // Unlike getAllSUNA, this list starts with NONE and ends with APF_FORMAT, six modes in
        // all.
        final Collection<TransferMode> all = new ArrayList<TransferMode>();

        all.add (NONE);
        all.add (FULL_ASCII);
        all.add (FULL_BINARY);
        all.add (REDUCED_BINARY);
        all.add (TransferMode.CONCENTRATION);
        all.add (TransferMode.APF_FORMAT);

        return all;
    }
    
	
	/**
	 * Offers three modes, leaving out NONE, CONCENTRATION and APF_FORMAT.
	 */
	public static Collection<TransferMode> getAllSpectrum()
	{
	    Collection<TransferMode> all = new ArrayList<TransferMode>();

	    all.add(FULL_ASCII);
	    all.add(FULL_BINARY);
	    all.add(REDUCED_BINARY);
	    
	    return all;
	}
}
