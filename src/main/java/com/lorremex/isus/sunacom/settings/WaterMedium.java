/*
 * Maps each water medium to a lowercase text label and parses labels back into the enum.
 */
package com.lorremex.isus.sunacom.settings;

import com.lorremex.dacnet.util.InvalidParamException;

import java.util.ArrayList;
import java.util.Collection;

public enum WaterMedium {
	FRESH("fresh"),
	SALT("salt");

	private final String waterMedium;
	
	WaterMedium(String medium) { this.waterMedium = medium; }
	
	@Override	
	public String toString() { return this.waterMedium; }
	
	/**
	 * Compares against each label ignoring case, so "SALT" yields SALT; a null or unknown label
	 * matches nothing and throws InvalidParamException with a localized message.
	 */
	public static WaterMedium getValue(String medium) 
        throws InvalidParamException
  {
		
		Collection<WaterMedium> mediumList = WaterMedium.getAll();
		
		for (WaterMedium waterMedium : mediumList)
		{
			 
			if (waterMedium.toString().equalsIgnoreCase(medium))
			{
				return waterMedium;
			}
		}
		
		throw new InvalidParamException(Messages.getString("WaterMedium.1")); //$NON-NLS-1$
	}

	/**
	 * Builds a new list on every call, in the order FRESH then SALT.
	 */
	public static Collection<WaterMedium> getAll() {
  	
    Collection<WaterMedium> all = new ArrayList<WaterMedium>();
    all.add(FRESH);
    all.add(SALT);
    
    return all;
  }

}
