/*
 * Asks the user to confirm, then reboots the instrument on a new thread, afterwards marking the
 * ancillary bean as out of setup mode and firing a setup-start event. The state, acquisition and
 * ancillary collaborators start as the application singletons. When a UIController has been set,
 * they are replaced from it on every performAction call. setRebootTime changes the value handed to
 * each later RebootAction.
 */
package com.lorremex.shared.ui.actions.system;

import com.lorremex.shared.ancillary.AncillaryInterface;
import com.lorremex.shared.ui.actions.simple.RebootAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.controller.AcquisitionController;
import com.lorremex.shared.ui.controller.AncillaryController;
import com.lorremex.shared.ui.controller.StateController;

import java.awt.Frame;

import javax.swing.JOptionPane;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;

/**
 * This action causes the instrument to reboot, after prompting the user.
 *
 */
public class ShowRebootDialogAction extends ControllerSystemAction implements
        ConnectedStateAction {

    private static final long serialVersionUID = -222704571402812410L;
    private static final String REBOOT_MSG = NbBundle.getMessage(
            ShowRebootDialogAction.class, "ShowRebootDialogAction.0");
    private static final String REBOOT_TITLE = NbBundle.getMessage(
            ShowRebootDialogAction.class, "ShowRebootDialogAction.1");
    /**
     * Default value given to RebootAction unless setRebootTime replaces it.
     */
    private static final int DEF_REBOOT_TIME = 30;

    private AcquisitionController acquController;
    private AncillaryInterface ancilaryInterface;
    private StateController stateController;
    private int rebootTime = DEF_REBOOT_TIME;

    public ShowRebootDialogAction() {
        this.stateController = StateController.getInstance();
        this.acquController = AcquisitionController.getInstance();
        this.ancilaryInterface = AncillaryController.getInstance();
    }

    public void setRebootTime(int rebootTime) {
        this.rebootTime = rebootTime;
    }

    @Override
    public void performAction() {
        // may change during the lifetime of the action
        if (this.uiController != null) {
            // These overwrite the singletons taken in the constructor, so a set controller always
            // takes precedence over the defaults.
            this.stateController = this.uiController.getStateController();
            this.acquController = this.uiController.getAcquisitionController();
            this.ancilaryInterface = this.uiController.getAncillaryInterface();
        }

        final Frame mainWindow = WindowManager.getDefault().getMainWindow();
        int retValue = JOptionPane.showConfirmDialog(mainWindow, REBOOT_MSG,
                REBOOT_TITLE, JOptionPane.OK_CANCEL_OPTION);

        // Cancel or any other answer to the prompt skips the reboot entirely.
        if (retValue == JOptionPane.OK_OPTION) {

            // run the reboot in a separate thread
            Runnable runReboot = () -> {
                // reboot the instrument
                RebootAction rebootAction = new RebootAction(
                        uiController, rebootTime);
                // The lambda reads stateController, ancilaryInterface, acquController and
                // rebootTime from the fields when the thread runs, not when the Runnable is
                // created. uiController is passed to RebootAction even when it is null.
                stateController.executeAction(rebootAction);

                // set back to acquiring mode as reboot occurs
                ancilaryInterface.getAncillaryBean().setSetupMode(false);
                // Runs only after executeAction returns, and after the bean's setup mode has been
                // cleared, in that order on the reboot thread.
                acquController.fireSetupStartEvent(ancilaryInterface, true);
            };

            // Since asynchronous() returns false, performAction runs on the calling thread.
            // Starting the reboot on its own thread lets performAction return right after the
            // prompt.
            new Thread(runReboot).start();
        }
    }

    @Override
    protected void initialize() {
        super.initialize();

        // do not show an icon in the menu
        putValue("noIconInMenu", Boolean.TRUE);
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(ShowRebootDialogAction.class,
                "CTL_ShowRebootDialogAction");
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() {
        return false;
    }
}
