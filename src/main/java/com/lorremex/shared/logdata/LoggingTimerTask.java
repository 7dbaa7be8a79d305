package com.lorremex.shared.logdata;

import com.lorremex.shared.listener.LogFileListener;

import java.util.TimerTask;

/**
 * This TimerTask reports the duration in milliseconds to the listener on each
 * run and then advances the duration by one second.
 */
public class LoggingTimerTask extends TimerTask {
    private final LogFileListener listener;
    // Duration in seconds.
    private long duration = 0L;

    public LoggingTimerTask(LogFileListener listener) {
        this.listener = listener;
    }

    /**
     * Constructs a logging timer task with the starting duration.
     *
     * @param listener The log file listener.
     * @param duration The duration (see above).
     */
    public LoggingTimerTask(LogFileListener listener, long duration) {
        this.listener = listener;
        // Lets a new task continue from an earlier count, for example the value from a previous
        // task's getDuration().
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public void run() {
        // Reported before the increment. For example, 90 is reported as 90000 ms and the count
        // then becomes 91.
        listener.logDuration(duration * 1000);
        duration++;
    }
}
