package com.lorremex.shared.ui.actions.simple;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.ui.acquisition.DataLoggingTopComponent;
import com.lorremex.shared.ui.actions.state.AcquisitionStateAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;
import com.lorremex.shared.ui.controller.UIController;
import com.lorremex.shared.util.LogMessage;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

/**
 * Brings the data logging window to the front.
 *
 */
public class ViewDataLoggingWindowAction extends AbstractAction implements DisconnectedStateAction,
                                                                           AcquisitionStateAction,
                                                                           ConnectedStateAction {
    /**
     * The serial version UID of this class.
     */
    private static final long serialVersionUID = 8990869715270482756L;

    /** The controller for the main UI. **/
    private final UIController uiController;

    /**
     * Constructs this action
     *
     * @param controller The UIController for the application.
     */
    public ViewDataLoggingWindowAction(UIController controller) {
        super(NbBundle.getMessage(ViewDataLoggingWindowAction.class, "CTL_DataLoggingWindowAction"));
        uiController = controller;
    }

    /**
     * Tests that the data logging window exists.
     *
     * @return true if the window exists, false otherwise.
     */
    public boolean windowsExist() {
        // The controller is asked on every call. The result is not cached and does not follow
        // setEnabled.
        DataLoggingTopComponent window = uiController.getDataLoggingWindow();
        return ( window != null );
    }

    /**
     * Tests whether the action is enabled.
     *
     * @return true if the window exists, false otherwise.
     */
    @Override
    public boolean isEnabled() {
        // Overriding isEnabled bypasses the enabled flag in AbstractAction, so no enabled property
        // change is fired when the window appears or goes away.
        return windowsExist();
    }

    /**
     * Brings the data logging window to the front.
     *
     * @param evt The originating event.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Opening is deferred to the event dispatch thread, even when the action is fired from
        // another thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                DataLoggingTopComponent win =
                        uiController.getDataLoggingWindow();
                // Only java.lang.Error is caught and logged here; exceptions pass to the event
                // dispatch thread.
                try {
                    win.open();
                    win.requestActive();
                } catch (Error e) {
                    EventLog.instance().error(LogMessage.M6656, "SharedCommon", "Data Logging Window", e);
                }
            }
        });
    }
}
