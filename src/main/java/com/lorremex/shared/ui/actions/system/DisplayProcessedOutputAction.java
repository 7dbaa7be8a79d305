/*
 * Menu action that brings the post-processed output tab to the front. It implements the
 * disconnected, connected and processing marker interfaces, so it counts as allowed in all three
 * of those states.
 */
package com.lorremex.shared.ui.actions.system;

import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;
import com.lorremex.shared.ui.actions.state.ProcessingStateAction;
import com.lorremex.shared.util.SharedInputOutputTabs;

import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.InputOutput;

/**
 * This class displays the post-processed output tab 
 *
 */
public final class DisplayProcessedOutputAction extends CallableSystemAction
        implements DisconnectedStateAction, ConnectedStateAction, ProcessingStateAction {

    private static final long serialVersionUID = -2771490566734380718L;

    @Override
    public void performAction() {

        // The tab is fetched from the shared tabs on every run, so the action keeps no reference
        // to it.
        InputOutput io = SharedInputOutputTabs.getInstance().getPostProcessedOutputTab();
        io.select();
    }

    @Override
    public String getName() {
        return Bundle.CTL_DisplayProcessedOutputAction();
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Returning false makes performAction run on the calling thread instead of in a background
     * task.
     */
    @Override
    protected boolean asynchronous() {
        return false;
    }
}
