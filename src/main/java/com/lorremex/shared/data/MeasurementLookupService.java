package com.lorremex.shared.data;

import java.util.Date;

/**
 * MeasurementLookupService provides an interface for attaining measurements like CTD or GPS. This interface provides a standard but maybe the measurement
 * service may not be able to provide the measurement for various reasons (such as device not available). The main purpose of this interface is to retrieve
 * measurements. Not necessarily store them (though this can be implemented if need be).
 */
public interface MeasurementLookupService {

    /**
     * Names the kind of measurement this service holds, as given to the SimpleMeasurementService
     * constructor.
     */
    public String getType();

    /**
     * Implementations may drop values. SimpleMeasurementService ignores a null value so the
     * previous reading stays in use.
     */
    public void addMeasurement(Date time, Double value);

    /**
     * This method should return the measurement value for a particular date. There is the option of returning an exact match or a close match.
     * @param exact true for an exact match only false for any close match
     * @param date this date is a approximation (can go somewhere between) or exact of when the measurement was taken
     * @return the measurement value, or null if none is available
     */
    public Double getMeasurement(Date date, boolean exact);

    /**
     * @return true if the data that is available when calling the getter methods is reliable.
     * This interface is a bit general and this method allows the implementers to decide if/when
     * the device is available. A type of status some times is useful but if most other methods
     * in this interface return a default generic value that is valid then one might not want this info.
     */
    public boolean isAvailiable();
    
    /** @return true if no measurements are in this service */
    public boolean isEmpty();

    /**
     * In SimpleMeasurementService this clears every stored value, after which isEmpty returns
     * true.
     */
    public void reset();
}
