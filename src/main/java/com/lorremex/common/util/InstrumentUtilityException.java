/*
 * Exception for the instrument file utilities, built from a Message such as a LogMessage constant,
 * with optional parameters or cause; every constructor delegates to a DacnetException constructor.
 */
package com.lorremex.common.util;

import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.Message;

public class InstrumentUtilityException extends DacnetException {

   private static final long serialVersionUID = 8781323009079484139L;

   public InstrumentUtilityException(Message evtMsg, Throwable cause) {
      super(evtMsg, cause);
   }

   public InstrumentUtilityException(Message evtMsg) {
      super(evtMsg);
   }

   public InstrumentUtilityException(Message evtMsg, Object[] evtParams) {
      super(evtMsg, evtParams);
   }

   public InstrumentUtilityException(Message evtMsg, Object[] evtParams, Throwable cause) {
      super(evtMsg, cause);
   }
   
}
