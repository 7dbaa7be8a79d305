/*
 * Holds the localized captions for dialog buttons and labels that the actions in this package
 * share. Each caption is looked up once from ActionMessages by key while the class initializes,
 * and then stays fixed.
 */
package com.lorremex.shared.ui.actions;

/**
 * Class that contains commonly used variables and methods for Actions.
 */
public class ActionUtil {

    // Constants for button names
    public static final String DEFAULT_BUTTON = ActionMessages.getString("ActionUtil.0"); //$NON-NLS-1$
    /**
     * The keys run from ActionUtil.0 upward in declaration order, so adding a caption means adding
     * the next-numbered key to the message bundle.
     */
    public static final String CANCEL_BUTTON = ActionMessages.getString("ActionUtil.1"); //$NON-NLS-1$
    public static final String UPLOAD_BUTTON = ActionMessages.getString("ActionUtil.2"); //$NON-NLS-1$
    public static final String SYNC_BUTTON = ActionMessages.getString("ActionUtil.3"); //$NON-NLS-1$
    public static final String VIEW_REPORT = ActionMessages.getString("ActionUtil.4"); //$NON-NLS-1$
    public static final String CLOSE_BUTTON = ActionMessages.getString("ActionUtil.5"); //$NON-NLS-1$
    public static final String SAVE_AS_BUTTON = ActionMessages.getString("ActionUtil.6"); //$NON-NLS-1$
    public static final String SAVE_REPORT = ActionMessages.getString("ActionUtil.7"); //$NON-NLS-1$
    public static final String RESTORE_BUTTON = ActionMessages.getString("ActionUtil.8"); //$NON-NLS-1$
    public static final String STOP_BUTTON = ActionMessages.getString("ActionUtil.9"); //$NON-NLS-1$
    public static final String CONNECT_BUTTON = ActionMessages.getString("ActionUtil.10"); //$NON-NLS-1$
    /**
     * The dialogs here tell OK from Cancel by comparing button instances, not captions, so two
     * buttons with the same text would still be told apart.
     */
    public static final String OK_BUTTON = ActionMessages.getString("ActionUtil.11"); //$NON-NLS-1$
    public static final String COMPARE_BUTTON = ActionMessages.getString("ActionUtil.12"); //$NON-NLS-1$
    public static final String YES_BUTTON = ActionMessages.getString("ActionUtil.13"); //$NON-NLS-1$
    public static final String NO_BUTTON = ActionMessages.getString("ActionUtil.14"); //$NON-NLS-1$
    public static final String ABORT_BUTTON = ActionMessages.getString("ActionUtil.15"); //$NON-NLS-1$
    public static final String APPLY_BUTTON = ActionMessages.getString("ActionUtil.16"); //$NON-NLS-1$
    public static final String TRANSFER_BUTTON = ActionMessages.getString("ActionUtil.17"); //$NON-NLS-1$
}
