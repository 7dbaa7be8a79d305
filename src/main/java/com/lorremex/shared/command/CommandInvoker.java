/*
 * Base for objects that send Command objects to a ControlSource and return a Response. Subclasses
 * supply the transport-specific execute variants, the file transfer and its abort, the source and
 * the list of supported command classes. This class holds the retry count, the wait times and the
 * authentication and V2 flags for them to read. asyncExecute is the one concrete send path: it
 * writes the command text and returns without waiting for a reply.
 */
package com.lorremex.shared.command;

import com.lorremex.dacnet.source.ControlSource;
import com.lorremex.dacnet.source.filetransfer.FileTransferListener;
import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.shared.response.Response;
import com.lorremex.shared.util.LogMessage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public abstract class CommandInvoker
{
  //////////////////////////////
  // Constants
  //////////////////////////////

  public static final long FTP_ABORT_WAIT_TIME = 15000;

  //////////////////////////////
  // Member data
  //////////////////////////////

  private int maxRetries = 2;
  /**
   * Default used by the no-argument constructor; the three-argument constructor replaces it.
   */
  private long waitTime = 1000;
  /**
   * Computed once when the field is initialized, so the default is 5000. A later setWaitTime does
   * not change it, because only setFileWaitTime or the constructor does.
   */
  private long fileWaitTime = waitTime * 5;
  private boolean isV2Commands;
  private boolean isAuthenticated = false;

  //////////////////////////////

  public CommandInvoker(long waitTime, int maxRetries, long fileWaitTime)
  {
    this.waitTime = waitTime;
    this.maxRetries = maxRetries;
    this.fileWaitTime = fileWaitTime;
  }

  //////////////////////////////

  public CommandInvoker()
  {
  }

  //////////////////////////////

  public boolean isAuthenticated()
  {
    return isAuthenticated;
  }

  //////////////////////////////

  public void setAuthenticated(boolean isAuthenticated)
  {
    this.isAuthenticated = isAuthenticated;
  }

  //////////////////////////////

  public int getMaxRetries()
  {
    return maxRetries;
  }

  //////////////////////////////

  public void setMaxRetries(int maxRetries)
  {
    this.maxRetries = maxRetries;
  }

  //////////////////////////////

  public long getWaitTime()
  {
    return waitTime;
  }

  //////////////////////////////

  public void setWaitTime(long waitTime)
  {
    this.waitTime = waitTime;
  }

  //////////////////////////////

  public long getFileWaitTime()
  {
    return fileWaitTime;
  }

  //////////////////////////////

  public void setFileWaitTime(long waitTime)
  {
    this.fileWaitTime = waitTime;
  }

  //////////////////////////////

  public boolean isV2Commands()
  {
    return isV2Commands;
  }

  //////////////////////////////

  public void setV2Commands(boolean isV2Commands)
  {
    this.isV2Commands = isV2Commands;
  }

  //////////////////////////////

  public abstract void close();

  //////////////////////////////

  public static void asyncExecute(ControlSource source, Command command) throws CommInterfaceException
  {
    // The text is encoded as UTF-8 and no terminator is added here, so any line ending must
    // already be part of getCommand's result.
    byte[] commandBytes = command.getCommand().getBytes(StandardCharsets.UTF_8);

    try
    {
      source.getOutputStream().write(commandBytes);
    }
    catch (IOException ioEx)
    {
      // Wraps the I/O failure so callers only have to handle CommInterfaceException.
      throw new CommInterfaceException(LogMessage.M6690, ioEx);
    }
  }

  //////////////////////////////

  public abstract Response execute(Command command) throws CommInterfaceException;

  //////////////////////////////

  public abstract Response execute(Command command, long maxRetries) throws CommInterfaceException;

  //////////////////////////////

  public abstract Response execute(FileTransferListener listener, FileTransferCommand command, File dest) throws CommInterfaceException;

  //////////////////////////////

  public abstract boolean abortFileTransfer() throws CommInterfaceException;

  //////////////////////////////

  public abstract ControlSource getSource();

  //////////////////////////////

  public abstract List<Class<? extends Command>> getCommands();
}
