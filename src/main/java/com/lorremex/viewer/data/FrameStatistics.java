/*
 * Holds three independent running counters for one frame definition. Each starts at zero and rises
 * by exactly one per increment call, and none is ever reset.
 */
package com.lorremex.viewer.data;

/**
 * Counts of one frame definition: frames parsed, samples taken and frames in error.
 */
public class FrameStatistics {

    private long totalCount;
    private long totalSamples;
    private long totalErrors;

    public void incrementTotalCount() {
        totalCount++;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void incrementTotalSamples() {
        totalSamples++;
    }

    public long getTotalSamples() {
        return totalSamples;
    }

    public void incrementTotalErrors() {
        totalErrors++;
    }

    public long getTotalErrors() {
        return totalErrors;
    }
}
