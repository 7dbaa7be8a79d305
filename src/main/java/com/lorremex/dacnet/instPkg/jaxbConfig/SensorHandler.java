/*
 * Converts JAXB-bound instrument configuration into runtime sensor groups and sensors for array,
 * fixed, variable-ASCII and virtual frames. Each public group builder reads the group-wide
 * settings (range, precision, units, data type, data length) through small helpers. Those helpers
 * turn unset values into null, an empty string or zero. The builder then creates one sensor per
 * configured field through a private builder that reads the same group settings again, so every
 * sensor carries its group's values. Fits become BaseFitType or BaseTimeFitType objects, and
 * virtual sensors get a BaseDerivation. The validateFitTypes overloads only pass each fit's type
 * through FitTypeFactory and build nothing that is kept.
 */
package com.lorremex.dacnet.instPkg.jaxbConfig;

import com.lorremex.dacnet.config.xmlBind.instrument.ArraySensorField;
import com.lorremex.dacnet.config.xmlBind.instrument.ArraySensorGroupCfg;
import com.lorremex.dacnet.config.xmlBind.instrument.AsciiDataTypes;
import com.lorremex.dacnet.config.xmlBind.instrument.BaseCoefficient;
import com.lorremex.dacnet.config.xmlBind.instrument.BaseVariableType;
import com.lorremex.dacnet.config.xmlBind.instrument.BinaryFloatingPointData;
import com.lorremex.dacnet.config.xmlBind.instrument.BinaryIntegerType;
import com.lorremex.dacnet.config.xmlBind.instrument.CoefficientSetType;
import com.lorremex.dacnet.config.xmlBind.instrument.CoefficientType;
import com.lorremex.dacnet.config.xmlBind.instrument.ConstantVariableType;
import com.lorremex.dacnet.config.xmlBind.instrument.DerivationType;
import com.lorremex.dacnet.config.xmlBind.instrument.Fit;
import com.lorremex.dacnet.config.xmlBind.instrument.FixedSensorField;
import com.lorremex.dacnet.config.xmlBind.instrument.FixedSensorGroupCfg;
import com.lorremex.dacnet.config.xmlBind.instrument.PlotColour;
import com.lorremex.dacnet.config.xmlBind.instrument.SensorCoefficientType;
import com.lorremex.dacnet.config.xmlBind.instrument.SensorVariableType;
import com.lorremex.dacnet.config.xmlBind.instrument.TimeFit;
import com.lorremex.dacnet.config.xmlBind.instrument.VarAsciiDateTimeField;
import com.lorremex.dacnet.config.xmlBind.instrument.VarAsciiFrame;
import com.lorremex.dacnet.config.xmlBind.instrument.VarAsciiSensorField;
import com.lorremex.dacnet.config.xmlBind.instrument.VarAsciiSensorGroupCfg;
import com.lorremex.dacnet.config.xmlBind.instrument.VirtualSensorField;
import com.lorremex.dacnet.config.xmlBind.instrument.VirtualSensorGroupCfg;
import com.lorremex.dacnet.dataProc.BaseFitType;
import com.lorremex.dacnet.dataProc.BaseTimeFitType;
import com.lorremex.dacnet.dataProc.FitTypeFactory;
import com.lorremex.dacnet.derivation.BaseDerivation;
import com.lorremex.dacnet.instPkg.SensorPlotColour;
import com.lorremex.dacnet.instPkg.frame.sensor.ArraySensor;
import com.lorremex.dacnet.instPkg.frame.sensor.ArraySensorGroup;
import com.lorremex.dacnet.instPkg.frame.sensor.Coefficient;
import com.lorremex.dacnet.instPkg.frame.sensor.ConstantVariable;
import com.lorremex.dacnet.instPkg.frame.sensor.DataType;
import com.lorremex.dacnet.instPkg.frame.sensor.FixedSensor;
import com.lorremex.dacnet.instPkg.frame.sensor.FixedSensorGroup;
import com.lorremex.dacnet.instPkg.frame.sensor.SensorCoefficient;
import com.lorremex.dacnet.instPkg.frame.sensor.SensorVariable;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiDateTime;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiSensor;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiSensorGroup;
import com.lorremex.dacnet.instPkg.frame.sensor.VirtualSensor;
import com.lorremex.dacnet.instPkg.frame.sensor.VirtualSensorGroup;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.InstrumentUtil;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.Range;

/**
 * Stateless holder of static builders; its only fields are the two byte-width constants, so calls
 * can come in any order from any thread without sharing data.
 */
