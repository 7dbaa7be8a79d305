/*
 * Reads and writes instrument configuration values by building a get or set command, sending it
 * through the shared CommandInvoker and checking the reply for an error. Each operation uses
 * GenericConfigCommand when the invoker reports V2 commands, and ConfigCommand otherwise. Retrieve
 * methods parse the reply and store it in the SettingsBean held in the settings field, which a
 * subclass must install through setSettingsBean first. loadAllSettings runs the retrieves in a
 * fixed sequence and returns that bean. saveAllSettings compares the bean against a
 * caller-supplied original and sends only the values that changed.
 */
package com.lorremex.isus.sunacom;

import com.lorremex.dacnet.instPkg.BaudRate;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.InvalidParamException;
import com.lorremex.isus.sunacom.command.ConfigCommand;
import com.lorremex.isus.sunacom.command.GenericConfigCommand;
import com.lorremex.isus.sunacom.command.RangeConfigCommand;
import com.lorremex.isus.sunacom.response.ResponseParser;
import com.lorremex.isus.sunacom.settings.OperationalMode;
import com.lorremex.isus.sunacom.settings.SettingsBean;
import com.lorremex.isus.sunacom.util.LogMessage;
import com.lorremex.shared.command.Command;
import com.lorremex.shared.command.CommandInvoker;
import com.lorremex.shared.response.Response;
import com.lorremex.shared.settings.BaseLineOrder;
import com.lorremex.shared.settings.TransferMode;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang3.Range;

/**
 * The settings field stays null until a subclass calls setSettingsBean, so a bean must be
 * installed before any retrieve or saveAllSettings call, or storing or reading a value throws
 * NullPointerException.
 */
public abstract class Configuration
{
    /**
     * One invoker carries every command, and each method asks isV2Commands at call time instead of
     * caching it, so the dialect follows whatever the invoker reports at that moment.
     */
    private final CommandInvoker invoker;

    private final DecimalFormat rangeFormat;

    private SettingsBean settings;

    public Configuration(CommandInvoker invoker)
    {
        this.invoker = invoker;

        // Locale.US fixes the decimal separator as a period whatever the default locale is, and
        // turning grouping off keeps large values free of separators; with the number instance's
        // default of at most three fraction digits, 1234.56789 is written as 1234.568 and 217.0 as
        // 217.
        rangeFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        rangeFormat.setGroupingUsed(false);
    }

    /**
     * Returns the live bean that the retrieve methods write into, not a copy, so a caller that
     * edits it changes what saveAllSettings later compares and sends.
     */
    public SettingsBean getSettings()
    {
        return settings;
    }

    /**
     * Replaces the bean that every retrieve writes into and that saveAllSettings reads from;
     * ConfigurationV1 calls this from its constructor and its setter.
     */
    protected void setSettingsBean(final SettingsBean settings)
    {
        this.settings = settings;
    }

    public CommandInvoker getInvoker()
    {
        return invoker;
    }

    /**
     * Asks the instrument for its serial baud rate, converts the reply to an integer and maps it
     * to a BaudRate before storing it. An InvalidParamException raised inside the try is logged
     * under M6626 and not rethrown, so the bean keeps its previous rate and the caller sees no
     * failure.
     */
    public void retrieveSerialPortBaudRate() throws DacnetException
    {
        EventLog.instance().trace("Entering method retrieveSerialPortBaudRate", "SUNACore");

        final Command configCommand;
        if (invoker.isV2Commands())
        {
            configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.baudrate);
        }
        else
        {
            configCommand = new ConfigCommand(ConfigCommand.GetType.GetBaud);

        }
        final Response response = invoker.execute(configCommand);

        response.checkForError();

