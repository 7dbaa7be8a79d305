/*
 * Stops a running acquisition, but only when the state controller reports acquisition mode. It
 * blocks the UI buttons, updates the UI, queues a wait cursor over the main window, runs the
 * shared stop-acquisition-mode action through the state controller and starts a transition. It
 * then restarts the keep-awake thread that the start action's acquisition-start event stops, and
 * tells the temperature monitor that acquisition has stopped.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.isus.sunacom.ui.acquisition.TemperatureMonitor;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.ui.actions.state.AcquisitionStateAction;
import com.lorremex.shared.ui.actions.system.StopAcquisitionModeAction;
import com.lorremex.shared.ui.controller.StateController;

import java.awt.Cursor;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.WindowManager;

public final class StopSunaAcquisitionAction extends CallableSystemAction implements AcquisitionStateAction {
    
    private final SUNAComUIController uiController = SUNAComUIController.getInstance();
    
    @Override
    public void performAction() {
        StateController controller = uiController.getStateController();
        // In setup or any other mode the action does nothing, so invoking it again after a stop
        // has no effect.
        if (controller.isAcquisitionMode()) {
            stopAcquisition();
        }
    }
    
    private void stopAcquisition() {
        StateController controller = uiController.getStateController();

        // set states and lock UI
        uiController.blockUIButtons();
        uiController.safeUpdateUIforMode(false);
        
        /*
         * Set mouse cursor to wait (hourglass) to indicate
         * to users something is happening
         */
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // The glass pane is reached through JFrame, so the main window is cast to it.
                JFrame mainWin = (JFrame) WindowManager.getDefault().getMainWindow();                
                mainWin.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));                
                mainWin.getGlassPane().setVisible(true); // show the glass pane so the wait cursor is displayed over the window                
            }
        });
        
        // The cursor change is only queued, so the stop action and transition run now, without
        // waiting for it.
        CallableSystemAction action =  (CallableSystemAction) CallableSystemAction.get(StopAcquisitionModeAction.class);
        controller.executeAction(action);
        controller.startTransition(false); // pass state false
        
        /*
         * Restart keep-awake thread
         */
        uiController.startKeepAwakeThread(); // restart thread
        TemperatureMonitor.getInstance().acquisitionStopped(); // notify temperature monitor that acquisition stopped
    }

    @Override
    public String getName() {
        return Bundle.CTL_StopSunaAcquisitionAction();
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
}
