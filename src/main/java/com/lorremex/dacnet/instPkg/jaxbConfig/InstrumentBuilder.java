/*
 * Converts an in-memory Instrument and its telemetry frames into the JAXB configuration tree for
 * instrument configuration. createInstrumentCfg copies the instrument-level fields and sends each
 * frame, by runtime type, to createFixedFrame, createVarAsciiFrame or createVarBinaryFrame. Each
 * of those builds the frame header and walks its sensor group maps, handing every group to a group
 * builder. The group builder makes one field per sensor and, where a sensor has one, the nested
 * fit, time fit, coefficient set or derivation variable set. No state is shared between calls:
 * results are appended straight into the lists returned by the JAXB getters, so the order of
 * additions is the output order. Groups and sensors are cast to the subtype their frame expects,
 * so a mismatched model throws ClassCastException instead of being skipped.
 */
package com.lorremex.dacnet.instPkg.jaxbConfig;

import com.lorremex.dacnet.config.xmlBind.instrument.ArraySensorField;
import com.lorremex.dacnet.config.xmlBind.instrument.ArraySensorGroupCfg;
import com.lorremex.dacnet.config.xmlBind.instrument.AsciiData;
import com.lorremex.dacnet.config.xmlBind.instrument.AsciiDataTypes;
import com.lorremex.dacnet.config.xmlBind.instrument.BaseCoefficient;
import com.lorremex.dacnet.config.xmlBind.instrument.BaseFrame;
import com.lorremex.dacnet.config.xmlBind.instrument.BaseVariableType;
import com.lorremex.dacnet.config.xmlBind.instrument.BinaryFloatingPointData;
import com.lorremex.dacnet.config.xmlBind.instrument.BinaryIntegerData;
import com.lorremex.dacnet.config.xmlBind.instrument.BinaryIntegerType;
import com.lorremex.dacnet.config.xmlBind.instrument.CoefficientSetType;
import com.lorremex.dacnet.config.xmlBind.instrument.CoefficientType;
import com.lorremex.dacnet.config.xmlBind.instrument.ConstantVariableType;
import com.lorremex.dacnet.config.xmlBind.instrument.DerivationType;
import com.lorremex.dacnet.config.xmlBind.instrument.Fit;
import com.lorremex.dacnet.config.xmlBind.instrument.FixedFrame;
import com.lorremex.dacnet.config.xmlBind.instrument.FixedSensorField;
import com.lorremex.dacnet.config.xmlBind.instrument.FixedSensorGroupCfg;
import com.lorremex.dacnet.config.xmlBind.instrument.HeaderType;
import com.lorremex.dacnet.config.xmlBind.instrument.InstrumentCfg;
import com.lorremex.dacnet.config.xmlBind.instrument.Range;
import com.lorremex.dacnet.config.xmlBind.instrument.SensorCoefficientType;
import com.lorremex.dacnet.config.xmlBind.instrument.SensorVariableType;
import com.lorremex.dacnet.config.xmlBind.instrument.SpectrumTypeCfg;
import com.lorremex.dacnet.config.xmlBind.instrument.TimeFit;
import com.lorremex.dacnet.config.xmlBind.instrument.VarAsciiDateTimeField;
import com.lorremex.dacnet.config.xmlBind.instrument.VarAsciiFrame;
import com.lorremex.dacnet.config.xmlBind.instrument.VarAsciiSensorField;
import com.lorremex.dacnet.config.xmlBind.instrument.VarAsciiSensorGroupCfg;
import com.lorremex.dacnet.config.xmlBind.instrument.VarBinaryFrame;
import com.lorremex.dacnet.config.xmlBind.instrument.VariableSetType;
import com.lorremex.dacnet.config.xmlBind.instrument.VirtualGroupListType;
import com.lorremex.dacnet.config.xmlBind.instrument.VirtualSensorField;
import com.lorremex.dacnet.config.xmlBind.instrument.VirtualSensorGroupCfg;
import com.lorremex.dacnet.dataProc.BaseFitType;
import com.lorremex.dacnet.dataProc.BaseTimeFitType;
import com.lorremex.dacnet.derivation.BaseDerivation;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.frame.FixedFrameDefn;
import com.lorremex.dacnet.instPkg.frame.SpectrumType;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.VarAsciiFrameDefn;
import com.lorremex.dacnet.instPkg.frame.VarBinaryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.ArraySensor;
import com.lorremex.dacnet.instPkg.frame.sensor.ArraySensorGroup;
import com.lorremex.dacnet.instPkg.frame.sensor.Coefficient;
import com.lorremex.dacnet.instPkg.frame.sensor.ConstantVariable;
import com.lorremex.dacnet.instPkg.frame.sensor.DataType;
import com.lorremex.dacnet.instPkg.frame.sensor.FixedSensor;
import com.lorremex.dacnet.instPkg.frame.sensor.FixedSensorGroup;
import com.lorremex.dacnet.instPkg.frame.sensor.Group;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.sensor.SensorCoefficient;
import com.lorremex.dacnet.instPkg.frame.sensor.SensorVariable;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiDateTime;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiSensor;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiSensorGroup;
import com.lorremex.dacnet.instPkg.frame.sensor.VirtualGroup;
import com.lorremex.dacnet.instPkg.frame.sensor.VirtualSensor;
import com.lorremex.dacnet.util.InstrumentUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * The utility class to help create instrument JAXB package from the instrument.
 */
