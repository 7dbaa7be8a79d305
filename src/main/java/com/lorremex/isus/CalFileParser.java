package com.lorremex.isus;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.calibrate.CalibrateBean;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.skife.csv.CSVReader;
import org.skife.csv.SimpleReader;

public class CalFileParser
{
    /**
     * A bean object that holds extracted calibration file data.
     */
    private CalibrateBean calBean;

    private static final int MIN_SPECIES_V2 = 1;
    private static final int MAX_SPECIES_V2 = 4;
    private static final int MIN_SPECIES = 2;
    private static final int MAX_SPECIES = 4;

    /**
     * Date format the string is in in the calibration header
     */
    private SimpleDateFormat dateFormat;


    /**
     * Parses the calibration file and populates the {@link CalibrateBean} object.
     * 
     * @param calFile
     *            nitrate calibration master file
     * @throws SharedCoreException
     */
    public CalFileParser(File calFile) throws SharedCoreException
    {
        List<String[]> rawCalLines = readCalibrationFile(calFile);
        // Must run before the bean is built, so the bean and every extractor see only the first
        // spectrum.
        rawCalLines = removeInvertedSpectrum(rawCalLines);
        
        calBean = new CalibrateBean(calFile, rawCalLines);

        calBean.setCreationTime(extractCreationTime(rawCalLines));

        try
        {
            calBean.setSerialNumber(extractSerialNum(rawCalLines));
        }
        catch (Exception genEx)
        {
            EventLog.instance().warn(LogMessage.M4611, "NitrateLib",
                                     calFile.getName(), genEx);
        }
        calBean.setCalTemp(extractCalTemp(rawCalLines));
        calBean.setNO3Conc(extractNO3Conc(rawCalLines));
        calBean.setHighNO3Correct(extractHighNO3Correct(rawCalLines));
        // Needs calBean to exist already, because the version check inside stores the file version
        // in the bean. Throws M6674 unless the format version is 3 or 4.
        calBean.setSpeciesMap(getChemicalSpecies(rawCalLines));
        calBean.setColumnHeaders(extractChemicalSpeciesList(rawCalLines));
        calBean.setReferenceSpectrum(extractReferenceSpectrum(rawCalLines));

        // a positive calibration temperature enables TS correction
        if (calBean.getCalTemp() > 0)
        {
            calBean.setTsCorrectable(true);
        }
        
        // Locale.US makes MMM expect English month abbreviations whatever the default locale is.
        // The format is created after parsing, but only validateCalFileHeader uses it.
        dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
    }
    
    /**
     * Parses the calibration file and populates the {@link CalibrateBean} object.
     * This constructor allows external code to populate all species in the calibration matrix.
     * 
     * @param calFile the calibration file
     * @param populateAll false if this constructor should behave exactly as
     *            {@linkplain CalFileParser#CalFileParser(File)}, true to
     *            populate every species' reference and calibration matrix
     * @throws SharedCoreException
     */
    public CalFileParser(File calFile, boolean populateAll) throws SharedCoreException
    {
        this(calFile);
        
        if (populateAll)
        {
            // Runs only after the full one-arg constructor has finished, so calBean is already
            // populated.
            populateAllSpecies(calBean.getBaseCalLines());
        }
    }

    /**
     * Reads the reference spectrum from the "E" lines of the given calibration lines;
     * the value is taken from the last column.
     * 
     * @param calLines the calibration lines to read from
     * @return the reference spectrum
     * @throws SharedCoreException
     */
    protected final SortedMap<Double, Double> extractReferenceSpectrum(List<String[]> calLines)
        throws SharedCoreException
    {
        SortedMap<Double, Double> baseReferenceSpectrum = new TreeMap<Double, Double>();

        for (String[] line : calLines)
        {
            if (line[0].equals("E"))
            {
                Double wlen;
                try
                {
                    wlen = Double.parseDouble(line[1]);
                }
                catch (NumberFormatException nfEx)
                {
                    throw new SharedCoreException(LogMessage.M6675, nfEx);
                }
                Double diw;
                try
                {
                    // The reference value is always the last column, however many species columns
                    // sit between.
                    diw = Double.parseDouble(line[line.length - 1]);
                }
                catch (NumberFormatException nfEx)
                {
                    throw new SharedCoreException(LogMessage.M6676, nfEx);
                }

                // The TreeMap orders entries by wavelength. A repeated wavelength keeps the last
                // value and counts once toward the size.
                baseReferenceSpectrum.put(wlen, diw);
            }
        }
        
        return baseReferenceSpectrum;
    }
    