        try
        {
            final BaudRate baudRate = BaudRate.getValue(ResponseParser.convertToInteger(response.getValue()));

            settings.setSerialBaudRate(baudRate);
        }
        catch (final InvalidParamException ipEx)
        {
            EventLog.instance().error(LogMessage.M6626, "SUNACore", ipEx);
        }
    }

    /**
     * Sends the BaudRate's toString form as the argument in both dialects; the bean is not updated
     * here, and saveAllSettings never calls this method, so a changed baud rate must be sent by
     * calling it directly.
     */
    public void updateSerialPortBaudRate(BaudRate baudRate) throws DacnetException
    {
        EventLog.instance().trace("Entering method updateSerialPortBaudRate", "SUNACore");

        final Command configCommand;
        if (invoker.isV2Commands())
        {
            configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.baudrate, baudRate.toString());
        }
        else
        {
            configCommand = new ConfigCommand(ConfigCommand.SetType.SetBaud, baudRate.toString());
        }
        final Response response = invoker.execute(configCommand);

        response.checkForError();
    }

    /**
     * The reply text is handed to OperationalMode.getValue as a string, with no numeric
     * conversion; a value it rejects is logged and leaves the stored mode unchanged.
     */
    public void retrieveOperationalMode() throws DacnetException
    {
        EventLog.instance().trace("Entering method retrieveOperationalMode", "SUNACore");

        final Command configCommand;
        if (invoker.isV2Commands())
        {
            configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.opermode);
        }
        else
        {
            configCommand = new ConfigCommand(ConfigCommand.GetType.GetOpMode);
        }
        final Response response = invoker.execute(configCommand);

        response.checkForError();

        try
        {
            final OperationalMode opMode = OperationalMode.getValue(response.getValue());

            settings.setDeployOperationalMode(opMode);
        }
        catch (final InvalidParamException ipEx)
        {
            EventLog.instance().error(LogMessage.M6626, "SUNACore", ipEx);
        }
    }

    /**
     * Each dialect takes its own encoding from the enum, getV2Cmd for GenericConfigCommand and
     * getV1Cmd for ConfigCommand, so every mode needs both forms.
     */
    public void updateOperationalMode(OperationalMode opMode) throws DacnetException
    {
        EventLog.instance().trace("Entering method updateOperationalMode", "SUNACore");

        final Command configCommand;
        if (invoker.isV2Commands())
        {
            configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.opermode, opMode.getV2Cmd());
        }
        else
        {
            configCommand = new ConfigCommand(ConfigCommand.SetType.SetOpMode, opMode.getV1Cmd());
        }
        final Response response = invoker.execute(configCommand);

        response.checkForError();
    }

    /**
     * Only NumberFormatException is caught here because the reply goes through integer conversion
     * straight into the setter; a malformed count is logged and the previous light frame count
     * stays in the bean.
     */
    public void retrieveCycleLightFrames() throws DacnetException
    {
        EventLog.instance().trace("Entering method retrieveCycleLightFrames", "SUNACore");

        final Command configCommand;
        if (invoker.isV2Commands())
        {
            configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.lgtsmpls);
        }
        else
        {
            configCommand = new ConfigCommand(ConfigCommand.GetType.GetLFrames);
        }
        final Response response = invoker.execute(configCommand);

        response.checkForError();

        try
        {
            final int lightFrames = ResponseParser.convertToInteger(response.getValue());

            settings.setOutputCycleLightFrames(lightFrames);
        }
        catch (final NumberFormatException nfEx)
        {
            EventLog.instance().error(LogMessage.M6626, "SUNACore", nfEx);
        }
    }

    /**
     * Works like retrieveCycleLightFrames with the dark sample command, storing the count as the
     * dark frame setting.
     */
    public void retrieveCycleDarkFrames() throws DacnetException
    {
        EventLog.instance().trace("Entering method retrieveCycleDarkFrames", "SUNACore");

        final Command configCommand;
        if (invoker.isV2Commands())
        {
            configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.drksmpls);
        }
        else
        {
            configCommand = new ConfigCommand(ConfigCommand.GetType.GetDFrames);
        }
        final Response response = invoker.execute(configCommand);

        response.checkForError();

        try
        {
            final int darkFrames = ResponseParser.convertToInteger(response.getValue());

            settings.setOutputCycleDarkFrames(darkFrames);
        }
        catch (final NumberFormatException nfEx)
        {
            EventLog.instance().error(LogMessage.M6626, "SUNACore", nfEx);
        }
    }

    /**
     * Writes the dark count and then the light count as two separate commands, checking each
     * reply; for example (5, 20) under V2 sends drksmpls with "5" and then lgtsmpls with "20". If
     * the first step throws, the light count is never sent, and the bean is not changed in either
     * case.
     */
    public void updateCycleFrameRatio(int darkFrames, int lightFrames) throws DacnetException
    {
        EventLog.instance().trace("Entering method updateCycleDarkFrames", "SUNACore");

        Command configCommand = null;
        if (invoker.isV2Commands())
        {
            configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.drksmpls, Integer.toString(darkFrames));
        }
        else
        {
            configCommand = new ConfigCommand(ConfigCommand.SetType.SetDFrames, Integer.toString(darkFrames));
        }
        Response response = invoker.execute(configCommand);

        response.checkForError();

        if (invoker.isV2Commands())
        {
            configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.lgtsmpls, Integer.toString(lightFrames));
        }
        else
        {
            configCommand = new ConfigCommand(ConfigCommand.SetType.SetLFrames, Integer.toString(lightFrames));
        }
        response = invoker.execute(configCommand);

        response.checkForError();
    }

    /**
     * Maps the reply text through TransferMode.getValue; a value it rejects is logged under M6626
     * and the stored mode is left as it was.
     */
    public void retrieveTransferFrameMode() throws DacnetException
    {
        EventLog.instance().trace("Entering method retrieveTransferFrameMode", "SUNACore");

        final Command configCommand;
        if (invoker.isV2Commands())
        {
            configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.outfrtyp);
        }
        else
        {
            configCommand = new ConfigCommand(ConfigCommand.GetType.GetTFMode);
        }
        final Response response = invoker.execute(configCommand);

        response.checkForError();

        try
        {
            final TransferMode transferMode = TransferMode.getValue(response.getValue());

            settings.setOutputTransferFrameMode(transferMode);
        }
        catch (final InvalidParamException ipEx)
        {
            EventLog.instance().error(LogMessage.M6626, "SUNACore", ipEx);
        }
    }

    /**
     * Both dialects send the enum's toString form unchanged.
     */
    public void updateTransferFrameMode(TransferMode frameMode) throws DacnetException
    {
        EventLog.instance().trace("Entering method updateTransferFrameMode", "SUNACore");

        Command configCommand = null;
        if (invoker.isV2Commands())
        {
            configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.outfrtyp, frameMode.toString());
        }
        else
        {
            configCommand = new ConfigCommand(ConfigCommand.SetType.SetTFMode, frameMode.toString());
        }
        Response response = invoker.execute(configCommand);

        response.checkForError();
    }

    /**
     * Stores the reply as an integer fixed-mode duration; a conversion failure is logged rather
     * than thrown.
     */
    public void retrieveFixedTimeModeTime() throws DacnetException
    {
        EventLog.instance().trace("Entering method retrieveFixedTimeModeTime", "SUNACore");

        Command configCommand = null;
        if (invoker.isV2Commands())
        {
            configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.fixddura);
        }
        else
        {
            configCommand = new ConfigCommand(ConfigCommand.GetType.GetFMTime);
        }
        final Response response = invoker.execute(configCommand);

        response.checkForError();

        try
        {
            final int fixedTime = ResponseParser.convertToInteger(response.getValue());

            settings.setDeployFixedOperationalTime(fixedTime);
        }
        catch (final NumberFormatException nfEx)
        {
            EventLog.instance().error(LogMessage.M6626, "SUNACore", nfEx);
        }
    }

    public void updateFixedTimeModeTime(int fixedTime) throws DacnetException
    {
        EventLog.instance().trace("Entering method updateFixedTimeModeTime", "SUNACore");

        final Command configCommand;
        if (invoker.isV2Commands())
        {
            configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.fixddura, Integer.toString(fixedTime));
        }
        else
        {
            configCommand = new ConfigCommand(ConfigCommand.SetType.SetFMTime, Integer.toString(fixedTime));
        }
        final Response response = invoker.execute(configCommand);

        response.checkForError();
    }

    /**
     * Same pattern as the other integer settings, storing the result as the spectrometer
     * integration period.
     */
    public void retrieveIntegrationPeriod() throws DacnetException
    {
        EventLog.instance().trace("Entering method retrieveIntegrationPeriod", "SUNACore");

        final Command configCommand;
        if (invoker.isV2Commands())
        {
            configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.spintper);
        }
        else
        {
            configCommand = new ConfigCommand(ConfigCommand.GetType.GetIntPeriod);
        }
        final Response response = invoker.execute(configCommand);

        response.checkForError();

        try
        {
            final int intPeriod = ResponseParser.convertToInteger(response.getValue());

            settings.setSpectIntegrationPeriod(intPeriod);
        }
        catch (final NumberFormatException nfEx)
        {
            EventLog.instance().error(LogMessage.M6626, "SUNACore", nfEx);
        }
    }

    public void updateIntegrationPeriod(int intPeriod) throws DacnetException
    {
        EventLog.instance().trace("Entering method updateFixedTimeModeTime", "SUNACore");

        final Command configCommand;
        if (invoker.isV2Commands())
        {
            configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.spintper, Integer.toString(intPeriod));
        }
        else
        {
            configCommand = new ConfigCommand(ConfigCommand.SetType.SetIntPeriod, Integer.toString(intPeriod));
        }
        final Response response = invoker.execute(configCommand);

        response.checkForError();
    }

    /**
     * The two dialects reply in different forms: V2 gives a number that is converted to int before
     * lookup, while V1 gives text passed straight to BaseLineOrder.getValue. This class has no
     * method that writes baseline order, and saveAllSettings does not send it.
     */
    public void retrieveBaseLineOrder() throws DacnetException
    {
        EventLog.instance().trace("Entering method retrieveBaseLineOrder", "SUNACore");

        final Command configCommand;
        if (invoker.isV2Commands())
        {
            configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.bl_order);
        }
        else
        {
            configCommand = new ConfigCommand(ConfigCommand.GetType.GetBLOrder);
        }
        final Response response = invoker.execute(configCommand);

        response.checkForError();

        try
        {
            BaseLineOrder blOrder = null;
            // isV2Commands is asked again here to pick the parsing path that matches the command
            // sent above.
            if (invoker.isV2Commands())
            {
                blOrder = BaseLineOrder.getValue(ResponseParser.convertToInteger(response.getValue()));

            }
            else
            {
                blOrder = BaseLineOrder.getValue(response.getValue());
            }

            settings.setSpectBaselineOrder(blOrder);
        }
        catch (final InvalidParamException ipEx)
        {
            EventLog.instance().error(LogMessage.M6626, "SUNACore", ipEx);
        }
    }

    /**
     * Reads the lower bound and then the upper bound with two commands, checking each reply before
     * either is parsed. Both conversions share one try, so a bad value in either is logged and the
     * stored range is left untouched rather than half updated.
     */
    public void retrieveFittingRange() throws DacnetException
    {
        EventLog.instance().trace("Entering method retrieveFittingRange", "SUNACore");

        final Command configCommand;
        if (invoker.isV2Commands())
        {
            configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.wfit_low);

        }
        else
        {
            configCommand = new ConfigCommand(ConfigCommand.GetType.GetFitMin);
        }
        final Response responseMin = invoker.execute(configCommand);

        responseMin.checkForError();

        final Command configCommand2;
        if (invoker.isV2Commands())
        {
            configCommand2 = new GenericConfigCommand(GenericConfigCommand.GetType.wfit_hgh);

        }
        else
        {
            configCommand2 = new ConfigCommand(ConfigCommand.GetType.GetFitMax);
        }
        final Response responseMax = invoker.execute(configCommand2);

        responseMax.checkForError();

        try
        {
            final double rangeMin = ResponseParser.convertToDouble(responseMin.getValue());
            final double rangeMax = ResponseParser.convertToDouble(responseMax.getValue());

            // Range.between orders its arguments by natural ordering, so if the instrument reports
            // a low of 240.0 and a high of 217.0 the stored range still has minimum 217.0 and
            // maximum 240.0.
            final Range<Double> fittingRange = Range.between(rangeMin, rangeMax);

            settings.setSpectFittingRange(fittingRange);
        }
        catch (final NumberFormatException nfEx)
        {
            EventLog.instance().error(LogMessage.M6626, "SUNACore", nfEx);
        }
    }

    /**
     * V2 sends both bounds in one RangeConfigCommand, while V1 needs two commands, minimum first.
     * Bounds go through rangeFormat, so (217.0, 240.5) is sent as "217" and "240.5".
     */
    public void updateFittingRange(final double rangeMin, final double rangeMax) throws DacnetException
    {
        EventLog.instance().trace("Entering method updateFittingRange", "SUNACore");

        if (invoker.isV2Commands())
        {
            final Command cfgcommand = new RangeConfigCommand(RangeConfigCommand.SetType.wfitboth, rangeFormat.format(rangeMin), rangeFormat.format(rangeMax));

            final Response response = invoker.execute(cfgcommand);

            response.checkForError();

        }
        else
        {
            Command cfgcommand = new ConfigCommand(ConfigCommand.SetType.SetFitMin, rangeFormat.format(rangeMin));

            final Response responseMin = invoker.execute(cfgcommand);

            responseMin.checkForError();

            cfgcommand = new ConfigCommand(ConfigCommand.SetType.SetFitMax, rangeFormat.format(rangeMax));

            final Response responseMax = invoker.execute(cfgcommand);

            responseMax.checkForError();
        }
    }

    /**
     * Reads the DAC range the same way as the fitting range, but with no catch around the
     * conversions, so a reply that fails conversion ends the method with an exception and the
     * stored DAC range stays as it was.
     */
    public void retrieveNitrateDACRange() throws DacnetException
    {
        EventLog.instance().trace("Entering method retrieveNitrateDACRange", "SUNACore");

        final Command configCommand;
        if (invoker.isV2Commands())
        {
            configCommand = new GenericConfigCommand(GenericConfigCommand.GetType.dcminno3);

        }
        else
        {
            configCommand = new ConfigCommand(ConfigCommand.GetType.GetNtrDACMin);
        }
        final Response responseMin = invoker.execute(configCommand);

        responseMin.checkForError();

        final Command configCommand2;
        if (invoker.isV2Commands())
        {
            configCommand2 = new GenericConfigCommand(GenericConfigCommand.GetType.dcmaxno3);

        }
        else
        {
            configCommand2 = new ConfigCommand(ConfigCommand.GetType.GetNtrDACMax);
        }

        final Response responseMax = invoker.execute(configCommand2);

        responseMax.checkForError();

        final double rangeMin = ResponseParser.convertToDouble(responseMin.getValue());
        final double rangeMax = ResponseParser.convertToDouble(responseMax.getValue());

        // Range.between again sorts the two values, so bounds reported in reverse order are stored
        // in ascending order.
        final Range<Double> dacRange = Range.between(rangeMin, rangeMax);

        settings.setOutputNitrateDACRange(dacRange);
    }

    /**
     * Unlike updateFittingRange, both dialects send the minimum and maximum as two separate
     * commands, minimum first; an exception on the first leaves the maximum unsent.
     */
    public void updateNitrateDACRange(final double rangeMin, final double rangeMax) throws DacnetException
    {
        EventLog.instance().trace("Entering method updateNitrateDACRange", "SUNACore");

        final Command configCommand;
        if (invoker.isV2Commands())
        {
            configCommand = new GenericConfigCommand(GenericConfigCommand.SetType.dcminno3, rangeFormat.format(rangeMin));
        }
        else
        {
            configCommand = new ConfigCommand(ConfigCommand.SetType.SetNtrDACMin, rangeFormat.format(rangeMin));
        }
        final Response responseMin = invoker.execute(configCommand);

        responseMin.checkForError();

        final Command configCommand2;
        if (invoker.isV2Commands())
        {
            configCommand2 = new GenericConfigCommand(GenericConfigCommand.SetType.dcmaxno3, rangeFormat.format(rangeMax));
        }
        else
        {
            configCommand2 = new ConfigCommand(ConfigCommand.SetType.SetNtrDACMax, rangeFormat.format(rangeMax));

        }
        final Response responseMax = invoker.execute(configCommand2);

        responseMax.checkForError();
    }

    /**
     * Sends only the values that differ between the current bean and origSettings, in a fixed
     * order, and any exception stops the sequence so later fields are not sent. Enum and range
     * fields are compared by calling equals on the current bean's values, so those getters must
     * not return null. Baud rate and baseline order are never sent from here.
     */
    protected void saveAllSettings(final SettingsBean origSettings) throws DacnetException
    {
        // Check and update SUNA settings
        if (!settings.getDeployOperationalMode().equals(origSettings.getDeployOperationalMode()))
            updateOperationalMode(settings.getDeployOperationalMode());

        if (!settings.getOutputTransferFrameMode().equals(origSettings.getOutputTransferFrameMode()))
            updateTransferFrameMode(settings.getOutputTransferFrameMode());

        if (settings.getDeployFixedOperationalTime() != origSettings.getDeployFixedOperationalTime())
            updateFixedTimeModeTime(settings.getDeployFixedOperationalTime());

        if (settings.getSpectIntegrationPeriod() != origSettings.getSpectIntegrationPeriod())
            updateIntegrationPeriod(settings.getSpectIntegrationPeriod());

        // Range equality compares the bounds, so 217..240 against 217..241 counts as changed and
        // both bounds are rewritten.
        if (!settings.getSpectFittingRange().equals(origSettings.getSpectFittingRange()))
            updateFittingRange(settings.getSpectFittingRange().getMinimum(), settings.getSpectFittingRange().getMaximum());

        if (!settings.getOutputNitrateDACRange().equals(origSettings.getOutputNitrateDACRange()))
            updateNitrateDACRange(settings.getOutputNitrateDACRange().getMinimum(), settings.getOutputNitrateDACRange().getMaximum());

        // Dark and light counts are sent as a pair when either differs; with dark 5 unchanged and
        // light going from 20 to 30, updateCycleFrameRatio(5, 30) resends both.
        if (settings.getOutputCycleDarkFrames() != origSettings.getOutputCycleDarkFrames()
                || settings.getOutputCycleLightFrames() != origSettings.getOutputCycleLightFrames())
        {
            updateCycleFrameRatio(settings.getOutputCycleDarkFrames(), settings.getOutputCycleLightFrames());
        }
    }

    /**
     * Runs every base retrieve in a fixed order, each filling one field of the shared bean, and
     * returns that same bean object. An exception from any step skips the rest, leaving the bean
     * only partly refreshed.
     */
    public SettingsBean loadAllSettings() throws DacnetException
    {
        // Retrieve generic V1 and V2 settings here
        retrieveSerialPortBaudRate();
        retrieveOperationalMode();
        retrieveTransferFrameMode();
        retrieveFixedTimeModeTime();
        retrieveIntegrationPeriod();
        retrieveFittingRange();
        retrieveNitrateDACRange();
        retrieveCycleLightFrames();
        retrieveCycleDarkFrames();

        return settings;
    }

}