public class SensorHandler
{
   /**
    * Byte width returned by getDataLength when the floating-point type string equals DataType.BF's
    * text.
    */
   private static final int BIN_FLOAT_LEN = 4;
   /**
    * Byte width returned by getDataLength for any other floating-point type string.
    */
   private static final int BIN_DOUBLE_LEN = 8;
   
   /**
    * Private so the class is never instantiated; every member is static.
    */
   private SensorHandler()
   {
      
   }
   
   /**
    * An array group holds exactly one sensor, built from the group's single sensor field. The
    * group-level values computed here are computed again inside createArraySensor, so the group
    * and its sensor end up with matching units, range, precision, type and length.
    */
   public static ArraySensorGroup createArraySensorGroup(ArraySensorGroupCfg sensorGroupCfg) throws DacnetException
   {
      Integer precision = getPercision(sensorGroupCfg.isSetPrecision(),
            sensorGroupCfg.getPrecision());
      // Null when no range is configured; units fall back to an empty string and precision to null
      // in the same way.
      Range<Double> range = getRange(sensorGroupCfg.isSetRange(), sensorGroupCfg.getRange());
      String units = getUnits(sensorGroupCfg.isSetUnits(), sensorGroupCfg.getUnits());
      String dataType = getDataType(sensorGroupCfg);
      // Depends on dataType, so it must follow getDataType; for a floating-point group the width
      // is chosen by comparing this string.
      int dataLength = getDataLength(sensorGroupCfg, dataType);
      ArraySensorGroup sensorGroup = new ArraySensorGroup();
      sensorGroup.setName(sensorGroupCfg.getName());
      sensorGroup.setGroupType(sensorGroupCfg.getType());
      sensorGroup.setUnits(units);
      sensorGroup.setDataType(dataType);
      sensorGroup.setDataLength(dataLength);
      sensorGroup.setRange(range);
      sensorGroup.setSensorPrecision(precision);
      // Description is copied only when present, so an unset description leaves whatever default
      // ArraySensorGroup has.
      if(sensorGroupCfg.isSetDescription()){
         sensorGroup.setDescription(sensorGroupCfg.getDescription());
      }
      ArraySensorField sensorField = sensorGroupCfg.getSensorField();
      ArraySensor sensor = createArraySensor(sensorGroupCfg, sensorField);
      sensorGroup.addSensor(sensor);
      return sensorGroup;
   }
   
   /**
    * Public so a caller can build the array sensor on its own. It repeats the group lookups rather
    * than taking them from an existing group, so each call yields fresh Range objects.
    */
   public static ArraySensor createArraySensor(ArraySensorGroupCfg sensorGroupCfg,
         ArraySensorField sensorField) throws DacnetException
   {
      ArraySensor sensor = new ArraySensor();
      Integer precision = getPercision(sensorGroupCfg.isSetPrecision(),
            sensorGroupCfg.getPrecision());
      Range<Double> range = getRange(sensorGroupCfg.isSetRange(), sensorGroupCfg.getRange());
      String units = getUnits(sensorGroupCfg.isSetUnits(), sensorGroupCfg.getUnits());
      String dataType = getDataType(sensorGroupCfg);
      int dataLength = getDataLength(sensorGroupCfg, dataType);
      sensor.setSensorId(sensorField.getIdentifier());
      sensor.setSensorType(sensorGroupCfg.getType());
      sensor.setSequence(sensorField.getSequence().intValue());
      sensor.setPlotColour(getPlotColour(sensorField.getPlotColour()));
      // The reference sequence names the field whose value gives the array's length at read time.
      // intValue keeps only the low 32 bits of the BigInteger.
      sensor.setArrayLengthSequenceNumber(sensorField.getRefSequence().intValue());
      sensor.setDataType(dataType);
      sensor.setNumBytes(dataLength);
      sensor.setUnits(units);
      sensor.setRange(range);
      sensor.setSensorPrecision(precision);
      Fit fit = sensorField.getFit();
      // With a fit, the usable flag is left untouched. Without one, it is true only when the field
      // sets it explicitly to true; an absent flag counts as false.
      if(fit != null){
         BaseFitType basefitType = createBaseFitType(fit);
         sensor.setBaseFitType(basefitType);
      }else{
         sensor.setIsUseable(sensorField.isSetIsUseable() && sensorField.isIsUseable());
      }
      
      return sensor;
   }

