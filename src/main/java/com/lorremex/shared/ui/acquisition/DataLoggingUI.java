package com.lorremex.shared.ui.acquisition;

import com.lorremex.shared.ui.controller.UIController;

/**
 * This is an interface to a DataLoggingUI implementation
 *  
 */
public interface DataLoggingUI {

    /**
     * @return the uiController
     */
    public UIController getUIController();

    /**
     * @param enabled
     */
    public void enableLogging(boolean enabled);

    /**
     * @return whether logging has been started
     */
    public boolean isLoggingStarted();

    /**
     * Ends logging. isLoggingStarted reports the state that this changes.
     */
    public void stopLogging();

    /**
     * @param enabled
     */
    public void updateLogDataButton(boolean enabled);
    
}