    /**
     * Stores every species value of the "E" lines in the bean, keyed by the
     * column name from the preceding non-"E" line.
     * 
     * @param calLines the calibration lines to read from
     * @throws SharedCoreException 
     */
    protected final void populateAllSpecies(List<String[]> calLines) throws SharedCoreException
    {
        // The legend is the most recent non-"E" line. A non-"E" line must come before the first
        // "E" line, because this placeholder has only indexes 0 to 2 and its entries are null.
        String[] lastLine = new String[3];  // this will hold the column legend
        for (String[] line : calLines)
        {
            if (line[0].equals("E"))
            {
                Double wlen;
                int i;
                try
                {
                    wlen = Double.parseDouble(line[1]);
                    i = 2;
                }
                catch (NumberFormatException nfEx)
                {
                    throw new SharedCoreException(LogMessage.M6675, nfEx);
                }
                
                // fill out the master calibration matrix
                for (; i < line.length - 1; i++)
                {
                    // A non-numeric value here escapes as NumberFormatException, whereas a bad
                    // wavelength is wrapped in SharedCoreException.
                    Double value = Double.parseDouble(line[i]);
                    calBean.setSpeciesValue(lastLine[i], wlen, value);
                }
            }
            else
            {
                lastLine = line;
            }
        }
    }


    public CalibrateBean getCalibrationBean()
    {
        return calBean;
    }
    
	/**
	 * Cuts the lines back at the first header line that follows an "E" line,
	 *    so any spectrum appended after the first one is dropped.
	 *
	 * @param calLines			List<String[]>, the CSV lines of the calibration file
	 * @return					List<String[]>, CSV list without inverted spectrum
	 */
		
	private List<String[]> removeInvertedSpectrum(List<String[]> calLines)
	{
		int fromIndex = 0;
		int toIndex = calLines.size();
		boolean headerFound = false;
		
		for (String[] line : calLines)
		{
			if (line.length > 0)
			{
				if ((line[0].equals("H")) && 
					 headerFound )
				{
					break;
				}
				else if (line[0].equals("E"))
				{
					headerFound = true;
				}			
			}
			// Empty lines are counted too, so fromIndex stays a valid index into calLines.
			fromIndex++;
		}
		
		// Clears the tail in place, so the caller's list shrinks too. When no header follows an
		// "E" line, fromIndex equals toIndex and nothing is removed. For lines H,H,E,E,H,E,
		// fromIndex stops at 4 and the last two lines are dropped.
		calLines.subList(fromIndex, toIndex).clear();
		return calLines;
	}

    protected static List<String[]> readCalibrationFile(File calFile) throws SharedCoreException
    {
        FileInputStream input;
        try
        {
            input = new FileInputStream(calFile.getAbsolutePath());
        }
        catch (FileNotFoundException fnfEx)
        {
            throw new SharedCoreException(LogMessage.M6677, fnfEx);
        }

        CSVReader reader = new SimpleReader();
        reader.setEscapeCharacter('|');
        List<String[]> lines;
        try
        {
            lines = reader.parse(input);
            for (String[] ss : lines);
        }
        catch (IOException ioEx)
        {
            throw new SharedCoreException(LogMessage.M6678, ioEx);
        }
        finally
        {
            try
            {
                input.close();
            }
            catch (IOException ioEx)
            {
            }
        }
        
        List<String[]> calLines = null;
        
        try
        {
        	calLines = lines;
        }
        finally
        {
            try
            {
                input.close();
            }
            catch (IOException ioEx)
            {
            }
        }

        // removeInvertedSpectrum never removes the first line, because its cut needs an "E" line
        // before it. So once this check passes, every extractor's calLines.get(0) succeeds.
        if (calLines.isEmpty())
        {
            throw new SharedCoreException(LogMessage.M6679);
        }
        
        return calLines;
    }
    
    
    
