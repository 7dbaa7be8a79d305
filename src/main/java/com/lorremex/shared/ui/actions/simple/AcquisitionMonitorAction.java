/*
 * Opens the acquisition-monitor window and gives it focus when the action fires.
 */
package com.lorremex.shared.ui.actions.simple;

import com.lorremex.shared.ui.acquisition.AcquisitionMonitorTopComponent;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

public class AcquisitionMonitorAction extends AbstractAction {

    private static final long serialVersionUID = -2880554320977556921L;

    public AcquisitionMonitorAction() {
        super(NbBundle.getMessage(AcquisitionMonitorAction.class, "CTL_AcquisitionMonitorAction"));
    }

    public void actionPerformed(ActionEvent evt) {
        // findInstance supplies the window, and open followed by requestActive both shows it and
        // brings it to the front.
        TopComponent win = AcquisitionMonitorTopComponent.findInstance();
        win.open();
        win.requestActive();
    }
}
