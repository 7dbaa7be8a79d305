package com.lorremex.shared.util;

import java.util.Date;
import java.util.Timer;

/**
 * The abstraction of a Clock object.
 */
public class LocalClock
{
    private Clock clock;
    private final Timer clockTimer;

    public LocalClock()
    {
        this.clock = new Clock();
        this.clockTimer = new Timer();
    }

    public Clock getClock()
    {
        return clock;
    }

    /**
     * Stops any running tick task before scheduling the next, so the shared timer runs one clock
     * at a time. The first tick is immediate, then one every 1000 ms.
     */
    public void initClock(Date dataDate)
    {
        boolean useUTC = SharedPreferences.getUseUTCPref();
        // initialize the clock object

        if (clock != null)
        {
            stopClock();
        }
        // Pass the current time to the clock by converting the date back
        // to milliseconds (timer counter).
        clock = new Clock(useUTC, dataDate.getTime());
        clockTimer.scheduleAtFixedRate(clock, 0, 1000);
    }

    public void stopClock()
    {
        clock.cancel();
        clockTimer.purge(); // removes cancelled clock task
    }
}
