package com.lorremex.shared;

import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.shared.command.Command;
import com.lorremex.shared.command.CommandInvoker;

//-----------------------------------------------------------------------
/**
 * Class that encapsulates polled data acquisition: the data viewer is started and stopped,
 * and each poll sends the poll command to the instrument.
 **/

public class PolledDataAcquisition {

/** Private data members **/
   private final StreamDataViewer       dataViewer;
   private final CommandInvoker        invoker;
   private final Command                command;
    
   /**
    * Holds no acquisition state. poll() sends the poll command whether or not start() has been
    * called, and stop() only stops the viewer.
    */
   public PolledDataAcquisition(StreamDataViewer dataViewer,
            CommandInvoker invoker, Command pollCommand) {
        this.dataViewer = dataViewer;
        this.invoker = invoker;
        this.command = pollCommand;
    }
   
   public void start() throws DacnetException {
       
       dataViewer.startAcquisition();
   }
   
   public void poll() throws DacnetException {
       
       // Each call sends the command once, with no retry.
       invoker.execute(command);
   }
   
   public void stop() {
       dataViewer.stopAcquisition();
   }
   
   

}//end PolledDataAcquisition class
