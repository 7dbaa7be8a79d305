/*
 * Registers a serial port with a native core library and leaves the data reading to that library,
 * so Java-side read and getData return only -1 and null. The setup runs only when the os.name
 * property is exactly "Linux". The first initialize loads and starts the core, which is kept in a
 * static field and so is shared by all instances, and starts its dispatch and read threads. Each
 * instance then adds its own port with AddSerial. startReadingTelemetry and stopReadingTelemetry
 * pass the port name and the frame definitions currently attached in the TelemetryManager to the
 * native acquire calls.
 */
package com.lorremex.dacnet.source;

import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.source.readers.CoreInterface;
import com.lorremex.dacnet.tam.TelemetryManager;
import com.lorremex.dacnet.tam.util.LogMessage;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;

import java.io.IOException;
import java.util.Collection;

/**
 * Implementation of inst interface using Lorremex native serial library
 *  
 */
public class NativeSerialSource extends TelemetrySource {
    
    /** Name of the supported operating system. */
    private static final String OS_SUPPORTED = "Linux"; 
    
    /** port name */
    private final String portName; 
    
    /** OS name of the host system. */
    private final String osName; 
    
    /** The core interface. */
    private static CoreInterface coreInterface;
    
    /**
     * Constructor
     * 
     * @param identifier Identifier used to differentiate device from others 
     * @param portName the port name    
     * @param nodeID ID of this instrument
     */
    public NativeSerialSource(final String identifier, final String portName, 
                               final String nodeID) {
        super(identifier, nodeID);
        this.portName = portName;
        // The OS name is read once here and later compared exactly against "Linux".
        this.osName = System.getProperty("os.name");        
    }    

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(final TelemetryManager telemMan, final int telemBufferSize) 
                                          throws DacnetException { 
        super.initialize(telemMan);
        // On any other OS, initialize does only the superclass setup and registers nothing
        // natively.
        if (this.osName.equals(OS_SUPPORTED)) {
            // Because coreInterface is static, the core is loaded and its threads started only for
            // the first instance; later instances skip straight to AddSerial.
            if (coreInterface == null) {
                // Initialize the Linux core interface 
                initLinuxCore();
                // open starts the threads only because initLinuxCore has now set coreInterface; on
                // failure initLinuxCore throws, so this line is not reached.
                open();
            }
        
            // A nonzero result is both logged and thrown as M6114 with this source's identifier.
            int addResult = CoreInterface.AddSerial(this, telemBufferSize);
        
            if (addResult != 0) {
                EventLog.instance().error(LogMessage.M6114, identifier);  
                throw new DacnetException(LogMessage.M6114, new Object [] {identifier});
            }
        }        
    }   
    
    /**
     * {@inheritDoc} 
     */
    @Override
    public synchronized void startReadingTelemetry() {   
        logAcqusistionStarted();
        /* Start data acquire for this port and all the attached frames. */
        Collection<TelemetryFrameDefn> frameDefns = 
                getTelemetrytManager().getAttachedFrames(this).values();
        // The frame definitions are taken from the manager at each call, so frames attached after
        // initialize are included.
        TelemetryFrameDefn [] telemFrameDefns = 
                frameDefns.toArray(new TelemetryFrameDefn [0]);
        CoreInterface.StartAcquire(this.portName, telemFrameDefns);
    }   

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void stopReadingTelemetry() {   
        /* Stop data acquire on this port and all the attached frames. */
        Collection<TelemetryFrameDefn> frameDefns = 
                getTelemetrytManager().getAttachedFrames(this).values();
        TelemetryFrameDefn [] telemFrameDefns = 
                frameDefns.toArray(new TelemetryFrameDefn [0]);
        // Stopping uses the same port name and current frame set as starting, and the stop is
        // logged after the native call.
        CoreInterface.StopAcquire(this.portName, telemFrameDefns);
        logAcqusistionStopped();
    } 
    
    /**
     * {@inheritDoc} 
     */
    @Override    
    public void open() {
        // The guard makes open a no-op when the core was never loaded, as on a non-Linux host or
        // after a failed initialization.
        if (coreInterface != null) {
            CoreInterface.StartDispatchThread();
            CoreInterface.StartReadThread();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read() throws IOException {
        // A native thread delivers the data, so no Java-side buffer exists and these two methods
        // return only placeholders.
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte [] getData() {
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
        if (coreInterface != null) {
            // The threads are stopped in the reverse order of open: the read thread first, then
            // the dispatch thread.
            CoreInterface.StopReadThread();
            CoreInterface.StopDispatchThread();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void toggleSource(final boolean enable) {
        // This is the only native call in the class made without the OS check or the null check,
        // and it passes the enable flag for this source.
        CoreInterface.TogglePortData(this, enable);
    }

    /**
     * @return the portName
     */
    public String getPortName() {
        return portName;
    }
    
    
    /**
     * Initializes the Linux core interface.
     *
     * @throws DacnetException the TAM interface exception
     */
    private void initLinuxCore() throws DacnetException {   
        String workingDir = System.getProperty("user.dir");
        
        try {
            // Any Throwable is caught, including errors raised while loading the native library,
            // and turned into a DacnetException.
            coreInterface = new CoreInterface();
        } catch (Throwable thrown) {
            String param = "TAM native library load error.";
            throw new DacnetException(LogMessage.M6113, 
                            new Object [] {param}, thrown);
        }
        
        // The process working directory is what the native core receives for its initialization.
        int initCoreResult = CoreInterface.InitCore(workingDir);
        
        if (initCoreResult != 0) {
            // Resetting the static field lets a later initialize try to load the core again.
            coreInterface = null;
            String message;
            // Only -1 has its own message; every other nonzero code gets the generic one.
            switch (initCoreResult) { 
                case -1:
                    message = "TAM core initialization error.";
                    break;
                default:
                    message = "TAM core undetermined error.";
                    break;
            }
            String param = message;
            EventLog.instance().error(LogMessage.M6113,
                                  getNodeID(), param);
            throw new DacnetException(LogMessage.M6113, new Object [] {param});
        }
    }
    

}
