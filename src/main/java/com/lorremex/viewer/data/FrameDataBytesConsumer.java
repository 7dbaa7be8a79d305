/*
 * Passes raw telemetry frames to a FileDataExtractor. register subscribes or unsubscribes this
 * consumer with a TelemetryManager for each given frame definition. Each frame handed to
 * acceptFrame is passed on as its definition's identifier, header and frame bytes. Error reports
 * are logged as warnings under the "DataConvert" category.
 */
package com.lorremex.viewer.data;

import com.lorremex.dacnet.consumer.RawFrameConsumer;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.tam.TelemetryFrame;
import com.lorremex.dacnet.tam.TelemetryManager;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.Message;
import com.lorremex.viewer.FileDataExtractor;

import java.util.Collection;

public class FrameDataBytesConsumer implements RawFrameConsumer {
    private final FileDataExtractor extractor;

    public FrameDataBytesConsumer(final FileDataExtractor extractor) {
        this.extractor = extractor;
    }

    /**
     * The register flag is forwarded unchanged, so the same loop both subscribes and unsubscribes.
     * The instrument identifier is taken from each definition's own parent, so one call may cover
     * frames from several instruments.
     */
    public void register(TelemetryManager telemMan, 
            Collection<TelemetryFrameDefn> frameList,
            boolean register) {
        for (TelemetryFrameDefn frameDefn : frameList) {
            Instrument instrument = frameDefn.getParent();
            telemMan.registerFrameConsumer(this, 
                    instrument.getIdentifier(), 
                    frameDefn.getIdentifier(), 
                    register);            
        }
    }
    
    public void acceptFrame(TelemetryFrame telemFrame) {
        String frameID = telemFrame.getFrameDefn().getIdentifier();
        extractor.processFrameRawData(frameID, telemFrame.getHeader(), telemFrame.getFrame());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lorremex.dacnet.consumer.RawFrameConsumer#pushErrorCondition(java.lang.String, com.lorremex.dacnet.util.Message, java.lang.Object[])
     */
    public void pushErrorCondition(String frameID, Message message, Object[] extraInfo) {
        EventLog.instance().warn(message, "DataConvert", extraInfo);
    }
}