   /**
    * Builds one FixedSensor per configured field, in list order. An empty field list yields a
    * group with no sensors.
    */
   public static FixedSensorGroup createFixedSensorGroup(FixedSensorGroupCfg sensorGroupCfg)
         throws DacnetException
   {
         // Unlike the array case, a fixed group may also be ASCII. Its type string then comes from
         // the ASCII element, and its length from that element's declared length.
         String dataType = getDataType(sensorGroupCfg);
         int dataLength = getDataLength(sensorGroupCfg, dataType);
         Range<Double> range = getRange(sensorGroupCfg.isSetRange(), sensorGroupCfg.getRange());
         Integer percision = getPercision(sensorGroupCfg.isSetPrecision(),
               sensorGroupCfg.getPrecision());
         String units = getUnits(sensorGroupCfg.isSetUnits(), sensorGroupCfg.getUnits());
         FixedSensorGroup sensorGroup = new FixedSensorGroup();
         sensorGroup.setName(sensorGroupCfg.getName());
         sensorGroup.setGroupType(sensorGroupCfg.getType());
         sensorGroup.setUnits(units);
         sensorGroup.setDataType(dataType);
         sensorGroup.setDataLength(dataLength);
         sensorGroup.setRange(range);
         sensorGroup.setSensorPrecision(percision);
         if(sensorGroupCfg.isSetDescription()){
            sensorGroup.setDescription(sensorGroupCfg.getDescription());
         }
         List<FixedSensorField> sensorFields = sensorGroupCfg.getSensorField();
         for(FixedSensorField sensorField: sensorFields){
            FixedSensor sensor = createFixedSensor(sensorGroupCfg, sensorField);
            sensorGroup.addSensor(sensor);
         }
         
         return sensorGroup;
   }
   
   /**
    * The frame is needed only for its field delimiter, which every sensor without its own
    * delimiter inherits. There is no data length here because variable-ASCII fields are split on
    * delimiters rather than read at fixed widths.
    */
   public static VarAsciiSensorGroup createVarAsciiSensorGroup(VarAsciiFrame varFrame, VarAsciiSensorGroupCfg sensorGroupCfg)
         throws DacnetException
   {
         Range<Double> range = getRange(sensorGroupCfg.isSetRange(), sensorGroupCfg.getRange());
         Integer percision = getPercision(sensorGroupCfg.isSetPrecision(),
               sensorGroupCfg.getPrecision());
         String units = getUnits(sensorGroupCfg.isSetUnits(), sensorGroupCfg.getUnits());
         // All sensors in the group share this ASCII type. asciiType.value() is the string stored
         // on both the group and each sensor.
         AsciiDataTypes asciiType = sensorGroupCfg.getData();
         VarAsciiSensorGroup sensorGroup = new VarAsciiSensorGroup();
         sensorGroup.setName(sensorGroupCfg.getName());
         sensorGroup.setGroupType(sensorGroupCfg.getType());
         sensorGroup.setUnits(units);
         sensorGroup.setDataType(asciiType.value());
         sensorGroup.setRange(range);
         sensorGroup.setSensorPrecision(percision);
         if (sensorGroupCfg.isSetDescription())
         {
            sensorGroup.setDescription(sensorGroupCfg.getDescription());
         }
         // The list mixes plain sensor fields and date-time fields in configured order, and
         // sensors are added in that same order.
         List<Serializable> fieldList = sensorGroupCfg.getSensorFieldOrDateTimeField();
         for(Object field: fieldList){
            VarAsciiSensor sensor;
            // Overload choice follows the runtime type. Any element that is not a
            // VarAsciiSensorField is cast to VarAsciiDateTimeField, so a third kind would throw
            // ClassCastException at the cast.
            if(field instanceof  VarAsciiSensorField){
               VarAsciiSensorField sensorField = (VarAsciiSensorField)field;
               sensor = createVarAsciiSensor(sensorGroupCfg, sensorField, varFrame.getFieldDelimiter());
            }else{
               VarAsciiDateTimeField sensorField = (VarAsciiDateTimeField)field;
               sensor = createVarAsciiSensor(sensorGroupCfg, sensorField, varFrame.getFieldDelimiter());
            }
            sensorGroup.addSensor(sensor);
         }
         
         return sensorGroup;
   }
   
