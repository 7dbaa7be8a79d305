package com.lorremex.dacnet.instPkg;

import com.lorremex.dacnet.util.InvalidParamException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Defines the common <code>BaudRate</code>s.
 * 
 */
public enum BaudRate implements Serializable
{
    B600(600),
    B1200(1200),
    B2400(2400),
    B4800(4800),
    B9600(9600),
    B19200(19200),
    B38400(38400),
    B57600(57600),
    B115200(115200),
    B230400(230400);

    /**
     * The value of the <code>BaudRate</code>
     */
    private final int baudRate;

    /**
     * Used to create the enumeration constants.
     * 
     * @param value the baudRate
     */
    private BaudRate(int value)
    {
        baudRate = value;
    }

    /**
     * A method used to get the baudRate
     * 
     * @return The baudRate.
     */
    public int getBaudRate()
    {
        return baudRate;
    }

    /**
     * Returns the String value of an instance of <code>Baudrate</code>.
     * 
     * @return The value in string form.
     */
    @Override
    public String toString()
    {
        // Returns the number, e.g. "9600" for B9600, not the constant name, so Enum.valueOf cannot
        // parse this output back.
        return String.valueOf(baudRate);
    }

    /**
     * Converts the int value to the enumeration value
     * 
     * @param value the baud rate value to be converted
     * @return the corresponding {@link BaudRate} if supported
     * @throws InvalidParamException if the specified value is not supported.
     */
    public static BaudRate getValue(int value) throws InvalidParamException
    {
        // Linear search over getAll(), so only rates listed there can be resolved; any other int,
        // including a defined constant left out of getAll(), throws.
        Collection<BaudRate> baudRates = getAll();
        for (BaudRate tm : baudRates)
        {
            if (tm.getBaudRate() == value)
            {
                return tm;
            }
        }
        throw new InvalidParamException("Unsupported BaudRate");
    }

    /**
     * Return all of the defined <code>BaudRates</code>s supported by this implementation
     * 
     * @return collection of supported baud rates.
     */
    public static Collection<BaudRate> getAll()
    {
        // A new list on every call, so callers may modify it without affecting other callers.
        Collection<BaudRate> all = new ArrayList<BaudRate>();
        all.add(B1200);
        all.add(B2400);
        all.add(B4800);
        all.add(B9600);
        all.add(B19200);
        all.add(B38400);
        all.add(B57600);
        all.add(B115200);
        all.add(B230400);
        return all;
    }
}
