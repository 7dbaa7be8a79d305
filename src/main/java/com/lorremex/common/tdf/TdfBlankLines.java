package com.lorremex.common.tdf;

/**
 * This class manageds the case where a TDF file has blank lines.
 * You can use this class to add a blank line to the node in the tree to 
 * make it look like the input file.
 */
public class TdfBlankLines extends TdfFileEntry
{
	/**
	 * Starts at 1 because the object stands for the first blank line it was created for.
	 */
	private int numberOfLines = 1;
	
	public TdfBlankLines(){
	}
	
	/**
	 * Increment the number of lines in this blank line object by 1.
	 */
	public void append() {
		this.numberOfLines++;
	}
	
	/**
	 * Get the number of blank lines.
	 * @return Number of blank lines.
	 */
	public int getNumberOfBlankLines() {
		return this.numberOfLines;
	}
	
	@Override
	public String toString() {
		// One CRLF per line: two append() calls give "\r\n\r\n\r\n".
		StringBuffer sb = new StringBuffer();
		for( int i = 0; i < numberOfLines; i++ )
		{
			sb.append("\r\n");
		}
		return sb.toString();
	}
}
