package com.lorremex.dacnet.dataProc;

import java.io.Serializable;
import java.util.TimeZone;

import javax.persistence.Entity;
import javax.persistence.Lob;

/**
 * Fit definition for time fields that also carries the time zone passed to the DateTimeFit built
 * from it.
 */
@Entity
public class BaseTimeFitType extends BaseFitType implements Serializable, Cloneable {

    private static final long serialVersionUID = 147791309768004932L;
    @Lob
    private TimeZone timeZone;

    /**
     * Default constructor
     */
    public BaseTimeFitType() {
        // Takes the JVM default zone at construction time, so the result depends on the host.
        timeZone = TimeZone.getDefault();
    }

    /**
     * Constructor with className
     *
     * @param className
     */
    public BaseTimeFitType(String className, TimeZone timeZone) {
        // This constructor leaves the coefficient collections as created by the superclass
        // constructor, which are empty.
        super.setClassName(className);
        this.timeZone = timeZone;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Clone this BaseTimeFitType
     *
     * @return
     * @throws CloneNotSupportedException
     */
    @Override
    public BaseTimeFitType clone() throws CloneNotSupportedException {
        BaseTimeFitType cloned = (BaseTimeFitType) super.clone();

        // The superclass clone already copied the coefficients; the time zone is cloned too so
        // changing it on the copy leaves the original alone.
        cloned.setTimeZone((TimeZone) timeZone.clone());

        return cloned;
    }

    /**
     * Compare this BaseTimeFitType object to another for equality. Two objects
     * are considered equal when their class names and time zones are equal.
     *
     * @param object The object to compare
     * @return True if the objects are equal; false otherwise
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof BaseTimeFitType) {
            BaseTimeFitType baseFitType = (BaseTimeFitType) object;

            // Only class name and time zone count; coefficients are ignored, and hashCode uses the
            // same two fields.
            return super.getClassName().equals(baseFitType.getClassName())
                    && timeZone.equals(baseFitType.getTimeZone());
        }
        return false;

    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 83 * hash + (super.getClassName() != null ? super.getClassName().hashCode() : 0);
        hash = 83 * hash + (timeZone != null ? timeZone.hashCode() : 0);
        return hash;
    }
}
