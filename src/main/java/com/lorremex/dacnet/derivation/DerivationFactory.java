/*
 * Builds a Derivation from a BaseDerivation by looking up its configured class name inside this
 * package through reflection. The class is instantiated with its no-argument constructor and then
 * handed the base derivation. Lookup or instantiation failures are logged and rethrown as
 * DacnetException, and any DacnetException from setBaseDerivation propagates to the caller.
 */
package com.lorremex.dacnet.derivation;

import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.LogMessage;

public class DerivationFactory {

    private static final String DERIVATION_PACKAGE = "com.lorremex.dacnet.derivation";

    private DerivationFactory() {
        //Not to be instantiated.
    }

    public static Derivation createDerivation(BaseDerivation base) throws DacnetException {
        String className = base.getClassName();
        Derivation derivation;

        try {
            // The class name is a simple name joined to this package, so only classes in this
            // package can be created.
            Class<?> derivClass = Class.forName(DERIVATION_PACKAGE + "." + className);
            derivation = (Derivation) derivClass.newInstance();

        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            EventLog.instance().error(LogMessage.M6403, "InstrConfig", className, ex);
            throw new DacnetException(LogMessage.M6403, new Object[]{className}, ex);
        }
        // Runs outside the try, so configuration errors from the derivation reach the caller
        // unlogged here.
        derivation.setBaseDerivation(base);

        return derivation;
    }
}
