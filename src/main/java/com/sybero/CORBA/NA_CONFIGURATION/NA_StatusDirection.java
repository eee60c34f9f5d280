/*
 * Models the three status directions as fixed shared objects with codes 0, 1 and 2, which from_int
 * looks up by code.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public class NA_StatusDirection
	implements org.omg.CORBA.portable.IDLEntity
{
	private        int __value;
	private static int __size = 3;
	/**
	 * Must stay above the constants. Each constant's constructor stores itself here, and static
	 * fields initialise in textual order.
	 */
	private static NA_StatusDirection[] __array = new NA_StatusDirection [__size];

	public static final int _InputDirection = 0;
	public static final NA_StatusDirection InputDirection = new NA_StatusDirection(_InputDirection);
	public static final int _OutputDirection = 1;
	public static final NA_StatusDirection OutputDirection = new NA_StatusDirection(_OutputDirection);
	public static final int _NoDirection = 2;
	public static final NA_StatusDirection NoDirection = new NA_StatusDirection(_NoDirection);

	public int value ()
	{
		return __value;
	}

	/**
	 * Accepts only 0 to __size - 1. For example, from_int(1) returns OutputDirection, while 3 or
	 * any negative value raises BAD_PARAM.
	 */
	public static NA_StatusDirection from_int (int value)
	{
		if (value >= 0 && value < __size)
			return __array[value];
		else
			throw new org.omg.CORBA.BAD_PARAM ();
	}

	protected NA_StatusDirection (int value)
	{
		__value = value;
		__array[__value] = this;
        }
}
