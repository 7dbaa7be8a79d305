/*
 * Keeps the instrument awake by sending a wakeup on its own thread every interval seconds until
 * stop is called. Each wakeup is sent while holding the invoker's monitor, so it cannot overlap
 * other code that synchronizes on the same invoker. start may be called only once, because
 * Thread.start throws on a second call.
 */
package com.lorremex.shared.ancillary;

import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.shared.command.CommandInvoker;

public class KeepAwake implements Runnable {

	private static final long WAIT_TIME = 500;
    private final CommandInvoker invoker;
    private final AncillaryInterface ancillary;
    private long timeInterval;
    private final Thread thread;
    private boolean stopped;

    public KeepAwake(final CommandInvoker invoker, final AncillaryInterface ancillary, final int interval) {

        this.invoker = invoker;
        this.ancillary = ancillary;
        // Convert to msec
        timeInterval = interval * 1000;
        thread = new Thread(this, getClass().getSimpleName());
        stopped = false;
    }

    public synchronized void setTimeInterval(final int interval) {
        // Convert to msec
        timeInterval = interval * 1000;
    }

    private synchronized long    getTimeInterval() {
        return timeInterval;
    }

    public synchronized void start() {
        thread.start();
    }

    public synchronized void stop() {
        stopped = true;
        // Setting stopped before interrupting means the loop sees the flag as soon as the sleep is
        // cut short.
        thread.interrupt();
    }

    private synchronized boolean isStopped() {
        return stopped;
    }

    @Override
    public void run() {

        // Read once, so calling setTimeInterval after start does not change the running loop.
        final long interval = getTimeInterval();

        while (!isStopped()) {

            try {
                Thread.sleep(interval);
            } catch (InterruptedException intEx) {
                // Intentionally left empty
            }

            synchronized (invoker) {
                // Check to see if it was stopped, in which case no command
                // execution should occur.
                if (!isStopped()) {
                    try {
                    	ancillary.wakeupFromSleep(WAIT_TIME);
                    } catch (CommInterfaceException ciEx) {
                        // This is the Keep Awake command so ignore any exception.
                    }
                }
            }
        }
    }

}