   /**
    * Virtual sensors have no data type or length because their values come from a derivation over
    * other sensors or constants, not from frame bytes.
    */
   public static VirtualSensorGroup createVirtualSensorGroup(VirtualSensorGroupCfg sensorGroupCfg)
         throws DacnetException
   {
         Range<Double> range = getRange(sensorGroupCfg.isSetRange(), sensorGroupCfg.getRange());
         Integer percision = getPercision(sensorGroupCfg.isSetPrecision(),
               sensorGroupCfg.getPrecision());
         String units = getUnits(sensorGroupCfg.isSetUnits(), sensorGroupCfg.getUnits());
         VirtualSensorGroup sensorGroup = new VirtualSensorGroup();
         sensorGroup.setName(sensorGroupCfg.getName());
         sensorGroup.setGroupType(sensorGroupCfg.getType());
         sensorGroup.setUnits(units);
         sensorGroup.setRange(range);
         sensorGroup.setSensorPrecision(percision);
         if(sensorGroupCfg.isSetDescription()){
            sensorGroup.setDescription(sensorGroupCfg.getDescription());
         }
         List<VirtualSensorField> sensorList = sensorGroupCfg.getVirtualSensorField();
         for(VirtualSensorField sensorField: sensorList){
            VirtualSensor sensor = createVirtualSensor(sensorGroupCfg, sensorField);
            sensorGroup.addSensor(sensor);
         }
         
         return sensorGroup;
   }
   
   /**
    * The sensor takes its delimiter from the field when the field sets one, otherwise from the
    * frame. The delimiter is escape-converted and reduced to one byte by getDelimiter.
    */
   private static VarAsciiSensor createVarAsciiSensor(VarAsciiSensorGroupCfg sensorGroup,
         VarAsciiSensorField sensorField, String fieldDelimiter) throws DacnetException
   {
      VarAsciiSensor sensor = new VarAsciiSensor();
      Range<Double> range = getRange(sensorGroup.isSetRange(), sensorGroup.getRange());
      Integer precision = getPercision(sensorGroup.isSetPrecision(), sensorGroup.getPrecision());
      String units = getUnits(sensorGroup.isSetUnits(), sensorGroup.getUnits());
      byte delimiter = getDelimiter(sensorField, fieldDelimiter);
      AsciiDataTypes asciiType = sensorGroup.getData();
      sensor.setSensorId(sensorField.getIdentifier());
      sensor.setSequence(sensorField.getSequence().intValue());
      sensor.setPlotColour(getPlotColour(sensorField.getPlotColour()));
      // An unset plot-inverted flag counts as false, so only an explicit true inverts the plot.
      boolean isInverted = !sensorField.isSetPlotInverted() ? false : sensorField.isPlotInverted();
      sensor.setIsPlotInverted(isInverted);
      sensor.setDataType(asciiType.value());
      sensor.setDelimiter(delimiter);
      sensor.setUnits(units);
      sensor.setSensorType(sensorGroup.getType());
      sensor.setRange(range);
      sensor.setSensorPrecision(precision);
      Fit fit = sensorField.getFit();
      // A fitted sensor leaves the usable flag at VarAsciiSensor's default. An unfitted one is
      // usable only when the field says so explicitly.
      if (fit != null)
      {
         BaseFitType basefitType = SensorHandler.createBaseFitType(fit);
         sensor.setBaseFitType(basefitType);
      }else{
         boolean isUseable = !sensorField.isSetIsUseable() ? false : sensorField.isIsUseable();
         sensor.setIsUseable(isUseable);
      }

      return sensor;
   }

   /**
    * Returns a VarAsciiDateTime through the VarAsciiSensor return type, so the caller can add it
    * to the same group list as plain sensors.
    */
   private static VarAsciiSensor createVarAsciiSensor(VarAsciiSensorGroupCfg sensorGroup,
         VarAsciiDateTimeField timeField, String fieldDelimiter) throws DacnetException
   {
      VarAsciiDateTime sensor = new VarAsciiDateTime();
      Range<Double> range = getRange(sensorGroup.isSetRange(), sensorGroup.getRange());
      Integer precision = getPercision(sensorGroup.isSetPrecision(), sensorGroup.getPrecision());
      String units = getUnits(sensorGroup.isSetUnits(), sensorGroup.getUnits());
      byte delimiter = getDelimiter(timeField, fieldDelimiter);
      AsciiDataTypes asciiType = sensorGroup.getData();
      sensor.setSensorId(timeField.getIdentifier());
      sensor.setSequence(timeField.getSequence().intValue());
      // Unlike plain sensors, date-time sensors get no plot-inverted or usable flag here, and
      // those stay at the class defaults.
      sensor.setPlotColour(getPlotColour(timeField.getPlotColour()));
      sensor.setDataType(asciiType.value());
      sensor.setDelimiter(delimiter);
      sensor.setUnits(units);
      sensor.setSensorType(sensorGroup.getType());
      sensor.setRange(range);
      sensor.setSensorPrecision(precision);
      TimeFit timeFit = timeField.getTimeFit();
      // Without a time fit, the sensor keeps no BaseTimeFitType at all.
      if (timeFit != null)
      {
         BaseTimeFitType basefitType = SensorHandler.createBaseTimeFitType(timeFit);
         sensor.setBaseTimeFitType(basefitType);
      }

      return sensor;
   }

