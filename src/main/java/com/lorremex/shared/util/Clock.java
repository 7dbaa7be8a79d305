/*
 * Formats a running millisecond timestamp as a date string and pushes it to up to two listeners on
 * each timer run, then moves the timestamp forward by one second. The instance formatters and the
 * useGMT flag are shared by run, formatTime and getClockDateFormat, so changing the flag switches
 * every later output between UTC and the JVM default zone. The static formatTime builds its own
 * formatter on each call and uses no instance state.
 */
package com.lorremex.shared.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.TimerTask;

public class Clock extends TimerTask {

    private static final String LOCAL_PATTERN = "dd MMM yyyy HH:mm:ss Z";
    private static final String GMT_PATTERN = "dd MMM yyyy HH:mm:ss 'UTC'";
    private static final TimeZone GMT_TZONE = TimeZone.getTimeZone("GMT");

    // SimpleDateFormat is not thread safe.
    private SimpleDateFormat localFormat;
    private SimpleDateFormat gmtFormat;
    
    private boolean useGMT = true;
    /**
     * Milliseconds since the epoch for the next tick; run reads it and then adds 1000, so it
     * counts forward only as often as the timer fires.
     */
    private long initTime;
    private ClockListener dashboard = null;
    private ClockListener syncPanel = null;
    
    public Clock() {
        this( true, new Date().getTime() );
    }
    
    public Clock(boolean useGMT, long initTime ) {
        this.localFormat = new SimpleDateFormat(LOCAL_PATTERN);
        this.gmtFormat = new SimpleDateFormat(GMT_PATTERN);
        this.initTime = initTime;
        this.useGMT = useGMT;
        // Only the UTC formatter gets a fixed zone; the local one keeps the JVM default zone taken
        // at construction.
        this.gmtFormat.setTimeZone( GMT_TZONE );
    }
    

    public void setUseGMT( boolean useGMT ) {
        this.useGMT = useGMT;
    }

    public DateFormat getClockDateFormat() {
        if ( useGMT ) return this.gmtFormat;
        else return this.localFormat;
    }

    
    public void addDashboard( ClockListener topPanel ) {
        this.dashboard = topPanel;
    }
    
    public void addSyncPanel( ClockListener topPanel ) {
        this.syncPanel = topPanel;
    }
    
    public void removeSyncPanelListener() {
        this.syncPanel = null;
    }
    
    public void removeDashboardListener() {
        this.dashboard = null;
    }
    
    @Override
    public void run() {
        // Both listeners get the same string, formatted before the increment, so the first tick
        // shows the starting time itself.
        String dataDateString = formatTime( this.initTime );
        if ( this.dashboard != null )
            this.dashboard.setClockTime( dataDateString );
        if ( this.syncPanel != null )
            this.syncPanel.setClockTime( dataDateString );
            
        this.initTime += 1000;
    }

    public String formatTime( long time ) {
        String dataDateString;
        if ( this.useGMT )
            dataDateString = gmtFormat.format(time);
        else
            dataDateString =  localFormat.format(time);

        return dataDateString;
    }
    
    /**
     * A fresh formatter is made on each call, so nothing is shared with any Clock instance or
     * between callers.
     */
    public static String formatTime( Date time, boolean useUTC ) {
        String dataDateString;
        if ( useUTC ) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(GMT_PATTERN);
            dateFormat.setTimeZone(GMT_TZONE);
            dataDateString = dateFormat.format( time );
        }
        else {
            SimpleDateFormat dateFormat = new SimpleDateFormat(LOCAL_PATTERN);
            dataDateString =  dateFormat.format(time);
        }

        return dataDateString;
    }

}
