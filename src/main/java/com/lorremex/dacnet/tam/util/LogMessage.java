package com.lorremex.dacnet.tam.util;

import com.lorremex.dacnet.util.Message;

/**
 * Telemetry Manager Log Messages.
 *
 */
public enum LogMessage implements Message {

    /**
     * Each constant pairs the numeric code reported for the event with a text whose numbered
     * placeholders ({0}, {1}, ...) are filled from the event parameters. The constant name only
     * mirrors the code passed here, and nothing in the enum checks that codes are unique. Codes
     * are grouped by range: status events below 1000, data sender and frame processing in the
     * 4000s, and error events in the 6000s.
     */
    M1(1, "Telemetry Manager Version: {0}"),
    M2(2, "Build: {0}"),

    M8(8, "Configured DataConsumer created."),

    M99(99, "Telemetry Manager shutdown."),


// TCP SERVER SOCKET EVENTS
    M220(220, "TCP source socket opened."),
    M221(221, "TCP source port {0} enabled."),
    M222(222, "TCP source port disabled."),
    M223(223, "TCP source socket {0} closed."),
    M224(224, "TCP source serial server settings updated."),


//	UDP MULTICAST SOCKET EVENTS
    M225(225, "UDP source multicast socket {0} joined."),
    M226(226, "UDP source multicast socket {0} left."),
    
//  FRAME REALTIME DETECTION EVENT
    M400(400, "Frame acquisition started for frame {0}, sync = {1}."),
    M401(401, "Frame {0} acquisition stopped."),    
    M405(405, "Skipping {0} telemetry bytes processing header for telemetry source {2}."),

//  INSTRUMENT SCRIPT EVENT
    M500(500, "Instrument script command succeeded."),

// DATA SENDER EVENTS
    M4252(4252, "Error creating DataSender."),

// DATA FRAME PROCESSING WARNINGS
    M4300(4300, "Dropped frame detected for frame: {0}. Expected counter: {2}."),
    M4310(4310, "Invalid frame encountered, Frame data: {0}."),
    M4320(4320, "Failed to write data frame to output file: {0}."),
    M4321(4321, "Failed to write data frame to output console."),
    M4400(4400, "Appended time-stamp not within valid range for frame: {0}. Time-stamp: {1}."),
    M4401(4401, "Prepended time-stamp not within valid range for frame: {0}. Time-stamp: {1}."),
    M4402(4402, "Prepended time-stamp could not be parsed for frame: {0}."),

// DATA CONSUMER ERROR
    M6015(6015, "DataConsumer initialization error."),

// TAM CORE ERROR EVENTS
    M6113(6113, "Telemetry Manager native core error. {0}"),
    M6114(6114, "Serial telemetry source {0} attachment to core failure."),

// COMMUNICATION INTERFACE ERROR EVENTS
    M6200(6200, "Telemetry source {0} initialization error."),
    M6201(6201, "File Transfer Protocol not specified."),
    M6202(6202, "File transfer received packet with invalid size: {0}"),
    M6203(6203, "File transfer rxdone response timeout."),

// PIPE COMMUNICATION INTERFACE ERROR EVENTS
    M6247(6247, "Pipe source open error."),
    M6248(6248, "Pipe source close error."),
    M6249(6249, "Pipe source {0} read error."),

// FILE COMMUNICATION INTERFACE ERROR EVENTS
    M6250(6250, "File source open error."),
    M6251(6251, "File source close error."),
    M6252(6252, "File source {0} read error."),

// TCP COMMUNICATION INTERFACE ERROR EVENTS
    M6253(6253, "TCP source open socket error. Host {0}. Port {1}. {2}"),
    M6254(6254, "TCP source {0} read error."),
    M6255(6255, "TCP source write error."),
    M6256(6256, "TCP source socket close error."),

// UDP COMMUNICATION INTERFACE ERROR EVENTS
    M6257(6257, "UDP source {0} multicast socket join group error. {1}"),
    M6258(6258, "UDP source {0} read error."),
    M6259(6259, "UDP source {0} multicast socket leave group error."),
    M6260(6260, "UDP source TCP socket open error."),
    M6261(6261, "UDP source TCP socket close error."),

// FTDIUSB COMMUNICATION INTERFACE ERROR EVENTS
    M6262(6262, "FTDIUSB  source {0} open error."),
    M6263(6263, "FTDIUSB  source {0} read error."),
    M6264(6264, "FTDIUSB  source {0} close error."),
    M6265(6265, "FTDIUSB  source {0} error: Unable to determine if a device is attached."),

// TCP COMMUNICATION INTERFACE INITIALIZATION EVENT
    M6266(6266, "TCP source initialiation error: {0}."),

// UDP COMMUNICATION INTERFACE INITIALIZATION EVENT
    M6267(6267, "UDP source initialiation error: {0}."),

// FILE DESTINATION ERROR EVENTS
    M6350(6350, "File destination ({0}) creation error."),
    M6351(6351, "File destination ({0}) lock error - {1}."),
    M6352(6352, "File destination header error."),
    M6353(6353, "File destination ({0}) open error - {1}."),
    M6354(6354, "File destination ({0}) close error."),
    M6355(6355, "File destination ({0}) unlock error - {1}."),
    M6356(6356, "File destination ({0}) rollover error."),
    M6357(6357, "File destination ({0}) read error - {1}."),
    M6358(6358, "File destination ({0}) write error."),

// TCP DESTINATION ERROR EVENTS
    M6359(6359, "TCP destination open ({0}) error."),
    M6360(6360, "TCP destination ({0}) close error."),
    M6361(6361, "TCP destination ({0}) socket write error."),

// PIPE DESTINATION ERROR EVENTS
    M6362(6362, "Pipe destination open error."),
    M6363(6363, "Pipe destination close error."),
    M6364(6364, "Pipe destination write error."),

// STREAM DESTINATION ERROR EVENTS
    M6365(6365, "Stream destination write error."),

// TELEMETRY DETECTION ERROR EVENTS
    M6400(6400, "Lost {0} telemetry bytes processing {2}, first occurrence at frame {1}, set logging to debug level for more instances."),
    M6401(6401, "Telemetry buffer overflow. Lost {0} bytes."),
    
// FRAME PARSER ERROR EVENTS
    M6403(6403, "Frame parser data type conversion error: [{0}][{1}] data={2}, expected {3}."),
    M6404(6404, "Frame parser sensor data calibration error: [{0}][{1}] data={2}, expected {3}."),

// VARBINARY PARSER ERROR EVENTS    
    M6405(6405, "VarBinary frame definiton error for sensor {0}."),
    M6406(6406, "VarBinary frame parser creation error."),
    