    /**
     * @param calLines the calibration lines to read from
     * @return the serial number in the calibration file or an empty String if the first line is no header line
     * @throws Exception
     */
    private String extractSerialNum(List<String[]> calLines) throws Exception
    {
        String serialNum = "";
        String[] line = calLines.get(0);
        // Only the first line is checked. If it is not a header, the serial number stays empty,
        // and parseInt in validateCalFileHeader then rejects it.
        if ( line[0].equals("H")) // only header lines hold the serial number
        {
            // the serial number is the second token of the line
            StringTokenizer tokenizer = new StringTokenizer(line[1]);
            tokenizer.nextToken();  // skip the first token
            serialNum = tokenizer.nextToken();
            
            // ensure this is a number
            Integer validInt = Integer.valueOf(serialNum);
            serialNum = validInt.toString();
        }
        
        return serialNum;
    }

    /**
     * @param calLines the calibration lines to read from
     * @return the file's creation time, if found, or an empty string.
     */
    protected static String extractCreationTime(List<String[]> calLines)
    {
        EventLog.instance().trace("Entering extractCreationTime", "NitrateLib");
        String creationTime = "";
        
		int index = 0;
        String line[] = calLines.get(index);
        
        while ( line[0].equals("H") ) // only read until actual cal starts, header lines start with "H"
        {
            // extract time
            if ( line[1].startsWith("File creation time "))
            {
                creationTime = line[1].substring("File creation time ".length());
                break;
            }
            
            // Every header scan assumes a non-"H" line follows the header. If every line is a
            // header and the label is absent, get throws IndexOutOfBoundsException.
            line = calLines.get(++index);
        } // iterate through next line

        return creationTime;
    }
    
    /**
     * Extracts the chemical species in the calibration file between the
     * "Wavelength" and the reference label
     */
    public final SortedMap<String, String> getChemicalSpecies(List<String[]> calLines)
        throws SharedCoreException
    {
        if (!checkVersion(calLines, 3, 4))
        {
            throw new SharedCoreException(LogMessage.M6674);
        }

        return extractChemicalSpecies(calLines);
    }

    /**
     * @param calLines the calibration lines to read from
     * @return an empty Integer-to-String map if the section could not be found
     */
    protected final SortedMap<Integer, String> extractChemicalSpeciesList(List<String[]> calLines)
    {
        EventLog.instance().trace("Entering extractChemicalSpecies", "NitrateLib");
        boolean isFirstWL = true; // we need two "Wavelength" labels, skip the first one
        SortedMap<Integer, String> chemicalSpecies = new TreeMap<Integer, String>();
        
        for (String[] line : calLines)
        {
            if (line[0].equals("H")
                && line[1].equals("Wavelength"))
            {
                // The first "Wavelength" header opens the name/value list read by
                // extractChemicalSpecies. The second one's columns become the column headers.
                if (!isFirstWL) // we have reached the second one
                {
                    for (int j = 2; j < line.length; j++)
                    {
                        // Species column j lands at key j-1, so H,Wavelength,A,B,C gives {1=A,
                        // 2=B, 3=C}.
                        chemicalSpecies.put(j - 1, line[j]);  // offset indexes by one because of the WL column
                    }
                    
                    break;
                }
                isFirstWL = false; 
            }
        }

        return chemicalSpecies;
    }
    
    /**
     * @param calLines the calibration lines to read from
     * @return an empty String-to-String map if the section could not be found
     */
    protected SortedMap<String, String> extractChemicalSpecies(List<String[]> calLines)
    {
            EventLog.instance().trace("Entering extractChemicalSpecies", "NitrateLib");
            TreeMap<String, String> chemicalSpecies = new TreeMap<String, String>();
    
            // bring the calibration file to the first chemical species line and
            // iterate over each chemical species line
            int i = 0; // bring the index just before the first species line
            while ( i < calLines.size() )
            {
                String[] line = calLines.get(i);
                if (line[0].equals("H")
                    && line[1].equals("Wavelength"))
                {
                    ++i;	// skip the Wavelength line
                    line = calLines.get(i);
                    // Stops at the first line whose second field starts with "Reference". Without
                    // one, get runs past the end and throws IndexOutOfBoundsException. Species
                    // names are the keys, so a repeated name keeps the last value.
                    while ( !line[1].startsWith("Reference") )
                    {
                        // first token is the key, the second is the value
                        chemicalSpecies.put(line[1], line[2]);
                        line = calLines.get(++i);
                    } // iterate through next line
                    break;  // stop once the Reference label is found
                }
                ++i;
            } // skip this line

            return chemicalSpecies;
       }

