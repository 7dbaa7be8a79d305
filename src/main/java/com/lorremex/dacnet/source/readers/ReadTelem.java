package com.lorremex.dacnet.source.readers;

/**
 *
 * The interface defining the methods that the child classes will implement to read from various
 * incoming data streams.
 * 
 */
public interface ReadTelem extends Runnable {
	/**
	 * This method returns the value of the doneReading flag.
	 *
	 * @return doneReading
	 */
	public boolean doneReading();

	/**
	 * This method sets the doneReading flag; setting it to true breaks the
	 * thread loop.
	 *
	 * @param doneReading
	 */
	public void setDoneReading(boolean doneReading);

	/**
	 * This method causes the thread to start running.
	 */
	public void run();
}