public class InstrumentBuilder {
    /**
     * Produces IDs of the form UTC, a sign, then hours and minutes each padded to two digits; the
     * sign is passed in as its own string so both numbers can stay non-negative.
     */
    private static final String TZONE_ID_FORMAT = "UTC%s%02d:%02d";
    /**
     * Holds 3,600,000 milliseconds, the divisor createCustomTimeZoneID uses to get whole hours
     * from an offset.
     */
    private static final int MSEC_DAY = 1000 * 60 * 60;
    /**
     * Holds 60,000 milliseconds; dividing by it and then taking modulo 60 gives the minutes left
     * after whole hours.
     */
    private static final int MSEC_MIN = 1000 * 60;

    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private InstrumentBuilder() {}

    /**
     * Create instrument configuration JAXB object and fill by data
     * from the instrument object.
     *
     * @param instrument the instrument object.
     * @return the instrument configuration JAXB object.
     */
    public static InstrumentCfg createInstrumentCfg(Instrument instrument) {

        // The scalar instrument fields are copied first; then one JAXB frame is appended per
        // telemetry frame definition, in the iteration order of the map returned by
        // getFrameSequenceMap.
        InstrumentCfg instrumentCfg = new InstrumentCfg();

        instrumentCfg.setIdentifier(instrument.getIdentifier());
        instrumentCfg.setType(instrument.getInstrumentType());
        instrumentCfg.setDescription(instrument.getDescription());
        instrumentCfg.setImmersed(instrument.isImmersed());

        // Depth and reference pressure are optional and a null leaves the element unset. A present
        // value goes through BigDecimal.valueOf, which uses the double's shortest decimal text, so
        // 12.5 is written as exactly 12.5 and not as a long binary expansion.
        Double depth = instrument.getDeployedDepth();
        if (depth != null) {
            instrumentCfg.setDeployedDepth(BigDecimal.valueOf(depth));
        }

        instrumentCfg.setManufacturer(instrument.getManufacturer());
        instrumentCfg.setModel(instrument.getModel());
        instrumentCfg.setSerialNumber(instrument.getSerialNumber());
        instrumentCfg.setVersion(instrument.getVersion());
        instrumentCfg.setSwVersion(instrument.getSwVersion());
        // Unlike depth and pressure, power-up time has no null branch and is always written.
        instrumentCfg.setPowerUpTime(BigInteger.valueOf(instrument.getPowerUpTime()));

        Double pressure = instrument.getReferencePressure();
        if (pressure != null) {
            instrumentCfg.setReferencePressure(BigDecimal.valueOf(pressure));
        }

        // Frames are added to the list the getter returns, and nothing is set back afterwards.
        List<BaseFrame> jaxBFrames = instrumentCfg.getFixedFrameOrVarAsciiFrameOrVarBinaryFrame();
        Map<String, TelemetryFrameDefn> frameList = instrument.getFrameSequenceMap();
        for (TelemetryFrameDefn telemFrameDefn : frameList.values()) {

            // The spectrum type is resolved once per frame and applied to whichever JAXB frame
            // gets built. A null spectrum leaves it unset; a present one is matched by its
            // toString text against the SpectrumTypeCfg values.
            SpectrumTypeCfg spectrumType = null;
            SpectrumType spectrum = telemFrameDefn.getSpectrumType();
            if (spectrum != null) {
                spectrumType = SpectrumTypeCfg.fromValue(spectrum.toString());
            }

            // Dispatch is by runtime subtype, so a frame definition that is none of the three
            // subtypes produces no JAXB frame and is left out of the output.
            if (telemFrameDefn instanceof FixedFrameDefn) {
                FixedFrameDefn frameDefn = (FixedFrameDefn) telemFrameDefn;
                FixedFrame fixFrame = createFixedFrame(frameDefn);
                fixFrame.setSpectrumType(spectrumType);
                jaxBFrames.add(fixFrame);

            } else if (telemFrameDefn instanceof VarAsciiFrameDefn) {
                VarAsciiFrameDefn frameDefn = (VarAsciiFrameDefn) telemFrameDefn;
                VarAsciiFrame varFrame = createVarAsciiFrame(frameDefn);
                varFrame.setSpectrumType(spectrumType);
                jaxBFrames.add(varFrame);

            } else if (telemFrameDefn instanceof VarBinaryFrameDefn) {
                VarBinaryFrameDefn frameDefn = (VarBinaryFrameDefn) telemFrameDefn;
                VarBinaryFrame varFrame = createVarBinaryFrame(frameDefn);
                varFrame.setSpectrumType(spectrumType);
                jaxBFrames.add(varFrame);
            }
        }

        return instrumentCfg;
    }

    /**
     * Create jaxb range value.
     *
     * @param range the range.
     * @return the jaxb range value.
     */
    private static Range createRange(org.apache.commons.lang3.Range<Double> range) {

        // A null range gives null. Otherwise both bounds are rounded to three significant digits,
        // half up by MathContext's default, so 1234.5 becomes 1.23E+3 and 0.98765 becomes 0.988.
        Range jaxbRange = null;

        if (range != null) {
            jaxbRange = new Range();
            final MathContext context = new MathContext(3);
            jaxbRange.setMaxValue(
                    new BigDecimal(range.getMaximum().doubleValue(), context));
            jaxbRange.setMinValue(
                    new BigDecimal(range.getMinimum().doubleValue(), context));
        }

        return jaxbRange;
    }