    /**
     * Check to make sure the version of the calibration file is one we are
     * compatible with.
     * 
     * @param calLines the calibration lines to read from
     * @param minVersion the minimum acceptable calibration file version
     * @param maxVersion the maximum acceptable calibration file version
     * @return true if the version checks out
     */
    private boolean checkVersion(List<String[]> calLines, int minVersion, int maxVersion)
    {
        boolean isVersion = false;
        
		int index = 0;
		String line[] = calLines.get(index);

        // determine the version number
        while ( line[0].equals("H") )  // header lines start with "H"
        {
            if ( line[1].startsWith("File format version ") )
            {
                String number = line[1].substring("File format version ".length());
                Integer version = Integer.valueOf(number);
                
                // A version out of range does not end the scan, so a later "File format version"
                // header line can still match. A non-integer version throws NumberFormatException
                // out of the constructor.
                if (version >= minVersion && version <= maxVersion)
                {
                    calBean.setCalFileVersion(version);
                    isVersion = true;
                    break;
                }
            }
            line = calLines.get(++index); // iterate through next line
        }
        
        return isVersion;
    }

    /**
     * Validate the calibration file header
     * 
     * @throws SharedCoreException
     */
    private void validateCalFileHeader() throws SharedCoreException
    {
        // 1. check the calibration file header and ensure it is our file
        String header = calBean.getCalFileHeader();
        if (header.length() == 0)
        {
            throw new SharedCoreException(LogMessage.M6694);
        }

        // 2. validate serial number
        String serialNumStr = null;
        try
        {
            serialNumStr = calBean.getSerialNumber();
        }
        catch (Exception ex)
        {
            throw new SharedCoreException(LogMessage.M6681, ex);
        }
        try
        {
            Integer.parseInt(serialNumStr);
        }
        catch (NumberFormatException ex)
        {
            String[] params = { serialNumStr };
            throw new SharedCoreException(LogMessage.M6695, params, ex);
        }

        // 3. check the creation time is there and in the right format
        String creationTimeStr = calBean.getCreationTime();
        if (creationTimeStr.length() == 0)
        {
            throw new SharedCoreException(LogMessage.M6649);
        }
        try
        {
        	// DateFormat.parse(String) needs only a prefix of the text to match and is lenient by
        	// default. Trailing text and out-of-range fields such as day 32 still pass.
        	dateFormat.parse(creationTimeStr);
        }
        catch (ParseException ex)
        {
            String[] params = { creationTimeStr };
            throw new SharedCoreException(LogMessage.M6697, params, ex);
        }
    }

    /**
     * Checks that the calibration file represents a well-formed master.txt
     * calibration file for this chemtype
     * 
     * @throws SharedCoreException
     */
    public void validateCalibrationFile(int spectrumSize) throws SharedCoreException
    {
    	validateCalFileHeader();
    	
        // get the number of chemical species
        SortedMap<String, String> chemSpecies = calBean.getSpeciesMap();
        int numSpecies = chemSpecies.size();
        // These are the same 2 to 4 bounds as MIN_SPECIES and MAX_SPECIES. The caller's
        // spectrumSize must then match exactly.
        if (numSpecies < 2 
            || numSpecies > 4)
        {
            Integer[] params = { new Integer(numSpecies) };
            throw new SharedCoreException(LogMessage.M6648, params);
        }

        validateSpectrum(spectrumSize);
    }

