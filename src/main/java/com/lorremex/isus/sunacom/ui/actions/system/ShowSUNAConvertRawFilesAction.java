/*
 * Adapts the raw-file conversion action to SUNA: each conversion turns on the time sensor format,
 * and the chosen sensors and conversion parameters are saved to and restored from the SUNA
 * controller's session.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.convert.ConversionParameters;
import com.lorremex.viewer.ui.ConvertRawFilesAction;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import org.openide.util.NbBundle;

public class ShowSUNAConvertRawFilesAction extends ConvertRawFilesAction{

  @Override
  protected void convertRawDataFiles(InstrumentPackage instrumentPkg, 
          Map<TelemetryFrameDefn, Collection<Sensor>> selectedSensors, 
          ConversionParameters parameters, File[] dataFiles, File outputFolder) {
    // This is set on the caller's parameters object before delegating, so that object keeps the
    // setting after the call.
    parameters.setEnableTimeSensorFormat(true);
    super.convertRawDataFiles(instrumentPkg, selectedSensors, parameters, dataFiles, outputFolder);
  }

  
  @Override
  protected Collection<String> getConversionSensorsFromSession() {
    return SUNAComUIController.getInstance().restoreConversionSensorsFromSession();
  }

  
  @Override
  protected void setConversionSensorsFromSession(Collection<String> selectedSensors) {
    // The cast requires the collection to be a HashSet at runtime; any other Collection type
    // throws ClassCastException here.
    SUNAComUIController.getInstance().saveConversionSensorsToSession((HashSet) selectedSensors);
  }

  
  @Override
  protected ConversionParameters getConversionParamsFromSession() {
    ConversionParameters params = SUNAComUIController.getInstance().restoreConversionParamsFromSession();
    // A negative precision from the session, such as -1, is replaced by 2 before the parameters
    // are returned; 0 and above pass through unchanged.
    if (params.getFloatPrecision() < 0)
       params.setFloatPrecision(2);
    return params;
  }

  
  @Override
  protected void setConversionParamsFromSession(ConversionParameters selectedParams) {
     SUNAComUIController.getInstance().saveConversionParamsToSession(selectedParams);
  }

  @Override
  public String getName() {
      return NbBundle.getMessage(ShowSUNAConvertRawFilesAction.class, "CTL_ConvertRawFilesAction");
  }
  
}