    /**
     * Create jaxb fixed frame.
     *
     * @param frameDef the frame definition.
     * @return the jaxb fixed frame.
     */
    public static FixedFrame createFixedFrame(FixedFrameDefn frameDef) {

        // The header, frame rate, sensor groups and virtual groups are built in that order. Every
        // group in the sequence map is cast to FixedSensorGroup, so a group of another subtype
        // throws ClassCastException.
        FixedFrame jaxBFrame = new FixedFrame();

        jaxBFrame.setIdentifier(frameDef.getIdentifier());
        jaxBFrame.setType(frameDef.getFrameType());

        // Create and initialize frame header
        HeaderType header = new HeaderType();
        // The base is escaped from its UTF-8 bytes and written every time, so getHeaderBase has to
        // return a string. Serial and postfix are optional, and an empty string is treated like
        // null, leaving the element unset.
        String headerBase = frameDef.getHeaderBase();
        headerBase = InstrumentUtil.createEscapedString(headerBase.getBytes(StandardCharsets.UTF_8));
        header.setBase(headerBase);
        // Only the serial is stored unescaped; base and postfix both pass through
        // createEscapedString on their UTF-8 bytes.
        String headerSerial = frameDef.getHeaderSerial();
        if ((headerSerial != null) && (headerSerial.length() > 0)) {
            header.setSerialNumber(headerSerial);
        }
        String headerPost = frameDef.getHeaderPostfix();
        if ((headerPost != null) && (headerPost.length() > 0)) {
            headerPost = InstrumentUtil.createEscapedString(headerPost.getBytes(StandardCharsets.UTF_8));
            header.setPostfix(headerPost);
        }

        jaxBFrame.setHeader(header);

        // The rate is rounded to six significant digits, so 0.3333333 is written as 0.333333 and
        // 1234567 as 1.23457E+6.
        jaxBFrame.setFrameRate(new BigDecimal(frameDef.getFrameRate(), new MathContext(6)));
        jaxBFrame.setDescription(frameDef.getDescription());

        List<FixedSensorGroupCfg> jaxbFixedGroups = jaxBFrame.getSensorList();
        Map<Integer, Group> groupList = frameDef.getSensorGroupSequenceMap();
        for (Group group : groupList.values()) {
            FixedSensorGroupCfg jaxbGroup = createFixedSensorGroup((FixedSensorGroup) group);
            jaxbFixedGroups.add(jaxbGroup);
        }

        // Create and initialize virtual sensor groups list
        Map<Integer, VirtualGroup> virtualGroupList = frameDef.getVirtualGroupSequenceMap();
        // An empty virtual group map leaves the virtual group list element absent instead of
        // writing an empty wrapper.
        if (!virtualGroupList.isEmpty()) {

            VirtualGroupListType groupListType = new VirtualGroupListType();
            List<VirtualSensorGroupCfg> jaxbVirtualGroups = groupListType.getVirtualSensorGroup();
            for (VirtualGroup virtualGroup : virtualGroupList.values()) {
                VirtualSensorGroupCfg jaxbGroup = createVirtualSensorGroup(virtualGroup);
                jaxbVirtualGroups.add(jaxbGroup);
            }

            jaxBFrame.setVirtualGroupList(groupListType);
        }

        return jaxBFrame;
    }

    /**
     * Create jaxb ASCII frame.
     *
     * @param frameDef the frame definition.
     * @return the jaxb ASCII frame.
     */
    public static VarAsciiFrame createVarAsciiFrame(VarAsciiFrameDefn frameDef) {

        // Follows createFixedFrame for the header, rate and virtual groups, and adds the
        // frame-level field delimiter and terminator that variable ASCII frames carry.
        VarAsciiFrame jaxBFrame = new VarAsciiFrame();

        jaxBFrame.setIdentifier(frameDef.getIdentifier());
        jaxBFrame.setType(frameDef.getFrameType());

        // Create and initialize frame header
        HeaderType header = new HeaderType();
        // The header rules are the same as in the fixed frame: the base is required and escaped,
        // and an empty serial or postfix is omitted.
        String headerBase = frameDef.getHeaderBase();
        headerBase = InstrumentUtil.createEscapedString(headerBase.getBytes(StandardCharsets.UTF_8));
        header.setBase(headerBase);
        String headerSerial = frameDef.getHeaderSerial();
        if ((headerSerial != null) && (headerSerial.length() > 0)) {
            header.setSerialNumber(headerSerial);
        }
        String headerPost = frameDef.getHeaderPostfix();
        if ((headerPost != null) && (headerPost.length() > 0)) {
            headerPost = InstrumentUtil.createEscapedString(headerPost.getBytes(StandardCharsets.UTF_8));
            header.setPostfix(headerPost);
        }

        jaxBFrame.setHeader(header);

        jaxBFrame.setFrameRate(new BigDecimal(frameDef.getFrameRate(), new MathContext(6)));
        jaxBFrame.setDescription(frameDef.getDescription());

        // The delimiter is a single byte, wrapped in a one-element array for escaping; a null Byte
        // fails on unboxing, so the frame must define one. Sensors later compare their own
        // delimiter against this value in createSensorDelimiter.
        Byte delimiter = frameDef.getFieldDelimiter();
        String delimiterStr = InstrumentUtil.createEscapedString(new byte[] {delimiter});
        jaxBFrame.setFieldDelimiter(delimiterStr);

        // The terminator is handed to createEscapedString as returned, without the UTF-8
        // conversion used for the header strings.
        String terminator = InstrumentUtil.createEscapedString(frameDef.getTerminator());
        jaxBFrame.setTerminator(terminator);

        List<VarAsciiSensorGroupCfg> jaxbVarAsciiGroups = jaxBFrame.getSensorList();
        Map<Integer, Group> groupList = frameDef.getSensorGroupSequenceMap();
        for (Group group : groupList.values()) {
            // Each group must be a VarAsciiSensorGroup, and its sensors are expected to have this
            // frame as their grandparent, because createSensorDelimiter walks that parent chain.
            VarAsciiSensorGroupCfg jaxbGroup = createVarAsciiSensorGroup((VarAsciiSensorGroup) group);
            jaxbVarAsciiGroups.add(jaxbGroup);
        }

        // Create and initialize virtual sensor groups list
        Map<Integer, VirtualGroup> virtualGroupList = frameDef.getVirtualGroupSequenceMap();
        // As in the fixed frame, the virtual group wrapper is only created when at least one
        // virtual group exists.
        if (!virtualGroupList.isEmpty()) {

            VirtualGroupListType groupListType = new VirtualGroupListType();
            List<VirtualSensorGroupCfg> jaxbVirtualGroups = groupListType.getVirtualSensorGroup();
            for (VirtualGroup virtualGroup : virtualGroupList.values()) {
                VirtualSensorGroupCfg jaxbGroup = createVirtualSensorGroup(virtualGroup);
                jaxbVirtualGroups.add(jaxbGroup);
            }

            jaxBFrame.setVirtualGroupList(groupListType);
        }

        return jaxBFrame;
    }

