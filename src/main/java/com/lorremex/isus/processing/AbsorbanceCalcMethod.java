package com.lorremex.isus.processing;

import com.lorremex.dacnet.util.InvalidParamException;

/**
 * The different mathematical methods used for calculating nitrates
 *
 */
public enum AbsorbanceCalcMethod 
{
   /**
    * getValue(int) matches on the int and getValue(String) matches on the display text. Editing
    * either one changes what those lookups return.
    */
   SIMPLE(0,"Calibration File Method"),
   KEN_JOHNSON(1,"Sakamoto & Johnson Method"),
   LORREMEX(2,"Lorremex Method");
   
   /**
    * Converts the absorbance calculation method value from an int to an AbsorbanceCalcMethod
    * @param calcMethod
    * @return the AbsorbanceCalculationMethod enum value
    * @throws InvalidParamException
    */
   public static AbsorbanceCalcMethod getValue(int calcMethod) throws InvalidParamException
   {
	   // An int with no matching constant throws InvalidParamException.
	   AbsorbanceCalcMethod method = null;
	   
	   /**
	    * find the AbsorbanceCalcMethod that the calcMethod applies to 
	    */
	   for (AbsorbanceCalcMethod blo : AbsorbanceCalcMethod.values())
       {
          if (calcMethod == blo.getIntValue())
          {
             method = blo;
             break;
          }
       }

       /**
        * if calcMethod does not match to any AbsorbanceCalcMethod then we have
        * an unknown AbsorbanceCalcMethod, so throw the exception
        */
       if (method == null)
       {
    	  throw new InvalidParamException("Unsupported Absorbance Method");
       }
       
       return method;
   }
   
   /**
    * This matches the display name from toString, not the constant name. "Lorremex Method" gives
    * LORREMEX, while "LORREMEX" throws. A null argument throws NullPointerException.
    */
   public static AbsorbanceCalcMethod getValue(String method) throws InvalidParamException
   {
	   AbsorbanceCalcMethod ret = null;
	   
	   /**
	    * find the AbsorbanceCalcMethod that the calcMethod applies to 
	    */
	   for (AbsorbanceCalcMethod blo : AbsorbanceCalcMethod.values())
       {
          if (method.equals(blo.toString()))
          {
             ret = blo;
             break;
          }
       }

       /**
        * if calcMethod does not match to any AbsorbanceCalcMethod then we have
        * an unknown AbsorbanceCalcMethod, so throw the exception
        */
       if (ret == null)
       {
    	  throw new InvalidParamException("Unsupported Absorbance Method");
       }
       
       return ret;
   }


   private final int method;
   
   private final String name;
   
   private AbsorbanceCalcMethod(int iMethod, String sName)
   {
	   this.method = iMethod;
	   this.name = sName;
   }
   
   public int getIntValue()
   {
      return method;
   }

   /**
    * The display name is returned here, and getValue(String) depends on it.
    */
   @Override
   public String toString()
   {
      return name;
   }
}