    M6408(6408, "Calculate Check Sum Error in Frame {0}, check sum value index {1}, check sum value size {2}."),
    M6409(6409, "Error in Frame {0}"),
    M6410(6410, "Check Sum Error in Frame {0}, frame index {1}, source {2}."),
    M6411(6411, "InValid Data Error in Frame {0}."),

// SENSOR GROUP ERROR EVENTS    
    M6420(6420, "No raw data, cannot parse sensor group."),
    M6421(6421, "Frame {0} Parse Error: Unable to get integration time from sensor {1}."),
    M6422(6422, "Frame {0} Parse Error: Problem determining if sensor {1} value is valid for fit type {2}"),
    M6423(6423, "Frame {0} Parse Error: Unable to push virtual sensor {1}"),

// FRAME WRITER ERROR EVENTS
	M6500(6500, "Frame writer open error for file {0}."),
	M6501(6501, "Frame writer write header error for file {0}."),

// SERIAL DEVICE ERROR EVENTS    
    M6800(6800, "Open serial port error."),    
    M6801(6801, "Skip serial port available data error."),
    M6802(6802, "Change baudrate error."),
    M6803(6803, "Receive response timeout, response found [{0}]."),
    M6804(6804, "Source read text timeout, no bytes available."),
    M6805(6805, "Source read text timeout, expected bytes not available."),
    M6811(6811, "Serial port: {0} is being used by another program error."),
    
// MAIL SENDER EVENTS
    M6812(6812, "Mail Sender Error: Unable to create addresses for {0}."),
    /**
     * The trailing comma on the last constant lets a new constant be appended without editing the
     * line above it. The semicolon ends the constant list and is needed before the fields that
     * follow.
     */
    ;
    
    /**
     * Both fields are final and set only in the constructor, so a message's code and text cannot
     * change at runtime.
     */
    private final String text;
    private final int code;
    public static final String DACNET_DATA_ACQ_NODE = "DataAcquisition"; 
    
    
    /**
     * Message constructor.
     * 
     * @param code the numeric message code
     * @param text the message text
     */
    private LogMessage(int code, String text){
        this.code = code;
        this.text = text;
    }
    
    /**
     * @return the numeric message code
     */
    public int getCode() {
        return code;
    }

    /**
     * @return the text message
     */
    public String getText() {
        return text;
    }

   
    /**
     * Builds the displayed identifier from the numeric code, zero padded to at least four digits:
     * M8 gives "TAM-0008", M99 gives "TAM-0099" and M6812 gives "TAM-6812". A code of 10000 or
     * more would print with all of its digits.
     */
    public String getCodeString() {
    	String codeStr = "TAM-" + String.format("%04d", getCode()); 
    	return codeStr;
    }
}
