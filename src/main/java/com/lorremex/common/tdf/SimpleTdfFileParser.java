package com.lorremex.common.tdf;

import com.lorremex.common.types.FieldDataType;
import com.lorremex.common.types.FitType;
import com.lorremex.common.types.SensorType;
import com.lorremex.common.util.InstrumentUtilityException;
import com.lorremex.common.util.LogMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Provides a simplified parsing of a TDF file placing it into a simple model of
 * entries.
 */
public class SimpleTdfFileParser {

	protected BufferedReader inData;			
	private Collection<TdfFrame> parsedTdfFileList;
	private TdfFrame currentTdfFrame;
	private File sourceCalFile;
	
	/**
	 * Create a parser object and open the file for parsing
	 * 
	 * @param calFile TDF file to parse
	 * @throws FileNotFoundException Provided file could not be located
	 */
	public SimpleTdfFileParser(File calFile) throws FileNotFoundException {
		this.sourceCalFile = calFile;
		final FileInputStream inFile;
		inFile = new FileInputStream(calFile);
		// The file is opened at construction and decoded as UTF-8. Only parse() closes it.
		this.inData = new BufferedReader(new InputStreamReader(inFile, StandardCharsets.UTF_8));

		this.parsedTdfFileList = new ArrayList<TdfFrame>();
	}

	/**
	 * Perform parsing operation on the file 
	 * 
	 * @return A collection of parsed TDF files.
	 * @throws InstrumentUtilityException Error occurred during parsing
	 */
	public Collection<TdfFrame> parse()
            throws InstrumentUtilityException {
		try {
			Collection<String> lines = new ArrayList<String>();
			String line = null;
			while ((line = this.inData.readLine()) != null) {
				lines.add(line);
			}
			this.inData.close();

			convertToEntries(lines);
		}
		catch (IOException e) {
			Object[] params = new Object[1];
			params[0] = getSourceCalFile().getAbsolutePath();
			throw new InstrumentUtilityException(LogMessage.ERROR_PARSING_CAL_FILE,
					params, e);
		}
		finally {
			try {
				this.inData.close();
			}
			catch (IOException e) {
				throw new InstrumentUtilityException(
						LogMessage.ERROR_CLOSING_CAL_FILE, e);
			}
			// The reader is released after one pass, so parse() and getFrame() can run only once
			// per parser.
			this.inData = null;
		}
		return removeInvalidFrames(getParsedTdfFileList());
	}

	/**
	 * Retrieve the first valid frame produced by parsing
	 * 
	 * @return The parsed frame.
	 * @throws InstrumentUtilityException Error occurred during parsing.
	 */
	public TdfFrame getFrame()
            throws InstrumentUtilityException {
		// The cast relies on removeInvalidFrames returning an ArrayList. With no valid frame,
		// get(0) throws IndexOutOfBoundsException.
		return (TdfFrame) ((ArrayList) parse()).get(0);
	}

	/**
	 * Helper method to take parsed lines from the file and convert them into
	 * line objects for storing in the output tree structure
	 * 
	 * @param lines
	 *            Collection of lines in file
	 */
	public void convertToEntries(Collection<String> lines) {
		Iterator<String> itr = lines.iterator();

        while (itr.hasNext()) {
			String currentLine = itr.next();
			// A frame is opened on the line after a terminator, even if that line is blank or a
			// comment. Trailing blank lines therefore leave an empty frame, which
			// removeInvalidFrames drops.
			if (currentTdfFrame == null) {
				this.currentTdfFrame = new TdfFrame(sourceCalFile);
				this.parsedTdfFileList.add(this.currentTdfFrame);
			}
			// Blank and comment lines are discarded here, not kept as TdfBlankLines or TdfComment
			// entries.
			if (currentLine.trim().equals("") || currentLine.startsWith("#")
					) {
				continue;
			}

			if (currentLine.contains("#")) {
				int index = currentLine.indexOf("#");
				// Cuts the trailing comment from '#' onward: "A B#x" becomes "A B".
				currentLine = currentLine.substring(0, index);
			}

			StringTokenizer st = new StringTokenizer(currentLine, " \t");

			int i = 0;
			// Expects six or seven whitespace-separated tokens. More than seven overflow this
			// array. With fewer than six, tokens[5] is null and parseInt throws.
			String[] tokens = new String[7];
			while (st.hasMoreTokens()) {
				tokens[i] = st.nextToken();
				i++;
			}

			int numbLinesToFollow = Integer.parseInt(tokens[5]);

			String type = tokens[0].trim();
			String id = tokens[1].trim();
			// Types recognised by SensorType get the id appended, so one type with several ids
			// yields distinct names.
			if (SensorType.getFieldType(type) != null) {
				type = type + id;
			}

			TdfSensorLine sdlLine = new TdfSensorLine(
					type, 
					id, 
					tokens[2],
					tokens[3], 
					FieldDataType.getFieldType(tokens[4]),
					numbLinesToFollow, 
					FitType.getFitType(tokens[6]));
													
			// The following lines are taken raw as calibration lines, including blank or '#'
			// lines. Too few lines left makes itr.next() throw NoSuchElementException.
			for (int j = 0; j < numbLinesToFollow; j++) {
				currentLine = itr.next();
				sdlLine.addCalibrationLine(currentLine);
			}

			this.currentTdfFrame.append(sdlLine);
			// A terminator line closes the frame, and the next line starts a new one.
			if (sdlLine.isTerminator())
			{
				this.currentTdfFrame = null;
			}
		}
	}

	/**
	 * Remove invalid calibration frame from collection.
	 * @param calFiles frames to check
	 * @return List of valid frame entries
	 * @throws InstrumentUtilityException if a frame fails validation with an error
	 */
	public Collection<TdfFrame> removeInvalidFrames(Collection<TdfFrame> calFiles)
            throws InstrumentUtilityException {
		ArrayList<TdfFrame> validatedFiles = new ArrayList<TdfFrame>();
        for (TdfFrame instr : calFiles)
        {
			// Empty frames are skipped before isValid(), which throws when there is no instrument
			// line.
			if (instr.getEntries().isEmpty()) {
				continue;
			}
			
			if (instr.isValid()) {
				validatedFiles.add(instr);
			}
		}
		return validatedFiles;
	}

	/**
	 * Retrieve calibration files that have been successful parsed and validated.
	 * 
	 * @return List of parsed, validated calibration files.
	 */
	public Collection<TdfFrame> getParsedTdfFileList() {
		return this.parsedTdfFileList;
	}

	/**
	 * Set the parsed collection of calibration files.
	 * 
	 * @param parsedTdfFileList  List of succesfully parsed calibration files.
	 */
	public void setParsedTdfFileList(Collection<TdfFrame> parsedTdfFileList) {
		this.parsedTdfFileList = parsedTdfFileList;
	}

	/**
	 * @return the currentTdfFrame
	 */
	public TdfFrame getCurrentTdfFrame() {
		return currentTdfFrame;
	}

	/**
	 * @param currentTdfFrame the currentTdfFrame to set
	 */
	public void setCurrentTdfFrame(TdfFrame currentTdfFrame) {
		this.currentTdfFrame = currentTdfFrame;
	}

	/**
	 * @return the sourceCalFile
	 */
	public File getSourceCalFile() {
		return sourceCalFile;
	}

	/**
	 * @param sourceCalFile the sourceCalFile to set
	 */
	public void setSourceCalFile(File sourceCalFile) {
		this.sourceCalFile = sourceCalFile;
	}
}
