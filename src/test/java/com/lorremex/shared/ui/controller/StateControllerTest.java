/*
 * Drives a StateController through its modes (disconnected, after connect, acquisition, terminal
 * and processing) and after each change checks which of four dashboard actions it enables. The
 * enabled helper asks the controller to set each action's state in turn and collects the simple
 * class names of those left enabled, so each expected string lists them in the fixed order of the
 * helper's array. The second test checks that stopping an acquisition returns to the mode it was
 * started from.
 */
package com.lorremex.shared.ui.controller;

import static org.junit.jupiter.api.Assertions.*;

import com.lorremex.isus.common.ui.actions.simple.ReprocessNitrateAction;
import com.lorremex.shared.ui.actions.system.DisplayProcessedOutputAction;
import com.lorremex.shared.ui.actions.system.ShowDataLogHeadersDialogAction;
import com.lorremex.shared.ui.actions.system.StopAcquisitionModeAction;

import org.junit.jupiter.api.Test;
import org.openide.util.actions.SystemAction;

/**
 * The dashboard enables each of its actions through the state controller as the mode changes.
 */
class StateControllerTest {

    /**
     * SystemAction.get gives the one shared instance of each class, so a state set earlier stays
     * on it until the controller sets it again; enabled therefore resets all four before every
     * check.
     */
    private final SystemAction reprocess = SystemAction.get(ReprocessNitrateAction.class);
    private final SystemAction headers = SystemAction.get(ShowDataLogHeadersDialogAction.class);
    private final SystemAction stop = SystemAction.get(StopAcquisitionModeAction.class);
    private final SystemAction processedOutput = SystemAction.get(DisplayProcessedOutputAction.class);

    /**
     * Sets all four states from the controller's current mode, then joins the simple names of the
     * enabled actions with spaces; trim drops the trailing space, and an empty string means none
     * is enabled.
     */
    private String enabled(StateController controller) {
        StringBuilder names = new StringBuilder();
        for (SystemAction action : new SystemAction[] {reprocess, headers, stop, processedOutput}) {
            controller.setActionState(action);
            names.append(action.isEnabled() ? action.getClass().getSimpleName() + " " : "");
        }
        return names.toString().trim();
    }

    @Test
    void eachModeEnablesTheActionsOfItsState() {
        // Built with null, which these mode changes accept; a new controller starts disconnected,
        // where only reprocessing and processed output are enabled.
        StateController controller = new StateController(null);
        assertEquals("ReprocessNitrateAction DisplayProcessedOutputAction", enabled(controller));

        controller.connect();
        assertEquals("ReprocessNitrateAction ShowDataLogHeadersDialogAction DisplayProcessedOutputAction",
                enabled(controller));

        controller.startAcquisition();
        assertEquals("StopAcquisitionModeAction", enabled(controller));

        // Terminal and processing below are each entered from setup, which stopAcquisition
        // restores here only because connect came before startAcquisition.
        controller.stopAcquisition();
        assertTrue(controller.isSetupMode(), "acquisition started while connected returns to setup");

        controller.enterTerminalMode();
        assertEquals("", enabled(controller), "the terminal locks the dashboard");
        controller.exitTerminalMode();
        assertTrue(controller.isSetupMode());

        controller.startProcessing();
        assertEquals("DisplayProcessedOutputAction", enabled(controller));
        controller.stopProcessing();
        assertTrue(controller.isSetupMode());
    }

    @Test
    void acquisitionStartedWhileDisconnectedReturnsToDisconnected() {
        // Acquisition starts straight from the initial mode without connect, so stopping must
        // restore disconnected rather than setup.
        StateController controller = new StateController(null);
        controller.startAcquisition();
        controller.stopAcquisition();
        assertTrue(controller.isDisconnectedMode());
        assertEquals("ReprocessNitrateAction DisplayProcessedOutputAction", enabled(controller));
    }
}
