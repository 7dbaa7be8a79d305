package com.lorremex.shared.ui.actions.system;

import com.lorremex.shared.ui.controller.UIController;

import org.openide.util.actions.CallableSystemAction;

/**
 * Simple class for <code>CallableSystemAction</code> that provides a 
 * default implementation of <code>setUIController</code> for
 * actions that are specific to a application controller.
 *
 */
public abstract class ControllerSystemAction extends CallableSystemAction {
    
    private static final long serialVersionUID = -6930048220748889751L;
    /**
     * Null until setUIController is called, and a later call can replace it, so subclasses check
     * it before use.
     */
    protected UIController uiController;
    
    /**
     * Set the <code>UIController</code> in this class.
     *
     * @param controller - <code>UIController</code>
     */
    public void setUIController(UIController controller) {
        this.uiController = controller;
    }
}
