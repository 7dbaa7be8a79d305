package com.lorremex.isus.sunacom;

/**
 * Static holder; the logo file name stays null until setContext is called.
 */
public class SUNACoreApplicationContext {

   private static String appCompanyLogoFn = null;

   /**
    * Set the application context.
    * 
    * @param companyLogoFn company logo file name
    */
   public static void setContext(String companyLogoFn) {
      appCompanyLogoFn = companyLogoFn;
   }

   public static String getAppCompanyLogoFn() {
      return appCompanyLogoFn;
   }
}
