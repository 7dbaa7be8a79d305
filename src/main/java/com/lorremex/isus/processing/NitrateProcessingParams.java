package com.lorremex.isus.processing;

import com.lorremex.shared.settings.BaseLineOrder;

/**
 * Data class that holds the options/parameters for nitrate processing
 *
 */
public class NitrateProcessingParams {

    /**
     * Defaults that the constructor copies into each instance.
     */
    public static final BaseLineOrder BASELINE_ORDER = BaseLineOrder.LINEAR;
    public static final Boolean IS_HIGH_NITRTATE = Boolean.FALSE;
    public static final Double MAX_ABS_THRESHOLD = 1.3d;
    public static final Double MIN_WL = 216.5;
    public static final Double SW_MAX_WL = 240.0;
    public static final Double FW_MAX_WL = 245.0;
    public static final String NITRATE_SPECIES = "NO3";
    public static final String ASW_SALINITY_SPECIES = "ASW";
    public static final String ASW_SALINITY_TEMP_SPECIES = "T*ASW";
    public static final String SWA_SALINITY_SPECIES = "SWA";
    public static final String SWA_SALINITY_TEMP_SPECIES = "TSWA";

    private BaseLineOrder baseLineOrder;
    private Boolean isHighNitrate;
    private Double maxAbsThreshold;
    private Double minWL;
    private Double maxWL;

    /**
     * isHighNitrate selects the upper wavelength: 245.0 if true, else 240.0. minWL is always
     * 216.5, so the default range is 216.5 to 240.0.
     */
    public NitrateProcessingParams (boolean isHighNitrate) {
        this.isHighNitrate = isHighNitrate;
        baseLineOrder = BASELINE_ORDER;
        maxAbsThreshold = MAX_ABS_THRESHOLD;
        minWL = MIN_WL;
        if (isHighNitrate) {
            maxWL = FW_MAX_WL;
        } else {
            maxWL = SW_MAX_WL;
        }
    }

    /**
     * @return the minWL
     */
    public Double getMinWL() {
        return minWL;
    }

    /**
     * @param minWL the minWL to set
     */
    public void setMinWL(Double minWL) {
        this.minWL = minWL;
    }

    /**
     * @return the maxWL
     */
    public Double getMaxWL() {
        return maxWL;
    }

    /**
     * @param maxWL the maxWL to set
     */
    public void setMaxWL(Double maxWL) {
        this.maxWL = maxWL;
    }

    /**
     * @return the maxAbsThreshold
     */
    public Double getMaxAbsThreshold() {
        return maxAbsThreshold;
    }

    /**
     * @param maxAbsThreshold the maxAbsThreshold to set
     */
    public void setMaxAbsThreshold(Double maxAbsThreshold) {
        this.maxAbsThreshold = maxAbsThreshold;
    }

    /**
     * @param baseLineOrder the baseLineOrder to set
     */
    public void setBaseLineOrder(BaseLineOrder baseLineOrder) {
        this.baseLineOrder = baseLineOrder;
    }

    /**
     * @return the baseLineOrder
     */
    public BaseLineOrder getBaseLineOrder() {
        return baseLineOrder;
    }

    /**
     * @param isHighNitrate the isHighNitrate to set
     */
    public void setIsHighNitrate(boolean isHighNitrate) {
        // The constructor and this setter always set a value, so the unboxing in the getter cannot
        // hit null.
        this.isHighNitrate = isHighNitrate;
    }

    /**
     * @return the isHighNitrate
     */
    public boolean getIsHighNitrate() {
        return isHighNitrate;
    }
}
