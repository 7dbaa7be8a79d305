package com.lorremex.isus.sunacom.response;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.sunacom.command.ActionCommand;
import com.lorremex.isus.sunacom.command.FileListCommand;
import com.lorremex.isus.sunacom.command.GenericConfigCommand;
import com.lorremex.shared.command.Command;
import com.lorremex.shared.response.FileInfo;
import com.lorremex.shared.response.Response;
import com.lorremex.shared.util.FileType;
import com.lorremex.shared.util.LogMessage;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class ResponseParser
{
   /**
    * Public because callers also test for the "$Ok" marker directly.
    */
   public static final String OK_RESPONSE = "$Ok";
   private static final String ERROR_RESPONSE = "$Error:";
   private static final String DIR_RESPONSE = "List";

   /* Date and time patterns of the file listing entries */
   private static final String CONV_DATE_PATTERN = "yyyy-MM-dd";
   private static final String CONV_TIME_PATTERN = "HH:mm:ss";
   
   private static final char PERIOD = '.';
   
   /**
    * Creates an OK response with the value found in the responseText.
    * The response text is expected to be in the following format:
    * 
    * $Ok value
    * 
    * @param responseText is the response from the SUNA.
    * @return the OK response, or <code>null</code> if no OK was found.
    */
   private static Response createOkValueResponse(String responseText)
   {
      Response response = null;

      // Only the first "$Ok" in the text is used.
      int okIndex = responseText.indexOf(OK_RESPONSE);
      if (okIndex != -1)
      {
         int beginIndex = okIndex + OK_RESPONSE.length();
         // A carriage return must follow the value; with none, endIndex is -1 and substring throws
         // StringIndexOutOfBoundsException.
         int endIndex = responseText.indexOf('\r', beginIndex);
         // For example, "$Ok 42\r\nSUNA>" gives " 42", which trims to "42".
         String value = responseText.substring(beginIndex, endIndex);
         value = value.trim();
         response = new Response(value);
      }

      return response;
   }

   /**
    * Creates an OK response with the value found in the responseText.
    * The response text is expected to be in the following format:
    * 
    * value
    * $Ok
    * 
    * @param responseText is the response from the SUNA.
    * @return the OK response, or <code>null</code> if no OK was found.
    */
   private static Response createValueOkResponse(String responseText)
   {
      Response response = null;

      int endIndex = responseText.indexOf(OK_RESPONSE);
      if (endIndex != -1)
      {
         // The value starts at the first carriage return in the whole text, which skips the echoed
         // command line. That return must come before "$Ok", or substring throws. For example,
         // "get\r\nA=1\r\n$Ok" gives "A=1".
         int beginIndex = responseText.indexOf('\r');
         String value = responseText.substring(beginIndex, endIndex);
         value = value.trim();
         response = new Response(value);
      }

      return response;
   }
   
   /**
    * Creates an OK response with the value found in the responseText. The
    * response text is expected to be in the following format:
    * 
    * List x bytes $Ok
    * 
    * This value is used to represent the directory contents found in the file
    * system of the SUNA.
    * @param responseText is the response from the SUNA.
    * @return the OK response, or <code>null</code> if no OK was found.
    */
   private static Response createOkListResponse(String responseText)
   {
      Response response = null;

      int okIndex = responseText.indexOf(OK_RESPONSE);
      if (okIndex != -1)
      {
         String dirList = "";
         // The listing runs from "List" up to, but not including, the character just before "$Ok".
         // Without "List" the response carries an empty string.
         int beginIndex = responseText.indexOf(DIR_RESPONSE);
         if (beginIndex > -1)
         {
            int endIndex = okIndex - 1;
            dirList = responseText.substring(beginIndex, endIndex);
         }

         response = new Response(dirList);
      }
      return response;
   }

   /**
    * Creates an Error response with the value found in the responseText.
    * The responseText is expected to be in the format:
    * $Error: errorCode
    * 
    * @param responseText is the response from the SUNA.
    * @return the error response, with code 0 if no error was found.
    */
   private static Response createErrorResponse(String responseText)
   {
      // With no "$Error:" marker the response carries code 0, which is the CEC_Ok code.
      int errorIndex = responseText.indexOf(ERROR_RESPONSE);
      Response response;
      if (errorIndex != -1)
      {
         int beginIndex = errorIndex + ERROR_RESPONSE.length();
         int endIndex = responseText.indexOf('\r', beginIndex);
         // For example, "$Error: 1005\r" gives "1005", which parses to code 1005. A non-numeric
         // code makes parseInt throw NumberFormatException.
         String code = responseText.substring(beginIndex, endIndex);
         code = code.trim();
         response = new Response(Integer.parseInt(code));
      }
      else
      {
         response = new Response(0);
      }

      return response;
   }

   /**
    * Parses the response to the <code>command</code> and returns a
    * <code>Response</code> object.
    * 
    * @param responseString is the response from the SUNA.
    * @param command is the command the response belongs to.
    * @return the parsed response, or <code>null</code> if an action command
    *         response is not recognized.
    */
   public static Response parse(String responseString, Command command)
   {
      Response response = null;

      // The parser is chosen by command class. For an action command whose prompt or "$Ok" is not
      // the last text received, null is returned.
      if (command instanceof ActionCommand)
      {
         ActionCommand action = (ActionCommand) command;

         switch (action.getType())
         {
            case Enter:

               // The text must end exactly with the prompt. Trailing whitespace or a newline after
               // it prevents a match.
               if (responseString.endsWith(SUNAResponse.SETUP_PROMPT))
               {
                  response = new Response(SUNAResponse.SETUP_PROMPT);
               }
               else if (responseString.endsWith(SUNAResponse.BOOTLDR_PROMPT))
               {
                  response = new Response(SUNAResponse.BOOTLDR_PROMPT);
               }

               break;
            case SelfTest:

               // A self test is parsed only once the setup prompt has arrived. A "$Ok" value is
               // preferred, with the error code as the fallback.
               if (responseString.endsWith(SUNAResponse.SETUP_PROMPT))
               {
                  response = createOkValueResponse(responseString);
                  if (response == null)
                  {
                     response = createErrorResponse(responseString);
                  }
               }
               break;
            case Exit:

               // Exit succeeds only when "$Ok" is the very last text, and the value is then empty.
               if (responseString.endsWith(OK_RESPONSE))
               {
                  response = new Response("");
               }
               break;
            case Special:
               
               if (responseString.endsWith(SUNAResponse.SETUP_PROMPT))
               {
                  response = createOkValueResponse(responseString);
                  if (response == null)
                  {
                     response = createErrorResponse(responseString);
                  }
               }
               break;
         }
      }
      else if (command instanceof FileListCommand)
      {
         response = createOkListResponse(responseString);
         if (response == null)
         {
            response = createErrorResponse(responseString);
         }
      }
      else if (command instanceof GenericConfigCommand
         && ((GenericConfigCommand) command).getType() == GenericConfigCommand.GetType.cfg)
      {
         // The configuration value comes before "$Ok". If "$Ok" is absent, a code 0 response is
         // returned instead of null.
         response = createValueOkResponse(responseString);
         if (response == null)
         {
            response = new Response(0);
         }
      }
      else
      {
         // Default response parsing when none of the existing options match
         response = createOkValueResponse(responseString);
         // When neither "$Ok" nor "$Error:" is present, a code 0 response is returned.
         if (response == null)
         {
            response = createErrorResponse(responseString);
         }
      }

      return response;
   }

   /**
    * Converts the <code>String</code> to a <code>double</code>.
    * 
    * @param value is the <code>String</code>.
    * @return the double-converted value.
    */
   public static double convertToDouble(String value)
   {
      return Double.parseDouble(value);
   }

   /**
    * Converts the <code>String</code> to a <code>long</code>.
    * 
    * @param value is the <code>String</code>.
    * @return the long-converted value.
    */
   public static long convertToLong(String value)
   {
      return Long.parseLong(value);
   }

   /**
    * Converts the <code>String</code> to a <code>integer</code>.
    * 
    * @param value is the <code>String</code>.
    * @return the integer-converted value.
    */
   public static int convertToInteger(String value)
   {
      return Integer.parseInt(value);
   }

   /**
    * Converts the <code>String</code> to a <code>boolean</code>.
    * 
    * @param value is the <code>String</code>.
    * @return the boolean-converted value.
    */
   public static boolean convertToBoolean(String value)
   {
      // The comparison ignores case. Any other text, such as "N" or "OFF", gives false.
      return (value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("ON")
         || value.equalsIgnoreCase("Available"));
   }

   /**
    * Converts the <code>String</code> to an <code>ArrayList</code> of
    * <code>FileInfo</code>.
    * 
    * @param value is a directory listing from the SUNA.
    * @param typeFilter is the <code>FileType</code> to return from the directory.
    * @return an <code>ArrayList</code> of the <code>FileInfo</code> objects
    *         filtered by the type passed in.
    */
   public ArrayList<FileInfo> convertToFileList(String value, 
           FileType typeFilter)
   {            
      ArrayList<FileInfo> files = new ArrayList<FileInfo>();

      // The added 4 skips the word "Name". The "\r\n" after it is removed by the trim below.
      int beginIndex = value.indexOf("Name\r\n") + 4;
      // "Total" is searched only after the header, so the word appearing earlier does not end the
      // list.
      int endIndex = value.indexOf("Total", beginIndex);
      
      if (beginIndex > 0 && endIndex > 0)
      {
         String fileList = value.substring(beginIndex, endIndex);
         fileList = fileList.trim();
         
         // Both '\r' and '\n' are delimiters, and empty tokens are never returned.
         StringTokenizer listTokenizer = new StringTokenizer(fileList, "\r\n");
         String fileLine;
         StringTokenizer fileTokenizer;
         String ext;
         FileType fileType;
         String fileSize;
         String fileDate;
         String fileTime;
         String fileName;
         FileInfo fileInfo;
         
         while (listTokenizer.hasMoreTokens())
         {
            fileLine = listTokenizer.nextToken();
            if (!fileLine.trim().isEmpty())
            {
               // Each line must hold at least size, date, time and name. With fewer tokens
               // nextToken throws NoSuchElementException, which is not caught here. Only the first
               // word of a name containing spaces is kept.
               fileTokenizer = new StringTokenizer(fileLine, "\t ");
               fileSize = fileTokenizer.nextToken();
               fileDate = fileTokenizer.nextToken();
               fileTime = fileTokenizer.nextToken();
               fileName = fileTokenizer.nextToken();
               
               // Determine the file type based on the extension found in the file name
               int periodIdx = fileName.indexOf(PERIOD);
               
               try
               {
                  ext = fileName.substring(periodIdx + 1);
                  // valueOf needs an exact constant name, for example "a.xyz" becomes "XYZ". An
                  // unknown name throws IllegalArgumentException.
                  fileType = FileType.valueOf(ext.toUpperCase());
                  
                  /* validate the file type, anything not matching is ignored */
                  if (fileType.equals(typeFilter))
                  {
                     fileInfo = new FileInfo(fileName, fileSize, fileDate,
                             fileTime, fileType, CONV_DATE_PATTERN, 
                             CONV_TIME_PATTERN);
                     files.add(fileInfo);
                  }
               }
               catch (IllegalArgumentException iaEx)
               {            
                  // A file with an unrecognised extension is logged and skipped, and the rest of
                  // the listing is still parsed.
                  EventLog.instance().warn(LogMessage.M6913, 
                         "SharedLib", fileName);
               }
            }
         }
      }
      return files;
   }
}
