package com.lorremex.shared.settings;

import com.lorremex.dacnet.util.InvalidParamException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Enum describing valid baseline order settings
 *
 */
public enum BaseLineOrder
{
	/**
	 * The int value is the polynomial degree of the baseline: NONE is -1, then 0 through 3.
	 */
	NONE (-1, "None"),
	CONSTANT (0, "Constant"),
	LINEAR (1, "Linear"),
	QUADRATIC (2, "Quadratic"),
	CUBIC (3, "Cubic");
	
	private final int order;
	private final String name;
	
	/**
	 * Constructor.
	 * @param order the order
	 * @param name the name
	 */
	BaseLineOrder (int order, String name)
	{
		this.order = order;
		this.name = name;
	}	
	
	/**
	 * Get method, current baseline order
	 */
	public int getIntValue ()
	{
		return order;
	}

	
	/**
	 * Override method, string value of baseline order
	 */
	@Override
	public String toString ()
	{
		return name;
	}

	
	/**
	 * Returns the instance of this object representing @order
     * @param order the order
	 */
	public static BaseLineOrder getValue (int order)
	throws InvalidParamException
	{
		// An order outside -1..3, such as 4, finds no match and throws.
		for (BaseLineOrder o : getAll ())
		{
			if (order == o.getIntValue ())
			{
				return o;
			}
		}
		
		throw new InvalidParamException (Messages.getString ("BaseLineOrder.1"));
	}
	
	
	/**
	 * Returns baseline order given its string text equivalent
     * @param name the name
	 */
	public static BaseLineOrder getValue (String name)
	throws InvalidParamException
	{
		// Exact, case-sensitive match on the display name: "Linear" matches, "linear" does not. A
		// null name throws NullPointerException.
		for (BaseLineOrder o : getAll ())
		{
			if (name.equals (o.toString ()))
			{
				return o;
			}
		}
		
		throw new InvalidParamException (Messages.getString ("BaseLineOrder.1"));
	}
	
	
	/**
	 * Returns all the baselineOrders of possible instances
	 */
	public static Collection<BaseLineOrder> getAll ()
	{
		// The list is in ascending order value. It is built fresh on each call, so callers may
		// modify it.
		Collection<BaseLineOrder> al = new ArrayList<BaseLineOrder> ();
		al.add (BaseLineOrder.NONE);
		al.add (BaseLineOrder.CONSTANT);
		al.add (BaseLineOrder.LINEAR);
		al.add (BaseLineOrder.QUADRATIC);
		al.add (BaseLineOrder.CUBIC);
		
		return al;
	}
}