    /**
     * Create jaxb binary frame.
     *
     * @param frameDef the frame definition.
     * @return the jaxb binary frame.
     */
    private static VarBinaryFrame createVarBinaryFrame(VarBinaryFrameDefn frameDef) {

        // Unlike the other two frames, this one writes no field delimiter and no virtual group
        // list; its sensor list mixes fixed and array groups in one sequence.
        VarBinaryFrame jaxBFrame = new VarBinaryFrame();

        jaxBFrame.setIdentifier(frameDef.getIdentifier());
        jaxBFrame.setType(frameDef.getFrameType());

        // Create and initialize frame header
        HeaderType header = new HeaderType();
        String headerBase = frameDef.getHeaderBase();
        headerBase = InstrumentUtil.createEscapedString(headerBase.getBytes(StandardCharsets.UTF_8));
        header.setBase(headerBase);
        String headerSerial = frameDef.getHeaderSerial();
        if ((headerSerial != null) && (headerSerial.length() > 0)) {
            header.setSerialNumber(headerSerial);
        }
        String headerPost = frameDef.getHeaderPostfix();
        if ((headerPost != null) && (headerPost.length() > 0)) {
            headerPost = InstrumentUtil.createEscapedString(headerPost.getBytes(StandardCharsets.UTF_8));
            header.setPostfix(headerPost);
        }

        jaxBFrame.setHeader(header);

        jaxBFrame.setFrameRate(new BigDecimal(frameDef.getFrameRate(), new MathContext(6)));
        jaxBFrame.setDescription(frameDef.getDescription());

        String terminator = InstrumentUtil.createEscapedString(frameDef.getTerminator());
        jaxBFrame.setTerminator(terminator);

        List<Serializable> jaxbGroups = jaxBFrame.getSensorList();

        // Fixed and array groups live in separate maps, so both are merged into a TreeMap keyed by
        // sequence number to interleave them in ascending order. Fixed groups at 1 and 3 with an
        // array group at 2 come out as 1, 2, 3. If both maps hold the same key, the array group
        // replaces the fixed one because it is put second.
        TreeMap<Integer, Object> elementList = new TreeMap<>();
        Map<Integer, Group> fixedGroupList = frameDef.getSensorGroupSequenceMap();
        elementList.putAll(fixedGroupList);
        Map<Integer, Group> arrayGroupList = frameDef.getArraySensorGroupSequenceMap();
        elementList.putAll(arrayGroupList);

        // Entries that are neither FixedSensorGroup nor ArraySensorGroup are skipped, and
        // instanceof also passes over null values.
        for (Object element : elementList.values()) {
            if (element instanceof FixedSensorGroup) {
                FixedSensorGroup group = (FixedSensorGroup) element;
                FixedSensorGroupCfg jaxbGroup = createFixedSensorGroup(group);
                jaxbGroups.add(jaxbGroup);

            } else if (element instanceof ArraySensorGroup) {
                ArraySensorGroup group = (ArraySensorGroup) element;
                ArraySensorGroupCfg jaxbGroup = createArraySensorGroup(group);
                jaxbGroups.add(jaxbGroup);
            }
        }

        return jaxBFrame;
    }

