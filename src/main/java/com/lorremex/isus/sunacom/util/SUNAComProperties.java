/*
 * Holds, as one shared Properties object, the sensor and group IDs used to find nitrate, dark
 * average, humidity and UV spectrum data. The private constructor seeds each key with a default,
 * and getInstance creates the object on its first call. The typed getters and setters read and
 * overwrite those entries by key.
 */
package com.lorremex.isus.sunacom.util;

import java.util.Properties;

public class SUNAComProperties extends Properties {
	
	public static final String KEY_UV_SPECTRUM_GROUP_ID = "UvSpectrumGroupId";
	public static final String KEY_NITRATE_UM_SENSOR_ID = "NitrateUMSensorId";
	public static final String KEY_NITRATE_MG_SENSOR_ID = "NitrateMGSensorId";
	public static final String KEY_DARK_AVG_SENSOR_ID = "DarkAvgSensorId";
	public static final String KEY_HUMIDITY_SENSOR_ID = "HumiditySensorId";
	public static final double FRAME_RATE = 0.5;
	
	/**
	 * The nitrate default matches APFFrameDefinition.NITRATE_UM_ID and the sensor ID given in its
	 * sensor map.
	 */
	private static final String DEF_NITRATE_UM_SENSOR_ID = "NITRATE_UM";
	private static final String DEF_NITRATE_MG_SENSOR_ID = "NITRATE_MG";
	private static final String DEF_DARK_AVG_SENSOR_ID = "DARK_AVG";
	private static final String DEF_HUMIDITY_SENSOR_ID = "HUMIDITY";
	private static final String DEF_UV_SPECTRUM_GROUP_ID = "UV";
	private static SUNAComProperties instance;
	
	private SUNAComProperties() {
		setProperty(KEY_UV_SPECTRUM_GROUP_ID, DEF_UV_SPECTRUM_GROUP_ID);
		setProperty(KEY_NITRATE_UM_SENSOR_ID, DEF_NITRATE_UM_SENSOR_ID);
		setProperty(KEY_NITRATE_MG_SENSOR_ID, DEF_NITRATE_MG_SENSOR_ID);
		setProperty(KEY_DARK_AVG_SENSOR_ID, DEF_DARK_AVG_SENSOR_ID);
		setProperty(KEY_HUMIDITY_SENSOR_ID, DEF_HUMIDITY_SENSOR_ID);
	}
	
	/**
	 * Returns the single instance of SUNAComProperties.
	 */
	public static SUNAComProperties getInstance() {
		// The object is created on the first call and later calls return the same one, so a change
		// made through a setter is seen by every later getter.
		if(instance == null) {
			instance = new SUNAComProperties();
		}
		return instance;
	}
	
	public String getUvSpectrumGroupId() {
		return getProperty(KEY_UV_SPECTRUM_GROUP_ID);
	}
	
	public String getNitrateUMolarSensorId() {
		return getProperty(KEY_NITRATE_UM_SENSOR_ID);
	}
	
	/**
	 * Replaces the stored ID, and the default is not restored afterwards. Properties rejects a
	 * null value with a NullPointerException.
	 */
	public void setNitrateUMolarSensorId(String sensorID) {
		setProperty(KEY_NITRATE_UM_SENSOR_ID, sensorID);
	}
	
	public String getNitrateMGLitreSensorId() {
		return getProperty(KEY_NITRATE_MG_SENSOR_ID);
	}
	
	public void setNitrateMGLitreSensorId(String sensorID) {
		setProperty(KEY_NITRATE_MG_SENSOR_ID, sensorID);
	}
	
	public String getDarkAvgSensorId() {
		return getProperty(KEY_DARK_AVG_SENSOR_ID);
	}
	
	public void setDarkAvgSensorId(String sensorID) {
		setProperty(KEY_DARK_AVG_SENSOR_ID, sensorID);
	}
	
	public String getHumiditySensorId() {
		return getProperty(KEY_HUMIDITY_SENSOR_ID);
	}
	
	public void setHumiditySensorId(String sensorID) {
		setProperty(KEY_HUMIDITY_SENSOR_ID, sensorID);
	}
}
