/*
 * Adapts the shared DAC calibration dialog action to SUNA: the constructor binds the SUNA
 * controller and hides the stop button, and isEnabled allows the action only when the controller
 * reports an analog board and the current mode is a ConnectedSetupMode that is not a
 * CommandTerminalMode.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.ui.actions.system.ShowDACCalibrationDialogAction;
import com.lorremex.shared.ui.controller.CommandTerminalMode;
import com.lorremex.shared.ui.controller.ConnectedSetupMode;
import com.lorremex.shared.ui.controller.SharedMode;

public class ShowSUNACalibrateDACDialogAction extends ShowDACCalibrationDialogAction {

    
    public ShowSUNACalibrateDACDialogAction() {
        setUIController(SUNAComUIController.getInstance());
        useStopButton(false);
    }

    
    // This action is enabled only in ConnectedSetupState and Any sub-mode but
    // CommandTerminal sub-mode and only if Analog board exists
    @Override
    public boolean isEnabled() {
        
        SUNAComUIController controller = SUNAComUIController.getInstance();
        if (controller.hasAnalogBoard()) {
            
            // The mode is read through the inherited uiController, while the analog board check
            // above uses the SUNA singleton directly.
            SharedMode currentMode = 
                    uiController.getStateController().getCurrentMode();
            boolean inSetupMode = (currentMode instanceof ConnectedSetupMode);
            boolean inTerminalMode = (currentMode instanceof CommandTerminalMode);

            return (inSetupMode && !inTerminalMode);
        }
        
        return false;
        
    }
}
