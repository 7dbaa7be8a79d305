package com.lorremex.shared;

import com.lorremex.dacnet.consumer.RawFrameConsumer;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.source.FileSource;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.dataviewer.FileFrameReader;
import com.lorremex.shared.listener.FrameCountListener;
import com.lorremex.shared.listener.LogFileListener;
import com.lorremex.shared.util.SharedCoreException;

//-----------------------------------------------------------------------
/**
 * DataViewer that uses a FileFrameReader to read sensor data frames from a file source.
 * These frames are dispatched through a TelemetryManager to the registered frame consumers.
 **/
public class FileDataViewer extends DataViewer {

/** Private data members **/

   private final FileFrameReader   m_frameReader;
   private final FileSource        m_fileSource;

/** Public constructor **/


/**
 * Instantiates a new file data viewer.
 *
 * @param frameReader the frame reader
 * @param instPkg the instrument package
 * @param acqDataListener the acquired data listener
 * @param logFileListener the log file listener
 * @throws SharedCoreException the shared core exception
 */
public FileDataViewer(FileFrameReader frameReader,
                         InstrumentPackage    instPkg,
                         FrameCountListener   acqDataListener,
                         LogFileListener      logFileListener)
                         throws SharedCoreException {
    super(instPkg, acqDataListener, logFileListener);

    m_frameReader = frameReader; 
    // The cast throws ClassCastException when the reader's telemetry source is not a FileSource.
    m_fileSource = (FileSource)frameReader.getTelemSource();

}//end FileDataViewer()

/** Public methods **/

/**
 * Sets the up acquisition.
 *
 * @param frameRate the frame rate
 * @param timeStamped true if the file data is time stamped
 */
public void setupAcquisition( final double frameRate, final boolean timeStamped ) {

    // Rate and time stamping are set before setup(), so the source is configured when the
    // instrument package is attached to it.
    m_fileSource.setFrameRate( frameRate );
    m_fileSource.setTimeStamped( timeStamped );
    // Setup instrument package in order to be able to process and parse telemetry in FileSource.
    setup( instrumentPkg, m_fileSource );
}

/**
 * Start acquisition.
 *
 * @throws SharedCoreException the shared core exception
 */
@Override
public void startAcquisition( ) throws SharedCoreException {

    // Reset on every start, so a second run counts lost bytes from zero.
    totalLost = 0;

    // Setup number of bytes lost to zero so that listener knows the initial state.
    sourceLostByteCount(m_fileSource, 0);
    //Register any frame consumers prior to starting the frame reader.
    registerFrameConsumers();
    start(instrumentPkg);
    // The reader starts last, after consumers are registered and the package is started.
    m_frameReader.startReadingDataFrames();
}

/**
 * Abort acquisition.
 */
public void abortAcquisition() {

    // Releases the same wait as a file end. notifyAll() wakes every waiting thread, and a notify
    // sent while no thread waits is lost.
    Object fileEnd = m_fileSource.getWaitObject();
    synchronized( fileEnd ){
        fileEnd.notifyAll();
    }
}

/**
 * Wait for file end.
 */
private void waitForFileEnd( ){

    Object fileEnd = m_fileSource.getWaitObject();
    try {
        synchronized( fileEnd ){
           // There is no condition check around wait(). Any notify, interrupt or spurious wakeup
           // counts as the file end, and the interrupt is swallowed.
           fileEnd.wait( );
        }
    } catch ( InterruptedException iex ){
    }    
}

/**
 * Stops reading data frames.
 */
@Override
public void stopAcquisition( ) {

    EventLog.instance().trace("entered", "SharedLib");

    // Order matters: stop the reader so no new frames arrive, stop the package, then drain the
    // dispatch queue before shutting the manager down.
    m_frameReader.stopReadingDataFrames();
    stop( instrumentPkg );
    EventLog.instance().trace("Returned from stop", "SharedLib");
    telemetryManager.waitForDispatchQueue();
    EventLog.instance().trace("Returned from waitForDispatchQueue", "SharedLib");
    telemetryManager.shutDown();
}

/**
 * Do acquisition. Perform start, wait for file end (thru waitForFileEnd) and stop.
 *
 * @throws SharedCoreException the shared core exception
 */
public void doAcquisition() throws SharedCoreException {

   // Blocks the calling thread between start and stop until the file end or abortAcquisition()
   // notifies the source's wait object. The wait object is held from before the start, so a file
   // that ends at once cannot notify before the wait begins.
   Object fileEnd = m_fileSource.getWaitObject();
   synchronized( fileEnd ){
       startAcquisition();
       waitForFileEnd();
   }
   stopAcquisition();   
}

/**
 * Shut down tam.
 */
public void shutDownTAM() {
    // Shuts the manager down without stopping the reader or the package.
    telemetryManager.shutDown();
}

/**
 * Starts a thread that waits for the end of the file and then notifies the listener
 * that acquisition has stopped.
 *
 * @param listener the listener
 */
public void setupStoppedNotification( final FrameCountListener listener ) {

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Runs on its own thread. The source closes before it notifies, so a file that has
            // already ended is not waited for.
            synchronized( m_fileSource.getWaitObject() ){
                if ( !m_fileSource.isStreamClosed() ){
                    waitForFileEnd();
                }
            }
            listener.acquisitionStopped();
        }
    }; 
    // Create thread so that the file end wait can be done in a separate thread.
    new Thread( runnable ).start();
}

/**
 * Register frame consumer for instrument.
 *
 * @param consumer file frame consumer
 * @param instrument instrument
 */
public void registerFrameConsumer( RawFrameConsumer consumer, Instrument instrument ) {

    // Registration is per frame definition, so an instrument with no frame definitions registers
    // nothing.
    final boolean register = true;
    for( TelemetryFrameDefn frameDefn : instrument.getFrameDefns() ){
        telemetryManager.registerFrameConsumer( consumer, 
                                                instrument.getIdentifier(), 
                                                frameDefn.getIdentifier(),
                                                register );
    }
}

/**
 * Unregister frame consumer.
 *
 * @param consumer file frame consumer
 * @param instrument instrument
 */
public void unregisterFrameConsumer( RawFrameConsumer consumer, Instrument instrument ) {

    final boolean register = false;
    for( TelemetryFrameDefn frameDefn : instrument.getFrameDefns() ){
        telemetryManager.registerFrameConsumer( consumer, 
                                                instrument.getIdentifier(), 
                                                frameDefn.getIdentifier(),
                                                register );
    }
}

/**
 * This method is intended to be overridden by clients of DataViewer in order to register
 * frame consumers once the DataViewer is in a started state.
 */
@Override
protected void registerFrameConsumers() {
}

/**
 * This method is intended to be overridden by clients of DataViewer in order to unregister
 * frame consumers when the stop method is called.
 */
@Override
protected void unregisterFrameConsumers() {
}

/**
 * Sensor values pushed to this viewer are ignored.
 */
@Override
public void pushSensorValue(Sensor sensor, Long humidity) {    
}

}//end FileDataViewer
