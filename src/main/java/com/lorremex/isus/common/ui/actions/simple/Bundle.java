/*
 * Looks up the display names of this package's actions through NbBundle. Each accessor passes this
 * class and one fixed key, so the text is resolved from this package's resource bundle on every
 * call.
 */
package com.lorremex.isus.common.ui.actions.simple;

import org.openide.util.NbBundle;

class Bundle {

	static String CTL_CompareCalibrationAction() {
		return NbBundle.getMessage(Bundle.class, "CTL_CompareCalibrationAction");
	}

	static String CTL_ReprocessNitrateAction() {
		return NbBundle.getMessage(Bundle.class, "CTL_ReprocessNitrateAction");
	}

	static String CTL_ShowAbsorbanceGraphConfigAction() {
		return NbBundle.getMessage(Bundle.class, "CTL_ShowAbsorbanceGraphConfigAction");
	}

	static String CTL_ShowProcessedNitrateGraphConfigAction() {
		return NbBundle.getMessage(Bundle.class, "CTL_ShowProcessedNitrateGraphConfigAction");
	}

	private void Bundle() {
	}

}
