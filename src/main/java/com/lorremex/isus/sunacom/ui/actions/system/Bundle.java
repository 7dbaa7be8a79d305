/*
 * Gives static accessors for this package's localized strings. Each method looks up one key with
 * NbBundle, using Bundle.class as the anchor, so the package's properties file must define every
 * key named here.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import org.openide.util.NbBundle;

/**
 * References localized strings from the corresponding properties file.
 */
class Bundle {

	private void Bundle() {

	}

	static String CTL_DisconnectSerialAction() {

		// NbBundle.getMessage throws MissingResourceException when the key is absent, so renaming
		// a key in the properties file breaks the matching accessor at run time.
		return NbBundle.getMessage(Bundle.class, "CTL_DisconnectSerialAction");

	}

	static String CTL_ReplayLoggedDataAction() {

		return NbBundle.getMessage(Bundle.class, "CTL_ReplayLoggedDataAction");

	}

	static String CTL_ReplayLoggedDataTitle() {

		return NbBundle.getMessage(Bundle.class, "CTL_ReplayLoggedDataTitle");

	}

	static String CTL_ShowClockSyncTimeAction() {

		return NbBundle.getMessage(Bundle.class, "CTL_ShowClockSyncTimeAction");

	}

	static String CTL_ShowTerminalWindowAction() {

		return NbBundle.getMessage(Bundle.class, "CTL_ShowTerminalWindowAction");

	}

	static String CTL_ShowWiperCheckAction() {

		return NbBundle.getMessage(Bundle.class, "CTL_ShowWiperCheckAction");

	}

	static String CTL_StartSunaAcquisitionAction() {

		return NbBundle.getMessage(Bundle.class, "CTL_StartSunaAcquisitionAction");

	}

	static String CTL_StopSunaAcquisitionAction() {

		return NbBundle.getMessage(Bundle.class, "CTL_StopSunaAcquisitionAction");

	}

	static String CTL_SunaCollectDiagnosticsSystemAction() {

		return NbBundle.getMessage(Bundle.class, "CTL_SunaCollectDiagnosticsSystemAction");

	}

	static String CTL_SunaShowSensorSelectDialogAction() {

		return NbBundle.getMessage(Bundle.class, "CTL_SunaShowSensorSelectDialogAction");

	}

	/**
	 * Dots in a key cannot appear in a Java method name, so they become underscores here; for
	 * example, ShowManageFilesAction_0 reads the key ShowManageFilesAction.0.
	 */
	static String ShowManageFilesAction_0() {

		return NbBundle.getMessage(Bundle.class, "ShowManageFilesAction.0");

	}

	static String ShowManageFilesAction_1() {

		return NbBundle.getMessage(Bundle.class, "ShowManageFilesAction.1");

	}

	static String ShowManageFilesAction_2() {

		return NbBundle.getMessage(Bundle.class, "ShowManageFilesAction.2");

	}

	static String ShowManageFilesAction_3() {

		return NbBundle.getMessage(Bundle.class, "ShowManageFilesAction.3");

	}

	static String ShowWiperCheckAction_1() {

		return NbBundle.getMessage(Bundle.class, "ShowWiperCheckAction.1");

	}

	static String ShowWiperCheckAction_2() {

		return NbBundle.getMessage(Bundle.class, "ShowWiperCheckAction.2");

	}

}
