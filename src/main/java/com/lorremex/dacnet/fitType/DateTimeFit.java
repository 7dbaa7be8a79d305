/*
 * Base for fits that parse date or time strings into a time-zone-aware calendar. They take no
 * parameters and no coefficients. Subclasses supply the zone, the format label and the parsed
 * instant in epoch milliseconds.
 */
package com.lorremex.dacnet.fitType;

import com.lorremex.dacnet.dataProc.AbstractFit;

import java.util.TimeZone;

public abstract class DateTimeFit extends AbstractFit {

	private static final long serialVersionUID = 6667772125666497035L;

	@Override
    public void validateParams() throws Exception {
        // There are no parameters to be validated.
    }

    @Override
    public int getMaxCoefficients() {
        // Date and time parsing uses no fitting coefficients.
        return 0;
    }

	public abstract void setTimeZone(TimeZone timeZone );
    public abstract TimeZone getTimeZone();
    public abstract String getFittedUnits();
    public abstract long getTimeInMillis();

}
