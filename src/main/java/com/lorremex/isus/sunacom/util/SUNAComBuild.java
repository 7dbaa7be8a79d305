package com.lorremex.isus.sunacom.util;

import com.lorremex.dacnet.util.ServicesBuild;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SUNAComBuild extends ServicesBuild {

	public SUNAComBuild() {
		ResourceBundle resourceBundle = null;

		// The dynamic bundle is preferred. The static productVersion bundle is loaded only if it
		// cannot be found, and if that is missing too the MissingResourceException propagates.
		try {
			resourceBundle = ResourceBundle
					.getBundle("com.lorremex.isus.sunacom.productVersionDynamic");
		} catch (MissingResourceException e) {
			resourceBundle = ResourceBundle
					.getBundle("com.lorremex.isus.sunacom.productVersion");
		}

		String company = resourceBundle.getString("company");
		String year = resourceBundle.getString("copyright.year");
		copyRight = "(c) " + year + ", " + company;

		name = resourceBundle.getString("name");
		majorVersion = resourceBundle.getString("major.version.number");
		minorVersion = resourceBundle.getString("minor.version.number");
		buildDate = resourceBundle.getString("build.date");
		buildNumber = resourceBundle.getString("build.version.number");
	}
}
