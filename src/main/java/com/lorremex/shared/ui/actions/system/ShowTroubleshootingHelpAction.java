/*
 * Shows the troubleshooting topic of the help system when invoked. It does nothing if no help
 * service is found or the topic id is not valid.
 */
package com.lorremex.shared.ui.actions.system;

import org.netbeans.api.javahelp.Help;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/**
 * Display the troubleshooting help topic.
 */
public class ShowTroubleshootingHelpAction extends CallableSystemAction {

    /**
     * Resource serial identifier.
     */
    private static final long serialVersionUID = 4338071619708518547L;
    /**
     * Troubleshooting help id.
     */
    private static final String TROUBLESHOOTING_ID = "Troubleshooting";
    /**
     * Help instance that can display help topic.
     */
    private final Help help = Lookup.getDefault().lookup(Help.class);

    @Override
    public void performAction() {

        // The lookup returns null when no Help implementation is registered, so the null check
        // must come before the id check and the showHelp call.
        if (help != null && help.isValidID(TROUBLESHOOTING_ID, true)) {
            help.showHelp(new HelpCtx(TROUBLESHOOTING_ID));
        }
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(ShowLorremexHomePageAction.class, "CTL_TroubleshootingHelp");
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public boolean asynchronous() {
        return false;
    }
}
