/*
 * Asks the connected instrument's firmware to reboot, then shows a progress bar that counts down
 * the expected reboot time one second per step. It marks a state transition through the state
 * controller first, and reports communication failures through the state controller's error
 * handler.
 */
package com.lorremex.shared.ui.actions.simple;

import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.ui.controller.UIController;
import com.lorremex.shared.util.LogMessage;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public final class RebootAction extends AbstractAction implements SharedAction, ConnectedStateAction {

    private static final long serialVersionUID = -124399831327534555L;

    private static final String PROGRESS_NAME
    = NbBundle.getMessage(RebootAction.class, "RebootAction.0");

    /** User interface controller */
    private final UIController uiController; 

    private final int rebootTime;

    private ProgressHandle progHandle;
    private ErrorHandler handler;

    public RebootAction(UIController controller, int rebootTime) {
        this.uiController = controller;
        this.rebootTime = rebootTime;
    }

    public void setErrorHandler(ErrorHandler handler) {
        this.handler = handler;
    }

    public void actionPerformed(ActionEvent evt) {

        // The handler is refreshed on every invocation, so the catch below uses the state
        // controller's current handler.
        setErrorHandler(uiController.getStateController().getErrorHandler());
        // The transition is started before the reboot command is sent, so it applies even if the
        // command fails.
        uiController.getStateController().startTransition(true);
        try{
            uiController.getAncillaryInterface().rebootFirmware();
            EventLog.instance().info(LogMessage.M1102, "SharedCommon");
            // rebootTime is measured in seconds. For example, 30 gives a progress bar of 30 units
            // advanced once per second, reaching 30 after about 30 s.
            progHandle = ProgressHandle.createHandle(PROGRESS_NAME);
            progHandle.start(this.rebootTime); 
            // The loop blocks the calling thread for about rebootTime seconds. With 0 it is
            // skipped and the progress finishes at once.
            for (int i = 0; i < this.rebootTime ; i++) {
                try { 
                    Thread.sleep(1000); 
                } catch(InterruptedException e){}
                progHandle.progress(i+1);
            }
            progHandle.finish();
        }
        catch(CommInterfaceException ex){
            // A failed reboot command skips the progress display entirely and goes straight to the
            // handler.
            handler.handleError(ex); 
        }
    }

    /**
     * The name is looked up from the bundle on every call rather than cached.
     */
    public String getName() {
        return NbBundle.getMessage(RebootAction.class, "CTL_RebootAction");
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
}
