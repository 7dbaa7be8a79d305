package com.lorremex.isus.util;

import com.lorremex.dacnet.util.Message;
import com.lorremex.shared.util.SharedCoreException;

/**
 * Exception for the nitrate library. Every constructor hands its arguments to SharedCoreException
 * unchanged, so message formatting and cause chaining happen there.
 */
public class ISUSException extends SharedCoreException
{

		 /**
		 * Serial UID constant.
		 */
		private static final long serialVersionUID = -4370935809191942817L;


		//--------------------------------------------------------------------------------------------
		/**
		 * @param evtMsg Message class instance; this is usually a class that
		 * implements the Message interface.
		 * @param cause Thrown exception to be wrapped and handled. 
		 */
		public ISUSException(Message evtMsg, Throwable cause)
		{
				super(evtMsg, cause);
		}

		//--------------------------------------------------------------------------------------------
		/**
		 * @param evtMsg Message class instance; this is usually a class that
		 * implements the Message interface.
		 */
		public ISUSException(Message evtMsg)
		{
				super(evtMsg);
		}

		//--------------------------------------------------------------------------------------------
		/**
		 * @param evtMsg Message class instance; this is usually a class that
		 * implements the Message interface.
		 * @param args Arguments to inject into the message
		 */
		public ISUSException(Message evtMsg, Object[] args)
		{
				super(evtMsg, args);
		}       
		
		//--------------------------------------------------------------------------------------------
		/**
		 * @param evtMsg Message class instance; this is usually a class that
		 * implements the Message interface.
		 * @param args Arguments to inject into the message
		 * @param cause Thrown exception to be wrapped and handled. 
		 */
		public ISUSException(Message evtMsg, Object[] args, Throwable cause)
		{
				super(evtMsg, args, cause);
		}


}
