package com.lorremex.shared.ancillary;

import com.lorremex.dacnet.instPkg.BaudRate;
import com.lorremex.dacnet.source.TelemetrySource;
import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.shared.command.Command;
import com.lorremex.shared.command.CommandInvoker;
import com.lorremex.shared.listener.DeviceListener;
import com.lorremex.shared.listener.SerialDeviceListener;
import com.lorremex.shared.response.Response;
import com.lorremex.shared.settings.OperationalModeInterface;
import com.lorremex.shared.util.SharedCoreException;

import java.util.Date;
import java.util.List;

/**
 * This interface is used to extract information and perform operations common to all instruments
 */
public interface AncillaryInterface {

    /**
     * Returns the ancillary bean.
     *
     * @return the ancillary bean
     */
    AncillaryBeanInterface getAncillaryBean();

    /**
     * Returns the telemetry source.
     *
     * @return the telemetry source
     */
    TelemetrySource getTelemetrySource();
    
    /**
     * Returns the list of processed/extractable commands.
     *
     * @return the commands
     */
    List<Class<? extends Command>> getCommands();

    /**
     * Used to indicate that this class is in the process of entering setup mode.
     * @param inProcess true indicates entry in progress, false indicates exit
     */
    void setEnteringSetup( boolean inProcess );
    
    /**
     * Returns whether this object is in the process of entering setup mode
     * @return true if in the process of entering setup, false otherwise
     */
    boolean getEnteringSetup();

    /**
     * Retrieve the type
     *
     * @throws com.lorremex.dacnet.util.CommInterfaceException the comm interface exception
     * @throws com.lorremex.shared.util.SharedCoreException the shared core exception
     */
    void retrieveType() throws CommInterfaceException, SharedCoreException;

    /**
     * Retrieve the version
     *
     * @throws com.lorremex.dacnet.util.CommInterfaceException the comm interface exception
     * @throws com.lorremex.shared.util.SharedCoreException the shared core exception
     */
    void retrieveVersion() throws CommInterfaceException, SharedCoreException;

    /**
     * Query the instrument package for the serial number of the instrument.
     *
     * @throws com.lorremex.dacnet.util.CommInterfaceException the comm interface exception
     * @throws com.lorremex.shared.util.SharedCoreException the shared core exception
     */
    void retrieveSerialNumber() throws CommInterfaceException, SharedCoreException;

    /**
     * Retrieve the firmware revision
     *
     * @throws com.lorremex.dacnet.util.CommInterfaceException the comm interface exception
     * @throws com.lorremex.shared.util.SharedCoreException the shared core exception
     */
    void retrieveFirmwareRev() throws CommInterfaceException, SharedCoreException;

    /**
     * Retrieve the total disk space.
     *
     * @throws com.lorremex.dacnet.util.CommInterfaceException the comm interface exception
     * @throws com.lorremex.shared.util.SharedCoreException the shared core exception
     */
    void retrieveTotalDiskSpace() throws CommInterfaceException, SharedCoreException;

    /**
     * Retrieve the free disk space.
     *
     * @throws com.lorremex.dacnet.util.CommInterfaceException the comm interface exception
     * @throws com.lorremex.shared.util.SharedCoreException the shared core exception
     */
    void retrieveFreeDiskSpace() throws CommInterfaceException, SharedCoreException;

    /**
     * Retrieve the powered state.
     *
     * @throws com.lorremex.dacnet.util.CommInterfaceException the comm interface exception
     * @throws com.lorremex.shared.util.SharedCoreException the shared core exception
     */
    void retrievePowered() throws CommInterfaceException, SharedCoreException;

    /**
     * Retrieve clock time.
     *
     * @throws com.lorremex.dacnet.util.CommInterfaceException the comm interface exception
     * @throws com.lorremex.shared.util.SharedCoreException the shared core exception
     */
    void retrieveClockTime() throws CommInterfaceException, SharedCoreException;

    /**
     * Update clock time.
     * 
     * @param desiredTime
     *            the time to update the payloads clock time to
     * @throws com.lorremex.dacnet.util.CommInterfaceException the comm interface exception
     * @throws com.lorremex.shared.util.SharedCoreException the shared core exception
     */
    void updateClockTime( Date desiredTime ) throws CommInterfaceException, SharedCoreException;

    /**
     * Reboot the instruments firmware.
     *
     * @throws com.lorremex.dacnet.util.CommInterfaceException the comm interface exception
     */
    void rebootFirmware() throws CommInterfaceException;

    /**
     * Wake up the instrument from sleep.
     * 
     * @param waitTime the max wait time to vet for the response
     * @return the response of the wake up
     * @throws com.lorremex.dacnet.util.CommInterfaceException the comm interface exception
     */
    Response wakeupFromSleep( final long waitTime ) throws CommInterfaceException;

    /**
     * Send a string that will put the instrument into setup mode.
     */
    Response enterSetupMode( final long waitTime ) throws CommInterfaceException;
    
    /**
     * Exits setup mode.
     * @param waitTime the max wait time to vet for the response
     * @return the response of the exit
     * @throws CommInterfaceException
     */
    Response exitSetupMode( final long waitTime ) throws CommInterfaceException;

    /**
     * Starts the attempt to enter setup mode
     * @param listener the listener to communicate with
     * @param stopAcquisition true indicates to stop acquisition in the listener, false otherwise
     */
    void startSetupModeAttempt( DeviceListener listener,
                                boolean stopAcquisition );
    
    /**
     * Stop the attempt to enter setup mode
     */
    void stopSetupModeAttempt( );

    /**
     * Attempt to enter acquire mode.
     * @param operationMode the operational mode to acquire with.
     * @param listener A device listener to report when the device has entered acquire mode.
     */
    void startAcquireModeAttempt( OperationalModeInterface operationMode, DeviceListener listener );

    /**
     * Stops the attempt to enter acquisition mode.
     */
    void stopAcquireModeAttempt();

    /**
     * Attempt to connect to the port with all of the following variables
     * @param baudRate the baud rate to open the port with
     * @param attemptedPort the port to connect to
     * @param doInternalEntry true indicates to attempt to enter setup mode internally performed by this class, otherwise false
     * @param listener the listener to communicate with
     * @throws DacnetException the dacnet exception
     */
    void startConnectPortAttempt(BaudRate baudRate, String attemptedPort, boolean doInternalEntry, SerialDeviceListener listener)
            throws DacnetException;

    /**
     * Starts an automatic baud connection attempt.
     */
    void startAutoConnectAttempt( BaudRate baudRate, SerialDeviceListener listener );

    /**
     * Ends an automatic baud connection attempt.
     */
    void stopAutoConnectAttempt( );

    /**
     * Executes an arbitrary command.
     * 
     * @param inValue
     *            - command to execute
     * @throws CommInterfaceException
     */
    void executeTerminalWindowCommand( String inValue ) throws CommInterfaceException;

    CommandInvoker getCommandInvoker();

    void retrievePkgIdentity() throws CommInterfaceException, SharedCoreException;

    void retrieveUsbCommunication() throws CommInterfaceException, SharedCoreException;

    /**
     * Discards whatever the instrument still sends.
     */
    void skipResponse();

    void stopAutoBaudConnectAttempt();

    void startKeepAwakeThread(CommandInvoker invoker, int interval);

    void stopKeepAwakeThread();

    void closeConnectedPort();

}
