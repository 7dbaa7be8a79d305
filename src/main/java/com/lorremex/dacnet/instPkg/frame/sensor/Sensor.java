package com.lorremex.dacnet.instPkg.frame.sensor;

import com.lorremex.dacnet.dataProc.BaseFitType;
import com.lorremex.dacnet.dataProc.FitType;
import com.lorremex.dacnet.util.DacnetException;

/**
 * A real sensor of a frame: a BasicSensor that belongs to a SensorGroup, has a raw data type and
 * may carry a fit that turns its raw value into an engineering value.
 */
public interface Sensor extends BasicSensor {

    /**
     * @return the group this sensor belongs to, or null if not set.
     */
    public SensorGroup getParent();

    /**
     * @param parent the group this sensor belongs to.
     */
    public void setParent(SensorGroup parent);

    /**
     * @return the type of the raw data, or null if not set.
     */
    public DataType getDataType();

    /**
     * @param dataType the type of the raw data.
     */
    public void setDataType(DataType dataType);

    /**
     * @return the persisted fit description, or null if the sensor has no fit.
     */
    public BaseFitType getBaseFitType();

    /**
     * Sets the fit description and creates the FitType it names.
     *
     * @param baseFitType the fit description.
     * @throws DacnetException if the FitType cannot be created.
     */
    public void setBaseFitType(BaseFitType baseFitType) throws DacnetException;

    /**
     * @return the fit that calibrates the raw value, or null if there is none.
     */
    public FitType getFitType();

    /**
     * @return true if the sensor is useable and not corrupted.
     */
    public boolean getIsUseable();

    /**
     * @param isUseable true if the sensor is useable.
     */
    public void setIsUseable(boolean isUseable);
}