   /**
    * Same shape as the variable-ASCII builder, plus a data type and byte count so the sensor can
    * be read at a fixed width.
    */
   private static FixedSensor createFixedSensor(FixedSensorGroupCfg sensorGroup,
         FixedSensorField sensorField) throws DacnetException
   {
      FixedSensor sensor = new FixedSensor();
      Range<Double> range = getRange(sensorGroup.isSetRange(), sensorGroup.getRange());
      Integer precision = getPercision(sensorGroup.isSetPrecision(), sensorGroup.getPrecision());
      String units = getUnits(sensorGroup.isSetUnits(), sensorGroup.getUnits());
      String sensorType = sensorGroup.getType();
      String dataType = getDataType(sensorGroup);
      // For an ASCII fixed group this is the configured field width. For a binary integer group it
      // is the configured length. For a floating-point group it is 4 or 8.
      int nDataBytes = getDataLength(sensorGroup, dataType);
      sensor.setSensorId(sensorField.getIdentifier());
      sensor.setSequence(sensorField.getSequence().intValue());
      sensor.setPlotColour(getPlotColour(sensorField.getPlotColour()));
      boolean isInverted = !sensorField.isSetPlotInverted() ? false : sensorField.isPlotInverted();
      sensor.setIsPlotInverted(isInverted);
      sensor.setDataType(dataType);
      sensor.setNumBytes(nDataBytes);
      sensor.setUnits(units);
      sensor.setSensorType(sensorType);
      sensor.setRange(range);
      sensor.setSensorPrecision(precision);
      Fit fit = sensorField.getFit();
      if (fit != null)
      {
         BaseFitType basefitType = SensorHandler.createBaseFitType(fit);
         sensor.setBaseFitType(basefitType);
      }else{
         // Here the usable flag is read with isIsUseable directly, with no isSet guard of its own.
         sensor.setIsUseable(sensorField.isIsUseable());
      }

      return sensor;
   }

   /**
    * Copies display and range settings as the other builders do, then translates the field's
    * derivation into a BaseDerivation. That BaseDerivation carries the class name to use and the
    * named inputs it draws on.
    */
   private static VirtualSensor createVirtualSensor(VirtualSensorGroupCfg sensorGroup,
         VirtualSensorField sensorField) throws DacnetException
   {
      VirtualSensor sensor = new VirtualSensor();
      String sensorType = sensorGroup.getType();
      String units = getUnits(sensorGroup.isSetUnits(), sensorGroup.getUnits());
      Range<Double> range = getRange(sensorGroup.isSetRange(), sensorGroup.getRange());
      Integer precision = getPercision(sensorGroup.isSetPrecision(), sensorGroup.getPrecision());
      sensor.setSensorId(sensorField.getIdentifier());
      sensor.setSequence(sensorField.getSequence().intValue());
      sensor.setPlotColour(getPlotColour(sensorField.getPlotColour()));
      boolean isInverted = !sensorField.isSetPlotInverted() ? false : sensorField.isPlotInverted();
      sensor.setIsPlotInverted(isInverted);
      sensor.setSensorType(sensorType);
      sensor.setUnits(units);
      sensor.setRange(range);
      sensor.setSensorPrecision(precision);
      BaseDerivation baseDerivation = new BaseDerivation();
      DerivationType derivation = sensorField.getDerivation();
      baseDerivation.setClassName(derivation.getClassName());
      
      List<com.lorremex.dacnet.config.xmlBind.instrument.BaseVariableType> varList = derivation
            .getVariableSet().getVariableList();
      // Variables are added in configured order. A SensorVariable refers to another sensor by ID,
      // and a ConstantVariable holds a fixed value. An entry of any other type is skipped without
      // error.
      for (com.lorremex.dacnet.config.xmlBind.instrument.BaseVariableType derivationVar : varList)
      {
         if (derivationVar instanceof SensorVariableType)
         {
            SensorVariableType variableType = (SensorVariableType) derivationVar;
            SensorVariable variable = new SensorVariable();
            variable.setName(variableType.getName());
            variable.setSensorID(variableType.getSensorID());
            baseDerivation.addVariable(variable);
         }
         if (derivationVar instanceof ConstantVariableType)
         {
            ConstantVariableType variableType = (ConstantVariableType) derivationVar;
            ConstantVariable variable = new ConstantVariable();
            variable.setName(variableType.getName());
            variable.setConstantValue(variableType.getValue());
            baseDerivation.addVariable(variable);
         }
      }
      sensor.setBaseDerivation(baseDerivation);

      return sensor;
   }
   
