/*
 * Holds one spectrum frame as a map from wavelength to count, plus an average dark value, and
 * hands back the map or its keys and values as arrays.
 */
package com.lorremex.isus.sunacom.calibrate;

import java.util.Collection;
import java.util.Set;
import java.util.TreeMap;

public class FrameUvSpectrum {

    /**
     * A TreeMap, so getWavelengths and getValues both come out in ascending key order and line up
     * index by index.
     */
    private TreeMap<Double, Long> spectrum;
    private long avgDark;
    
    public FrameUvSpectrum(TreeMap<Double, Long> spectrum,
            long avgDark){

        // The caller's map is stored as given, and getSpectrum returns that same map.
        this.spectrum = spectrum;
        this.avgDark = avgDark;

    }

    public long getAverageDark(){
        return avgDark;
    }

    public TreeMap<Double, Long> getSpectrum(){
        return spectrum;
    }
    
    public Double[] getWavelengths(){
        Set<Double> keys = spectrum.keySet();
        return keys.toArray(new Double[0]);
    }

    public Long[] getValues(){
        Collection<Long> values = spectrum.values();
        return values.toArray(new Long[0]);
    }

}
