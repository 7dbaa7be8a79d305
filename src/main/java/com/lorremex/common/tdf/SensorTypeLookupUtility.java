package com.lorremex.common.tdf;

import java.util.HashMap;

/**
 * This utility class simply performs lookup to determine the sensor type based on the sensor id.
 */
public class SensorTypeLookupUtility {
	
	private static SensorTypeLookupUtility instance;
	
	private HashMap<String, String> lookupMap;
	
	/**
	 * Private constructor to build lookup mapping.
	 */
	private SensorTypeLookupUtility(){
		lookupMap = new HashMap<String, String>();
		lookupMap.put("TIME", "Time");
		lookupMap.put("DATE", "Date");
		lookupMap.put("NITRATE", "Nitrate");
		// Both unit variants map to the same type as "NITRATE".
		lookupMap.put("NITRATE_UM", "Nitrate");
		lookupMap.put("NITRATE_MG", "Nitrate");
		
	}
	
	/**
	 * Get the singleton instance of the lookup utility.
	 * @return Singleton instance.
	 */
	public static SensorTypeLookupUtility getInstance(){
		
		// Built on the first call. No locking is done around the check.
		if(instance == null){
			instance = new SensorTypeLookupUtility();
		}
		
		return instance;
	}
	
	/**
	 * Get the sensor type associated with the associated sensor id. 
	 * @param sensorID the sensor id
	 * @return the sensor type, or "N/A" if the id is unknown
	 */
	public String getSensorType(String sensorID){
		
		// Exact, case-sensitive match. A null or unknown id gives "N/A".
		String returnValue = lookupMap.get(sensorID);
				
		if(returnValue == null){
			returnValue = "N/A";
		}
		
		return returnValue;
	}

}
