/*
 * Binds the shared log-file header dialog action to the SUNA controller's session, loading the
 * header into the inherited fileHeader field and writing headers back through the controller.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.logdata.LogDataFileHeader;
import com.lorremex.shared.ui.actions.system.ShowDataLogHeadersDialogAction;

import org.openide.util.NbBundle;

public class ShowSUNADataLogHeadersDialogAction extends ShowDataLogHeadersDialogAction {

  public ShowSUNADataLogHeadersDialogAction() {
  }

  
  @Override
  protected void updateHeadersFromSession() {
    fileHeader = SUNAComUIController.getInstance().restoreLogDataFileHeaderFromSession();
  }

  
  protected void saveInfoInSession(LogDataFileHeader fileHeader) {
    SUNAComUIController.getInstance().saveLogDataFileHeaderToSession(fileHeader);
  }

  
  @Override
  public String getName() {
      // The label is read from the bundle of the parent action class.
      return NbBundle.getMessage(ShowDataLogHeadersDialogAction.class,
              "CTL_ShowDataLogHeadersDialogAction"); 
  }
  
}
