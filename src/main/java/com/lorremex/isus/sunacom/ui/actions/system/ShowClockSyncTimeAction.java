package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.sunacom.ui.SUNAComDashboardTopComponent;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.ancillary.AncillaryInterface;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.ui.panels.SyncTimePanel;
import com.lorremex.shared.util.LocalClock;
import com.lorremex.shared.util.LogMessage;

import java.awt.Dialog;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.JMenuItem;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/**
 * Action to synchronize the instrument clock with the computer's clock.
 *
 */
public final class ShowClockSyncTimeAction extends CallableSystemAction
                                           implements SharedAction,
                                                      ConnectedStateAction {
  /** Serial version ID */
  private static final long serialVersionUID = 6463126054306179043L;
  
  /** The icon resource for the menu action. */
  private static final String ICON_RESOURCE =
                                          "com/lorremex/shared/ui/icons/small/apps/time_24.png";

  /** The title displayed on the dialog box. */
  private static final String DIALOG_TITLE = NbBundle.getMessage(ShowClockSyncTimeAction.class,
      "ShowClockSyncTimeAction.0");

  /** The UIController for the SUNACom application. */
  private final SUNAComUIController uiController;

  /** Flag for the initial visibility of the menu option. */
  private final boolean visibleByDefault = true;

  /** The common error handler. */
  private ErrorHandler errorHandler;

  /** A reference to the menu item so its visibility can be updated. */
  private JMenuItem menu;

  /**
   * Initializes the class instance.
   */
  public ShowClockSyncTimeAction() {
    uiController = SUNAComUIController.getInstance();
  }

  @Override
  public void setErrorHandler(ErrorHandler handler) {
    errorHandler = handler;
  }

  @Override
  public void performAction() {
    // Show the UI to synchronize the clock time
    Object[] buttons = new Object[] { ActionUtil.SYNC_BUTTON, ActionUtil.CANCEL_BUTTON };

    LocalClock clock = SUNAComDashboardTopComponent.findInstance().getClock();
    final SyncTimePanel syncPanel = new SyncTimePanel(clock);
    DialogDescriptor dd = new DialogDescriptor(syncPanel, DIALOG_TITLE, true,
                                               buttons, ActionUtil.CANCEL_BUTTON,
                                               DialogDescriptor.DEFAULT_ALIGN,
                                               HelpCtx.DEFAULT_HELP, syncPanel);
    // Both buttons close the dialog, so getValue below tells which one was chosen.
    dd.setClosingOptions(buttons);
    dd.setHelpCtx(new HelpCtx("SUNACom_Sync_SUNA_Time"));
    Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);

    dialog.setVisible(true);
    dialog.toFront();

    // Only the Sync button triggers an update. Cancel, or closing the window, leaves the clock
    // unchanged.
    if (dd.getValue().equals(ActionUtil.SYNC_BUTTON)) {
      // Try to sync the clock time
      AncillaryInterface ancillary = uiController.getAncillaryInterface();

      //The time zone for the instrument is always UTC.
      TimeZone timeZone = TimeZone.getTimeZone("UTC");
      // The time is read when Sync is pressed, not when the dialog opened. getTime returns an
      // instant that does not depend on the calendar's zone.
      Calendar calendar = Calendar.getInstance(timeZone);

      // from the menu or toolbar no mode hands the handler in, so it is taken here as the siblings do
      setErrorHandler(uiController.getStateController().getErrorHandler());
      try {
        ancillary.updateClockTime(calendar.getTime());
        uiController.updateDashboardClockTime();
      } catch (DacnetException ex) {
        // The failure is logged and also shown through the handler, and the dashboard clock is not
        // refreshed.
        EventLog.instance().error(LogMessage.M6616, "SUNA-UI", ex);
        errorHandler.handleError(ex);
      }
    }
  }

  @Override
  protected String iconResource() {
    return ICON_RESOURCE;
  }

  @Override
  public String getName() {
    return Bundle.CTL_ShowClockSyncTimeAction();
  }

  @Override
  public HelpCtx getHelpCtx() {
    return HelpCtx.DEFAULT_HELP;
  }

  @Override
  protected boolean asynchronous() {
    // false runs performAction synchronously, so the modal dialog blocks the calling thread until
    // it closes.
    return false;
  }
  
  @Override
  public JMenuItem getMenuPresenter() {
    // Keep a reference to the menu item so its visibility can be updated later
    menu = super.getMenuPresenter();
    // The item starts visible; updateMenuItem may hide it later.
    menu.setVisible(true);
    return menu;
  }

  /**
   * Shows the menu item only when the instrument uses V2 commands.
   */
  public void updateMenuItem() {
    // menu stays null until getMenuPresenter has been called, so calls before that do nothing.
    if (menu != null) {
      menu.setVisible(uiController.getCommandInvoker().isV2Commands());
    }
  }
}
