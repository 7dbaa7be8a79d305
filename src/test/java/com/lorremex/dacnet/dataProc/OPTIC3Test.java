/*
 * Checks that the fit factory turns a BaseFitType named OPTIC3 into an OPTIC3 that takes its AInt
 * sensor id from the INTTIME sensor coefficient. It also checks that the Im coefficient enters the
 * result only when immersion is asked for.
 */
package com.lorremex.dacnet.dataProc;

import static org.junit.jupiter.api.Assertions.*;

import com.lorremex.dacnet.instPkg.frame.sensor.Coefficient;
import com.lorremex.dacnet.instPkg.frame.sensor.SensorCoefficient;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The frame parser sets the OPTIC3 fit's INTTIME sensor coefficient from the frame's AInt sensor
 * and asks for the immersion correction only when it is switched on.
 */
class OPTIC3Test {

    @Test
    void scalesByIntegrationTimeAndAppliesImmersionOnlyWhenAsked() throws Exception {
        BaseFitType base = new BaseFitType("OPTIC3");
        base.setCoefficients(new ArrayList<>(Arrays.asList(new Coefficient("a0", 100.0),
                new Coefficient("a1", 2.0), new Coefficient("Im", 1.5), new Coefficient("CInt", 0.5))));
        base.addSensorCoefficient(new SensorCoefficient("INTTIME", "AInt"));
        OPTIC3 fit = (OPTIC3) FitTypeFactory.createFitType(base);
        assertEquals("AInt", fit.getAIntSensorId());

        // The value is set on the shared base after the fit was made, and calibrate still uses it.
        base.getSensorCoefficient("AInt").setCoefficientValue(0.25);
        // Expected 1100 minus a0 100 gives 1000, times a1 2.0, times Im 1.5, times 2, which
        // matches CInt 0.5 over the AInt value 0.25; the call with false on the next line drops
        // only the 1.5.
        assertEquals(1.5 * 2.0 * 1000 * 2, (Double) fit.calibrate(1100L), 1e-9);
        assertEquals(2.0 * 1000 * 2, (Double) fit.calibrate("1100", false), 1e-9);
    }
}