    /**
     * Create jaxb coefficient set.
     *
     * @param coefs the coefficient list.
     * @param sensorCoefs the sensor coefficient list.
     * @return the jaxb coefficient set.
     */
    private static CoefficientSetType createCoefficientSet(List<Coefficient> coefs,
            Collection<SensorCoefficient> sensorCoefs) {

        // Plain coefficients are added before sensor coefficients, so all value-carrying entries
        // come first in the output, each block in its source iteration order.
        CoefficientSetType coefficientSet = new CoefficientSetType();
        List<BaseCoefficient> coefficientList = coefficientSet.getCoefficientOrSensorCoefficient();

        // Collect serialized coefficients
        for (Coefficient coef : coefs) {
            CoefficientType coeff = new CoefficientType();
            coeff.setName(coef.getName());
            coeff.setValue(coef.getCoefficientValue());
            coeff.setDescription(coef.getDescription());

            coefficientList.add(coeff);
        }

        // A sensor coefficient refers to a sensor by identifier and carries no value of its own;
        // the identifier goes into sensorID.
        for (SensorCoefficient coef : sensorCoefs) {
            SensorCoefficientType coeff = new SensorCoefficientType();
            coeff.setSensorID(coef.getIdentifier());
            coeff.setName(coef.getName());
            coeff.setDescription(coef.getDescription());

            coefficientList.add(coeff);
        }

        return coefficientSet;
    }

    /**
     * Create data delimiter for the sensor.
     *
     * @param sensor the variable ASCII sensor object.
     * @return the sensor delimiter string value.
     */
    private static String createSensorDelimiter(VarAsciiSensor sensor) {

        // The escaped sensor delimiter is returned only when the sensor has one and it differs
        // from the frame's field delimiter; otherwise the result is null. With a frame delimiter
        // of ',' a sensor using ',' gets null, and a sensor using ';' gets the escaped form of
        // ';'.
        Byte sensorDelimiter = sensor.getDelimiter();

        // The casts assume the parent is a VarAsciiSensorGroup whose parent is a
        // VarAsciiFrameDefn. Any other parent throws ClassCastException, and a sensor with a null
        // parent throws NullPointerException on the second getParent call.
        VarAsciiSensorGroup sensorParent = (VarAsciiSensorGroup) sensor.getParent();
        VarAsciiFrameDefn sensorFrame = (VarAsciiFrameDefn) sensorParent.getParent();
        Byte frameDelimiter = sensorFrame.getFieldDelimiter();

        String strDelimiter = null;

        // Byte.equals compares values, so two distinct Byte objects holding the same byte count as
        // equal. A null frame delimiter never equals a set sensor delimiter.
        if ((sensorDelimiter != null) && !sensorDelimiter.equals(frameDelimiter)) {
            strDelimiter = InstrumentUtil.createEscapedString(new byte[] {sensorDelimiter});
        }

        return strDelimiter;
    }

    /**
     * Create jaxb variable ASCII sensor.
     *
     * @param sensor the instrument variable ASCII sensor object
     * @return the jaxb variable ASCII sensor.
     */
    private static VarAsciiSensorField createVarAsciiSensor(VarAsciiSensor sensor) {

        VarAsciiSensorField jaxBSensor = new VarAsciiSensorField();

        jaxBSensor.setIdentifier(sensor.getSensorId());
        jaxBSensor.setSequence(BigInteger.valueOf(sensor.getSequence()));

        // Null comes back whenever the sensor shares the frame's delimiter, so in that case the
        // field's delimiter is set to null.
        String delimiter = createSensorDelimiter(sensor);
        jaxBSensor.setDelimiter(delimiter);

        // Plot inversion is written only when true; a false value leaves the JAXB property unset
        // instead of writing false explicitly.
        if (sensor.getIsPlotInverted()) {
            jaxBSensor.setPlotInverted(Boolean.TRUE);
        }

        // The fit and the useable flag exclude each other in the output: a sensor with a fit gets
        // only the fit, and only a sensor without one records getIsUseable.
        BaseFitType baseFitType = sensor.getBaseFitType();
        if (baseFitType != null) {

            Fit fit = createFit(baseFitType);
            jaxBSensor.setFit(fit);

        } else {
            jaxBSensor.setIsUseable(sensor.getIsUseable());
        }

        return jaxBSensor;
    }

    /**
     * Create jaxb variable ASCII sensor date/time.
     *
     * @param dateTime the instrument variable ASCII sensor date/time object
     * @return the jaxb variable ASCII sensor date/time.
     */
    private static VarAsciiDateTimeField createVarAsciiDateTime(VarAsciiDateTime dateTime) {

        // Date/time fields carry no plot-inversion or useable flag; they record only identity,
        // sequence, delimiter and an optional time fit.
        VarAsciiDateTimeField jaxBDateTime = new VarAsciiDateTimeField();

        jaxBDateTime.setIdentifier(dateTime.getSensorId());
        jaxBDateTime.setSequence(BigInteger.valueOf(dateTime.getSequence()));

        // A VarAsciiDateTime is accepted where a VarAsciiSensor is expected, so it is a subtype
        // and follows the same parent-chain and delimiter rules.
        String delimiter = createSensorDelimiter(dateTime);
        jaxBDateTime.setDelimiter(delimiter);

        BaseFitType baseFitType = dateTime.getBaseFitType();
        if (baseFitType != null) {

            // A date/time sensor's fit must be a BaseTimeFitType; any other fit type throws
            // ClassCastException here.
            BaseTimeFitType baseTimeFit = (BaseTimeFitType) baseFitType;
            TimeFit timeFit = createTimeFit(baseTimeFit);

            jaxBDateTime.setTimeFit(timeFit);
        }

        return jaxBDateTime;
    }

