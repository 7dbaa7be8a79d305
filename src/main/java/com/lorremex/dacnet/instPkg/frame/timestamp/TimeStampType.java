package com.lorremex.dacnet.instPkg.frame.timestamp;

import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.LogMessage;

import java.util.ArrayList;
import java.util.Collection;

public enum TimeStampType
{
	/**
	 * Lengths are the byte counts returned by BinaryTimeStamp.getLength.
	 */
	LORREMEX("LORREMEX", 7),
	UNIX64BIT("UNIX64BIT", 8);	
	
	private final String stampType;
	private final int length;
	
	private TimeStampType(String type, int length)
	{
		stampType = type;
		this.length = length;
	}
	
	public int getLength()
	{
		return length;
	}

	@Override
	public String toString()
	{
		return String.valueOf(stampType);
	}

	/**
	 * Get the enum value for the specified string type
	 * 
	 * @param name
	 * @return
	 * @throws DacnetException 
	 */
	public static TimeStampType getValue(String name) throws DacnetException
	{
		// select object whose toString similar to name
		for (TimeStampType type : getAll())
		{
			// Exact, case-sensitive match with no trimming; a null or unknown name falls through
			// and throws.
			if (type.toString().equals(name)) 
			{
				return type;
			}
		}
		
		String errMsg = "Invalid binary time stamp type";
		throw new DacnetException(LogMessage.M6031, new Object[]{errMsg} );
	}

	/**
	 * Returns collection of all types available.
	 */
	public static Collection<TimeStampType> getAll()
	{
		// A new list on each call; a new constant must also be added here, or getValue will reject
		// it.
		Collection<TimeStampType> al = new ArrayList<TimeStampType>();
		al.add(LORREMEX);
		al.add(UNIX64BIT);
		return al;
	}
}
