package com.lorremex.isus.util;

import com.lorremex.dacnet.util.ServicesBuild;

import java.util.Calendar;
import java.util.ResourceBundle;

/**
 * Class <code>NitrateBuild</code> contains the high level information 
 * for a release.
 *
 */
public class NitrateBuild extends ServicesBuild {

	/**
	 * Constructor.
	 */
	public NitrateBuild() {
		// Load name, version and date from resource bundle
		ResourceBundle resourceBundle =
				ResourceBundle.getBundle(
						"com.lorremex.isus.productVersion");

        // Each key must exist in the bundle, or getString throws MissingResourceException.
        this.name = resourceBundle.getString("name");
        this.majorVersion = resourceBundle.getString("major.version.number");
        this.minorVersion = resourceBundle.getString("minor.version.number");
        this.buildDate = resourceBundle.getString("build.date");
        this.buildNumber = resourceBundle.getString("build.version.number");
		String company = resourceBundle.getString("company");
		
		this.copyRight = "(c) " + Calendar.getInstance().get(Calendar.YEAR) + 
			", " + company;
	}
}
