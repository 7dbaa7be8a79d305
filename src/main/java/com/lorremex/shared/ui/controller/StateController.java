package com.lorremex.shared.ui.controller;

import javax.swing.Action;

import org.openide.util.actions.SystemAction;

/**
 * The StateController class contains the state of the user interface application.
 * Depending on the various user operations the application is transitioned between
 * different states.  The settable user actions are dependent on the 
 * current application state (set by the StateController).
 * 
 */
public class StateController {
    
    /**
     * Created lazily only by the deprecated getInstance(); instances built with the public
     * constructor are never stored here.
     */
    private static StateController instance = null;
    
    private UIController uiController;
    
    private SharedMode previousMode;
    
    /** The mode that was active before the command terminal was entered. */
    private SharedMode terminalReturnMode;
    
    /** The current mode for the user interface. */
    private SharedMode currentMode; 
    
    /**
     * Chains to the private constructor first, so the initial DisconnectedMode is built while
     * uiController is still null and no UI refresh happens; only later modes receive this
     * controller.
     */
    public StateController(UIController controller) {
        this();
        this.uiController = controller;
    }
    
    private StateController() {
        // disconnect() is final, so calling it from a constructor cannot run a subclass override
        // on a half-built object. Every object therefore starts in DisconnectedMode with
        // currentMode set.
        disconnect();
    }
    
    /** 
     * Gets StateController singleton instance.  
     */ 
    @Deprecated
    public static StateController getInstance() {
        // Lazy creation without locking. The singleton starts with no UIController, and its modes
        // are built with null until setUIController is called.
        if (instance == null) {
            instance = new StateController();
        }
        return instance;
    }
    
    public void setUIController(UIController uiController) {
        this.uiController = uiController;
    }
    
    /**
     * Each mode also serves as the error handler, so error handling follows mode changes.
     */
    public ErrorHandler getErrorHandler() {
        return this.currentMode;
    }
    
    public SharedMode getCurrentMode() {
        return this.currentMode;
    }
    
    public String getMode() {
        return this.currentMode.getMode();
    }
    
    public String getState() {
        return this.currentMode.getState();
    }
    
    /**
     * Enables the action only when the current mode allows it, and disables it otherwise.
     */
    public void setActionState(SystemAction action) {
        if (this.currentMode.isActionAllowed(action)) {
            action.setEnabled(true);
        } else {
            action.setEnabled(false);
        }
    }
    
    /**
     * Returns true if the controller is currently in passive mode.
     * @return true if the controller is currently in passive mode
     */
    public boolean isPassiveMode() {
        return this.currentMode instanceof ConnectedPassiveMode; 
    }
    
    /**
     * Returns true if the controller is currently in setup mode.
     * @return true if the controller is currently in setup mode
     */
    public boolean isSetupMode() {
        return this.currentMode instanceof ConnectedSetupMode; 
    }
    
    /**
     * Returns true if the controller is currently in acquire mode.
     * @return true if the controller is currently in acquire mode
     */
    public boolean isAcquisitionMode() {
        return this.currentMode instanceof AcquisitionMode; 
    }
    
    public boolean isTerminalMode() {
        return this.currentMode instanceof CommandTerminalMode;
    }
    
    public boolean isDisconnectedMode() {
        return this.currentMode instanceof DisconnectedMode;
    }
    
    public void connectPassive() {
        this.currentMode = new ConnectedPassiveMode(uiController);
    }
    
    public void connect() {
        this.currentMode = new ConnectedSetupMode(uiController);
    }
    
    /**
     * Must stay final because the private constructor calls it.
     */
    public final void disconnect() {
        this.currentMode = new DisconnectedMode(uiController);
        if (uiController != null) {
            uiController.safeUpdateUIforMode(false);
        }
    }
    
    /**
     * The operation-mode setters neither record previousMode nor refresh the UI; callers refresh
     * when needed.
     */
    public void continuousOperation() {
        this.currentMode = new ContinuousOperationMode(uiController);
    }
    
    public void fixedTimeOperation() {
        this.currentMode = new FixedTimeOperationMode(uiController);
    }
    
    public void scheduledOperation() {
        this.currentMode = new ScheduledOperationMode(uiController);
    }

    public void startAcquisition() {
        // Remembers the mode before acquisition so stopAcquisition() can tell a disconnected start
        // from a connected one.
        this.previousMode = this.currentMode;
        this.currentMode = new AcquisitionMode(uiController);
    }
    
    public void stopAcquisition() { 
        // Any previous mode other than DisconnectedMode, including passive or operation modes,
        // returns to a new ConnectedSetupMode. The earlier mode object itself is not restored.
        if (previousMode instanceof DisconnectedMode) {
            this.currentMode = new DisconnectedMode(uiController);
        } else {
            this.currentMode = new ConnectedSetupMode(uiController);
        }
    }
    
    public void startProcessing() {
        this.previousMode = this.currentMode;
        // Unlike the other modes, ProcessingMode is built without the UI controller.
        this.currentMode = new ProcessingMode();
    }
    
    public void stopProcessing() { 
        if (previousMode instanceof DisconnectedMode) {
            this.currentMode = new DisconnectedMode(uiController);
        } else {
            this.currentMode = new ConnectedSetupMode(uiController);
        }
    }

    public void enterTerminalMode() {
        // Keeps its own record of the mode to return to, so previousMode stays as
        // stopAcquisition() expects.
        this.terminalReturnMode = this.currentMode;
        this.currentMode = new CommandTerminalMode(uiController);
        if (uiController != null) {
            uiController.safeUpdateUIforMode(false);
        }
    }
    
    public void exitTerminalMode() {
        // Restores the same mode object that was active before the terminal, rather than building
        // a new one as the stop methods do.
        this.currentMode = this.terminalReturnMode;
        if (uiController != null) {
            uiController.safeUpdateUIforMode(false);
        }
    }

    /**
     * True selects ConnectTransitionMode; false selects AcquisitionTransitionMode.
     */
    public void startTransition(boolean isConnect) {
        if (isConnect) {
            this.currentMode = new ConnectTransitionMode(uiController);
        } else {
            this.currentMode = new AcquisitionTransitionMode(uiController);
        }
        if (uiController != null) {
            uiController.safeUpdateUIforMode(false);
        }
    }
    
    public void executeAction(Action action) {
        // The mode runs the action before the UI refresh, so the refresh reflects any mode change
        // the action causes.
        this.currentMode.executeAction(action);
        if (uiController != null) {
            uiController.safeUpdateUIforMode(false);
        }
    }
}
