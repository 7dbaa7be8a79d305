/*
 * Fills the inherited build fields from a resource bundle, using the dynamic product-version
 * bundle when it exists and the static one otherwise.
 */
package com.lorremex.shared.util;

import com.lorremex.dacnet.util.ServicesBuild;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Information about this version of the Software.
 */
public class SharedSuiteBuild extends ServicesBuild {
    
    public SharedSuiteBuild() {
        ResourceBundle resourceBundle;
        
        // first try dynamic properties file, and if not exist use the static one
        try {
            resourceBundle = ResourceBundle.getBundle("com.lorremex.shared.productVersionDynamic");
        } catch (MissingResourceException ex) {
            // If the static bundle is also missing, its MissingResourceException escapes the
            // constructor.
            resourceBundle = ResourceBundle.getBundle("com.lorremex.shared.productVersion");
        }
        
        // getString throws MissingResourceException for an absent key, so the chosen bundle must
        // define all seven keys read here.
        String company = resourceBundle.getString("company");
        String year = resourceBundle.getString("copyright.year");
        
        super.copyRight = "(c) " + year + ", " + company;
        super.name = resourceBundle.getString("name");
        super.majorVersion = resourceBundle.getString("major.version.number");
        super.minorVersion = resourceBundle.getString("minor.version.number");
        super.buildDate = resourceBundle.getString("build.date");
        super.buildNumber = resourceBundle.getString("build.version.number");
    }

}
