package com.lorremex.viewer;

import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.destination.FileDestination;
import com.lorremex.dacnet.destination.TelemetryDestination;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.source.TelemetrySource;
import com.lorremex.dacnet.tam.FrontEndListener;
import com.lorremex.dacnet.tam.TelemetryManager;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.viewer.util.LogMessage;
import com.lorremex.viewer.util.ViewerException;

import java.util.Collection;
import java.util.Date;
import java.util.SortedMap;

/**
 * Base Data Acquisition Class for Dacnet SDK applications.
 *
 */
public abstract class DataAcquisition implements FrontEndListener {

    /**
     * This is created once in the constructor and shared with sub-classes. Every method below
     * depends on it.
     */
    protected TelemetryManager telemetryManager;

    /**
     * Constructor for the abstract class DataAcquisition. Note: this
     * class implements the FrontEndListener interface and it's
     * constructor creates an instance of a TelemetryManager which is
     * the core object in the DACNet library and provides all required
     * Dacnet functionality.
     */
    public DataAcquisition() throws ViewerException {

        try {
            // The listener registered here is this object. It is passed before any sub-class
            // constructor body has run, so callbacks cannot rely on sub-class fields until that
            // constructor finishes.
            telemetryManager = new TelemetryManager(this);

        } catch (DacnetException dacEx) {
            // The Dacnet failure is wrapped so that callers only handle ViewerException. The
            // object is never built without a manager.
            throw new ViewerException(LogMessage.M6600, dacEx);
        }
    }

    public abstract void processFrameSensorData(Instrument sciInst, String frameIdent,
                                                SortedMap<Integer, SensorValue> orderMap,
                                                Date timeStamp);

    public abstract void processFrameErrorCondition(Instrument sciInst,
                                                    String frameIdent);

    /**
     * Add the supplied science instrument package with telemetry
     * source the Dacnet telemetry manager so it's data is available
     * for processing. Note: the supplied package should contain
     * consumer frames, but they need to be added by the
     * calling-class.
     */
    public void setup(InstrumentPackage scienPkg, TelemetrySource telemSource) {

        EventLog.instance().debug("Entering DataAcquisition method setup", "DataConvert");
        // The package is added before a source is attached to its identifier. Takedown undoes
        // these two steps in reverse order.
        telemetryManager.addSciencePackage(scienPkg);
        telemetryManager.attachPackage(scienPkg.getIdentifier(), telemSource);
    }

    /**
     * Remove the supplied science package from the Dacnet telemetry
     * manager and it's data will no longer be available for
     * processing.
     */
    public void takedown(InstrumentPackage scienPkg) {

        EventLog.instance().debug("Entering DataAcquisition method takedown", "DataConvert");
        // The source is detached before the package is removed, which mirrors setup.
        telemetryManager.detachPackage(scienPkg.getIdentifier());
        telemetryManager.removeSciencePackage(scienPkg.getIdentifier());
    }

    /**
     * Start the data acquisition for the supplied package. Note: a
     * Dacnet source must have been supplied at package setup.
     */
    public void start(InstrumentPackage scienPkg) {

        EventLog.instance().debug("Entering DataAcquisition method start", "DataConvert");
        // This uses the package identifier, so setup must have attached a source to that
        // identifier first.
        telemetryManager.startAcquisition(scienPkg.getIdentifier());
    }

    /**
     * This is the counterpart of start, keyed by the same package identifier.
     */
    public void stop(InstrumentPackage scienPkg) {

        EventLog.instance().debug("Entering DataAcquisition method stop", "DataConvert");
        telemetryManager.stopAcquisition(scienPkg.getIdentifier());
    }

    /**
     * Base class destination implementation for
     * FrontEndListener. Sub-Classes derived from this parent should
     * override this method to do useful work.
     */
    public void loggedFrameCount(TelemetryDestination telemDestin, long frameCount) {
        /* To be used by sub-classes */
    }
    
    /**
     * Base class source implementation for FrontEndListener
     * interface. Sub-Classes derived from this parent should override
     * this method to do useful work.
     */
    public void sourceLostByteCount(TelemetrySource telemSource, int byteCount) {
        /* To be used by sub-classes */
    }

    /**
     * Base class source implementation for FrontEndListener
     * interface. Sub-Classes derived from this parent should override
     * this method to do useful work.
     */
    public void sourceFrameCount(TelemetrySource telemSource, long frameCount, int frameLength) {
        /* To be used by sub-classes */
    }
    
    /**
     * Sub-classes use this hook to release per-run resources once the manager reports that
     * acquisition has ended.
     */
    public void acquireStopped(InstrumentPackage scienPkg, long duration) {
        /* Called by the TelemetryManager when acquisition has
         * stopped. Base class implementation does nothing.
         */
    }

    /**
     * This is a no-op hook, so nothing is added to log files unless a sub-class overrides it.
     */
    public void writeLogFileHeader(FileDestination fileDestin, Date startLogTime,
                                   InstrumentPackage scienPkg,
                                   Collection<String> frameIdentList) {
        /* Base class implementation does nothing */
    }
}