   /**
    * Splits one coefficient set into plain numeric coefficients, kept as an ordered list, and
    * sensor coefficients, each added one by one. When the fit has no coefficient set, both are
    * empty rather than null.
    */
   private static BaseFitType createBaseFitType(Fit fit)
   {
      List<Coefficient> coefficients = getCoefficients(fit);
      SensorCoefficient[] sensorCoeffs = getSensorCoefficients(fit);
      BaseFitType baseFitType = new BaseFitType(fit.getType());
      baseFitType.setCoefficients(coefficients);
      for (SensorCoefficient sensorCoeff : sensorCoeffs)
      {
         baseFitType.addSensorCoefficient(sensorCoeff);
      }
      return baseFitType;
   }
   
   /**
    * TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a misspelled zone does
    * not fail here. The IDs InstrumentBuilder writes, such as "UTC+05:30", are read in their
    * custom "GMT+05:30" form.
    */
   private static BaseTimeFitType createBaseTimeFitType(TimeFit timeFit)
   {
      // The lookahead rewrites only a UTC prefix followed by a sign. A bare "UTC" is left as is,
      // and "UTC+5" becomes "GMT+5", which TimeZone accepts as a custom hour offset.
      TimeZone timeZone = TimeZone.getTimeZone(timeFit.getTimeZone().replaceFirst("^UTC(?=[+-])", "GMT"));
      BaseTimeFitType baseFitType = new BaseTimeFitType(timeFit.getType(), timeZone);
      return baseFitType;
   }
   
   /**
    * Keeps only CoefficientType entries, in their original relative order. Example: for [a, s1, b]
    * with s1 a sensor coefficient, the result is [a, b].
    */
   private static List<Coefficient> createCoefficients(CoefficientSetType fitCoeffSet)
   {
      List<BaseCoefficient> coefList = fitCoeffSet.getCoefficientOrSensorCoefficient();
      List<Coefficient> coefficients = new ArrayList<Coefficient>();
      int coefIndex = 0;
      for (Object obj : coefList)
      {
         if (CoefficientType.class.isInstance(obj))
         {
            CoefficientType coefType = (CoefficientType) obj;
            // coefIndex always equals the list size at this point, so the indexed add appends.
            coefficients.add(coefIndex, new Coefficient(coefType.getName(), Double.valueOf(coefType.getValue()), coefType.getDescription()));
            ++coefIndex;
         }
      }
      return coefficients;
   }
   
   /**
    * Two passes let the array be sized exactly. The first counts sensor coefficients and the
    * second fills them in. Example: [a, s1, b, s2] gives a length-2 array [s1, s2]; with none, the
    * result is an empty array.
    */
   private static SensorCoefficient[] createSensorCoefficients(CoefficientSetType fitCoeffSet)
   {
      List<BaseCoefficient> coefList = fitCoeffSet.getCoefficientOrSensorCoefficient();
      int numDoubleCoeff = 0;
      for (Object obj : coefList)
      {
         if (SensorCoefficientType.class.isInstance(obj))
         {
            ++numDoubleCoeff;
         }
      }

      SensorCoefficient[] coefficients = new SensorCoefficient[numDoubleCoeff];
      int coefIndex = 0;
      for (Object obj : coefList)
      {
         if (SensorCoefficientType.class.isInstance(obj))
         {
            SensorCoefficientType sensorCoefType = (SensorCoefficientType) obj;
            coefficients[coefIndex] = new SensorCoefficient(sensorCoefType.getName(),
                  sensorCoefType.getSensorID(), sensorCoefType.getDescription());
            ++coefIndex;
         }
      }
      return coefficients;
   }

