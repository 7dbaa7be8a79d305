/*
 * Converts between the XML-bound telemetry source configuration and live source objects, in both
 * directions. createTelemetrySource picks the TCP, UDP or native serial variant that is set in a
 * TelemetrySourceCfg and builds the matching source with the node ID. createTelemetrySourceCfg
 * goes the other way, copying identifier, host, ports or serial port name back into new config
 * objects. Port numbers are BigInteger on the config side and int on the source side, so every
 * crossing converts them.
 */
package com.lorremex.dacnet.source.config;

import com.lorremex.dacnet.config.xmlBind.telemSource.SerialSourceCfg;
import com.lorremex.dacnet.config.xmlBind.telemSource.TCPSourceCfg;
import com.lorremex.dacnet.config.xmlBind.telemSource.TelemetrySourceCfg;
import com.lorremex.dacnet.config.xmlBind.telemSource.UDPSourceCfg;
import com.lorremex.dacnet.source.NativeSerialSource;
import com.lorremex.dacnet.source.Source;
import com.lorremex.dacnet.source.TCPSource;
import com.lorremex.dacnet.source.TelemetrySource;
import com.lorremex.dacnet.source.UDPSource;
import com.lorremex.dacnet.util.DacnetException;

import java.math.BigInteger;

/**
 * Utilty class to create and handle operations for TelemetrySource objects.
 */
public class TelemetrySourceHandler  {
     
    /**
     * The private constructor keeps the class static-only.
     */
    private TelemetrySourceHandler() {}
             
    /**
     * Create an instance of the appropriate TelemetrySource type for a given TelemetrySourceCfg.
     */
    protected static TelemetrySource createTelemetrySource(String nodeID, TelemetrySourceCfg sourceCfg)
            throws DacnetException {                
        
        // Stays null when the config has none of the three variants set, so callers must handle a
        // null result.
        TelemetrySource telemSource = null;                
        // The identifier sits on the outer config and is shared by whichever variant is chosen.
        String identifier = sourceCfg.getIdentifier();
                
        // The checks run in the order TCP, UDP, serial, so if more than one variant is set the
        // first one found wins.
        if (sourceCfg.isSetTCPSource()) {
            telemSource = createTCPSource(identifier, nodeID, sourceCfg.getTCPSource());
            
        } else if (sourceCfg.isSetUDPSource()) {
            telemSource = createUDPSource(identifier, nodeID, sourceCfg.getUDPSource());
            
        } else if (sourceCfg.isSetSerialSource()) {
            // The cast is needed because createNativeSerialSource is declared to return the wider
            // Source type.
            telemSource = (TelemetrySource) createNativeSerialSource(identifier, nodeID, sourceCfg.getSerialSource());
        }
        
        return telemSource;
    }
        
    private static TCPSource createTCPSource(String identifier, String nodeID, TCPSourceCfg sourceCfg) 
            throws DacnetException {
        
        // BigInteger.intValue keeps only the low 32 bits, so a configured port is assumed to fit
        // in an int.
        TCPSource tcpSource = new TCPSource(identifier, 
                                            nodeID, 
                                            sourceCfg.getHost(), 
                                            sourceCfg.getPort().intValue());

        return tcpSource;
    }
    
    private static UDPSource createUDPSource(String identifier, String nodeID, UDPSourceCfg sourceCfg) 
            throws DacnetException {
                
        // A UDP source takes a second, separate command port next to the data port.
        UDPSource udpSource = new UDPSource(identifier, 
                                            nodeID, 
                                            sourceCfg.getHost(), 
                                            sourceCfg.getPort().intValue(), 
                                            sourceCfg.getCommandPort().intValue());
        
        return udpSource;
    }
    
    private static Source createNativeSerialSource(String identifier, 
                                                   String nodeID,
                                                   SerialSourceCfg sourceCfg) throws DacnetException {
      
        // The argument order here is identifier, port, node ID, which differs from the TCP and UDP
        // constructors.
        return new NativeSerialSource(identifier, sourceCfg.getPort(), nodeID);
    }
    
    
    /**
     * Create a TelemetrySourceCfg instance from a TelemetrySource instance.
     */
    protected static TelemetrySourceCfg createTelemetrySourceCfg(TelemetrySource telemSource) {
                
        TelemetrySourceCfg telemSourceCfg;
        String identifier = telemSource.getIdentifier();
        
        // The runtime type alone picks the variant, and any source that is neither TCP nor UDP is
        // treated as serial.
        if (telemSource instanceof TCPSource) {            
            telemSourceCfg = new TelemetrySourceCfg();
            
            telemSourceCfg.setIdentifier(identifier);
            TCPSourceCfg tcpSourceCfg = createTCPSourceCfg((TCPSource)telemSource);
            telemSourceCfg.setTCPSource(tcpSourceCfg);
            
        } else if (telemSource instanceof UDPSource) {
            telemSourceCfg = new TelemetrySourceCfg();
            
            telemSourceCfg.setIdentifier(identifier);
            UDPSourceCfg udpSourceCfg = createUDPSourceCfg((UDPSource)telemSource);
            telemSourceCfg.setUDPSource(udpSourceCfg);
            
        } else {
            telemSourceCfg = new TelemetrySourceCfg();
            
            telemSourceCfg.setIdentifier(identifier);
            // Any source reaching this branch must be a NativeSerialSource, or the cast in
            // createSerialSourceCfg throws ClassCastException.
            SerialSourceCfg serSourceCfg = createSerialSourceCfg(telemSource);
            telemSourceCfg.setSerialSource(serSourceCfg);
        }
        
        return telemSourceCfg;
    }
    
    private static TCPSourceCfg createTCPSourceCfg(TCPSource tcpSource) {
        
        TCPSourceCfg sourceCfg = new TCPSourceCfg();
        sourceCfg.setHost(tcpSource.getHost());
        // The int port is widened to BigInteger to match the XML binding type.
        sourceCfg.setPort(BigInteger.valueOf(tcpSource.getPort()));
        
        return sourceCfg;
    }
    
    private static UDPSourceCfg createUDPSourceCfg(UDPSource udpSource) {
        
        UDPSourceCfg sourceCfg = new UDPSourceCfg();
        sourceCfg.setHost(udpSource.getHost());
        sourceCfg.setPort(BigInteger.valueOf(udpSource.getPort()));
        // The command port is copied as well, so a UDP source written out and read back keeps both
        // ports.
        sourceCfg.setCommandPort(BigInteger.valueOf(udpSource.getCommandPort()));
        
        return sourceCfg;
    }
    
    private static SerialSourceCfg createSerialSourceCfg(Source serSource) {
        
        SerialSourceCfg sourceCfg = new SerialSourceCfg();
        
        // Only the port name is stored, and the identifier is set by the caller on the outer
        // config.
        sourceCfg.setPort(((NativeSerialSource)serSource).getPortName());
                
        return sourceCfg;
    }
}
