/*
 * Checks TotalAbsorbanceProcessor at one wavelength where the numbers show how the integration
 * factor enters.
 */
package com.lorremex.isus.processing;

import static org.junit.jupiter.api.Assertions.*;

import java.util.SortedMap;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/**
 * The live absorbance: log10 of the reference over the dark-corrected light, with the spectrum's
 * integration factor counted once.
 */
class TotalAbsorbanceProcessorTest {

    @Test
    void integrationFactorCountsOnce() throws Exception {
        SortedMap<Double, Double> reference = new TreeMap<>();
        reference.put(250.0, 1000.0);
        TotalAbsorbanceProcessor processor = new TotalAbsorbanceProcessor(reference);
        processor.setDarkValue(100L);
        SortedMap<Double, Long> light = new TreeMap<>();
        light.put(250.0, 1100L);

        // Light 1100 minus dark 100 equals the reference 1000, so factor 1 gives log10(1) = 0;
        // factor 10 gives exactly one decade, not two.
        assertEquals(0.0, processor.calculateTotalAbsorbance(light, 1).get(250.0), 1e-9);
        assertEquals(1.0, processor.calculateTotalAbsorbance(light, 10).get(250.0), 1e-9);
    }
}
