package com.lorremex.shared.util;

import java.io.IOException;

import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;
import org.openide.windows.OutputWriter;

/**
 * This class helps allocating and obtaining access to the InputOutput objects 
 * providing abstraction for the output console tabs.
 * 
 * Each tab is obtained through IOProvider.getIO() with its console name and
 * then closed with closeInputOutput() until it is needed. See InputOutput class
 * in NetBeans API for more details.
 */
public class SharedInputOutputTabs
{
    private final InputOutput applicationOutputTab;
    private final InputOutput instrumentOutputTab;
    private final InputOutput setupOutputTab;
    private final InputOutput acquisitionOutputTab;
    private final InputOutput postProcessedOutputTab;
    private final InputOutput ideOutputTab;
    private final InputOutput propertiesOutputTab;

    /**
     * Passing true to getIO creates a new tab even if one with the same name exists. Each tab is
     * closed at once, so it exists without being shown until used.
     */
    private SharedInputOutputTabs()
    {
        IOProvider defIOProvider = IOProvider.getDefault();
        applicationOutputTab = defIOProvider.getIO(SharedGUIConstants.applicationLog, true);
        applicationOutputTab.closeInputOutput();
        instrumentOutputTab = defIOProvider.getIO(SharedGUIConstants.instrumentLog, true);
        instrumentOutputTab.closeInputOutput();
        setupOutputTab = defIOProvider.getIO(SharedGUIConstants.setupLog, true);
        setupOutputTab.closeInputOutput();
        acquisitionOutputTab = defIOProvider.getIO(SharedGUIConstants.acquisitionLog, true);
        acquisitionOutputTab.closeInputOutput();
        postProcessedOutputTab = defIOProvider.getIO(SharedGUIConstants.postProcessedLog, true);
        postProcessedOutputTab.closeInputOutput();
        ideOutputTab = defIOProvider.getIO(SharedGUIConstants.ideLog, true);   
        ideOutputTab.closeInputOutput();
        propertiesOutputTab = defIOProvider.getIO(SharedGUIConstants.propertiesLog, true);
        propertiesOutputTab.closeInputOutput();
    }
    
    public InputOutput getApplicationOutputTab()
    {
        return applicationOutputTab;
    }

    public InputOutput getInstrumentOutputTab()
    {
        return instrumentOutputTab;
    }

    public InputOutput getSetupOutputTab()
    {
        return setupOutputTab;
    }

    public InputOutput getAcquisitionOutputTab()
    {
        return acquisitionOutputTab;
    }

    public InputOutput getPostProcessedOutputTab()
    {
        return postProcessedOutputTab;
    }

    public InputOutput getIdeOutputTab()
    {
        return ideOutputTab;
    }
    
    public InputOutput getPropertiesOutputTab()
    {
        return propertiesOutputTab;
    }
    
    /**
     * Every call clears the console before returning a new stream over the same writer. Text
     * written through an earlier stream is lost.
     */
    public ConsoleBufferedOutputStream getPropertiesOutputStream(boolean ensureTabOpened) throws IOException
    {
        // Returns a reference to the instrument properties console and makes sure console
        // tab is opened, i.e. superimposed over currently selected tab.
        if (ensureTabOpened)
        {
            // Brings the tab to the front only when asked to.
            propertiesOutputTab.select();
        }
        OutputWriter propWriter = propertiesOutputTab.getOut();
        // Get rid of all characters written out to this console so far
        propWriter.reset();
        return new ConsoleBufferedOutputStream(propWriter);
    }

    /**
     * The tabs are created on the first call, not when this class loads. The holder's class
     * initialization makes that creation happen once.
     */
    public static SharedInputOutputTabs getInstance()
    {
        return SharedInputOutputTabsHolder.INSTANCE;
    }
    
    private static class SharedInputOutputTabsHolder
    {
        private static final SharedInputOutputTabs INSTANCE =
            new SharedInputOutputTabs();
    }

}