   private static SensorPlotColour getPlotColour(PlotColour plotColor)
   {
      // The JAXB value is upper-cased to match the enum constant names. A null colour stays null,
      // and a value with no matching constant makes valueOf throw IllegalArgumentException.
      SensorPlotColour sensorPlotColour = plotColor == null ? null : SensorPlotColour
            .valueOf(plotColor.value().toUpperCase());
      return sensorPlotColour;
   }

   private static Range<Double> getRange(boolean isSet,
         com.lorremex.dacnet.config.xmlBind.instrument.Range jaxBRange)
   {
      Range<Double> range = null;
      if (isSet)
      {
         // Range.between orders its two bounds, so a configuration with min above max still yields
         // a range whose minimum is the smaller value.
         range = Range.between(jaxBRange.getMinValue().doubleValue(), jaxBRange.getMaxValue()
               .doubleValue());
      }
      return range;
   }

   private static String getUnits(boolean isSet, String jaxBUnits)
   {
      // An unset value gives an empty string, so unset units never reach a sensor as null. A set
      // value is passed through as it is.
      String units = "";
      if (isSet)
      {
         units = jaxBUnits;
      }
      return units;
   }

   private static List<Coefficient> getCoefficients(Fit fit)
   {
      List<Coefficient> coefficients = new ArrayList<Coefficient>();
      // Shares the isSetCoefficientSet test with getSensorCoefficients, so a fit without a set
      // yields an empty list here and an empty array there.
      if (fit.isSetCoefficientSet())
      {
         CoefficientSetType setType = fit.getCoefficientSet();
         coefficients = SensorHandler.createCoefficients(setType);
      }
      return coefficients;
   }

   private static SensorCoefficient[] getSensorCoefficients(Fit fit)
   {
      SensorCoefficient[] coefficients = new SensorCoefficient[0];
      if (fit.isSetCoefficientSet())
      {
         CoefficientSetType setType = fit.getCoefficientSet();
         coefficients = SensorHandler.createSensorCoefficients(setType);
      }
      return coefficients;
   }

   private static String getDataType(ArraySensorGroupCfg sensorGroupCfg)
   {
      // Floating-point data is checked before integer data. A group with neither gets an empty
      // type string, and getDataLength then returns 0.
      String dataType = "";
      if (sensorGroupCfg.isSetBinaryFloatingPointData())
      {
         BinaryFloatingPointData binaryType = sensorGroupCfg.getBinaryFloatingPointData();
         dataType = binaryType.value();
      }
      else if (sensorGroupCfg.isSetBinaryIntegerData())
      {
         BinaryIntegerType binaryType = sensorGroupCfg.getBinaryIntegerData().getType();
         dataType = binaryType.value();
      }
      return dataType;
   }

   private static int getDataLength(ArraySensorGroupCfg sensorGroupCfg, String dataType)
   {
      int dataLength = 0;
      if (sensorGroupCfg.isSetBinaryFloatingPointData())
      {
         // Any floating-point type string other than DataType.BF's text, including an unexpected
         // one, is sized as 8 bytes.
         if (dataType.equals(DataType.BF.toString()))
         {
            dataLength = BIN_FLOAT_LEN;
         }
         else
         {
            dataLength = BIN_DOUBLE_LEN;
         }
      }
      else if (sensorGroupCfg.isSetBinaryIntegerData())
      {
         // Binary integer widths come straight from configuration rather than from the type name.
         dataLength = sensorGroupCfg.getBinaryIntegerData().getLength();
      }
      return dataLength;
   }

   private static String getDataType(FixedSensorGroupCfg sensorGroupCfg)
   {
      // Same precedence as the array overload, extended with an ASCII branch checked last.
      String dataType = "";
      if (sensorGroupCfg.isSetBinaryFloatingPointData())
      {
         BinaryFloatingPointData binaryType = sensorGroupCfg.getBinaryFloatingPointData();
         dataType = binaryType.value();
      }
      else if (sensorGroupCfg.isSetBinaryIntegerData())
      {
         BinaryIntegerType binaryType = sensorGroupCfg.getBinaryIntegerData().getType();
         dataType = binaryType.value();
      }
      else if (sensorGroupCfg.isSetASCIIData())
      {
         AsciiDataTypes asciiType = sensorGroupCfg.getASCIIData().getType();
         dataType = asciiType.value();
      }
      return dataType;
   }

