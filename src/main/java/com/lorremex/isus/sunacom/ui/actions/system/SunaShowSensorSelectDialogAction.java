/*
 * Opens the shared sensor-select dialog, with the SUNA UI controller supplied to the shared base
 * action.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.ui.actions.system.ShowSensorSelectDialogAction;

/**
 * SUNA UI Open Dialog system action 
 * 
 */
public final class SunaShowSensorSelectDialogAction extends ShowSensorSelectDialogAction {

    private static final long serialVersionUID = -2236072196331308567L;

    public SunaShowSensorSelectDialogAction() {
        
        super.setUpUiController(SUNAComUIController.getInstance());
    }
}
