/*
 * Static helpers that show NetBeans dialogs with a single localized OK button, for info, warning
 * and error messages and for the replay data warning. The button text and the replay title are
 * read from the resource bundle once, when the class loads.
 */
package com.lorremex.shared.util;

import com.lorremex.shared.ui.panels.ReplayDataWarningPanel;

import java.awt.Dialog;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

public class DialogUtil {
    private static final String OK_STRING = NbBundle.getMessage(
            DialogUtil.class, "DialogUtil.OKString");
    private static final String REPLAY_DATA_TITLE = NbBundle.getMessage(
            DialogUtil.class, "DialogUtil.replayDataWarning.Title");

    private DialogUtil() {
        // Class cannot be instantiated
    }
    
    private static void showDialog( String message, String title, int dialogType ) {
        DialogDescriptor dd = new DialogDescriptor(message, title);
        dd.setMessageType( dialogType );
        Object[] dialogOptions = { DialogUtil.OK_STRING };
        dd.setOptions( dialogOptions );
        // A DialogDescriptor made from a message and a title is modal, so setVisible blocks until
        // the user closes the dialog and toFront runs only afterwards.
        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialog.setResizable(false);
        dialog.setVisible(true);
        dialog.toFront();
    }
    
    public static void showInfoDialog( String message, String title ) {
        showDialog( message, title, NotifyDescriptor.INFORMATION_MESSAGE );
    }
    
    public static void showWarningDialog( String message, String title ) {
        showDialog( message, title, NotifyDescriptor.WARNING_MESSAGE );
    }
    
    public static void showErrorDialog( String message, String title ) {
        showDialog( message, title, NotifyDescriptor.ERROR_MESSAGE );
    }
    
    public static void showReplayDataDialog() {
        // The stored preference records that the user ticked the "do not show" box, so the warning
        // appears only while it is false.
        boolean displayDialog = !SharedPreferences.getReplayCheckBoxPref();
        if (displayDialog) {
            ReplayDataWarningPanel dialogPanel = new ReplayDataWarningPanel();
            DialogDescriptor dd = new DialogDescriptor(dialogPanel, REPLAY_DATA_TITLE);
            dd.setMessageType( NotifyDescriptor.WARNING_MESSAGE );
            Object[] dialogOptions = { DialogUtil.OK_STRING };
            dd.setOptions(dialogOptions);
            Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
            dialog.setResizable(false);
            dialog.setVisible(true);
            dialog.toFront();
            // Read after the modal dialog closes, so the checkbox state is the user's final
            // choice; it is stored however the dialog was dismissed.
            SharedPreferences.storeReplayCheckBoxPref(dialogPanel.doNotShowIsSelected());
        }
    }
    
}
