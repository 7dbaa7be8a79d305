/*
 * Brings the instrument output tab to the front when the action is invoked, fetching that tab from
 * the shared input/output singleton. Its menu name comes from the package Bundle.
 */
package com.lorremex.shared.ui.actions.system;

import com.lorremex.shared.util.SharedInputOutputTabs;

import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.InputOutput;

/**
 * This class displays the instrument output tab 
 *
 */
public final class DisplayInstrumentOutputAction extends CallableSystemAction {

    private static final long serialVersionUID = 7627228689927490817L;

    @Override
    public void performAction() {

        InputOutput io = SharedInputOutputTabs.getInstance().getInstrumentOutputTab();
        io.select();
    }

    @Override
    public String getName() {
        return Bundle.CTL_DisplayInstrumentOutputAction();
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() {
        // Returning false makes the platform run performAction synchronously instead of on a
        // background thread.
        return false;
    }
}
