package com.lorremex.shared.ui.actions.simple;

import com.lorremex.shared.ui.terminal.TerminalWindowTopComponent;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import org.openide.windows.Mode;
import org.openide.windows.WindowManager;

/**
 * Sets the terminal window to be the currently active window.
 *
 */
public class ViewTerminalWindowAction extends AbstractAction {

    /**
     * The serial version UID of this class.
     */
    private static final long serialVersionUID = 243076858028991206L;

    /** The name of the mode used for the docking. **/
    private static final String COMMAND_MODE = "command"; //NOI18N

    /** The terminal window. **/
    private final TerminalWindowTopComponent window;

    /**
     * Constructs this action.
     *
     * @param termWindow The terminal window.
     */
    public ViewTerminalWindowAction(TerminalWindowTopComponent termWindow) {
        window = termWindow;
    }

    /**
     * Tests whether terminal window exists.
     *
     * @return true if there is a terminal window, false otherwise.
     */
    public boolean windowsExist() {
        // The window is final, so this result, and isEnabled with it, never changes after
        // construction.
        return ( window != null);
    }

    /**
     * Tests if the action is enabled.
     * Checks to see whether the terminal window exists.
     *
     * @return true if there is a termial window, false otherwise.
     */
    @Override
    public boolean isEnabled() {
        return windowsExist();
    }

    /**
     * Brings the tabbed terminal window to the front.
     *
     * @param evt The originating event.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                Mode mode = WindowManager.getDefault().findMode(COMMAND_MODE);
                // If the command mode is not found, the window opens wherever the window system
                // places it.
                if ( mode != null ) {
                    mode.dockInto(window);
                }
                // This runs on the event dispatch thread, and a null window would throw here.
                window.open();
                window.requestActive();
            }
        });
    }
}
