/*
 * Binds each allowed sensor plot colour to a java.awt.Color constant, fixed at construction and
 * returned by getPlotColour for drawing; the set is closed, so a new colour needs a new constant
 * here.
 */
package com.lorremex.dacnet.instPkg;

import java.awt.Color;

/**
 * The colours a sensor's plot may be given in an instrument package; the names are the package's
 * PlotColour values in upper case.
 */
public enum SensorPlotColour {

    BLACK(Color.BLACK),
    RED(Color.RED),
    GREEN(Color.GREEN),
    BLUE(Color.BLUE),
    MAGENTA(Color.MAGENTA),
    CYAN(Color.CYAN),
    ORANGE(Color.ORANGE),
    GRAY(Color.GRAY);

    private final Color plotColour;

    private SensorPlotColour(Color plotColour) {
        this.plotColour = plotColour;
    }

    public Color getPlotColour() {
        return plotColour;
    }
}