   private static int getDataLength(FixedSensorGroupCfg sensorGroupCfg, String dataType)
   {
      int dataLength = 0;
      if (sensorGroupCfg.isSetBinaryFloatingPointData())
      {
         if (dataType.equals(DataType.BF.toString()))
         {
            dataLength = BIN_FLOAT_LEN;
         }
         else
         {
            dataLength = BIN_DOUBLE_LEN;
         }
      }
      else if (sensorGroupCfg.isSetBinaryIntegerData())
      {
         dataLength = sensorGroupCfg.getBinaryIntegerData().getLength();
      }
      else if (sensorGroupCfg.isSetASCIIData())
      {
         // The ASCII length is a BigInteger, so intValue keeps only its low 32 bits.
         dataLength = sensorGroupCfg.getASCIIData().getLength().intValue();
      }
      return dataLength;
   }

   /**
    * The escape-converted string's first char becomes the delimiter byte, and any further chars
    * are ignored. Example: an escape that converts to a tab yields byte 9. A char above 255 keeps
    * only its low 8 bits, and an empty result makes charAt throw StringIndexOutOfBoundsException.
    */
   private static byte getDelimiter(VarAsciiSensorField sensorField, String fieldDelimiter) throws DacnetException
   {
      String delimiter;
      if (sensorField.isSetDelimiter())
      {
         delimiter = sensorField.getDelimiter();
      }
      else
      {
         delimiter = fieldDelimiter;
      }
      delimiter = InstrumentUtil.convertEscapedBytes(delimiter);
      return (byte)delimiter.charAt(0);
   }

   /**
    * Same choice and conversion as the sensor-field overload, applied to a date-time field's
    * delimiter.
    */
   private static byte getDelimiter(VarAsciiDateTimeField timeField, String fieldDelimiter) throws DacnetException
   {
      String delimiter;
      if (timeField.isSetDelimiter())
      {
         delimiter = timeField.getDelimiter();
      }
      else
      {
         delimiter = fieldDelimiter;
      }
      delimiter = InstrumentUtil.convertEscapedBytes(delimiter);
      return (byte) delimiter.charAt(0);
   }

   /**
    * Null means no precision was configured, which lets callers tell it apart from a precision of
    * 0. An out-of-range BigInteger wraps: 2^32 + 3 gives 3.
    */
   private static Integer getPercision(boolean isSet, BigInteger bigInteger)
   {
      if (isSet)
      {
         return bigInteger.intValue();
      }
      return null;
   }

   /**
    * Builds a BaseFitType from the fit's type alone, with no coefficients, and discards what the
    * factory returns. The call matters only for any DacnetException the factory raises for that
    * type.
    */
   public static void validateFitTypes(FixedSensorGroupCfg sensorGroupCfg) throws DacnetException{
      List<FixedSensorField> sensorList = sensorGroupCfg.getSensorField();
      for(FixedSensorField sensor: sensorList){
         Fit fit = sensor.getFit();
         if (fit != null)
         {
            BaseFitType baseFitType = new BaseFitType(fit.getType());
            FitTypeFactory.createFitType(baseFitType);
         }
      }
   }

   
   /**
    * Checks fits on plain fields and time fits on date-time fields. Time fits go through
    * createBaseTimeFitType, so the UTC-to-GMT rewrite also applies during validation.
    */
   public static void validateFitTypes(VarAsciiSensorGroupCfg sensorGroupCfg) throws DacnetException{
      List<Serializable> fieldList = sensorGroupCfg.getSensorFieldOrDateTimeField();
      for(Object field: fieldList){
         if (field instanceof VarAsciiSensorField)
         {
            VarAsciiSensorField sensorField = (VarAsciiSensorField) field;
            Fit fit = sensorField.getFit();
            if (fit != null)
            {
               BaseFitType baseFitType = new BaseFitType(fit.getType());
               FitTypeFactory.createFitType(baseFitType);
            }
         }
         else
         {
            VarAsciiDateTimeField sensorField = (VarAsciiDateTimeField) field;
            TimeFit timeFit = sensorField.getTimeFit();
            if (timeFit != null)
            {
               BaseTimeFitType baseFitType = SensorHandler.createBaseTimeFitType(timeFit);
               FitTypeFactory.createTimeFitType(baseFitType);
            }
         }
      }
   }

   /**
    * The array group has a single field, so at most one fit is checked. A field without a fit
    * passes.
    */
   public static void validateFitTypes(ArraySensorGroupCfg sensorGroupCfg) throws DacnetException
   {
         ArraySensorField sensor = sensorGroupCfg.getSensorField();
         Fit fit = sensor.getFit();
         if (fit != null)
         {
            BaseFitType baseFitType = new BaseFitType(fit.getType());
            FitTypeFactory.createFitType(baseFitType);
         }
   }
}
