package com.lorremex.shared.ui.terminal;

import org.openide.util.NbBundle;

/**
 * Bundle localization for {@link TerminalWindowTopComponent}
 */
class Bundle {

  /**
   * Get the localized name for the component, predominately in menus.
   *
   * @return The localization for the component.
   */
  static String CTL_TerminalWindowTopComponent() {
    // The key is looked up in this package's bundle; NbBundle throws MissingResourceException if
    // it is absent.
    return NbBundle.getMessage(Bundle.class, "CTL_TerminalWindowTopComponent");
  }

  /**
   * Get the component description, used for hints, tooltips, etc.
   *
   * @return The description for the component.
   */
  static String HINT_TerminalWindowTopComponent() {
    // Same lookup rule as above, using the hint key.
    return NbBundle.getMessage(Bundle.class, "HINT_TerminalWindowTopComponent");
  }

  private void Bundle() {

  }
}
