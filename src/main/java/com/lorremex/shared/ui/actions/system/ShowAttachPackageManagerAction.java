package com.lorremex.shared.ui.actions.system;

import com.lorremex.dacnet.source.RxtxSerialSource;
import com.lorremex.shared.dataviewer.AttachedPackage;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.panels.AttachPackageManagerPanel;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JButton;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/**
 * Action to show the panel to manage the external packages.
 *
 */
public class ShowAttachPackageManagerAction extends CallableSystemAction implements
   ConnectedStateAction {

   private static final long serialVersionUID = -1224092417087308207L;
   protected List<AttachedPackage> attachedPackages = new ArrayList<AttachedPackage>();

   @Override
   public void performAction() {

      // get all the serial ports on the system
      Collection<String> portNames = RxtxSerialSource.getAllSerialPortNames();

      // save in map for retrieving by port name
      SortedMap<String, RxtxSerialSource> serialSourceMap = new TreeMap<String, RxtxSerialSource>();
      // Ports are keyed by name in a sorted map, so the panel sees them in string order and a name
      // appears only once.
      for (String portName : portNames) {

         // exclude mac serial ports meant for outgoing calls
         if (portName.startsWith("/dev/cu.") == false) {
            // The source id is the port name plus a suffix, for example "COM3" gives
            // "COM3-SOURCE".
            RxtxSerialSource serialSource = new RxtxSerialSource(portName + "-SOURCE", portName, "");
            serialSourceMap.put(portName, serialSource);
         }
      }

      // add the ports that have already been attached
      for (AttachedPackage attached : attachedPackages) {
         // An attached port replaces the freshly created source of the same name, so the panel
         // gets the source already in use, and attached ports are listed even if the scan did not
         // report them.
         serialSourceMap.put(attached.getPortName(), attached.getSerialSource());
      }

      JButton okBn = new JButton(ActionUtil.OK_BUTTON);

      Object[] buttons = {okBn};

      // intialize the manager panel
      AttachPackageManagerPanel managerPanel = new AttachPackageManagerPanel(attachedPackages, serialSourceMap);

      DialogDescriptor dd = new DialogDescriptor(managerPanel,
         "Ancillary Package Manager",
         true, buttons, okBn, DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP, null);

      dd.setHelpCtx(new HelpCtx("Ancillary_Package_Manager"));
      // OK is the only button and it closes the dialog.
      dd.setClosingOptions(buttons);

      // show the dialog until okBn is pressed,
      // Get the dialog
      Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
      dialog.setVisible(true);
      dialog.toFront();

      // check what button was pressed, return value is okBn
      if (dd.getValue().equals(okBn)) {

         // The panel's list replaces the field, so the next call starts from the edited list.
         // Subclasses receive it through the hooks below.
         attachedPackages = managerPanel.getAttachedPackages();
         setAttachedPackages(attachedPackages);
         saveAttachedPackagesToSession(attachedPackages);
      }
   }

   @Override
   public String getName() {
      return NbBundle.getMessage(ShowAttachPackageManagerAction.class, "CTL_ShowAttachPackageManagerAction");
   }

   @Override
   public HelpCtx getHelpCtx() {
      return HelpCtx.DEFAULT_HELP;
   }

   @Override
   protected boolean asynchronous() {
      return false;
   }

   /**
    * Hooks for subclasses; in this base class the list lives only in memory and is not persisted.
    */
   protected void setAttachedPackages(List<AttachedPackage> attachedPackages) {
      // default is no implementation, override if necessary
   }

   protected List<AttachedPackage> getAttachedPackagesFromSession() {
      // default is no implementation, override if necessary
      return new ArrayList<AttachedPackage>();
   }

   protected void saveAttachedPackagesToSession(List<AttachedPackage> attachedPackages) {
      // default is no implementation, override if necessary
   }
}