    /**
     * Create jaxb variable ASCII sensor group.
     *
     * @param group the instrument variable ASCII sensor group object
     * @return the jaxb variable ASCII sensor group.
     */
    private static VarAsciiSensorGroupCfg createVarAsciiSensorGroup(VarAsciiSensorGroup group) {

        // Sensor fields and date/time fields share one list, filled in the iteration order of the
        // group's sensor sequence map.
        VarAsciiSensorGroupCfg jaxBGroup = new VarAsciiSensorGroupCfg();
        List<Serializable> sensorFields = jaxBGroup.getSensorFieldOrDateTimeField();

        // The data type is matched by its enum constant name, unlike the toString text used in
        // createAsciiData; the two agree only when DataType's toString returns the name.
        AsciiDataTypes dataType = AsciiDataTypes.fromValue(group.getDataType().name());

        // set general group variables
        jaxBGroup.setName(group.getName());
        jaxBGroup.setDescription(group.getDescription());
        jaxBGroup.setData(dataType);
        jaxBGroup.setType(group.getGroupType());
        jaxBGroup.setUnits(group.getUnits());

        // Precision and range are optional and stay unset when the group has none; the same holds
        // in the fixed and array group builders.
        Integer sensorPrecision = group.getSensorPrecision();
        if (sensorPrecision != null) {
            jaxBGroup.setPrecision(BigInteger.valueOf(sensorPrecision));
        }

        org.apache.commons.lang3.Range<Double> range = group.getRange();
        if (range != null) {
            jaxBGroup.setRange(createRange(range));
        }

        Map<Integer, Sensor> sensorList = group.getSensorSequenceMap();
        for (Sensor sensor : sensorList.values()) {

            // The date/time test must come first, because a VarAsciiDateTime is also a
            // VarAsciiSensor. Every other sensor is cast to VarAsciiSensor, so a sensor of an
            // unrelated type throws ClassCastException.
            if (sensor instanceof VarAsciiDateTime) {
                VarAsciiDateTime varDateTime = (VarAsciiDateTime) sensor;
                sensorFields.add(createVarAsciiDateTime(varDateTime));

            } else {
                VarAsciiSensor varSensor = (VarAsciiSensor) sensor;
                sensorFields.add(createVarAsciiSensor(varSensor));
            }
        }

        return jaxBGroup;
    }

    /**
     * Create ASCII data object
     *
     * @param dataType the sensor data type.
     * @param numBytes the number of bytes to read.
     * @return the JAXB ASCII data object.
     */
    private static AsciiData createAsciiData(DataType dataType, int numBytes) {

        // The length comes from the type's text when that text parses as an integer, and falls
        // back to numBytes otherwise. A type whose text is all digits therefore sets its own
        // length whatever the group's data length is.
        AsciiData data = new AsciiData();

        try {
            data.setLength(new BigInteger(dataType.toString()));

        } catch (NumberFormatException nfEx) {
            data.setLength(BigInteger.valueOf(numBytes));
        }

        AsciiDataTypes asciiType;
        // The same text is then matched against AsciiDataTypes, so it must name a valid ASCII
        // type.
        asciiType = AsciiDataTypes.fromValue(dataType.toString());
        data.setType(asciiType);

        return data;
    }

    /**
     * Create binary data.
     *
     * @param dataType the binary data type.
     * @param numBytes the number of bytes to read.
     * @return the jaxb binary data object.
     */
    private static BinaryIntegerData createBinaryData(DataType dataType, int numBytes) {

        // Uses the same length rule as createAsciiData, but the parsed BigInteger is narrowed with
        // intValue, which keeps only the low 32 bits of a value too large for an int.
        BinaryIntegerData data = new BinaryIntegerData();

        try {
            data.setLength(new BigInteger(dataType.toString()).intValue());

        } catch (NumberFormatException nfEx) {
            data.setLength(numBytes);
        }

        BinaryIntegerType binaryType;
        // The type text must match a BinaryIntegerType value. The group builders only call this
        // for binary types other than BD and BF.
        binaryType = BinaryIntegerType.fromValue(dataType.toString());
        data.setType(binaryType);

        return data;
    }

    /**
     * Create fit object.
     *
     * @param baseFitType the fit object.
     * @return the jaxb fit object.
     */
    private static Fit createFit(BaseFitType baseFitType) {

        // The fit records its class name, and a coefficient set is attached only when at least one
        // plain or sensor coefficient exists; with both empty, the fit has no coefficient set
        // element.
        Fit fit = new Fit();
        fit.setType(baseFitType.getClassName());

        List<Coefficient> coefs = baseFitType.getCoefficients();

        // Sensor coefficients are held in a map, so only its values are passed on and the keys are
        // not written.
        Collection<SensorCoefficient> sensorCoefs = baseFitType.getSensorCoefficients().values();

        if ((coefs.size() > 0) || (sensorCoefs.size() > 0)) {
            fit.setCoefficientSet(createCoefficientSet(coefs, sensorCoefs));
        }

        return fit;
    }

    /**
     * Create custom time zone ID.
     *
     * @param timeZone the time zone object.
     * @return the time zone ID string.
     */
    public static String createCustomTimeZoneID(TimeZone timeZone) {

        // The offset is the zone's raw offset in milliseconds, without any DST savings. For
        // example, a raw offset of 19,800,000 gives 19,800,000 / 3,600,000 = 5 hours and
        // (19,800,000 / 60,000) % 60 = 30 minutes, which formats as "UTC+05:30". An offset of
        // -10,800,000 gives "UTC-03:00". Math.abs keeps both number fields non-negative, so only
        // the first argument carries the sign.
        int offset = timeZone.getRawOffset();
        // Integer division drops any seconds in the offset, so an offset of 5 hours, 30 minutes
        // and 45 seconds still formats as UTC+05:30.
        String zoneID = String.format(TZONE_ID_FORMAT,
                offset >= 0 ? "+" : "-",
                Math.abs(offset) / MSEC_DAY,
                (Math.abs(offset) / MSEC_MIN) % 60);

        return zoneID;
    }

