package com.lorremex.dacnet.util;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.jaxbConfig.InstrumentPkgConfigurationLoader;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Utility class for general purpose methods.
 * 
 *
 */
public class DacnetUtil {
	
   private static final String TIME_DELIM 	= ":";
   // time position in string	
   private static final int HOUR_POS 	    = 0;
   private static final int MINUTE_POS 	    = 1;
   private static final int SECOND_POS 	    = 2;
   /**
    * Converts a string time of day to a Date on the current day.
    * Expected time of day string format: HH:mm:ss
    * Returns current day's time.
    * 
    * @param timeOfDay time string in format HH:mm:ss.
    * @return the Date representation of the time of day
    */
   public static Date convertTimeString(String timeOfDay){
   	   // tries to parse HH:mm:ss to set the time of day
   	   // if a value can't be parsed the current
   	   // value of that field is kept
	   Calendar calendar = Calendar.getInstance();
   	   // StringTokenizer skips empty tokens, so "12::30" yields only "12" and "30", which set the
   	   // hour to 12 and the minute to 30. An empty string yields no tokens at all, and the method
   	   // returns the current time.
   	   StringTokenizer strToken = new StringTokenizer(timeOfDay, TIME_DELIM);
   	   //	number of tokens expected = 3 (Hours:Minutes:Seconds)
   	   int timePos = 0;
   	   while(strToken.hasMoreTokens()){
   		   String strTimeUnit = strToken.nextToken();
   		   try {
                int timeUnit = Integer.parseInt(strTimeUnit);
                switch (timePos) {
                case HOUR_POS:
					calendar.set(Calendar.HOUR_OF_DAY, timeUnit);
					break;
				case MINUTE_POS:
					calendar.set(Calendar.MINUTE, timeUnit);
					break;
				case SECOND_POS:
					calendar.set(Calendar.SECOND, timeUnit);
					break;
				}
                
   		   } catch(NumberFormatException e){
   			    // time unit keeps its current value
   		   }
   		   // The position advances even when a token fails to parse, so a bad hour never shifts
   		   // the minutes into the hour slot. Tokens after the third match no case and are ignored.
   		   timePos++;
   	   }
   	   // set millisecond to 0.
   	   calendar.set(Calendar.MILLISECOND, 0);
   	   return calendar.getTime();
   }
   
   /**
    * Convenience method for getting next midnight.
    * 
    * @param date
    * @return date set to the end of the current day
    */
   public static Date getMidnightNextDay(Date date) {
	    Calendar nextMidnight = Calendar.getInstance();
	    nextMidnight.setTime(date);
	    nextMidnight.set(Calendar.HOUR_OF_DAY, 0);
	    nextMidnight.set(Calendar.MINUTE, 0);
	    nextMidnight.set(Calendar.SECOND, 0);
	    nextMidnight.set(Calendar.MILLISECOND, 0);
	    nextMidnight.add(Calendar.DATE, 1); // increment current day by 1.
	    return nextMidnight.getTime();
   }
   
   /**
    * Read an instrument package from the given file.
    * 
    * @param packageFile
    * @param addTimeStamps
    * @return InstrumentPackage
    * @throws DacnetException for problems creating an instance of the instrument package
    */
   public static InstrumentPackage readConfiguration(File packageFile, boolean addTimeStamps) throws DacnetException {
       InstrumentPkgConfigurationLoader loader = new InstrumentPkgConfigurationLoader();
       loader.readConfiguration(packageFile);
       if(addTimeStamps){
           // Default time stamp fields are added after the file is read but before the package is
           // created, so they become part of the returned instance.
           loader.addDefaultTimeStampFields();
       }
       return loader.createInstrumentPkg();
   }
}
