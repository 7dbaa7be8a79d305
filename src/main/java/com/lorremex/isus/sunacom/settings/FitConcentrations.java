/*
 * Ties each fit concentration choice to its number, one to three, and resolves a number back to
 * its constant by a linear search over values().
 */
package com.lorremex.isus.sunacom.settings;

import com.lorremex.dacnet.util.InvalidParamException;

public enum FitConcentrations {
    NO3_Only(1),
    NO3_SW(2),
    N03_SW_TSW(3);
    
    private int fitConc;

    private FitConcentrations(int fitConc) {
        this.fitConc = fitConc;
    }
    
    /**
     * @return Fit Concentrations
     */
    public int getFitConc() {
        return fitConc;
    }
    
    /**
     * @param concentrations Number of Fit Concentrations
     * @return Fit Concentrations
     * @throws InvalidParamException Invalid Fit Concentrations
     */
    public static FitConcentrations getFitConcentrations(int concentrations) throws InvalidParamException {
        FitConcentrations[] fcArray = FitConcentrations.values();
        
        for (FitConcentrations fc : fcArray) {
            // Only exact matches count, so 2 returns NO3_SW while 0 or 4 falls through to the
            // localized InvalidParamException.
            if (fc.getFitConc() == concentrations) {
                return fc;
            }
        }
        
        throw new InvalidParamException(Messages.getString("FitConcentrations.1")); //$NON-NLS-1$
    }
}
