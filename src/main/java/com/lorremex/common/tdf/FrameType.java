package com.lorremex.common.tdf;

/**
 * This enumeration identifies the different kinds of frames that can be parsed.
 * Classes dealing with these frames can key off this file type to deal with any differences.
 *
 */
public enum FrameType
{
	/**
	 * Binary frame.
	 */
	BINARY(1, "Binary"),
	/**
	 * Basically, a binary file with delimited data.
	 */
	VARBINARY(2, "Variable Binary"),
	/**
	 * Variable length ASCII frame.
	 */	
	ASCII(3, "Variable ASCII"),
	
	;	
	
	private final String desc;
	/**
	 * Stored but not exposed by any member of this enum.
	 */
	private final int intType;
	private FrameType(int intType, String desc)
	{
		this.desc = desc;
		this.intType = intType;
	}
	/**
	 * Returns the display label, such as "Variable ASCII". name() still returns the constant name.
	 */
	@Override
	public String toString()
	{
		return this.desc;
	}	
}
