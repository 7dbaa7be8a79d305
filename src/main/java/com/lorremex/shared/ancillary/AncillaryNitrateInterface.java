package com.lorremex.shared.ancillary;

import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.shared.util.SharedCoreException;

/**
 * Extends AncillaryInterface with lamp time retrieval, the DAC voltage output level, and the
 * ActiveName calibration file name. The voltage level takes one of the three DACVoltage values.
 */
public interface AncillaryNitrateInterface extends AncillaryInterface {

    /**
     * Retrieve lamp time
     *
     * @throws com.lorremex.dacnet.util.CommInterfaceException the comm interface exception
     * @throws com.lorremex.shared.util.SharedCoreException the shared core exception
     */
    void retrieveLampTime() throws CommInterfaceException, SharedCoreException;
    
    /**
     * Updates the DAC's voltage output state.
     * 
     * @param newState one of the three DACVoltage states (OFF, LOW ,HIGH)
     * @throws com.lorremex.dacnet.util.CommInterfaceException
     * @throws com.lorremex.shared.util.SharedCoreException
     */
    void updateDACVoltageLevel(DACVoltage newState) throws CommInterfaceException, SharedCoreException; 
    
    /**
     * Updates the ActiveName instrument variable with a given value.
     * 
     * @param calFileName the new value of ActiveName
     * @throws com.lorremex.dacnet.util.CommInterfaceException
     * @throws com.lorremex.shared.util.SharedCoreException
     */
    void updateActiveCalFileName(String calFileName) throws CommInterfaceException, SharedCoreException;

    void retrieveActiveCalFileName() throws CommInterfaceException, SharedCoreException;
    
    
}
