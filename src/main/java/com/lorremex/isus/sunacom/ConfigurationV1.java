/*
 * Adds the water medium and averaged-spectra settings on top of the shared configuration, always
 * sending them as ConfigCommand whatever isV2Commands reports. One SettingsV1Bean is held both
 * here and as the base class bean, so base and V1 retrieves fill the same object. Loading and
 * saving run the base sequence first and then the two V1 fields.
 */
package com.lorremex.isus.sunacom;

import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.InvalidParamException;
import com.lorremex.isus.sunacom.command.ConfigCommand;
import com.lorremex.isus.sunacom.response.ResponseParser;
import com.lorremex.isus.sunacom.settings.SettingsV1Bean;
import com.lorremex.isus.sunacom.settings.WaterMedium;
import com.lorremex.isus.sunacom.util.LogMessage;
import com.lorremex.shared.command.Command;
import com.lorremex.shared.command.CommandInvoker;
import com.lorremex.shared.response.Response;
import com.lorremex.shared.util.SharedCoreException;

public class ConfigurationV1 extends Configuration
{
    /**
     * Must be the same object as the base class bean; the constructor and setSettingsV1 assign
     * both together so that base and V1 methods write to one bean.
     */
    private SettingsV1Bean settingsV1;

    public ConfigurationV1(final CommandInvoker invoker)
    {
        super(invoker);

        settingsV1 = new SettingsV1Bean();

        super.setSettingsBean(settingsV1);
    }

    public SettingsV1Bean getSettingsV1()
    {
        return settingsV1;
    }

    /**
     * Swaps the bean in both places at once, keeping the two references in step.
     */
    public void setSettingsV1(final SettingsV1Bean settingsV1)
    {
        this.settingsV1 = settingsV1;

        super.setSettingsBean(settingsV1);
    }

    /**
     * Maps the reply text through WaterMedium.getValue; a value it rejects is logged under M6626
     * and the stored medium stays as it was.
     */
    public void retrieveWaterMedium() throws CommInterfaceException, SharedCoreException
    {
        EventLog.instance().trace("Entering method retrieveWaterType", "SUNACore");

        final Command configCommand = new ConfigCommand(ConfigCommand.GetType.GetWaterType);

        final Response response = getInvoker().execute(configCommand);

        response.checkForError();

        try
        {
            final WaterMedium waterMedium = WaterMedium.getValue(response.getValue());

            settingsV1.setDeployWaterMedium(waterMedium);
        }
        catch (final InvalidParamException ipEx)
        {
            EventLog.instance().error(LogMessage.M6626, "SUNACore", ipEx);
        }
    }

    public void updateWaterMedium(final WaterMedium waterMedium) throws CommInterfaceException, SharedCoreException
    {
        EventLog.instance().trace("Entering method updateWaterMedium", "SUNACore");

        final Command configCommand = new ConfigCommand(ConfigCommand.SetType.SetWaterType, waterMedium.toString());

        final Response response = getInvoker().execute(configCommand);

        response.checkForError();
    }

    public void retrieveNumberofAveragedSpectra() throws CommInterfaceException, SharedCoreException
    {
        EventLog.instance().trace("Entering method retrieveNumberofAveragedSpectra", "SUNACore");

        final Command configCommand = new ConfigCommand(ConfigCommand.GetType.GetAvg);

        final Response response = getInvoker().execute(configCommand);

        // Error code 21 is examined before any checkForError call, so that reply is not treated as
        // a failure; the count is recorded as 1 instead, and if the bean rejects that value only a
        // debug line is logged.
        if (response.getErrorCode() == 21)
        {
            // this was returned because we are a rate sensor
            // really the number of averaged spectra should
            // be one non the less...
            try
            {
                settingsV1.setNumberofAveragedSpectra(1);
            }
            catch (final InvalidParamException ipEx)
            {
                // thrown because we can't set this value
                EventLog.instance().debug("Cannot set Spectra for Fixed rate SUNA", "SUNACore");
            }
        }
        else
        {
            response.checkForError();

            try
            {
                final int numbSpectra = ResponseParser.convertToInteger(response.getValue());

                settingsV1.setNumberofAveragedSpectra(numbSpectra);
            }
            catch (final InvalidParamException ipEx)
            {
                EventLog.instance().error(LogMessage.M6626, "SUNACore", ipEx);
            }

        }
    }

    public void updateNumberofAveragedSpectra(final int numbSpectra) throws CommInterfaceException, SharedCoreException
    {
        EventLog.instance().trace("Entering method updateNumberofAveragedSpectra", "SUNACore");

        final Command configCommand = new ConfigCommand(ConfigCommand.SetType.SetAvg, Integer.toString(numbSpectra));

        final Response response = getInvoker().execute(configCommand);

        response.checkForError();
    }

    /**
     * Takes a SettingsV1Bean, so it overloads the protected base method instead of overriding it.
     * The base comparisons run first, then averaged spectra and water medium; the current water
     * medium must not be null for the equals call.
     */
    public void saveAllSettings(final SettingsV1Bean origSettings) throws DacnetException
    {
        super.saveAllSettings(origSettings);

        if (settingsV1.getNumberofAveragedSpectra() != origSettings.getNumberofAveragedSpectra())
            updateNumberofAveragedSpectra(settingsV1.getNumberofAveragedSpectra());

        if (!settingsV1.getDeployWaterMedium().equals(origSettings.getDeployWaterMedium()))
            updateWaterMedium(settingsV1.getDeployWaterMedium());
    }

    /**
     * Base retrieves run first, then water medium and averaged spectra; the returned settingsV1 is
     * the same object the base method filled.
     */
    @Override
    public SettingsV1Bean loadAllSettings() throws DacnetException
    {
        super.loadAllSettings();

        retrieveWaterMedium();
        retrieveNumberofAveragedSpectra();

        return settingsV1;
    }
}
