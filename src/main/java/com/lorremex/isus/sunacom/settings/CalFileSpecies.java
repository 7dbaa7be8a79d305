package com.lorremex.isus.sunacom.settings;

import com.lorremex.dacnet.util.InvalidParamException;

/**
 * Each species is identified by its numeric code. Lookups go by that code, so codes must stay
 * unique.
 */
public enum CalFileSpecies {
    FRESH_WATER(1),
    NOT_USED(2),
    SALT_WATER(3);
    
     private int numCalFileSpecies;
    
     private CalFileSpecies(int numCalFileSpecies) {
        this.numCalFileSpecies = numCalFileSpecies;
    }
    
    /**
     * @return Number of Cal File Species
     */
    public int getNumCalFileSpecies() {
        return numCalFileSpecies;
    }
    
    /**
     * @param numSpecies Number of Cal File Species
     * @return Cal File Species
     * @throws InvalidParamException Invalid Cal File Species
     */
    public static CalFileSpecies getCalFileSpecies(int numSpecies) throws InvalidParamException {
        // This is a linear search by code. Any value other than 1, 2 or 3, including zero or
        // negatives, throws rather than falling back to a default.
        CalFileSpecies[] speciesArray = CalFileSpecies.values();
        
        for (CalFileSpecies calFileSpecies : speciesArray) {
            if (calFileSpecies.getNumCalFileSpecies() == numSpecies) {
                return calFileSpecies;
            }
        }
        
        throw new InvalidParamException(Messages.getString("CalFileSpecies.1")); //$NON-NLS-1$
    }
}
