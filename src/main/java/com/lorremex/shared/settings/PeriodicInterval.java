package com.lorremex.shared.settings;

import com.lorremex.dacnet.util.InvalidParamException;

/**
 * Enum describing valid periodic interval settings with some convenience methods
 * for extracting parts of the value string. The valid elements of this
 * enumeration are: <code>p1m, p2m, p5m, p6m, p10m, p15m, p20m, p30m, p1h, p2h, p3h, p4h, p6h, p8h, p12h, p24h</code>
 * before the 'p' is stripped off.
 */
public enum PeriodicInterval
{
    /** 1 Min **/
    p1m ("1 min"),
    
    /** 2 Min **/
    p2m ("2 min"),
    
    /** 5 min **/
    p5m ("5 min"),
    
    /** 6 min **/
    p6m ("6 min"),
    
    /** 10 min **/
    p10m ("10 min"),
    
    /** 15 min **/
    p15m ("15 min"),
    
    /** 20 min **/
    p20m ("20 min"),
    
    /** 30 min **/
    p30m ("30 min"),
    
    /** 1 hr **/
    p1h ("1 hr"),
    
    /** 2 hr **/
    p2h ("2 hr"),
    
    /** 3 hr **/
    p3h ("3 hr"),
    
    /** 4 hr **/
    p4h ("4 hr"),

    /** 6 hr **/
    p6h ("6 hr"),
    
    /** 8 hr **/
    p8h ("8 hr"),
    
    /** 12 hr **/
    p12h ("12 hr"),
    
    /** 24 hr **/
    p24h ("24 hr");
    
    /**
     * Display text only. Commands and seconds come from the constant name, so renaming a constant
     * changes both.
     */
    private final String periodicInterval;

    PeriodicInterval (String periodicInterval)
    {
        this.periodicInterval = periodicInterval;

    }


    /**
     * Convert a command string (the enum name without its leading 'p') to
     * the matching periodic interval.
     * @param value the value
     * @return the periodic interval
     */
    public static PeriodicInterval getValue (String value) throws InvalidParamException
    {
        PeriodicInterval perInt = null;
        try
        {
            // valueOf is case-sensitive: "10m" gives p10m, while "10M" or "p10m" fails. A null
            // value becomes "pnull" and is rejected the same way.
            perInt = PeriodicInterval.valueOf ("p" + value);

        }
        catch (IllegalArgumentException ex)
        {
            throw new InvalidParamException (Messages.getString ("PeriodicInterval.1"));
        }
        
        return perInt;
        
    }


    /**
     * The value in seconds equivalent of this interval.
     * 
     * @return interval seconds.
     */
    public long getIntervalSeconds ()
    {
        // Every constant must be named p<digits><m|h>. A name with neither letter makes the
        // substring below throw.
        String min = getCmdString ();
        int indexM = min.indexOf ("m");
        
        if (indexM != -1)
        {
            // "10m": 60 * 10 = 600 seconds.
            return (60 * Long.parseLong (min.substring (0, indexM)));
        }
        
        int indexH = min.indexOf ("h");
        // "12h": 3600 * 12 = 43200 seconds.
        return (60 * 60) * Long.parseLong (min.substring (0, indexH));
    }

    
    /**
     * The enum name with the leading 'p' stripped off, e.g. "10m".
     * 
     * @return the command string
     */
    public String getCmdString ()
    {
        // super.toString() is the constant name, since this enum overrides toString. substring(1)
        // drops the 'p'.
        return super.toString ().substring (1);
    }
    
    @Override
    public String toString ()
    {
        return periodicInterval;
    }


}
