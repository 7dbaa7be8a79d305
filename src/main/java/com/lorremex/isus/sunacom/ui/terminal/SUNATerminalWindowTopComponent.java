package com.lorremex.isus.sunacom.ui.terminal;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.ui.terminal.TerminalWindowTopComponent;

import org.openide.util.HelpCtx;
import org.openide.windows.TopComponent;

/**
 * Top component which displays the SUNA terminal.
 *
 */
@TopComponent.Description(preferredID = "SUNATerminalWindowTopComponent")
public class SUNATerminalWindowTopComponent extends TerminalWindowTopComponent {
    
    /** Preferred ID of this top component. */
    private static final String PREFERRED_ID = "SUNATerminalWindowTopComponent";

    /**
     * Creates the SUNATerminalWindowTopComponent.
     * 
     * @param instrPackage the package representing instrument.
     */
    public SUNATerminalWindowTopComponent(InstrumentPackage instrPackage) {
        // Every terminal window shares the single controller instance.
        super(SUNAComUIController.getInstance(), instrPackage);
    }

    /**
     * Keep-awake is stopped before the terminal opens and restarted only after it has fully
     * closed.
     */
    @Override
    public void componentOpened() {
        
        // Disable keep-awake while the terminal is open.
        SUNAComUIController.getInstance().stopKeepAwakeThread();
        
        super.componentOpened();
    }

    @Override
    public void componentClosed() {
        super.componentClosed();
        
        // Re-enable keep-awake once the terminal is closed.
        SUNAComUIController.getInstance().startKeepAwakeThread();
    }

    /**
     * Must stay equal to the preferredID in the class annotation.
     */
    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx("SUNACom_Command_Terminal");
    }

}
