/*
 * Opens the DAC calibration dialog for the instrument reached through the controller's ancillary
 * interface, but only after the instrument reports that it is powered. performAction first loops
 * on getPowerFlag, prompting the user between checks, then shows a modal DACPanel. When that
 * dialog closes with the Stop button, the DAC voltage is switched off. Errors from the power check
 * go to the handler set through setErrorHandler, while errors when switching the voltage off are
 * only logged.
 */
package com.lorremex.shared.ui.actions.system;

import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.ancillary.AncillaryBeanInterface;
import com.lorremex.shared.ancillary.AncillaryInterface;
import com.lorremex.shared.ancillary.AncillaryNitrateInterface;
import com.lorremex.shared.ancillary.DACVoltage;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.ui.panels.DACPanel;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;

import java.awt.Dialog;

import javax.swing.JOptionPane;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;

/**
 * This class displays the DAC Calibrator dialog
 *
 */
public class ShowDACCalibrationDialogAction extends ControllerSystemAction
   implements SharedAction, ConnectedStateAction {

   private static final long serialVersionUID = -2625843835989293942L;
   private static final String EXT_PWR_TITLE = NbBundle.getMessage(
      ShowDACCalibrationDialogAction.class, "DACCalibrationAction.0");
   private static final String EXT_PWR_MSG = NbBundle.getMessage(
      ShowDACCalibrationDialogAction.class, "DACCalibrationAction.1");
   private ErrorHandler handler;
   /**
    * Chooses whether the dialog offers the Stop button, which switches the voltage off on close,
    * or the Close button, which leaves the voltage unchanged.
    */
   private boolean useStopButton = true;

   public void useStopButton(boolean useStop) {
      this.useStopButton = useStop;
   }

   @Override
   public void setErrorHandler(ErrorHandler handler) {
      this.handler = handler;
   }

   /**
    * Asks the instrument to report its powered state, then returns the powered flag read from the
    * ancillary bean.
    */
   private boolean getPowerFlag(AncillaryInterface ancillary) throws CommInterfaceException, SharedCoreException {

      // retrieve the powered state from the instrument
      ancillary.retrievePowered();

      // read the retrieved powered state from the bean
      AncillaryBeanInterface bean = ancillary.getAncillaryBean();
      boolean powered = bean.getPowered();

      return powered;
   }

   @Override
   public void performAction() {

      // Starts as OK so that the loop makes its first power check. If the instrument is already
      // powered, it stays OK and the dialog opens with no prompt.
      int retValue = JOptionPane.OK_OPTION;
      // With no controller set, the action does nothing. The cast below requires the controller's
      // interface to be a nitrate one, or a ClassCastException is thrown.
      if (uiController != null) {

         // need the interface for nitrate
         AncillaryNitrateInterface ancillary = (AncillaryNitrateInterface) uiController.getAncillaryInterface();

         try {
            // retrieve the power status until it is powered or
            // the user opts out of performing the action
            while (!getPowerFlag(ancillary) && (retValue == JOptionPane.OK_OPTION)) {

               // Example: while unpowered, pressing OK waits 500 ms and checks again. Pressing
               // Cancel sets retValue to CANCEL_OPTION, still waits, and then the loop ends.
               // Because getPowerFlag comes first in the loop condition, the instrument is queried
               // once more before the loop ends, and the dialog is skipped.
               retValue = JOptionPane.showConfirmDialog(
                  WindowManager.getDefault().getMainWindow(),
                  EXT_PWR_MSG, EXT_PWR_TITLE, JOptionPane.OK_CANCEL_OPTION);

               // wait briefly before checking the power again
               try {
                  Thread.sleep(500);
               } catch (InterruptedException ex) {
               }
            }
         } catch (DacnetException ex) {
            // A failed power check goes to the error handler, and the action returns without
            // opening the dialog.
            handler.handleError(ex);
            return;
         }

         if (retValue == JOptionPane.OK_OPTION) {

            DACPanel dacPanel = new DACPanel(ancillary);

            Object[] buttons;
            if (useStopButton) {
               buttons = new Object[]{ActionUtil.STOP_BUTTON};
            } else {
               buttons = new Object[]{ActionUtil.CLOSE_BUTTON};
            }

            DialogDescriptor dd = new DialogDescriptor(dacPanel,
               "DAC Calibration", true,
               buttons, buttons, DialogDescriptor.DEFAULT_ALIGN,
               HelpCtx.DEFAULT_HELP, null);

            dd.setHelpCtx(new HelpCtx("DAC_Calibration"));
            // The single button is also the closing option, so pressing it closes the modal dialog
            // and lets setVisible return.
            dd.setClosingOptions(buttons);

            // Get the dialog
            Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
            dialog.setResizable(false);
            dialog.setVisible(true);
            dialog.toFront();

            // check what button was pressed
            if (dd.getValue().equals(ActionUtil.STOP_BUTTON)) {
               // Reached only when Stop closed the dialog. With the Close button offered instead,
               // the value never equals STOP_BUTTON, so the voltage is left unchanged.
               try {
                  // turn off the voltage
                  ancillary.updateDACVoltageLevel(DACVoltage.OFF);
               } catch (CommInterfaceException | SharedCoreException genEx) {
                  // A failure to switch the voltage off is logged under LogMessage.M6631 rather
                  // than passed to the error handler.
                  EventLog.instance().error(
                     LogMessage.M6631, "SharedCommon", genEx);
               }
            }
         }
      }
   }

   @Override
   public String getName() {
      return Bundle.CTL_DACCalibrationDialogAction();
   }

   @Override
   protected void initialize() {
      super.initialize();

      // do not show an icon in the menu
      putValue("noIconInMenu", Boolean.TRUE);
   }

   @Override
   public HelpCtx getHelpCtx() {
      return HelpCtx.DEFAULT_HELP;
   }

   @Override
   protected boolean asynchronous() {
      // Returning false runs performAction synchronously, so the power prompts and the modal
      // dialog hold the calling thread until they finish.
      return false;
   }
}
