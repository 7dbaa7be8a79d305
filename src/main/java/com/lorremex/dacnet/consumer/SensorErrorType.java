/*
 * Lists the error states a sensor value can carry, each with an integer code and a display name,
 * and maps codes or display names back to constants by a linear search over getAll.
 */
package com.lorremex.dacnet.consumer;

import com.lorremex.dacnet.util.InvalidParamException;

import java.util.ArrayList;
import java.util.Collection;

public enum SensorErrorType
{
        /**
         * Codes run from -1 for no error up to 3; getValue(int) depends on each code being
         * distinct.
         */
        NO_ERRORS(-1,"No Errors"),
        EMPTY_SENSOR(0,"Empty Sensor"),
        CONVERSION_ERROR(1,"Raw Data Conversion"),
        FIT_ERROR(2,"Fit Error"),
        RANGE_ERROR(3,"Range Error");
        
        private final int errorType;
        private final String name;
        
        SensorErrorType(int errorType, String name)
        {
            this.errorType = errorType;
            this.name = name;
        }
        
        public int getIntValue()
        {
            return this.errorType;
        }
        
        @Override
        public String toString()
        {
            return this.name;
        }
        
        public boolean hasError()
        {
            // Only NO_ERRORS yields false.
            return !this.equals(NO_ERRORS);
        }
        
        /**
         * For example, getValue(2) returns FIT_ERROR, while a code with no match, such as 7,
         * throws InvalidParamException.
         */
        public static SensorErrorType getValue(int value) throws InvalidParamException
        {
        	Collection<SensorErrorType> all = SensorErrorType.getAll();
            for(SensorErrorType errorType : all)
            {
                if(value==errorType.getIntValue())
                {   
                    return errorType;
                }
            }            
            throw new InvalidParamException("Invlid Error Type");
        }
        
        /**
         * Matches the display name from toString, not the constant name: "Fit Error" finds
         * FIT_ERROR but "FIT_ERROR" throws; a null name throws NullPointerException.
         */
        public static SensorErrorType getValue(String name) throws InvalidParamException
        {
        	Collection<SensorErrorType> all = SensorErrorType.getAll();
            for(SensorErrorType errorType : all)
            {
                if(name.equals(errorType.toString()))
                {   
                    return errorType;
                }
            }            
            throw new InvalidParamException("Invlid Error Type");
        }
        
        public static Collection<SensorErrorType> getAll()
        {
        	// Builds a new list on each call, in declaration order, so a caller may change it
        	// without affecting others.
        	Collection<SensorErrorType> all = new ArrayList<SensorErrorType>();
        	
        	all.add(NO_ERRORS);
        	all.add(EMPTY_SENSOR);
        	all.add(CONVERSION_ERROR);
        	all.add(FIT_ERROR);
        	all.add(RANGE_ERROR);
        	
        	return all;
        }
}
