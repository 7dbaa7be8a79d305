package com.lorremex.shared.data;

import com.lorremex.dacnet.consumer.RawFrameConsumer;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.tam.TelemetryFrame;
import com.lorremex.dacnet.util.Message;
import com.lorremex.shared.FileDataViewer;
import com.lorremex.shared.dataviewer.FileFrameReader;
import com.lorremex.shared.listener.FrameCountListener;
import com.lorremex.shared.util.SharedCoreException;

import java.io.File;

/**
 * FileDataPeeker reads a data file through a FileDataViewer until a frame definition
 * for the requested instrument has been found, so that a frame can be peeked ahead
 * of a full acquisition when all we have is a data file.
 */
public class FileDataPeeker implements FrameCountListener {
    
    /**
     * 1 kHz will be fast enough to feed PeekFrameConsumer that all frames will get sent that could be.
     */
    private static final double FRAME_RATE = 1000.0;
    
    /**
     * Here is the frameDefn that we are attempting to find from the given InstrumentPackage and File.
     */
    private TelemetryFrameDefn frameDefn = null;
    
    /**
     * fileViewer reads the file; its acquisition is aborted once a suitable frameDefn is found.
     */
    private FileDataViewer fileViewer;
    
    /**
     * This instrument is used to make sure we only receive frames from the desired 'parent' Instrument.
     */
    private Instrument instrument;
    
    /**
     * instrumentPkg is the InstrumentPackage that was used to acquire the data
     * that is in our File that we need to peek.
     */
    private final InstrumentPackage instrumentPkg;
    
    /**
     * Number of header bytes at the start of the file to skip.
     */
    private int headerSize = 0;
    
    /**
     * frameConsumer is what we add to the FileDataViewer object when we ask it to read our File.
     * It also helps us get the frameDefn we wish to return.
     */
    private PeekFrameConsumer frameConsumer;
    
    /**
     * Constructor. We pass in an InstrumentPackage that FileDataPeeker will use to attempt to parse
     * the data it reads from File data files.
     * @param myInstrumentPkg
     * @param headerSize number of header bytes to skip at the start of the file
     */
    public FileDataPeeker(InstrumentPackage myInstrumentPkg, int headerSize) {
        // The InstrumentPackage is handed to the FileDataViewer in doPeek, which uses it to parse
        // the file.
        instrumentPkg = myInstrumentPkg;
        this.headerSize = headerSize;
    }

    /**
     * Constructor. We pass in an InstrumentPackage that FileDataPeeker will use to attempt to parse
     * the data it reads from File data files.
     * @param myInstrumentPkg
     */
    public FileDataPeeker(InstrumentPackage myInstrumentPkg) {
        // With this constructor headerSize stays 0, so the file is read from its first byte.
        instrumentPkg = myInstrumentPkg;
    }
    
    /**
     * doPeek will read frames from the file given until a suitable frame definition
     * for the target has been determined.
     * @param dataFile is the File we are to ask FileDataViewer to read so FileViewer can
     * Acquistion that data.
     * @param target is the Instrument that we are looking for in the data file.
     * @return the TelemetryFrameDefn most suitable for target may be null if none was found
     * @throws SharedCoreException 
     */
    public TelemetryFrameDefn doPeek(Instrument target, File dataFile) throws SharedCoreException {
        
        // Kept for sourceFrameCount, which only ends the wait for a definition whose parent is
        // this same Instrument object.
        this.instrument = target;
        
        /*
         * Create a file source so we can pipe it into a FileViewer.
         */
        FileFrameReader ffr = new FileFrameReader(dataFile, null, null, headerSize);
        
        /*
         * Create a new FileViewer that we will then ask to read the input file.
         * Ask FileViewer to setup the acquisition and sign up for frame counts.
         */
        fileViewer = new FileDataViewer(ffr, instrumentPkg, this, null);
        // The consumer must exist before acquisition starts, because sourceFrameCount reads from
        // it on every frame count.
        frameConsumer = new PeekFrameConsumer(target);
        // FRAME_RATE of 1000 per second paces the file fast enough that the consumer sees every
        // frame it could receive.
        fileViewer.setupAcquisition(FRAME_RATE, true);
        fileViewer.registerFrameConsumer(frameConsumer, target);
        
        /*
         * Ask FileViewer to go. It reads until the file ends, or until sourceFrameCount sees a
         * frameDefn for our instrument and aborts the acquisition. The acquisition is stopped
         * before the consumer is detached.
         */
        fileViewer.doAcquisition();

        /*
         * Remove the FrameConsumer so it is no longer listening to the FileViewer source.
         */
        fileViewer.unregisterFrameConsumer(frameConsumer, target);

        // The consumer's last definition, or null if none was ever seen. Frames reach the consumer
        // after their count, so at the file end only the consumer holds the last one.
        return frameConsumer.getFrameDefn();
    }
    
    @Override
    public void sourceFrameCount(String sourceID, long frameCount, int frameLength) {
        // The field is overwritten on every count, so it always holds the consumer's latest
        // definition, whether it matches or not.
        frameDefn = frameConsumer.getFrameDefn();
        if(frameDefn != null) {
            // This is a reference comparison: the parent must be the exact Instrument object
            // passed to doPeek, not an equal copy.
            if(frameDefn.getParent() == instrument) {
                fileViewer.abortAcquisition();
            }
        }
    }

    @Override
    public void sourceLostByteCount(String sourceID, long byteCount) {
        // do nothing; not relevant
    }

    @Override
    public void acquisitionStopped() {
        // do nothing
    }
    
    
    /**
     * PeekFrameConsumer is a RawFrameConsumer that records the frame definition
     * of the frames or error conditions it receives.
     */
    private class PeekFrameConsumer implements RawFrameConsumer {
        
        /**
         * frameDefn is the definition of the most recent frame or error condition received.
         */
        private TelemetryFrameDefn frameDefn;
        
        /**
         * our Instrument so that we can look up the frameDefn by its frameID
         */
        private final Instrument instrument;
        
        public PeekFrameConsumer(Instrument instrument) {
            super();
            this.instrument = instrument;
        }

        /**
         * getFrameDefn returns the frameDefn we should use for this file
         * @return the frame definition found so far, or null
         */
        public synchronized TelemetryFrameDefn getFrameDefn() {
            // Synchronized like both setters, so sourceFrameCount reads a whole reference set by
            // the side that delivers frames.
            return frameDefn;
        }
        
        /**
         * setFrameDefn extracts the TelemetryFrameDefn from the frame
         * @param telemFrame
         */
        private synchronized void setFrameDefn(TelemetryFrame telemFrame) {
            // Used for good frames, where the definition comes straight from the frame.
            this.frameDefn = telemFrame.getFrameDefn();
        }
        
        /**
         * setFrameDefn looks up the TelemetryFrameDefn by its frameID
         * @param frameID
         */
        private synchronized void setFrameDefn(String frameID) {
            // Error conditions carry only a frame ID, so the definition is looked up on the
            // instrument given to this consumer.
            this.frameDefn = instrument.getFrameDefn(frameID);
        }

        // acceptFrame records the definition of the provided frame.
        @Override
        public void acceptFrame(TelemetryFrame telemFrame) {
            setFrameDefn(telemFrame);
        }
        
        public void pushErrorCondition(String frameID, Message msg, Object[] args) {
            // An error still shows which definition the target uses, so for peeking it counts the
            // same as a good frame.
            setFrameDefn(frameID); // it is sufficient to know only the desired instrument's definition
        }
    }
}
