package com.lorremex.shared.ui.actions.system;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import javax.swing.JMenuItem;

import org.openide.util.Utilities;
import org.openide.util.actions.BooleanStateAction;

/**
 * A <code>BooleanStateAction</code> that, on Macs, blanks out the icon of
 * its menu presenters and keeps track of those menu items so that they are
 * enabled or disabled whenever the enable state of this action changes.
 *
 */
public abstract class MacBooleanStateAction extends BooleanStateAction {
   
   private static final long serialVersionUID = 3041268638096398636L;
   protected WeakHashMap<JMenuItem, WeakReference<JMenuItem>> menuItemsMap = new WeakHashMap<JMenuItem, WeakReference<JMenuItem>> ();
   
   /**
    * Blank out the icon for Mac menu items.
    *
    * @return <code>JMenuItem</code> - menu item with blanked out icon
    */
   @Override
   public JMenuItem getMenuPresenter() {
      
      JMenuItem menuItem = super.getMenuPresenter();
      
      // check if on Mac machine and blank out the item's icon
      if (Utilities.isMac() == true) {
         // Only presenters created on a Mac are tracked. The keys are weakly held, so menu items
         // that are discarded drop out of the map without explicit removal.
         menuItemsMap.put(menuItem, new WeakReference<JMenuItem> (menuItem));
         menuItem.setIcon(null);
      }
      
      return menuItem;
   }
   
   /**
    * Repeat the enable for all tracked Mac menu items
    *
    * @param value - <code>boolean</code>
    */
   @Override
   public void setEnabled(boolean value) {
      super.setEnabled(value);
      
      if (Utilities.isMac() == true) {
         // The key set holds only the Mac presenters that are still reachable, so each of them
         // follows the action's enable state.
         for (JMenuItem menuItem : menuItemsMap.keySet()) {
            menuItem.setEnabled(value);
         }
      }
   }
}
