/*
 * Gives the shared absorbance graph the SUNA UI controller and keeps it in the saved layout only
 * while it is open. Reading and writing properties pass straight to the superclass.
 */
package com.lorremex.isus.sunacom.ui.acquisition;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.isus.common.ui.acquisition.AbsorbanceGraphTopComponent;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;

import java.util.Properties;

import org.openide.windows.TopComponent;

/**
 * Instrument-specific implementation of the generic Absorbance Graph
 * (top component).
 */
public class SunaAbsorbanceGraphTopComponent extends AbsorbanceGraphTopComponent {

    private static final long serialVersionUID = -3152790192813770623L;

    /**
     * Unlike the no-argument constructor, this one does not call setName.
     */
    public SunaAbsorbanceGraphTopComponent(InstrumentPackage instrumentPackage) {
        super(instrumentPackage);
        setUiController(SUNAComUIController.getInstance());
    }

    public SunaAbsorbanceGraphTopComponent() {
        super();
        setUiController(SUNAComUIController.getInstance());
        setName();
    }

    @Override
    public int getPersistenceType() {
        return TopComponent.PERSISTENCE_ONLY_OPENED;
    }
    
    @Override
    protected void writeProperties(Properties properties)
    {
        super.writeProperties(properties);
    }

    @Override
    protected void readProperties(java.util.Properties properties)
    {
        super.readProperties(properties);
    }
}
