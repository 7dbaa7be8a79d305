/*
 * Drives one toolbar toggle that starts and stops SUNA acquisition by listening to its own
 * property changes. actionPerformed flips the boolean state, and setBooleanState fires
 * PROP_BOOLEAN_STATE. propertyChange then runs StartSunaAcquisitionAction when the state becomes
 * true in setup mode, or StopSunaAcquisitionAction through the state controller when it becomes
 * false. startedAcquisition records the outcome and chooses the name, icon resource and tooltip;
 * the displayed icon follows the state controller's mode.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.ui.actions.ActionMessages;
import com.lorremex.shared.ui.actions.state.AcquisitionStateAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.system.MacBooleanStateAction;
import com.lorremex.shared.ui.controller.StateController;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;

public class AcquisitionToggleAction extends MacBooleanStateAction implements PropertyChangeListener,
        ConnectedStateAction,
        AcquisitionStateAction {

	private static final long serialVersionUID = -708700843326870206L;

	public final static String START_ICON_RES = ActionMessages.getString("ShowAcquisitionModeAction.0");
	public final static String STOP_ICON_RES = ActionMessages.getString("StopAcquisitionModeAction.0");

	private final static ImageIcon START_ICON = new ImageIcon(AcquisitionToggleAction.class.getResource("/" + START_ICON_RES));
	private final static ImageIcon STOP_ICON = new ImageIcon(AcquisitionToggleAction.class.getResource("/" + STOP_ICON_RES));

	private final SUNAComUIController uiController;

	/**
	 * Kept apart from the boolean state because the toggle can turn on without an acquisition
	 * actually starting.
	 */
	private Boolean startedAcquisition = Boolean.FALSE;

	public AcquisitionToggleAction() {

		uiController = SUNAComUIController.getInstance();

		// The initial state is set before this action registers as its own listener, so the
		// initial FALSE does not run the stop action.
		setBooleanState(startedAcquisition);
		addPropertyChangeListener(this);

	}

	/**
	 * Changes only the flag. No event is fired, so the name and tooltip catch up on the next
	 * boolean or enabled change.
	 */
	public void setStartedAcquisition(Boolean startedAcquisition) {

		this.startedAcquisition = startedAcquisition;

	}

	@Override
	public void actionPerformed(ActionEvent ev) {

		/* toggle state */
		setBooleanState(!getBooleanState());

	}

	/**
	 * Sets the boolean state of this action and fires a property
	 * change event.
	 * 
	 * @param booleanState the new boolean state for this action.
	 */
	@Override
	public final void setBooleanState(boolean booleanState) {

		Boolean newVal = booleanState ? Boolean.TRUE
		        : Boolean.FALSE;

		Boolean oldVal = (Boolean) putProperty(PROP_BOOLEAN_STATE, newVal);

		firePropertyChange(PROP_BOOLEAN_STATE, oldVal,
		        newVal);

	}

	@Override
	public void propertyChange(PropertyChangeEvent ev) {

		if (PROP_BOOLEAN_STATE.equals(ev.getPropertyName())) {

			StateController stateController = uiController.getStateController();

			Boolean newVal = (Boolean) ev.getNewValue();

			// A true state outside setup mode starts nothing and only falls through to the icon
			// and tooltip refresh below.
			if (newVal.equals(Boolean.TRUE) && stateController.isSetupMode()) {

				/* start acquisition mode */
				StartSunaAcquisitionAction startAction = (StartSunaAcquisitionAction)
				        SystemAction
				                .get(StartSunaAcquisitionAction.class);

				startAction.setErrorHandler(stateController.getErrorHandler());
				if (startAction.isAcquisitionSupported()) {

					startAction.startAcquisition();
					startedAcquisition = Boolean.TRUE;

				}
				else {

					// undo the toggle
					setBooleanState(!getBooleanState());

				}

				// Returning here skips the refresh below. After a successful start, the icon and
				// tooltip change only on a later boolean or enabled event.
				return;

			}
			else if (newVal.equals(Boolean.FALSE)) {

				/* stop acquisition mode */
				StopSunaAcquisitionAction stopAcqAction = (StopSunaAcquisitionAction) SystemAction
				        .get(StopSunaAcquisitionAction.class);

				stateController.executeAction(stopAcqAction);
				startedAcquisition = Boolean.FALSE;

			}

		} // end of property boolean state

		// possibly took action so update name/icon and UI
		// of this action if changed

		if (PROP_BOOLEAN_STATE.equals(ev.getPropertyName())
		        || PROP_ENABLED.equals(ev.getPropertyName())) {

			StateController stateController = uiController.getStateController();

			// The icon follows the controller's mode, not the boolean state. Setup mode shows the
			// stop icon, acquisition mode shows the start icon, and any other mode leaves the icon
			// as it is.
			if (stateController.isSetupMode()) {

				setIcon(STOP_ICON); // already stopped so icon toggles

			}
			else if (stateController.isAcquisitionMode()) {

				setIcon(START_ICON);

			}

			// The tooltip is stored under the "ShortDescription" key and announced to listeners as
			// a change of that key.
			String oldVal = (String) putProperty("ShortDescription", getTooltipText());

			firePropertyChange("ShortDescription", oldVal, getTooltipText());

		}

	} // end of propertyChange(PropertyChangeEvent ev)

	private String getTooltipText() {

		String name = null;

		if (startedAcquisition) {

			name = NbBundle.getMessage(AcquisitionToggleAction.class,
			        "CTL_AcquisitionStop_Tooltip");

		}
		else {

			name = NbBundle.getMessage(AcquisitionToggleAction.class,
			        "CTL_AcquisitionStart_Tooltip");

		}

		return name;

	}

	@Override
	protected String iconResource() {

		if (startedAcquisition) {

			return STOP_ICON_RES;

		}

		return START_ICON_RES;

	}

	@Override
	public String getName() {

		if (startedAcquisition) {

			return NbBundle.getMessage(AcquisitionToggleAction.class,
			        "CTL_AcquisitionStop_Action");

		}

		return NbBundle.getMessage(AcquisitionToggleAction.class,
		        "CTL_AcquisitionStart_Action");

	}

	@Override
	public HelpCtx getHelpCtx() {

		return HelpCtx.DEFAULT_HELP;

	}

	protected boolean asynchronous() {

		return false;

	}

}
