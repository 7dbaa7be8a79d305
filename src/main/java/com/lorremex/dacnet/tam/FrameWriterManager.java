/*
 * Creates and tracks CSV writers for variable-length ASCII telemetry frames. createFrameWriters
 * walks each instrument of a package and each frame definition of that instrument, handing every
 * definition to createFrameWriter. createFrameWriter reserves an unused file in the output
 * directory through createFile, wraps it in a VarAsciiFrameWriter and records the writer in a
 * shared list. getFrameWriter later finds a recorded writer by its frame ID. Only variable ASCII
 * definitions are supported; any other kind stops the walk with an unchecked exception.
 */
package com.lorremex.dacnet.tam;

import com.lorremex.dacnet.destination.writer.FrameWriter;
import com.lorremex.dacnet.destination.writer.VarAsciiFrameWriter;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.FixedFrameDefn;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.VarAsciiFrameDefn;
import com.lorremex.dacnet.tam.util.LogMessage;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FrameWriterManager
{

    /**
     * Extension given to every file that createFrameWriter reserves.
     */
    private static final String CSV_FILE_EXT = ".csv";

    /**
     * Writers are only ever appended here. The concurrent queue lets getFrameWriter iterate while
     * another thread adds a writer, without any locking.
     */
    private final Collection<FrameWriter> writerList = new ConcurrentLinkedQueue<FrameWriter>();

    /**
     * Scans writers in creation order and returns the first whose frame ID matches ignoring case,
     * or null when none matches; a null frameID never matches because equalsIgnoreCase returns
     * false for null.
     */
    public FrameWriter getFrameWriter(String frameID)
    {
        for( FrameWriter writer : writerList )
        {
            if( writer.getFrameID().equalsIgnoreCase( frameID ) )
            {
                return writer;
            }
        }
        return null;
    }

    protected void createFrameWriters(InstrumentPackage pkg, File outputDir, String header ) throws DacnetException
    {
        for (Instrument instrument : pkg.getInstruments() )
        {
            createFrameWriters( instrument, outputDir, header);
        }
    }

    /**
     * Builds prefix_suffix plus extension. With prefix "F1", suffix "A" and ".csv" the first try
     * is "F1_A.csv"; if that exists it tries "F1_A(2).csv", then "F1_A(3).csv", and so on until a
     * name is free. It then creates the empty file so the name stays taken. An I/O failure is
     * logged as warning M6500 with the absolute path and rethrown as a DacnetException.
     */
    private File createFile( File outputDir, String fnamePrefix, String fnameSuffix, String extension ) throws DacnetException
    {
        String fileName = fnamePrefix + "_" + fnameSuffix + extension;
        File writerFile = new File( outputDir, fileName );
        int counter = 2;
        // Append a counter until the file name is not taken
        while( writerFile.exists() )
        {
            fileName = fnamePrefix + "_" + fnameSuffix + "(" + counter + ")" + extension;
            writerFile = new File( outputDir, fileName );
            counter++;
        }
        try
        {
            writerFile.createNewFile();
        } catch (IOException ex)
        {
            String fileWriterPath = writerFile.getAbsolutePath();
            EventLog.instance().warn( LogMessage.M6500, "DataAcquisition", fileWriterPath, ex );
            throw new DacnetException( LogMessage.M6500, new Object[] { fileWriterPath }, ex);
        }

        return writerFile;
    }

    /**
     * Each frame definition gets its own writer, named after the definition identifier plus a
     * fixed suffix. The first unsupported definition throws and ends the loop, and writers created
     * before it stay in the list.
     */
    private void createFrameWriters(Instrument instrument, File outputDir, String header) throws DacnetException
    {
        String fnameSuffix = "";
        Collection<TelemetryFrameDefn> frameDefns = instrument.getFrameDefns();
        for(TelemetryFrameDefn frameDefn : frameDefns )
        {
            final String fnamePrefix = frameDefn.getIdentifier();
            createFrameWriter(frameDefn, outputDir, fnamePrefix, fnameSuffix, header);
        }
    }

    public FrameWriter createFrameWriter( TelemetryFrameDefn frameDefn, File outputDir, final String fnamePrefix, final String fnameSuffix, String header) throws DacnetException
    {
        FrameWriter frameWriter = null;
        // Only a VarAsciiFrameDefn produces a writer; fixed definitions and every other type throw
        // UnsupportedOperationException, which is unchecked and not in the throws clause.
        if( frameDefn instanceof FixedFrameDefn)
        {
           throw new UnsupportedOperationException( "Cannot create Fixed Frame Writer");
        }
        else if( frameDefn instanceof VarAsciiFrameDefn )
        {
           // The file is created before the writer, and the writer joins the list only after its
           // constructor returns.
           File writerFile = createFile( outputDir, fnamePrefix, fnameSuffix, CSV_FILE_EXT  );
           frameWriter = new VarAsciiFrameWriter((VarAsciiFrameDefn)frameDefn, writerFile, header);
           writerList.add( frameWriter);
           return frameWriter;
        }
        else // frame is binary
        {
           throw new UnsupportedOperationException( "Cannot create Fixed Binary Frame Writer");
        }
    }
}
