package com.lorremex.isus.common.ui.controller;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.isus.common.ui.acquisition.AbsorbanceGraphTopComponent;
import com.lorremex.shared.ancillary.AncillaryNitrateInterface;
import com.lorremex.shared.ui.controller.UIController;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;

import org.openide.WizardDescriptor;
import org.openide.windows.Mode;

/**
 * Abstract base that holds one application-wide controller instance, set by the concrete subclass,
 * and tracks at most one absorbance graph per instrument package identifier.
 */
public abstract class NitrateUIController extends UIController {
    /** Reference to concrete subclass of NitrateUIController */
    private static NitrateUIController instance;
    /**
     * Keyed by InstrumentPackage.getIdentifier(). Adding a second graph with the same identifier
     * replaces the first entry without closing it.
     */
    protected HashMap<String, AbsorbanceGraphTopComponent> absorbanceGraphMap = new HashMap<String, AbsorbanceGraphTopComponent>();
    private AbsorbanceGraphTopComponent replayLoggedDataAbsorbanceGraph = null;

    /**
     * Returns null until a subclass has called setInstance.
     */
    public static NitrateUIController getInstance() {
        return instance;
    }

    protected static void setInstance(NitrateUIController uiController) {
        instance = uiController;
    }

    /**
     * The docking mode is stored only when the component currently has a mode. Otherwise the
     * stored preference is left unchanged.
     */
    public void storeAbsorbanceGraphDockingMode(AbsorbanceGraphTopComponent absorbanceGraph) {
        Mode mode = getTopComponentMode(absorbanceGraph);
        if (mode != null) {
            String modeName = mode.getName();
            getInstrumentTypePrefs().storeAbsorbanceGraphDockingMode(modeName);
        }
    }

    public void setReplayLoggedDataAbsorbanceGraph(AbsorbanceGraphTopComponent replayLoggedDataAbsorbanceGraph) {
        this.replayLoggedDataAbsorbanceGraph = replayLoggedDataAbsorbanceGraph;
    }

    public void closeReplayLoggedAbsorbanceGraph() {
        // The reference is kept after closing, so a second call stores the mode and closes the
        // same component again.
        if (replayLoggedDataAbsorbanceGraph != null) {
            // Store the docking mode before closing.
            storeAbsorbanceGraphDockingMode(replayLoggedDataAbsorbanceGraph);
            replayLoggedDataAbsorbanceGraph.close();
        }
    }

    public Collection<AbsorbanceGraphTopComponent> getTotalAbsorbanceGraphs() {
        // This is a live view of the map, so later add, remove or clear calls show through it.
        return absorbanceGraphMap.values();
    }

    public AbsorbanceGraphTopComponent getTotalAbsorbanceGraph(InstrumentPackage instrPackage) {
        return absorbanceGraphMap.get(instrPackage.getIdentifier());
    }

    /** Add a Absorbance Graph. */
    public void addTotalAbsorbanceGraph(AbsorbanceGraphTopComponent absorbanceGraph) {
        InstrumentPackage instrPackage = absorbanceGraph.getInstrumentPackage();
        absorbanceGraphMap.put(instrPackage.getIdentifier(), absorbanceGraph);
    }

    /** Removes all absorbance graphs. */
    public void removeTotalAbsorbanceGraphs() {
        // Graphs are closed first because closing iterates the map. Clearing first would leave
        // every graph open.
        closeTotalAbsorbanceGraphs();
        absorbanceGraphMap.clear();
    }

    /** Closes absorbance graphs */
    public void closeTotalAbsorbanceGraphs() {
        // The map entries are kept, so the graphs can still be looked up after they are closed.
        for (AbsorbanceGraphTopComponent absorbanceGraph : absorbanceGraphMap.values()) {
            // Store the docking mode before closing.
            storeAbsorbanceGraphDockingMode(absorbanceGraph);
            absorbanceGraph.close();
        }
    }

    /** Gets the cached cal file. */
    public abstract File getCachedCalFile();

    /**
     * Creates an absorbance graph from an instrument package.
     * 
     * @param instrPackage
     *            The instrument package for the instrument used to create the graph
     * @return A newly created absorbance graph
     */
    public abstract AbsorbanceGraphTopComponent createTotalAbsorbanceGraph(InstrumentPackage instrPackage);

    /** Gets the interface to the nitrate instrument's ancillary data. */
    public abstract AncillaryNitrateInterface getAncillary();

    /** Gets the open panel of the calibration wizard that acquires data, or null. */
    public abstract WizardDescriptor.Panel<WizardDescriptor> getCalibrationWizard();
}