    /**
     * Checks that the calibration file represents a well-formed master.txt
     * calibration file for this chemtype
     * 
     * @throws SharedCoreException
     */
    public void validateCalibrationFile(boolean isV2) throws SharedCoreException
    {
    	validateCalFileHeader();
    	
		// The spectrum must hold exactly 226 distinct wavelengths, or 256 when isV2.
		int spectrumSize = 226;

		// get the number of chemical species;
		// version 2 allows 1-4 species.
		SortedMap<String, String> chemSpecies = calBean.getSpeciesMap();
		int numSpecies = chemSpecies.size();
		if (isV2)
		{
			spectrumSize = 256;
			// Only the isV2 case allows a single species. Both cases cap the count at 4.
			if (numSpecies < MIN_SPECIES_V2 || numSpecies > MAX_SPECIES_V2)
			{
				Integer[] params = { new Integer(numSpecies) };
				throw new SharedCoreException(LogMessage.M6648, params);
			}
		}
		else 
		{
			if (numSpecies < MIN_SPECIES || numSpecies > MAX_SPECIES)
			{
				Integer[] params = { new Integer(numSpecies) };
				throw new SharedCoreException(LogMessage.M6648, params);
			}
		}

		validateSpectrum(spectrumSize);
    }
 
    private void validateSpectrum(int validSize) throws SharedCoreException
    {
    	// The spectrum is a set of wavelengths that need to all have values.
    	// ...so they need to be the same size!
        Set<Double> calibWavelengths = calBean.getBaseReferenceSpectrum().keySet();
        int actualSize = calibWavelengths.size();
        if (actualSize != validSize)
        {
            Integer[] params = { new Integer(actualSize) };
            throw new SharedCoreException(LogMessage.M6647, params);
        }
    	
    }
    
    protected static Double extractCalTemp(List<String[]> calLines)
    {
        EventLog.instance().trace("Entering extractCalTemp", "NitrateLib");
        Double calTemp = 0.0;
        
		int index = 0;
	    String line[] = calLines.get(index);
        while ( line[0].equals("H") )  // header lines start with "H"
        {
            // the label is T_CAL
            if ( line[1].startsWith("T_CAL ") )   
            {
                String valueString = line[1].substring("T_CAL ".length());
 
                // Unlike the nitrate concentration, an unparsable T_CAL value throws
                // NumberFormatException out of the constructor.
                calTemp = Double.valueOf(valueString);
                break;
            }
            line = calLines.get(++index);
        } // iterate through next line
        
        return calTemp;
    }

    protected static Double extractNO3Conc(List<String[]> calLines)
    {
        EventLog.instance().trace("Entering extractNO3Conc", "NitrateLib");
        Double nitrateConc = 0.0;
 
		int index = 0;
   	    String line[] = calLines.get(index);
        while ( line[0].equals("H") )  // header lines start with "H"
        {
            if ( line[1].startsWith("CONC_CAL_NO3 ") )
            {
                String valueString = line[1].substring("CONC_CAL_NO3 ".length());

                // An empty or unparsable value leaves the result at 0.0 instead of failing
                // construction.
                try
                {
                    nitrateConc = Double.valueOf(valueString);
                }
                catch (NumberFormatException nfEx)
                {
                    // if there is no concentration, just return 0.
                }
                break;
            }
            line = calLines.get(++index);
        } // iterate through next line
        
        return nitrateConc;
    }

    protected static Double extractHighNO3Correct(List<String[]> calLines)
    {
        EventLog.instance().trace("Entering extractHighNO3Correct", "NitrateLib");
        Double nitrateCorrect = 0.0;
        
		int index = 0;
		String line[] = calLines.get(index);
        while ( line[0].equals("H") )  // header lines start with "H"
        {
            // the label is HIGHNO3_CORRECTION
            if ( line[1].startsWith("HIGHNO3_CORRECTION ") )   
            {
                String valueString = line[1].substring("HIGHNO3_CORRECTION ".length());
                
                // An unparsable value throws NumberFormatException out of the constructor. Only
                // CONC_CAL_NO3 falls back to 0.
                nitrateCorrect = Double.valueOf(valueString);
                break;
            }
            line = calLines.get(++index);
        } // iterate through next line

        return nitrateCorrect;
    }
}