    /**
     * Create jaxb time fit object.
     *
     * @param baseFitType the base time fit object.
     * @return the jaxb time fit object.
     */
    private static TimeFit createTimeFit(BaseTimeFitType baseFitType) {

        // The time zone is reduced to a fixed-offset ID built from its raw offset, so the zone
        // name and any daylight-saving rules are lost. A zone at UTC+01:00 that observes summer
        // time is written as UTC+01:00 all year.
        TimeFit timeFit = new TimeFit();
        timeFit.setType(baseFitType.getClassName());

        String zoneID = createCustomTimeZoneID(baseFitType.getTimeZone());
        timeFit.setTimeZone(zoneID);

        return timeFit;
    }

    /**
     * Create fixed sensor field.
     *
     * @param sensor the fixed sensor object.
     * @return the fixed sensor field object.
     */
    private static FixedSensorField createFixedSensor(FixedSensor sensor) {

        // Has the same shape as the variable ASCII sensor field minus the delimiter: plot
        // inversion is written only when true, and the field gets either a fit or the useable
        // flag.
        FixedSensorField jaxBSensor = new FixedSensorField();

        jaxBSensor.setIdentifier(sensor.getSensorId());
        jaxBSensor.setSequence(BigInteger.valueOf(sensor.getSequence()));

        if (sensor.getIsPlotInverted()) {
            jaxBSensor.setPlotInverted(Boolean.TRUE);
        }

        BaseFitType baseFitType = sensor.getBaseFitType();
        if (baseFitType != null) {

            Fit fit = createFit(baseFitType);
            jaxBSensor.setFit(fit);

        } else {
            jaxBSensor.setIsUseable(sensor.getIsUseable());
        }

        return jaxBSensor;
    }

    /**
     * Create fixed sensor group.
     *
     * @param group the fixed sensor group object.
     * @return the jaxb fixed sensor group.
     */
    private static FixedSensorGroupCfg createFixedSensorGroup(FixedSensorGroup group) {

        // Sets the group's descriptive fields and optional precision and range, then one data
        // element chosen by data type, then one field per sensor.
        FixedSensorGroupCfg jaxBGroup = new FixedSensorGroupCfg();
        List<FixedSensorField> sensorFields = jaxBGroup.getSensorField();

        // set general group variables
        jaxBGroup.setName(group.getName());
        jaxBGroup.setDescription(group.getDescription());
        jaxBGroup.setType(group.getGroupType());
        jaxBGroup.setUnits(group.getUnits());

        Integer sensorPrecision = group.getSensorPrecision();
        if (sensorPrecision != null) {
            jaxBGroup.setPrecision(BigInteger.valueOf(sensorPrecision));
        }

        org.apache.commons.lang3.Range<Double> range = group.getRange();
        if (range != null) {
            jaxBGroup.setRange(createRange(range));
        }

        DataType dataType = group.getDataType();
        // Binary types BD and BF map to the floating-point data element by their text. Every other
        // binary type becomes integer data with a length, and non-binary types become ASCII data
        // with a length. Each branch sets a different JAXB property, so exactly one data element
        // is written.
        if (dataType.isBinary()) {

            String type = dataType.toString();
            if (type.equals("BD") || type.equals("BF")) {
                BinaryFloatingPointData binaryType;
                binaryType = BinaryFloatingPointData.fromValue(type);
                jaxBGroup.setBinaryFloatingPointData(binaryType);

            } else {

                // getDataLength is only the fallback length, used when the type's text is not
                // itself a number.
                BinaryIntegerData data = createBinaryData(dataType, group.getDataLength());
                jaxBGroup.setBinaryIntegerData(data);
            }

        } else {
            AsciiData data = createAsciiData(dataType, group.getDataLength());
            jaxBGroup.setASCIIData(data);
        }

        // Add sensors to group
        Map<Integer, Sensor> sensorList = group.getSensorSequenceMap();
        for (Sensor sensor : sensorList.values()) {

            // Every sensor in a fixed group is cast to FixedSensor; another sensor type throws
            // ClassCastException.
            FixedSensor fixSensor = (FixedSensor) sensor;
            sensorFields.add(createFixedSensor(fixSensor));
        }

        return jaxBGroup;
    }

    /**
     * Create array sensor field.
     *
     * @param sensor the array sensor object.
     * @return the jaxb array sensor object.
     */
    private static ArraySensorField createArraySensor(ArraySensor sensor) {

        // Array fields have no plot-inversion flag. Besides their own sequence they store, as
        // refSequence, the number from getArrayLengthSequenceNumber, and they follow the same
        // fit-or-useable rule as the other sensor fields.
        ArraySensorField jaxBSensor = new ArraySensorField();

        jaxBSensor.setIdentifier(sensor.getSensorId());
        jaxBSensor.setSequence(BigInteger.valueOf(sensor.getSequence()));
        jaxBSensor.setRefSequence(BigInteger.valueOf(sensor.getArrayLengthSequenceNumber()));

        BaseFitType baseFitType = sensor.getBaseFitType();
        if (baseFitType != null) {

            Fit fit = createFit(baseFitType);
            jaxBSensor.setFit(fit);

        } else {
            jaxBSensor.setIsUseable(sensor.getIsUseable());
        }

        return jaxBSensor;
    }

