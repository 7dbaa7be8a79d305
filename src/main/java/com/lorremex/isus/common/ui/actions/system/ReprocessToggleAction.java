/*
 * A toggle action that starts and stops nitrate reprocessing through its "booleanState" property.
 * The action listens to its own property changes: setBooleanState stores the new value and fires a
 * change. The listener then queues work on the event thread that either checks the output
 * directory and starts reprocessing on the processing window, or stops it. If the directory check
 * fails or starting throws, the state is put back to false; a SharedCoreException is also passed
 * to the error handler taken from the state controller.
 */
package com.lorremex.isus.common.ui.actions.system;

import com.lorremex.isus.common.ui.controller.NitrateUIController;
import com.lorremex.isus.common.ui.processing.NitrateProcessingTopComponent;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;
import com.lorremex.shared.ui.actions.system.MacBooleanStateAction;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.ui.controller.StateController;
import com.lorremex.shared.util.SharedCoreException;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class ReprocessToggleAction extends MacBooleanStateAction implements PropertyChangeListener, SharedAction, DisconnectedStateAction {

	private static final long serialVersionUID = 5864902618940379719L;

	/**
	 * Set once from the state controller in the constructor and used only when starting
	 * reprocessing throws.
	 */
	private ErrorHandler errorHandler;

	/**
	 * The listener is registered last, so firing the initial false state reaches no listener of
	 * this class and does not trigger a stop request.
	 */
	public ReprocessToggleAction() {
		NitrateUIController uiController = NitrateUIController.getInstance();
		StateController stateController = uiController.getStateController();
		this.setErrorHandler(stateController.getErrorHandler());
		setBooleanState(Boolean.FALSE);
		addPropertyChangeListener(this);
	}

	public final void setBooleanState(boolean value) {
		Boolean newValue = value ? Boolean.TRUE : Boolean.FALSE;
		// putProperty returns the previously stored value, which becomes the event's old value.
		Boolean oldValue = (Boolean) putProperty("booleanState", newValue);
		firePropertyChange("booleanState", oldValue, newValue);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("booleanState".equals(evt.getPropertyName())) {
			Boolean state = (Boolean)evt.getNewValue();
			// The start or stop work is queued for later on the event thread, so setBooleanState
			// returns before reprocessing actually begins or ends.
			EventQueue.invokeLater(() -> {
				NitrateProcessingTopComponent processingTopComponent = NitrateProcessingTopComponent.findInstance();
				if (state.equals(Boolean.TRUE)) {
					boolean validDir = processingTopComponent.checkOutputDirectory();
					if (validDir == false) {
						// The state is reset through putProperty rather than setBooleanState,
						// because setBooleanState would fire a change and queue a stop request
						// through this listener.
						putProperty("booleanState", Boolean.FALSE);
						return;
					}
					try {
						processingTopComponent.startReprocessing();
					} catch(SharedCoreException scEx) {
						// A failed start leaves the toggle off before the error is reported, so
						// the state reflects that nothing is running.
						putProperty("booleanState", Boolean.FALSE);
						errorHandler.handleError(scEx);
					}
				} else {
					processingTopComponent.stopReprocessing();
				}
			});
		}
	}

	public final void setErrorHandler(ErrorHandler handler) {
		this.errorHandler = handler;
	}

	@Override
	public String getName() {
		// The label follows the current state: while reprocessing is on the action offers to stop,
		// otherwise it offers to start.
		if (getBooleanState())
			return NbBundle.getMessage(ReprocessToggleAction.class, "CTL_ReprocessStop_Action"); //$NON-NLS-1$
		return NbBundle.getMessage(ReprocessToggleAction.class, "CTL_ReprocessStart_Action"); //$NON-NLS-1$
	}

	@Override
	public HelpCtx getHelpCtx() {
		return HelpCtx.DEFAULT_HELP;
	}

	protected boolean asynchronous() {
		return false;
	}

}
