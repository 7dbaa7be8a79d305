package com.lorremex.dacnet.destination.config;

import com.lorremex.dacnet.config.xmlBind.telemDestin.FileDestinationCfg;
import com.lorremex.dacnet.config.xmlBind.telemDestin.TCPDestinationCfg;
import com.lorremex.dacnet.destination.FileDestination;
import com.lorremex.dacnet.destination.TCPDestination;

import java.math.BigInteger;

/**
 * The TelemetryDestinHandler contains static conversion methods that are used
 * to create telemetry destinations linked to router managers (and internally to
 * router configuration objects) and configuration objects used to write to the
 * dacnet configuration file.
 */
public final class TelemetryDestinHandler
{
    /**
     * Disallow instantiation of this class.
     */
    private TelemetryDestinHandler()
    {
    }

    /**
     * Given a destination name and configuration details a FileDestination
     * object is created for routing instrument frames to a configured file.
     * 
     * @param identifier
     *            is the name use to identify the destination when defining
     *            routing rules
     * @param destinCfg
     *            is the jaxb configuration contain startup setting for the
     *            destination
     * 
     * @return a TelemetryDestination object
     */
    public static FileDestination createFileDestination(String identifier, FileDestinationCfg destinCfg)
    {
        // Base name, absolute path, append mode and the time stamp flag go through the
        // constructor. The relative path is set afterwards.
        FileDestination fileDestin = new FileDestination(identifier, destinCfg.getBaseName(), destinCfg
            .getAbsolutePath(), destinCfg.isAppendMode(), destinCfg.isTimeStampedTelemetry());
        fileDestin.setRelativePath(destinCfg.getRelativePath());

        return fileDestin;
    }

    /**
     * Given a destination name and configuration details a TCPDestination
     * object is created for routing instrument frames to a configured tcp port.
     * 
     * @param identifier
     *            is the name use to identify the destination when defining
     *            routing rules
     * @param destinCfg
     *            is the jaxb configuration contain startup setting for the
     *            destination
     * 
     * @return a TelemetryDestination object
     */
    public static TCPDestination createTCPDestination(String identifier, TCPDestinationCfg destinCfg)
    {
        TCPDestination tcpDestin = new TCPDestination(identifier);
        // The configured port must be non-null. intValue keeps only the low 32 bits, and setPort
        // rejects values outside 0 to 65535.
        tcpDestin.setPort(destinCfg.getPort().intValue());

        return tcpDestin;
    }

    /**
     * Given a telemetry destination object create a jaxb configuration object
     * that representing a file telemetry destination using the same default
     * values.
     * 
     * @param fileDestin
     *            is the file telemetry destination
     * 
     * @return a FileDestinationCfg for use with startup setting
     */
    public static FileDestinationCfg createFileDestinationCfg(FileDestination fileDestin)
    {
        FileDestinationCfg fileDestinCfg = new FileDestinationCfg();

        // These five fields match the ones read in createFileDestination, so a destination keeps
        // its settings when the configuration is written and read back.
        fileDestinCfg.setBaseName(fileDestin.getBaseName());
        fileDestinCfg.setAbsolutePath(fileDestin.getAbsolutePath());
        fileDestinCfg.setRelativePath(fileDestin.getRelativePath());
        fileDestinCfg.setAppendMode(fileDestin.getAppendMode());
        fileDestinCfg.setTimeStampedTelemetry(fileDestin.getTimeStamed());

        return fileDestinCfg;
    }

    /**
     * Given a telemetry destination object create a jaxb configuration object
     * that representing a TCP telemetry destination using the same default
     * values.
     * 
     * @param tcpDestin
     *            is the TCP telemetry destination
     * 
     * @return a TCPDestinationCfg for use with startup setting
     */
    public static TCPDestinationCfg createTCPDestinationCfg(TCPDestination tcpDestin)
    {
        TCPDestinationCfg tcpDestinCfg = new TCPDestinationCfg();
        // Port 5000 becomes BigInteger 5000 and reads back as 5000. Only the port is stored; the
        // identifier and logging state are not part of this object.
        tcpDestinCfg.setPort(BigInteger.valueOf(tcpDestin.getPort()));

        return tcpDestinCfg;
    }
}