    /**
     * Create array sensor group.
     *
     * @param group the array sensor group object.
     * @return the jaxb array sensor group.
     */
    private static ArraySensorGroupCfg createArraySensorGroup(ArraySensorGroup group) {

        ArraySensorGroupCfg jaxBGroup = new ArraySensorGroupCfg();

        // set general group variables
        jaxBGroup.setName(group.getName());
        // Descriptive fields, precision and range are handled as in createFixedSensorGroup.
        jaxBGroup.setDescription(group.getDescription());
        jaxBGroup.setType(group.getGroupType());
        jaxBGroup.setUnits(group.getUnits());

        Integer sensorPrecision = group.getSensorPrecision();
        if (sensorPrecision != null) {
            jaxBGroup.setPrecision(BigInteger.valueOf(sensorPrecision));
        }

        org.apache.commons.lang3.Range<Double> range = group.getRange();
        if (range != null) {
            jaxBGroup.setRange(createRange(range));
        }

        DataType dataType = group.getDataType();
        // A data element is set only for binary data types; BD and BF take the floating-point
        // path, and other binary types get integer data with a length.
        if (dataType.isBinary()) {

            String type = dataType.toString();
            if (type.equals("BD") || type.equals("BF")) {
                BinaryFloatingPointData binaryType;
                binaryType = BinaryFloatingPointData.fromValue(type);
                jaxBGroup.setBinaryFloatingPointData(binaryType);

            } else {

                BinaryIntegerData data = createBinaryData(dataType, group.getDataLength());
                jaxBGroup.setBinaryIntegerData(data);
            }
        }

        // Add sensors to group
        Map<Integer, Sensor> sensorList = group.getSensorSequenceMap();
        for (Sensor sensor : sensorList.values()) {

            // Each sensor is cast to ArraySensor, so another sensor type throws
            // ClassCastException.
            ArraySensor arraySensor = (ArraySensor) sensor;
            jaxBGroup.setSensorField(createArraySensor(arraySensor));
        }

        return jaxBGroup;
    }

    /**
     * Create virtual sensor field.
     *
     * @param sensor the virtual sensor object.
     * @return the jaxb virtual sensor field.
     */
    private static VirtualSensorField createVirtualSensor(VirtualSensor sensor) {

        // Virtual fields carry no fit and no useable flag; their value is described by a
        // derivation, whose variables are read without a null branch, so getBaseDerivation must
        // return one.
        VirtualSensorField jaxBSensor = new VirtualSensorField();

        jaxBSensor.setIdentifier(sensor.getSensorId());
        jaxBSensor.setSequence(BigInteger.valueOf(sensor.getSequence()));
        if (sensor.getIsPlotInverted()) {
            jaxBSensor.setPlotInverted(Boolean.TRUE);
        }

        BaseDerivation baseDerivation = sensor.getBaseDerivation();

        // Constant variables are added before sensor variables, so the variable set lists all
        // constants first, each block in its map's iteration order.
        VariableSetType variableSet = new VariableSetType();
        List<BaseVariableType> varList = variableSet.getVariableList();

        //Collect constant variables
        for (ConstantVariable constVariable : baseDerivation.getConstantVariables().values()) {

            ConstantVariableType constVarType = new ConstantVariableType();
            constVarType.setName(constVariable.getName());
            constVarType.setValue(constVariable.getConstantValue());

            varList.add(constVarType);
        }

        // Collect sensor variables
        for (SensorVariable sensorVariable : baseDerivation.getSensorVariables().values()) {

            // A sensor variable stores a name and the referenced sensor's ID, with no value of its
            // own.
            SensorVariableType sensorVarType = new SensorVariableType();
            sensorVarType.setName(sensorVariable.getName());
            sensorVarType.setSensorID(sensorVariable.getSensorID());

            varList.add(sensorVarType);
        }

        // The derivation is identified by class name, and its variable set is attached every time,
        // even when both variable maps are empty.
        DerivationType derivationType = new DerivationType();
        derivationType.setClassName(baseDerivation.getClassName());
        derivationType.setVariableSet(variableSet);

        jaxBSensor.setDerivation(derivationType);

        return jaxBSensor;
    }

    /**
     * Create virtual sensor group.
     *
     * @param group the virtual sensor group object.
     * @return the jaxb virtual sensor group.
     */
    private static VirtualSensorGroupCfg createVirtualSensorGroup(VirtualGroup group) {

        // Virtual groups write only name, type and units, with no description, precision, range or
        // data element; their fields follow the iteration order of the group's sensor sequence
        // map.
        VirtualSensorGroupCfg jaxBGroup = new VirtualSensorGroupCfg();
        List<VirtualSensorField> sensorFields = jaxBGroup.getVirtualSensorField();

        jaxBGroup.setName(group.getName());
        jaxBGroup.setType(group.getGroupType());
        jaxBGroup.setUnits(group.getUnits());

        Map<Integer, VirtualSensor> sensorList = group.getSensorSequenceMap();
        for (VirtualSensor virtualSensor : sensorList.values()) {
            sensorFields.add(createVirtualSensor(virtualSensor));
        }

        return jaxBGroup;
    }
}
