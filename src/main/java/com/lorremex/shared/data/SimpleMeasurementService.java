package com.lorremex.shared.data;

import java.util.Date;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * This service implementation has a threshold set for how far apart one setpoint is from the measurement before its valid.
 * <p/>
 * For example imagine a set of values stored at a set of times: 1:00 = 3.0 1:10 = 3.5 1:40 = 3.7 We try to retrieve 1:25 with a threshold of 300000
 * (ms = 5 minutes) and we would get a null value as both the previous value (1:10) and the next value (1:40) are more than 5 minutes away.
 * <p/>
 * If an attempt has been made to add a measurement with a value that is null, we discard it and don't attempt to store it. This lets us continue to use the
 * last value that was received as it's likely to still be valid, assuming the parameter the value is for doesn't change immediately.
 * @see com.lorremex.shared.data.MeasurementLookupService
 */
public class SimpleMeasurementService implements MeasurementLookupService {

    private NavigableMap<Date, Double> valueMap;
    /**
     * -1 means no threshold, so every lookup falls through to the nearest neighbour.
     */
    private long threshold = -1;
    private String type;

    /**
     * Milliseconds added to each lookup date before searching; 0 leaves dates unchanged.
     */
    private long offset = 0;

    public SimpleMeasurementService(String type, long threshold) {
        this(type);
        this.threshold = threshold;
    }

    public SimpleMeasurementService(String type) {
        this.type = type;
        valueMap = new TreeMap<Date, Double>();
    }

    /**
     * For example, an offset of 60000 makes a lookup at 1:00 find the value stored for 1:01.
     */
    public void setOffset(long timeOffset) {
        this.offset = timeOffset;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void addMeasurement(Date date, Double value) {
        // A null value is dropped, so lookups keep using the previous reading. A repeated date
        // replaces the earlier value.
        if (value != null) {
            valueMap.put(date, value);
        } 
    }

    @Override
    public Double getMeasurement(Date date, boolean exact) {
        if (offset != 0) {
            date = new Date(date.getTime() + offset);
        }
        
        // An exact key match is returned before any neighbour or threshold check.
        Double exactValue = valueMap.get(date);
        if (exactValue != null || exact) {
            return exactValue;
        }

        // Both lookups are strictly before and strictly after. Either is null at the ends of the
        // map, and both are null on an empty map, which returns null.
        Map.Entry<Date, Double> lastValue = valueMap.lowerEntry(date);
        Map.Entry<Date, Double> nextValue = valueMap.higherEntry(date);

        // The threshold only rejects a date whose neighbours on both sides are each more than
        // threshold ms away. With one side missing, the other side is returned at any distance.
        if (threshold != -1) {
            
            if (lastValue != null) {
                long diff = date.getTime() - lastValue.getKey().getTime();

                if (diff > threshold) {
                    
                    if (nextValue != null) {
                        long diff2 = nextValue.getKey().getTime() - date.getTime();

                        // if the assumed date (which we did not receive a value) is over the threshold from both the last
                        // and next date, we DO NOT have a valid value
                        if (diff2 > threshold) {
                            return null;
                        } 
                    } 

                }
            } 
        }

        // grab nearest neighbor
        Double value = null;
        // Using the class example, a lookup at 1:37 with a 5 minute threshold passes because 1:40
        // is 3 minutes away, and it returns 3.7.
        if (lastValue == null && nextValue != null) {
            value = nextValue.getValue();
        } else if (nextValue == null && lastValue != null) {
            value = lastValue.getValue();
        } else if (nextValue != null && lastValue != null) {
            long currentLongDate = date.getTime();
            // determine closest measurement
            long pastLongDate = lastValue.getKey().getTime();
            long futureLongDate = nextValue.getKey().getTime();

            long pastDiff = currentLongDate - pastLongDate; // positive diff
            long futureDiff = futureLongDate - currentLongDate; // positive diff

            // take the future value as it is closer only if the difference is less
            // to the future, this is due to the fact that we should always favor the past as the future
            // value is unknown
            if (futureDiff < pastDiff) {
                value = nextValue.getValue();
            } else {
                value = lastValue.getValue();
            }
        }

        return value;
    }

    @Override
    public boolean isAvailiable() {
        // Always true, since lookups are served only from stored values.
        return true;
    }

    @Override
    public boolean isEmpty() {
        return valueMap.isEmpty();
    }

    @Override
    public void reset() {
        valueMap.clear();        
    }
}
