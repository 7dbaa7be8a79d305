/*
 * Converts a 16-point compass symbol into a heading in degrees clockwise from north, in steps of
 * 22.5 degrees, so N gives 0.0 and NNW gives 337.5. It takes no coefficients and validates
 * nothing.
 */
package com.lorremex.dacnet.dataProc;

import java.io.Serializable;

public class HeadingAngle extends AbstractFit implements Serializable {
    private static final long serialVersionUID = 8638596104531482263L;

    @Override
    public Object calibrate(Object data) throws Exception {
	Double heading = null;
	// Ensure data is available
        if (data != null) {
            if (data instanceof String) {
                // Surrounding spaces are removed, but matching is case-sensitive, so " SW " gives
                // 225.0 while "sw" matches nothing.
                String symbol = ((String) data).trim();

                if (symbol.equals("N")) {
                    heading = 0.0;
                } else if (symbol.equals("NNE")) {
                    heading = 22.5;
                } else if (symbol.equals("NE")) {
                    heading = 45.0;
                } else if (symbol.equals("ENE")) {
                    heading = 67.5;
                } else if (symbol.equals("E")) {
                    heading = 90.0;
                } else if (symbol.equals("ESE")) {
                    heading = 112.5;
                } else if (symbol.equals("SE")) {
                    heading = 135.0;
                } else if (symbol.equals("SSE")) {
                    heading = 157.5;
                } else if (symbol.equals("S")) {
                    heading = 180.0;
                } else if (symbol.equals("SSW")) {
                    heading = 202.5;
                } else if (symbol.equals("SW")) {
                    heading = 225.0;
                } else if (symbol.equals("WSW")) {
                    heading = 247.5;
                } else if (symbol.equals("W")) {
                    heading = 270.0;
                } else if (symbol.equals("WNW")) {
                    heading = 292.5;
                } else if (symbol.equals("NW")) {
                    heading = 315.0;
                } else if (symbol.equals("NNW")) {
                    heading = 337.5;
                }
            } else {
                // Only strings are accepted, and any other non-null type is rejected with an
                // exception naming both classes.
                throw new Exception(getClass().getName() + " unable to cast data object: " + data.getClass().getName());
            }
        }

	// Null when the input is null or the symbol is not one of the sixteen points.
	return heading;
    }

    @Override
    public int getMaxCoefficients() {
	return 0;
    }

    @Override
    public void validateParams() throws Exception {
	// No validation necessary
    }
}
