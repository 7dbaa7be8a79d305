package com.lorremex.shared.session;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.util.LogMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Handles the loading and application saving of application session data. The
 * idea here is that we have a defined application session object, (currently
 * consisting of a generic name/value pair Map) which is serialized to/from a
 * file.
 * <p>
 * A session file differs from a persistence file in that a persistence file is
 * used to store 'long term' values where a session file is used to store
 * transient values for a single invocation of the application, allowing much
 * the same state to be presented to the user as when last closed.
 * </p>
 */
public class ApplicationSessionLoader
{
    /**
     * Constructor.
     */
    public ApplicationSessionLoader ()
    {
        super ();
    }

    
    /**
     * Write a session to the specified file.
     * 
     * @param session
     *            the session
     * @param sessionFile
     *            the sessionFile
     */
    public void writeSession (ApplicationSession session, File sessionFile)
    {
        FileOutputStream fileOut = null;
        // Never throws. Every failure is only logged, so callers cannot tell whether the file was
        // written.
        EventLog.instance ().debug (LogMessage.M1130, "SharedLib");

        try
        {
            // Opening truncates an existing file, so a failure further on leaves a partial session
            // that readSession will log and reject.
            fileOut = new FileOutputStream (sessionFile);
            ObjectOutputStream out = new ObjectOutputStream (fileOut);
            EventLog.instance ().debug (LogMessage.M1131, "SharedLib");

            out.writeObject (session);
            EventLog.instance ().debug (LogMessage.M1134, "SharedLib");

            // Closing the object stream also closes fileOut, so the second close below then does
            // nothing.
            out.close ();
        }

        catch (FileNotFoundException ex)
        {
            EventLog.instance ().warn (LogMessage.M1140, "SharedLib",
                    sessionFile.getAbsolutePath ());
        }

        catch (IOException ex)
        {
            EventLog.instance ().warn (LogMessage.M1141, "SharedLib",
                    sessionFile.getAbsolutePath (), ex);
        }

        // Runs after either catch, so the file handle is released even when the stream or
        // writeObject failed.
        if (fileOut != null)
        {
            try
            {
                fileOut.close ();
            }

            catch (IOException ex)
            {
                // non fatal
            }
        }
    }

    
    /**
     * Read a session from the specified file.
     * 
     * @param sessionFile
     *            the sessionFile
     */
    public ApplicationSession readSession (File sessionFile)
    {
        // Stays null when the file is absent or cannot be read, so callers must expect null.
        ApplicationSession applicationSesson = null;
        FileInputStream fileIn = null;

        EventLog.instance ().debug (LogMessage.M1132, "SharedLib");

        // sessionFile must have a parent path, because a bare file name gives a null parent here.
        // Creating the directories lets a later writeSession to the same path open its file.
        sessionFile.getParentFile ().mkdirs ();

        if (sessionFile.exists ())
        {
            try
            {
                fileIn = new FileInputStream (sessionFile);
                ObjectInputStream in = new ObjectInputStream (fileIn);

                EventLog.instance ().debug (LogMessage.M1133, "SharedLib");

                applicationSesson = (ApplicationSession) in.readObject ();
                EventLog.instance ().debug (LogMessage.M1134, "SharedLib");

                in.close ();
            }
            catch (ClassNotFoundException ex)
            {
                EventLog.instance ().warn (LogMessage.M1142, "SharedLib",
                        sessionFile.getAbsolutePath (), ex);
            }

            catch (FileNotFoundException ex)
            {
                EventLog.instance ().warn (LogMessage.M1143, "SharedLib",
                        sessionFile.getAbsolutePath (), ex);
            }

            catch (IOException ex)
            {
                EventLog.instance ().warn (LogMessage.M1141, "SharedLib",
                        sessionFile.getAbsolutePath (), ex);
            }
        }

        // Releases the handle when reading failed after the file was opened.
        if (fileIn != null)
        {
            try
            {
                fileIn.close ();
            }

            catch (IOException ex)
            {
                // non fatal.
            }
        }

        return applicationSesson;
    }
}
