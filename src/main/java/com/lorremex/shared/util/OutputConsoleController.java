package com.lorremex.shared.util;

/**
 * Controls whether device type-specific information logged in Setup and
 * Acquisition phases goes to the instrument console. Acts as a singleton - only
 * one possible instance of the class exists.
 */
public class OutputConsoleController
{
    /**
     * Starts false. The value is held in memory only and is not stored between runs.
     */
    private boolean useInstrumentConsole = false;
    
    private OutputConsoleController() {}

    public boolean isUseInstrumentConsole()
    {
        return useInstrumentConsole;
    }

    public void setUseInstrumentConsole(boolean combineSetupAcqConsoles)
    {
        this.useInstrumentConsole = combineSetupAcqConsoles;
    }
    
    /**
     * The holder class creates the instance on the first call. The JVM's class initialization
     * makes that creation happen once, even across threads.
     */
    public static OutputConsoleController getInstance() {
        return OutputTabControlHolder.INSTANCE;
    }
    
    private static class OutputTabControlHolder 
    {
        private static final OutputConsoleController INSTANCE = new OutputConsoleController();
    }
}
