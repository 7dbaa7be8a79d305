/*
 * Shows a modal, resizable dialog that compares instrument calibration files, offered in both
 * connected and disconnected states. performAction builds Compare and Close buttons and a panel
 * filtered to "cal" files. It then wraps them in a DialogDescriptor and shows the dialog on the
 * calling thread, which is why asynchronous returns false.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.isus.common.ui.panels.CompareCalibrationPanel;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;
import com.lorremex.shared.ui.filefilter.ExtensionFileFormat;

import java.awt.Dialog;

import javax.swing.JButton;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/**
 * This action will display the Compare Calibration Files Panel.
 */
public class ShowCompareCalibrationAction extends CallableSystemAction 
    implements ConnectedStateAction,
               DisconnectedStateAction
{    
    /**
     * Constructor
     */
    public ShowCompareCalibrationAction() 
    {        
    }

    /**
     * Execute this action when asked
     */
    public void performAction() 
    {
        HelpCtx helpCtx = new HelpCtx("GUID-8428FE8E-71BF-4711-B868-5AE935138BD7");
        JButton compareBn = new JButton(ActionUtil.COMPARE_BUTTON);
        JButton closeBn = new JButton(ActionUtil.CLOSE_BUTTON);
        Object[] buttons = {compareBn, closeBn};
         
        ExtensionFileFormat calFileFormat = new ExtensionFileFormat("cal", "Instrument Calibration File");
        // The panel gets the Compare button so it can tie that button to its own work, and it is
        // also passed to the descriptor below as the listener for button presses.
        CompareCalibrationPanel comparePanel = new CompareCalibrationPanel(calFileFormat, compareBn);
        
        DialogDescriptor dd = new DialogDescriptor(comparePanel,
            "Compare Calibration Files",
            true,
            buttons,
            ActionUtil.CLOSE_BUTTON,
            DialogDescriptor.DEFAULT_ALIGN,
            helpCtx,
            comparePanel);
        // Only Close dismisses the dialog, so pressing Compare leaves it open for further
        // comparisons.
        dd.setClosingOptions(new Object[] { closeBn });
        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialog.setResizable(true);
        // The descriptor is modal, so this call blocks until the dialog is closed.
        dialog.setVisible(true);
        dialog.toFront();
    }

    @Override
    public String getName() 
    {
        return NbBundle.getMessage(ShowCompareCalibrationAction.class, "CTL_ShowCompareCalibrationAction");
    }

    @Override
    protected void initialize() 
    {
        super.initialize();
        // Hides this action's icon when it appears as a menu item.
        putValue("noIconInMenu", Boolean.TRUE);
    }
    
    @Override
    public HelpCtx getHelpCtx() 
    {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() 
    {
        // Returning false runs performAction on the thread that invoked the action instead of a
        // background thread.
        return false;
    }
}
