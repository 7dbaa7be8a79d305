package com.lorremex.shared.ui;

import com.lorremex.shared.ancillary.AncillaryBeanInterface;

import java.util.Collection;

import org.openide.util.actions.SystemAction;

/**
 * This is an interface to a InstrumentDashboard implementation
 *  
 */
public interface InstrumentDashboard {

    
    /**
     * The flag is true in data acquisition mode and false otherwise.
     */
    public void updateUIforMode(boolean dataAcquisition);   
    
    public void startClockUpdate(AncillaryBeanInterface ancBean);
    
    public void stopClockUpdate();

    /**
     * Returns the actions whose enabled state follows the current mode.
     */
    public Collection<SystemAction> getAllActions();
}
