package com.lorremex.isus.sunacom.response;

import com.lorremex.shared.response.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines the responses for the SUNA.
 */
public class SUNAResponse
{
   /**
    * The prompts are matched with endsWith, so each must be the final text of a response.
    */
   public static final String SETUP_PROMPT = "SUNA>";
   public static final String BOOTLDR_PROMPT = "SATBLDR>";
   public static final String ACK_RESPONSE = "$ACK";

   /**
    * Constants and static helpers only, so the class is never instantiated.
    */
   private SUNAResponse()
   {
   }

   /**
    * Returns the error description as a String given the
    * <code>Response</code> object.
    * <p>
    * @param response is the current response with error code.
    * @return a String with the description of the error code.
    */
   public static String getErrorCode(Response response)
   {
      return ErrorCode.getError(response.getErrorCode());
   }
   
   /**
    * Returns the prompts that indicate the command has completed.
    * @return a List of Strings which signify command completion.
    */
   public static List<String> getCommandPrompts()
   {
      // A new list is built on each call, with the setup prompt before the bootloader prompt.
      List<String> commandPrompts = new ArrayList<String>();
      commandPrompts.add(SETUP_PROMPT);
      commandPrompts.add(BOOTLDR_PROMPT);
      return commandPrompts;
   }
}
