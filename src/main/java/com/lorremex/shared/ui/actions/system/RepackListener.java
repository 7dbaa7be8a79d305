package com.lorremex.shared.ui.actions.system;

/**
 * This interface is used for notifying the TopComponent that the window
 * needs to be repacked because some components have been hidden or shown.
 *
 */
public interface RepackListener {

    /**
     * Called to inform the TopComponent needs to be repacked.
     */
    public void repack();
}
