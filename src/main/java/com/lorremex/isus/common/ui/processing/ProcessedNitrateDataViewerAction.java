/*
 * Opens the processed nitrate data viewer window and gives it focus. Its label comes from the
 * package bundle, and it is declared as an action for the disconnected, connected and acquisition
 * states. GUINitrateProcessingAction runs it through the state controller.
 */
package com.lorremex.isus.common.ui.processing;

import com.lorremex.shared.ui.actions.state.AcquisitionStateAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.openide.windows.TopComponent;

public class ProcessedNitrateDataViewerAction extends AbstractAction implements DisconnectedStateAction,
        AcquisitionStateAction, ConnectedStateAction {

    private static final long serialVersionUID = -970649056040883085L;

    public ProcessedNitrateDataViewerAction() {
        super(Bundle.CTL_ProcessedNitrateDataViewerAction());
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        TopComponent win = ProcessedNitrateDataViewerTopComponent.findInstance();
        win.open();
        win.requestActive();
    }
}
