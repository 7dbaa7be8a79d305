/*
 * Converts between the JAXB science package configuration and the runtime InstrumentPackage in
 * both directions, and applies per-instrument edits and checks across the configuration's
 * instrument list. Reading runs createInstrumentPkg, then setSerialSettings and addInstruments,
 * with each instrument built by InstrumentHandler. Writing runs createInstrumentPackageCfg and
 * createSerialDeviceSettings, with each instrument built by InstrumentBuilder. Every method is
 * static and keeps no state, so the caller owns the model that is passed in or returned.
 */
package com.lorremex.dacnet.instPkg.jaxbConfig;

import com.lorremex.dacnet.config.xmlBind.instrument.InstrumentCfg;
import com.lorremex.dacnet.config.xmlBind.instrument.InstrumentPackageCfg;
import com.lorremex.dacnet.config.xmlBind.instrument.Parity;
import com.lorremex.dacnet.config.xmlBind.instrument.SciencePackageCfg;
import com.lorremex.dacnet.config.xmlBind.instrument.SerialDeviceSettings;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.SerialSettings;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.InvalidParamException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public final class InstrumentPkgHandler {

    private InstrumentPkgHandler() {
    }

    ////////////////////////////////////////////////////////////////////////////////
    // JAXB -> InstrumentPackage
    ////////////////////////////////////////////////////////////////////////////////
    protected static InstrumentPackage createInstrumentPkg(SciencePackageCfg scipkgCfg) throws DacnetException {

        InstrumentPackage instrPackage = new InstrumentPackage();
        XMLGregorianCalendar xmlCal = scipkgCfg.getDate();

        instrPackage.setIdentifier(scipkgCfg.getIdentifier());
        instrPackage.setPackageType(scipkgCfg.getType());
        instrPackage.setVersion(scipkgCfg.getVersion());
        instrPackage.setDescription(scipkgCfg.getDescription());
        // A null time zone keeps the zone carried in the XML date when it has one, and Locale.US
        // fixes the calendar's week conventions.
        instrPackage.setPackageDate(xmlCal.toGregorianCalendar(null, Locale.US, null));
        // Current, maximum current and voltage are read without an isSet check, so the model must
        // carry all three; doubleValue drops any digits a double cannot hold.
        instrPackage.setNominalCurrent(scipkgCfg.getCurrent().doubleValue());
        instrPackage.setMaximumCurrent(scipkgCfg.getCurrentMaximum().doubleValue());
        instrPackage.setVoltage(scipkgCfg.getVoltage().doubleValue());

        // Optional elements are copied only when present in the XML; otherwise the
        // InstrumentPackage keeps whatever its constructor set.
        if (scipkgCfg.isSetSerialDeviceSettings()) {

            SerialDeviceSettings settingsCfg = scipkgCfg.getSerialDeviceSettings();
            setSerialSettings(settingsCfg, instrPackage);
        }

        if (scipkgCfg.isSetApplicationName()) {

            String appName = scipkgCfg.getApplicationName();
            instrPackage.setGeneratedBy(appName);
        }

        if (scipkgCfg.isSetApplicationVersion()) {

            String appVersion = scipkgCfg.getApplicationVersion();
            instrPackage.setGeneratedByVersion(appVersion);
        }

        if (scipkgCfg.isSetOperator()) {

            String operator = scipkgCfg.getOperator();
            instrPackage.setOperator(operator);
        }
        addInstruments(scipkgCfg.getInstrument(), instrPackage);

        return instrPackage;
    }

    private static void setSerialSettings(SerialDeviceSettings settingsCfg, InstrumentPackage instrPackage) {

        // BigInteger.intValue keeps only the low 32 bits, so a value outside int range arrives
        // here altered rather than rejected.
        int baudRate = settingsCfg.getBaudRate().intValue();
        int dataBits = settingsCfg.getDataBits().intValue();
        int stopBits = settingsCfg.getStopBits().intValue();
        String parity = settingsCfg.getParity().value();
        try {
            SerialSettings serialSettings = new SerialSettings(baudRate, dataBits, stopBits, parity);
            instrPackage.setSerialSettings(serialSettings);

        } catch (InvalidParamException ex) {
            EventLog.instance().debug("Problem with BaudRate", "InstrConfig");
        }
    }

    public static void addInstruments(List<InstrumentCfg> instrumentList, InstrumentPackage instrPackage) throws DacnetException {

        // Instruments are added in list order; if InstrumentHandler throws, the exception
        // propagates and the instruments already added stay in instrPackage.
        for (int i = 0; i < instrumentList.size(); i++) {

            InstrumentCfg instrumentCfg = instrumentList.get(i);
            Instrument instrument = InstrumentHandler.createInstrument(instrumentCfg);

            instrPackage.addInstrument(instrument);
        }
    }

    public static void addLorremexFileHeaderInstrument(InstrumentPackage instrPackage) throws DacnetException {

        // The loader's createInstrumentPkg(true) calls this after addInstruments, so the header
        // instrument comes after the configured ones.
        Instrument instrument = InstrumentHandler.createLorremexFileHeaderInstrument();
        instrPackage.addInstrument(instrument);
    }

    protected static void addLorremexTimeStampFields(SciencePackageCfg packageCfg) {

        // Edits the JAXB configuration in place; no InstrumentPackage is built or changed, so a
        // later createInstrumentPkg picks up the added fields.
        List<InstrumentCfg> instruments = packageCfg.getInstrument();
        for (int i = 0; i < instruments.size(); i++) {

            InstrumentCfg instrumentCfg = instruments.get(i);
            InstrumentHandler.addLorremexTimeStampFields(instrumentCfg);
        }
    }

    protected static void addDefaultTimeStampFields(SciencePackageCfg packageCfg) {

        List<InstrumentCfg> instruments = packageCfg.getInstrument();
        for (int i = 0; i < instruments.size(); i++) {

            InstrumentCfg instrumentCfg = instruments.get(i);
            InstrumentHandler.addDefaultTimeStampFields(instrumentCfg);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // InstrumentPackage -> JAXB
    ////////////////////////////////////////////////////////////////////////////////
    private static SerialDeviceSettings createSerialDeviceSettings(SerialSettings settings) {

        SerialDeviceSettings devSettings = new SerialDeviceSettings();
        BigInteger baudRate;
        BigInteger dataBits;
        BigInteger stopBits;

        // Baud Rate
        int baudRAteInt = settings.getBaudRate().getBaudRate();
        baudRate = BigInteger.valueOf(baudRAteInt);
        devSettings.setBaudRate(baudRate);

        // Data Bits
        int dataBitsInt = settings.getDataBitsInt();
        dataBits = BigInteger.valueOf(dataBitsInt);
        devSettings.setDataBits(dataBits);

        // Stop Bits
        int stopBitsInt = settings.getStopBitsInt();
        stopBits = BigInteger.valueOf(stopBitsInt);
        devSettings.setStopBits(stopBits);

        //Parity
        SerialSettings.Parity parity = settings.getParity();
        // The runtime enum is matched to the JAXB Parity by its string form, so
        // SerialSettings.Parity.toString must produce one of the schema's parity values.
        Parity devParity = Parity.fromValue(parity.toString());
        devSettings.setParity(devParity);
        return devSettings;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // InstrumentPackage -> JAXB
    ////////////////////////////////////////////////////////////////////////////////
    public static InstrumentPackageCfg createInstrumentPackageCfg(InstrumentPackage instrumentPackage) {

        // Set default date for SciencePackageCfg
        SciencePackageCfg sciencePackageCfg = new SciencePackageCfg();
        // The date is stamped with the current time at conversion, not taken from the
        // InstrumentPackage's own package date; if the factory cannot be created, the date is left
        // unset and the failure is only logged.
        try {
            DatatypeFactory factory = DatatypeFactory.newInstance();
            Calendar now = GregorianCalendar.getInstance(Locale.US);
            XMLGregorianCalendar xmlCal = factory.newXMLGregorianCalendar((GregorianCalendar) now);
            sciencePackageCfg.setDate(xmlCal);
        } catch (DatatypeConfigurationException dcEx) {
            EventLog.instance().debug("Problem getting a new instance of DataTypeFactory: science package cfg date not set ", "InstrConfig", dcEx);
        }
        sciencePackageCfg.setOperator(instrumentPackage.getOperator());
        sciencePackageCfg.setApplicationName(instrumentPackage.getGeneratedBy());
        sciencePackageCfg.setApplicationVersion(instrumentPackage.getGeneratedByVersion());
        // new BigDecimal(double) keeps the double's exact binary value, so setScale(2, HALF_UP)
        // does the rounding: 0.125 is exact in binary and becomes 0.13.
        BigDecimal current = new BigDecimal(instrumentPackage.getNominalCurrent().doubleValue());
        sciencePackageCfg.setCurrent(current.setScale(2, RoundingMode.HALF_UP));
        BigDecimal currentMax = new BigDecimal(instrumentPackage.getMaximumCurrent().doubleValue());
        sciencePackageCfg.setCurrentMaximum(currentMax.setScale(2, RoundingMode.HALF_UP));
        // Voltage is not rescaled, so it keeps every digit of the double's binary expansion, for
        // example 0.1 is written as 0.1000000000000000055511151231257827021181583404541015625.
        sciencePackageCfg.setVoltage(new BigDecimal(instrumentPackage.getVoltage().doubleValue()));
        sciencePackageCfg.setDescription(instrumentPackage.getDescription());
        sciencePackageCfg.setIdentifier(instrumentPackage.getIdentifier());
        sciencePackageCfg.setVersion(instrumentPackage.getVersion());
        sciencePackageCfg.setType(instrumentPackage.getPackageType());

        SerialSettings serialSettings = instrumentPackage.getSerialSettings();
        // A package without serial settings leaves the element unset, which matches the
        // isSetSerialDeviceSettings check on the read path.
        if (serialSettings != null) {
            SerialDeviceSettings serialDevSettings = createSerialDeviceSettings(serialSettings);
            sciencePackageCfg.setSerialDeviceSettings(serialDevSettings);
        }

        // Built instruments are appended to the list returned by getInstrument and it is never set
        // back, so this code treats that list as the model's own; the loader's addInstrument and
        // removeInstrument work the same way.
        List<InstrumentCfg> instrumentList = sciencePackageCfg.getInstrument();
        Collection<Instrument> instruments = instrumentPackage.getInstruments();

        // Output order follows the iteration order of the package's instrument collection.
        for (Instrument instrument : instruments) {
            InstrumentCfg instrumentCfg = InstrumentBuilder.createInstrumentCfg(instrument);
            instrumentList.add(instrumentCfg);
        }
        // The science package becomes the value of the root element; every loader method reaches
        // it again through getValue.
        InstrumentPackageCfg instrumentPackageCfg = new InstrumentPackageCfg(sciencePackageCfg);
        return instrumentPackageCfg;
    }

    public static void validateSensorFitTypes(SciencePackageCfg scipkgCfg) throws DacnetException {

        List<InstrumentCfg> instrList = scipkgCfg.getInstrument();

        // Any DacnetException from an instrument's check stops the loop, so later instruments are
        // not checked.
        for (InstrumentCfg instrCfg : instrList) {

            InstrumentHandler.validateSensorFitTypes(instrCfg);
        }
    }
}
