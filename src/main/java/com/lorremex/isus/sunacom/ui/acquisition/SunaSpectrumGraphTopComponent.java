package com.lorremex.isus.sunacom.ui.acquisition;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.ui.acquisition.SpectrumGraphTopComponent;

import java.util.Properties;

import org.openide.windows.TopComponent;

/**
 * Top component which displays the measured and dark spectrum graphs as well
 * as the derived nitrate concentration graph from an instrument packge
 * 
 */
public class SunaSpectrumGraphTopComponent extends SpectrumGraphTopComponent {
    /** serial version UID */
    private static final long serialVersionUID = 894995856195306957L;

    /**
     * Default constructor - this is called when the window is reopened
     *         after closing or the window is opened for the first time at start up.
     */
    public SunaSpectrumGraphTopComponent() {
        // The SUNA controller is attached only after super() returns. Both constructors must do
        // this so that restored windows and newly created windows behave the same.
        super();
        // Keep a reference to SUNAComUIController instance needed for SUNA
        // specific requirements of super class
        setUiController(SUNAComUIController.getInstance());
    }

    /**
     * Constructor with an instrument package
     * 
     * @param instrumentPackage
     *            instrument package instance
     */
    public SunaSpectrumGraphTopComponent(InstrumentPackage instrumentPackage) {
        super(instrumentPackage);
        // Keep a reference to SUNAComUIController instance needed for SUNA
        // specific requirements of super class
        setUiController(SUNAComUIController.getInstance());
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.openide.windows.TopComponent#writeProperties(java.util.Properties
     * )
     */
    @Override
    protected void writeProperties(Properties p) {
        // There are no properties to save. All the instance state is saved in
        // the instrument package
        super.writeProperties(p);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.openide.windows.TopComponent#readProperties(java.util.Properties)
     */
    @Override
    protected void readProperties(Properties p) {
        // There are no properties to read. All the instance state is restored
        // from the instrument package
        super.readProperties(p);

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.openide.windows.TopComponent#getPersistenceType()
     */
    @Override
    public int getPersistenceType() {
        // The window system persists this window only if it is open at shutdown. It is then
        // rebuilt through the no-argument constructor, which is why that constructor attaches the
        // controller itself.
        return TopComponent.PERSISTENCE_ONLY_OPENED;
    }
}
