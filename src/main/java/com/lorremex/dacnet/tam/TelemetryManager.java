/*
 * Coordinates telemetry acquisition for instrument packages. It keeps a cache of packages, a map
 * binding each package to its TelemetrySource, one Acquisition per package identifier, a
 * FrameParserManager with a parser per frame definition, and a DestinationManager for output
 * destinations. A DispatchQueue built on the parser manager runs on its own thread, which the
 * constructor starts. A package must be in the cache before attachPackage, startAcquisition or
 * registerFrameConsumer can act on it. shutDown closes the serial sources, then drains and stops
 * the dispatch queue.
 */
package com.lorremex.dacnet.tam;

import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.consumer.RawFrameConsumer;
import com.lorremex.dacnet.destination.FileDestination;
import com.lorremex.dacnet.destination.TelemetryDestination;
import com.lorremex.dacnet.destination.parser.FrameParser;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.source.NativeSerialSource;
import com.lorremex.dacnet.source.TelemetrySource;
import com.lorremex.dacnet.tam.util.LogMessage;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.LostBytesLog;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class TelemetryManager
{
    /**
     * Name handed to LostBytesLog, together with the event log directory, when that log is not yet
     * initialised.
     */
    private static final String LOST_BYTES_NAME = "LostBytes";
    /**
     * Buffer size given to every TelemetrySource.initialize call in this class.
     */
    private static final int TELEM_BUFFER_SIZE = 71680;

    /**
     * Does nothing unless debug logging is on. It then logs the dispatch queue, the cached
     * packages, each source binding, each running acquisition and the destination manager's own
     * status. startAcquisition calls it.
     */
    private void printStatus()
    {
        if( EventLog.instance().isDebugEnabled() )
        {
            if( dispatchQueue != null )
            {
                EventLog.instance().debug("Dispatch Queue started", "DataAcquisition");
            }

            for (InstrumentPackage pkg : cache.getAllPackages())
            {
                EventLog.instance().debug("Package in cache = " + pkg.getIdentifier(), "DataAcquisition");
            }

            for( Map.Entry<InstrumentPackage, TelemetrySource> entry : telemSourceMap.entrySet()) {
                InstrumentPackage pkg = entry.getKey();
                EventLog.instance().debug("Source = " + telemSourceMap.get(pkg).getIdentifier() + " connected to " + pkg.getIdentifier(), "DataAcquisition");
            }

            for (Map.Entry<String, Acquisition> entry : acquiList.entrySet())
            {
                String pkgID = entry.getKey();
                EventLog.instance().debug("Acquisition = " + acquiList.get(pkgID).toString() + "  connected to " + pkgID, "DataAcquisition");
            }

            destinationManager.printStatus();
        }
    }

    /**
     * Built on frameParserManager and run by dispatchQueueThread.
     */
    private DispatchQueue dispatchQueue;
    private InstrumentPackageCache cache;

    /**
     * Keyed by package identifier, the same key stopAcquisition uses. Plain HashMap, while the
     * source map below is a ConcurrentHashMap keyed by the package object.
     */
    private Map<String,Acquisition> acquiList;
    private Map<InstrumentPackage,TelemetrySource> telemSourceMap;
    private DestinationManager destinationManager;
    private FrameParserManager frameParserManager;
    private Thread dispatchQueueThread;
    private FrontEndListener frontEndListener;
    /**
     * The four-argument constructor only stores these three flags; the enable methods below also
     * forward new values to the FrameParserManager.
     */
    private boolean verifyFrameCheckSum = false;
    private boolean verifyFrameCounter = false;
    private boolean applyOpticImmersion = true;
    private boolean loggingLostBytes = false;

    /**
     * Delegates first, so the managers exist and the dispatch thread is already running before the
     * flags are set.
     */
    public TelemetryManager( FrontEndListener frontEndListener, boolean enableVerifyCheckSum,  boolean enableVerifyCounter, boolean enableApplyImmersion ) throws DacnetException
    {
        this(frontEndListener);
        this.verifyFrameCheckSum = enableVerifyCheckSum;
        this.verifyFrameCounter = enableVerifyCounter;
        this.applyOpticImmersion = enableApplyImmersion;
    }

    /**
     * frontEndListener is stored without a null check, and acquireStopped later calls it directly.
     */
    public TelemetryManager( FrontEndListener frontEndListener ) throws DacnetException
    {
        this.frontEndListener = frontEndListener;

        final TAMBuild build = new TAMBuild();
        final String nodeID = "DataAcquisition";
        EventLog.instance().info(LogMessage.M1, nodeID, build.getVersion() );
        EventLog.instance().info(LogMessage.M2, nodeID, build.getBuildTime() );

        // LostBytesLog is shared, so it is initialised only by the first manager that finds it
        // uninitialised.
        final LostBytesLog lostBytesLog = LostBytesLog.instance();
        if( ! lostBytesLog.isInitComplete() )
        {
            lostBytesLog.initalize(EventLog.instance().getEventLogDir(), LOST_BYTES_NAME);
        }

        destinationManager = new DestinationManager();
        frameParserManager = new FrameParserManager();
        cache = new InstrumentPackageCache();
        acquiList = new HashMap<>();
        telemSourceMap  = new ConcurrentHashMap<InstrumentPackage,TelemetrySource>() ;
        // frameParserManager must already exist here because the queue is built on it.
        dispatchQueue = new DispatchQueue( frameParserManager );
        dispatchQueueThread = new Thread( dispatchQueue, "DispatchQueueThread" );
        // The thread starts last, once every field it might reach has been assigned.
        startServiceThreads();
    }

    public FrontEndListener getFrontEndListener()
    {
        return frontEndListener;
    }

    /**
     * Collects the frame sequence maps of every instrument in every package bound to this source,
     * compared with equals. The TreeMap keeps keys sorted, and a later instrument overwrites an
     * equal key. The result is empty when the source is bound to nothing.
     */
    public SortedMap<String,TelemetryFrameDefn> getAttachedFrames( TelemetrySource source )
    {
        SortedMap<String,TelemetryFrameDefn> frameDefns = new TreeMap<>();
        for( Map.Entry<InstrumentPackage,TelemetrySource> entry : telemSourceMap.entrySet())
        {
            TelemetrySource telemSource = entry.getValue();
            if( telemSource.equals(source))
            {
                InstrumentPackage instrPkg = entry.getKey();
                Collection<Instrument> allInstruments = instrPkg.getInstruments();
                for( Instrument instrument : allInstruments )
                {
                    frameDefns.putAll( instrument.getFrameSequenceMap() );
                }
            }
        }

        return frameDefns;
    }

    /**
     * Returns the first package bound to the source, or null. ConcurrentHashMap has no defined
     * order, so if one source serves several packages the one returned is not fixed.
     */
    public InstrumentPackage getAttachedPackage( TelemetrySource source )
    {
        InstrumentPackage instrPkg = null;
        for( Map.Entry<InstrumentPackage,TelemetrySource> entry : telemSourceMap.entrySet())
        {
            TelemetrySource telemSource = entry.getValue();
            if( telemSource.equals(source))
            {
                instrPkg = entry.getKey();
                break;
            }
        }
        return instrPkg;
    }

    public boolean getVerifyFrameCheckSum()
    {
        return this.verifyFrameCheckSum;
    }

    public boolean getVerifyFrameCounter()
    {
        return this.verifyFrameCounter;
    }

    public boolean getApplyOpticImmersion()
    {
        return applyOpticImmersion;
    }

    public DispatchQueue getScienceQueue()
    {
        return dispatchQueue;
    }

    /**
     * The package must be cached: an unknown ID gives a null package and fails at getIdentifier.
     */
    public void startAcquisition( String instrPkgID )
    {
        EventLog.instance().debug("Starting Acquisition for package " + instrPkgID, "DataAcquisition");
        printStatus();

        InstrumentPackage instrPkg = cache.getByPackageID( instrPkgID );

        Acquisition acquisition = new Acquisition( instrPkg, this );
        // Stored under the package's own identifier, the key stopAcquisition removes.
        acquiList.put( instrPkg.getIdentifier(), acquisition );
        acquisition.start();
    }

    /**
     * The entry is removed before stopping, and an unknown identifier does nothing.
     */
    public void stopAcquisition(String pkgIdent )
    {
        Acquisition acquisition = acquiList.remove( pkgIdent );
        if( acquisition != null )
        {
            acquisition.stop();
        }
    }

    /**
     * Only NativeSerialSource instances are closed; other source types are left open. The sources
     * are closed before the dispatch queue is drained and stopped.
     */
    public void shutDown()
    {
        for( TelemetrySource source : telemSourceMap.values() )
        {
            if( source instanceof NativeSerialSource )
            {
                source.close();
            }
        }
        stopServiceThreads();
        EventLog.instance().info(LogMessage.M99, "DataAcquisition" );
    }

    private void startServiceThreads()
    {
        dispatchQueueThread.start();
    }

    /**
     * Waits until the queue is empty, then stops dispatch.
     */
    private void stopServiceThreads()
    {
        dispatchQueue.waitForQueueToEmpty();
        dispatchQueue.stopDispatch();
    }

    /**
     * Clears the cache first, so the given array replaces the cached set, and a null array leaves
     * it empty. Source bindings and parsers are not cleared.
     */
    public void setupSciencePackages( InstrumentPackage[] instrPackages )
    {
        this.cache.emptyPkgIDCache();
        if( instrPackages != null )
        {
            for( InstrumentPackage instrPkg : instrPackages )
            {
                this.addSciencePackage(instrPkg);
            }
        }
    }

    /**
     * Caches the package and creates its frame parsers.
     */
    public void addSciencePackage( InstrumentPackage instrPackage )
    {
        cache.addPackage( instrPackage );
        // Create any Frame Sinks
        frameParserManager.createFrameParsers( this, destinationManager, instrPackage );

        // A source is already bound only if the package was attached earlier. In that case it is
        // re-initialised with this manager; a failure is logged as M6200, not thrown.
        TelemetrySource telemSource = getTelemSource( instrPackage );
        if( telemSource != null )
        {
            try
            {
                telemSource.initialize( this, TELEM_BUFFER_SIZE );
            } catch (DacnetException dacEx)
            {
                EventLog.instance().error(LogMessage.M6200, telemSource.getNodeID(), telemSource.getIdentifier(), dacEx );
            }
        }
    }

    /**
     * An ID that is not cached is ignored. The source is initialised first and then bound, even
     * when initialisation failed and was logged.
     */
    public void attachPackage( String instrPkgID, TelemetrySource telemSource )
    {
        InstrumentPackage instrPackage = cache.getByPackageID( instrPkgID );
        if( instrPackage != null )
        {
            try
            {
                telemSource.initialize( this, TELEM_BUFFER_SIZE );
            } catch (DacnetException dacEx)
            {
                EventLog.instance().error(LogMessage.M6200, telemSource.getNodeID(), telemSource.getIdentifier(), dacEx );
            }
            // This also puts the package back into the cache and replaces any source bound to it
            // before.
            attachTelemSource( instrPackage, telemSource  );
        }
    }

    public void detachPackage(String instrPkgID )
    {
        InstrumentPackage instrPackage = cache.getByPackageID( instrPkgID );
        if( instrPackage != null )
        {
            detachTelemSource( instrPackage   );
        }
    }

    public FrameParser getFrameParser( TelemetryFrameDefn frameDefn )
    {
        return this.frameParserManager.getFrameParser( frameDefn.getIdentifier() );
    }

    /**
     * Only drops the package from the cache; its source binding, running acquisition and parsers
     * stay.
     */
    public void removeSciencePackage( String pkgID )
    {
        this.cache.removeSciencePackage( pkgID );
    }

    /**
     * Blocks until the dispatch queue is empty, then has every parser notify its parsed-frame
     * consumers.
     */
    public void waitForDispatchQueue()
    {
        EventLog.instance().debug("dispatchQueue.waitForQueueToEmpty() called", "DataAcquisition");
        dispatchQueue.waitForQueueToEmpty();
        EventLog.instance().debug("dispatchQueue.waitForQueueToEmpty() returned", "DataAcquisition");
        for( FrameParser parser : frameParserManager.getFrameParsers() )
        {
            parser.notifyParsedFrameConsumers();
        }
    }

    public void acquireStopped( InstrumentPackage instrPkg, long duration )
    {
        EventLog.instance().debug("About to call acquireStopped on FrontendListener", "DataAcquisition" );
        this.frontEndListener.acquireStopped( instrPkg, duration );
    }

    public TelemetrySource getTelemSource( InstrumentPackage pkg )
    {
        return telemSourceMap.get(pkg);
    }

    /**
     * A second call for the same package replaces its source.
     */
    public void attachTelemSource(InstrumentPackage pkg, TelemetrySource telemSource)
    {
        cache.addPackage( pkg );
        this.telemSourceMap.put(pkg, telemSource);
    }

    /**
     * The package is put back into the cache, so a detached package stays cached and can be
     * attached again by ID.
     */
    public void detachTelemSource(InstrumentPackage pkg)
    {
        cache.addPackage( pkg );
        this.telemSourceMap.remove(pkg);
    }

    /**
     * A cached package must have a source bound, because getTelemSource's result is used without a
     * null check.
     */
    public void enableReadingTelemetry(String pkgIdent, boolean enable)
    {
        InstrumentPackage instrPackage = cache.getByPackageID( pkgIdent );
        if( instrPackage != null )
        {
            TelemetrySource telemSource = getTelemSource( instrPackage );
            telemSource.toggleSource( enable );
        }
    }

    /**
     * A parser must already exist for the frame definition; the lookup result is used unchecked.
     */
    public void registerDestination( TelemetryFrameDefn frameDefn, RawFrameConsumer telemDestin )
    {
        FrameParser frameParser = frameParserManager.getFrameParser( frameDefn.getIdentifier() );
        frameParser.registerFrameConsumer( telemDestin );
    }

    public void unregisterDestination( TelemetryFrameDefn frameDefn, RawFrameConsumer telemDestin )
    {
        FrameParser frameParser = frameParserManager.getFrameParser( frameDefn.getIdentifier() );
        frameParser.unregisterFrameConsumer( telemDestin );
    }

    public Collection<TelemetryDestination> getDestinationList(TelemetryFrameDefn syncFrame )
    {
        return destinationManager.getDestinationList( syncFrame );
    }

    /**
     * The open and close methods, like registerFrameConsumer, are synchronized on this manager, so
     * they run one at a time.
     */
    public synchronized void openTelemDestin( TelemetryDestination telemDestin ) throws DacnetException
    {
        destinationManager.openTelemDestin( telemDestin );
    }

    public synchronized void openTelemDestin(FileDestination logFile, final Date curTime) throws DacnetException
    {
        destinationManager.openTelemDestin( logFile, curTime, frontEndListener );
    }

    public synchronized void openTelemDestin(FileDestination logFile, final Date curTime, InstrumentPackage instrPackage, List<String> instrIdentList ) throws DacnetException
    {
        destinationManager.openTelemDestin( logFile, curTime, instrPackage, instrIdentList, this.frontEndListener );
    }

    /**
     * Passes the live values view of the running acquisitions.
     */
    public void enableTelemLogging(TelemetryDestination telemDestin, TelemetryFrameDefn frameDefn, boolean enable )
    {
        this.destinationManager.enableTelemLogging( acquiList.values(), telemDestin, frameDefn, enable );
    }

    public void enableTelemLogging(TelemetryDestination telemDestin, boolean enable)
    {
        this.destinationManager.enableTelemLogging( acquiList.values(), telemDestin, enable );
    }

    public synchronized void closeTelemDestin( TelemetryDestination telemDestin ) throws DacnetException
    {
        destinationManager.closeTelemDestin( telemDestin );
    }

    /**
     * Finds the instrument through the cached package that contains it; an unknown instrument ID
     * makes this a silent no-op.
     */
    public synchronized void registerFrameConsumer( RawFrameConsumer frameConsumer, String instrumentID, String frameID, boolean register )
    {
        Instrument instrument = null;
        InstrumentPackage sciencePackage = this.cache.getByInstrID( instrumentID );
        if( sciencePackage != null )
        {
            instrument = sciencePackage.getInstrument( instrumentID );
        }

        if( instrument != null )
        {
            // frameID must name a definition of this instrument, since the result is dereferenced
            // on the next line.
            TelemetryFrameDefn frameDefn = instrument.getFrameDefn( frameID );
            FrameParser frameParser = frameParserManager.getFrameParser( frameDefn.getIdentifier() );
            if( frameParser == null )
            {
                // A parser is created on demand, even when the call is an unregister.
                frameParser = frameParserManager.createFrameParser(this, destinationManager, frameDefn);
            }

            if( register )
            {
                frameParser.registerFrameConsumer( frameConsumer );
            }
            else
            {
                frameParser.unregisterFrameConsumer( frameConsumer);
            }
        }
    }

    /**
     * Same lookup and lazy parser creation as the RawFrameConsumer overload, for parsed-frame
     * consumers.
     */
    public synchronized void registerFrameConsumer( ParsedFrameConsumer frameConsumer, String instrumentID, String frameID, boolean register )
    {
        Instrument instrument = null;
        InstrumentPackage sciencePackage = this.cache.getByInstrID( instrumentID );
        if( sciencePackage != null )
        {
            instrument = sciencePackage.getInstrument( instrumentID );
        }

        if( instrument != null )
        {
            TelemetryFrameDefn frameDefn = instrument.getFrameDefn( frameID );
            FrameParser frameParser = frameParserManager.getFrameParser(frameDefn.getIdentifier());
            if( frameParser == null )
            {
                frameParser = frameParserManager.createFrameParser(this, destinationManager, frameDefn);
            }

            if( register )
            {
                frameParser.registerFrameConsumer( frameConsumer );
            }
            else
            {
                frameParser.unregisterFrameConsumer( frameConsumer);
            }
        }
    }

    /**
     * Takes the instrument from the definition's parent and delegates to the ID-based overload;
     * the nested synchronized call is allowed because Java monitors are reentrant.
     */
    public synchronized void registerFrameConsumer( ParsedFrameConsumer frameConsumer, TelemetryFrameDefn frameDefn, boolean register )
    {
        Instrument instrument = frameDefn.getParent();
        registerFrameConsumer( frameConsumer, instrument.getIdentifier(), frameDefn.getIdentifier(), register );
    }

    /**
     * Stores the flag and forwards it to every parser through the manager.
     */
    public void enableApplyOpticImmersion( boolean enableImmersion )
    {
        this.applyOpticImmersion = enableImmersion;
        this.frameParserManager.enableApplyOpticImmersion( enableImmersion );
    }

    public void enableVerifyFrameCheckSum( boolean enableVerify )
    {
        this.verifyFrameCheckSum = enableVerify;
        this.frameParserManager.enableVerifyCheckSum( enableVerify );
    }

    public void enableVerifyFrameCounter( boolean enableVerify )
    {
        this.verifyFrameCounter = enableVerify;
        this.frameParserManager.enableVerifyFrameCounter( enableVerify );
    }

    /**
     * Only stored; readers query it through isLoggingLostBytes.
     */
    public void enableLostBytesLogging( boolean enableLogging )
    {
        this.loggingLostBytes = enableLogging;
    }

    public boolean isLoggingLostBytes()
    {
        return this.loggingLostBytes;
    }
}
