/*
 * Builds a fit object from a stored BaseFitType. It loads the class named in the BaseFitType
 * through reflection, creates it with its no-argument constructor and hands it the BaseFitType.
 * Both factory methods share the class lookup, which tries the dataProc package before the fitType
 * package, so a simple name such as SBTemp resolves to com.lorremex.dacnet.dataProc.SBTemp. Any
 * lookup or creation failure is logged to the event log under M6402 with the class name and
 * rethrown as a DacnetException.
 */
package com.lorremex.dacnet.dataProc;

import com.lorremex.dacnet.fitType.DateTimeFit;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.LogMessage;

/**
 * Factory to create FitType classes for inclusion in DataEntities. Creates the
 * desired FitType class as defined in the BaseFitType provided to the factory
 * method.
 *
 */
public class FitTypeFactory {

    private static final String DATA_PROC_PACKAGE = "com.lorremex.dacnet.dataProc";
    private static final String FIT_TYPE_PACKAGE = "com.lorremex.dacnet.fitType";

    /**
     * Private, so the class is used only through its static methods.
     */
    private FitTypeFactory() { }
    
    /**
     * Turn a BaseFitType class into a FitType DataEntity. Get reflection class
     * from Class.newInstance method.
     *
     * @param base
     * @return FitType object
     */
    public static FitType createFitType(BaseFitType base) throws DacnetException {
        // A null base yields null rather than an exception.
        if (base == null) {
            return null;
        }

        String className = base.getClassName();

        Class<?> fitClass = getFitTypeClass(className);

        FitType fitType;

        try {
            // The class needs a public no-argument constructor. A loaded class that is not a
            // FitType fails the cast with a ClassCastException, which this catch does not cover.
            fitType = (FitType) fitClass.newInstance();
        } catch (ReflectiveOperationException roEx) {
            EventLog.instance().error(LogMessage.M6402, "InstrConfig", className, roEx);
            throw new DacnetException(LogMessage.M6402,
                    new Object[]{className}, roEx);
        }

        // For AbstractFit subclasses this also runs validateParams, which reads the coefficients
        // the fit needs.
        fitType.setBaseFitType(base);

        return fitType;
    }

    private static Class<?> getFitTypeClass(String className) throws DacnetException {
        Class<?> fitClass;

        try {
            // If the same simple name exists in both packages, the dataProc class wins because it
            // is tried first.
            fitClass = Class.forName(DATA_PROC_PACKAGE + "." + className);
        } catch (ClassNotFoundException genEx) {

            try {
                fitClass = Class.forName(FIT_TYPE_PACKAGE + "." + className);
            } catch (ClassNotFoundException cnfEx) {
                EventLog.instance().error(LogMessage.M6402, "InstrConfig", className, cnfEx);
                throw new DacnetException(LogMessage.M6402,
                        new Object[]{className}, cnfEx);
            }
        }

        return fitClass;
    }
    
    public static DateTimeFit createTimeFitType(BaseTimeFitType base) throws DacnetException {
        if (base == null) {
            return null;
        }

        String className = base.getClassName();
        
        Class<?> fitClass = getFitTypeClass(className);

        DateTimeFit dateTimeFit;

        try {
            dateTimeFit = (DateTimeFit) fitClass.newInstance();
        } catch (ReflectiveOperationException roEx) {
            EventLog.instance().error(LogMessage.M6402, "InstrConfig", className, roEx);
            throw new DacnetException(LogMessage.M6402,
                    new Object[] {className}, roEx);
        }
        
        dateTimeFit.setBaseFitType(base);
        
        // Runs after setBaseFitType and copies the time zone stored in the BaseTimeFitType onto
        // the new fit.
        dateTimeFit.setTimeZone(base.getTimeZone());

        return dateTimeFit;
    }
}
