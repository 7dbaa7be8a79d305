package com.lorremex.dacnet.destination.manager;

import com.lorremex.dacnet.consumer.RawFrameConsumer;
import com.lorremex.dacnet.tam.TelemetryFrame;
import com.lorremex.dacnet.tam.util.LogMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Raw frame consumer manager is a class of methods to handle adding registered {@link 
 * RawFrameConsumer}s and sending frames and error messages to them from the manager.
 * 
 * The raw frame consumer manager takes as its identifier the identifier of its corresponding
 * frame definition. A queue of {@link RawFrameConsumer}s is added to the frameTable for a given 
 * identifier.
 * 
 * See {@link ParsedFrameConsumerManager} for processing the frames and data parsing
 * 
 */
public class RawFrameConsumerManager {
    
    /**
     * Frame ID is String representation of the frame name.
     */
    private final String frameID;
    /**
     * FrameTable is a Map of queues for a given identifier representing
     * the {@link RawFrameConsumer}s that 
     * will be notified when a frame or error condition arises.  
     */
    private final Map<String, ConcurrentLinkedQueue<RawFrameConsumer>> frameTable = new ConcurrentHashMap<>();


    
    

    /**
     *{@code RawFrameConsumerManager} takes a frame definition's identifier 
     * ID. 
     * @param frameID identifier of a frame.
     */
    public RawFrameConsumerManager(String frameID) {
        this.frameID = frameID;
    }

    /**
     * Determines whether or not a frame
     * has any {@link RawFrameConsumer}.
     *
     * @return true if frame consumers are registered, false otherwise
     */
    public boolean frameHasFrameConsumer() {
        // Presence of the key means at least one consumer, because unregister removes a queue once
        // it becomes empty.
        return frameTable.containsKey(frameID);
    }
   
    /**
     * Pushes a frame to all frame consumers registered for this manager's frame identifier.
     * @param telemFrame telemetry frame which includes the frame's raw data.
     */
	public void pushTelemetryFrame(TelemetryFrame telemFrame) {
        ConcurrentLinkedQueue<RawFrameConsumer> consumerList = frameTable.get(frameID);

        if (consumerList != null){
            // Iteration over the concurrent queue tolerates consumers being registered or removed
            // while frames are pushed.
            for (RawFrameConsumer frameConsumer : consumerList) {
                frameConsumer.acceptFrame(telemFrame);
            }
        }
	}

    /**
     * Pushes checksum error to all {@link RawFrameConsumer}s that correspond to the frame identifier.
     *
     * @param frameID string representation of a frame's name
     * @param telemSource connection identifier
     * @param frameIndex position of the erroneous frame
     */
    public void pushCheckSumFrameError(String frameID, String telemSource, long frameIndex) {
        // Uses the argument, not the field. Only this manager's own frameID ever has a queue, so
        // other ids reach no one.
        ConcurrentLinkedQueue<RawFrameConsumer> consumerList = frameTable.get(frameID); 
        
        if (consumerList != null) {
            // The message arguments are passed in this order: frame id, frame index, then source.
            Object[] extraInfo = {frameID, frameIndex, telemSource};
            for (RawFrameConsumer frameConsumer : consumerList) {
                frameConsumer.pushErrorCondition(frameID, LogMessage.M6410, extraInfo);
            }
        }
    }
    

	 /**
     * Registers a {@link RawFrameConsumer} with the current frame type.
     * @param consumer raw frame consumer associated with the current frame type
     */
	public final synchronized void registerFrameConsumer(RawFrameConsumer consumer) {
		ConcurrentLinkedQueue<RawFrameConsumer> consumerList;
		// Registering the same consumer twice queues it twice, so it receives every frame twice.
		if (frameTable.containsKey(frameID)) {
			//Exists, add to list			
			consumerList = frameTable.get(frameID);
			consumerList.add(consumer);
		} else {
			//Go ahead and make new list
			consumerList = new ConcurrentLinkedQueue<>();
			consumerList.add(consumer);
			frameTable.put(frameID, consumerList);
		}
	}

	/**
     * Remove consumer from the frame table.
     * @param consumer consumer to unregister
     */
	public final synchronized void unregisterFrameConsumer(RawFrameConsumer consumer) {
		if (frameTable.containsKey(frameID)) {
			ConcurrentLinkedQueue<RawFrameConsumer> consumerList;
			consumerList = frameTable.get(frameID);
			// Removes only one occurrence of a consumer registered more than once.
			consumerList.remove(consumer);
			// Dropping the empty queue keeps frameHasFrameConsumer accurate, since it only tests
			// for the key.
			if (consumerList.isEmpty()) {
				//Removes from map, make memory eligible for collection
				frameTable.remove(frameID);
			}
		}

	}
}
