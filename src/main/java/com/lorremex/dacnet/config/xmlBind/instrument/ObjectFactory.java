/*
 * Registers the bindable classes of the instrument configuration package with JAXB. A JAXB context
 * uses the no-argument factory methods to build each bound type, and the element-declaration
 * methods to map named XML elements onto Java types. The three QName constants fix the namespace
 * and local name of those elements, pairing the instrument namespace with InstrumentCfg and the
 * XInclude namespace with FallbackType and IncludeType. The factory keeps no state; each call
 * returns a fresh object.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * The registry annotation is what lets a JAXB context built on this package find the element
 * declarations below.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The unmarshaller matches this name for the top-level instrument element; its namespace and
     * local part must equal those in the createInstrument annotation, or marshalled output and
     * parsed input would disagree.
     */
    private final static QName _Instrument_QNAME = new QName("http://www.lorremex.com/instrument", "Instrument");
    /**
     * The fallback and include names use the W3C XInclude namespace rather than the instrument
     * one, so those elements in a document bind into FallbackType and IncludeType objects.
     */
    private final static QName _Fallback_QNAME = new QName("http://www.w3.org/2001/XInclude", "fallback");
    private final static QName _Include_QNAME = new QName("http://www.w3.org/2001/XInclude", "include");

    /**
     * JAXB instantiates the registry reflectively, so a public no-argument constructor is
     * required.
     */
    public ObjectFactory() {
    }
    
    /**
     * Each create method returns a new object with every field unset; on SciencePackageCfg, for
     * example, the list fields stay null until their getter first creates an empty ArrayList.
     */
    public SciencePackageCfg createSciencePackageCfg() {
        return new SciencePackageCfg();
    }

    public InstrumentCfg createInstrumentCfg() {
        return new InstrumentCfg();
    }

    public VirtualSensorField createVirtualSensorField() {
        return new VirtualSensorField();
    }

    public FixedSensorGroupCfg createFixedSensorGroupCfg() {
        return new FixedSensorGroupCfg();
    }

    public ControlInterface createControlInterface() {
        return new ControlInterface();
    }

    public AsciiTimeStampField createAsciiTimeStampField() {
        return new AsciiTimeStampField();
    }

    public VarAsciiDateTimeField createVarAsciiDateTimeField() {
        return new VarAsciiDateTimeField();
    }

    public VarAsciiFrame createVarAsciiFrame() {
        return new VarAsciiFrame();
    }

    public VarAsciiSensorGroupCfg createVarAsciiSensorGroupCfg() {
        return new VarAsciiSensorGroupCfg();
    }

    public DerivationType createDerivationType() {
        return new DerivationType();
    }

    public Fit createFit() {
        return new Fit();
    }

    public VarAsciiSensorField createVarAsciiSensorField() {
        return new VarAsciiSensorField();
    }

    public BaseVariableType createBaseVariableType() {
        return new BaseVariableType();
    }

    public VarBinaryFrame createVarBinaryFrame() {
        return new VarBinaryFrame();
    }

    public AsciiData createAsciiData() {
        return new AsciiData();
    }

    public TimeFit createTimeFit() {
        return new TimeFit();
    }

    public CoefficientType createCoefficientType() {
        return new CoefficientType();
    }

    public FixedFrame createFixedFrame() {
        return new FixedFrame();
    }

    public VirtualSensorGroupCfg createVirtualSensorGroupCfg() {
        return new VirtualSensorGroupCfg();
    }

    public ArraySensorField createArraySensorField() {
        return new ArraySensorField();
    }

    public HeaderType createHeaderType() {
        return new HeaderType();
    }

    public VirtualGroupListType createVirtualGroupListType() {
        return new VirtualGroupListType();
    }

    public BinaryIntegerData createBinaryIntegerData() {
        return new BinaryIntegerData();
    }

    public VariableSetType createVariableSetType() {
        return new VariableSetType();
    }

    public BinaryTimeStampField createBinaryTimeStampField() {
        return new BinaryTimeStampField();
    }

    public Range createRange() {
        return new Range();
    }

    public ArraySensorGroupCfg createArraySensorGroupCfg() {
        return new ArraySensorGroupCfg();
    }

    public SensorVariableType createSensorVariableType() {
        return new SensorVariableType();
    }

    public SensorCoefficientType createSensorCoefficientType() {
        return new SensorCoefficientType();
    }

    public BaseFixedFrame createBaseFixedFrame() {
        return new BaseFixedFrame();
    }

    public CoefficientSetType createCoefficientSetType() {
        return new CoefficientSetType();
    }

    public SerialDeviceSettings createSerialDeviceSettings() {
        return new SerialDeviceSettings();
    }

    public SensorGroupOffset createSensorGroupOffset() {
        return new SensorGroupOffset();
    }

    public VerticalOffsetCfg createVerticalOffsetCfg() {
        return new VerticalOffsetCfg();
    }

    public EndPoint createEndPoint() {
        return new EndPoint();
    }

    public FixedSensorField createFixedSensorField() {
        return new FixedSensorField();
    }

    public ConstantVariableType createConstantVariableType() {
        return new ConstantVariableType();
    }

    public SensorOffset createSensorOffset() {
        return new SensorOffset();
    }

    public BaseAsciiFrame createBaseAsciiFrame() {
        return new BaseAsciiFrame();
    }

    public IncludeType createIncludeType() {
        return new IncludeType();
    }

    public FallbackType createFallbackType() {
        return new FallbackType();
    }

    @XmlElementDecl(namespace = "http://www.lorremex.com/instrument", name = "Instrument")
    public JAXBElement<InstrumentCfg> createInstrument(InstrumentCfg value) {
        // The third argument is the scope; null declares a global element, which can stand as a
        // document root. Marshalling the returned wrapper writes the value under the name held in
        // _Instrument_QNAME.
        return new JAXBElement<InstrumentCfg>(_Instrument_QNAME, InstrumentCfg.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.w3.org/2001/XInclude", name = "fallback")
    public JAXBElement<FallbackType> createFallback(FallbackType value) {
        // Wraps the value under the XInclude fallback name so it can be marshalled as a standalone
        // element.
        return new JAXBElement<FallbackType>(_Fallback_QNAME, FallbackType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.w3.org/2001/XInclude", name = "include")
    public JAXBElement<IncludeType> createInclude(IncludeType value) {
        return new JAXBElement<IncludeType>(_Include_QNAME, IncludeType.class, null, value);
    }

    /**
     * Unlike the three methods above, this declaration builds an InstrumentPackageCfg from the
     * given SciencePackageCfg instead of wrapping it in a JAXBElement, and its element name is
     * written inline rather than taken from a QName constant.
     */
    @XmlElementDecl(namespace = "http://www.lorremex.com/instrument", name = "InstrumentPackage")
    public InstrumentPackageCfg createInstrumentPackageCfg(SciencePackageCfg value) {
        return new InstrumentPackageCfg(value);
    }
}
