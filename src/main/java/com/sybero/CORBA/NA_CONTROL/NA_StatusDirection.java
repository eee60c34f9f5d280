/*
 * Models the three-value NA_StatusDirection enum as a class with one shared instance per value.
 * Because each value has only one instance, instances can be compared with ==, and from_int looks
 * one up by its wire number.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.portable.IDLEntity;

//  Enum class for : NA_StatusDirection
//  
//  NA_StatusDirection = enum (InputDirection,
//                             OutputDirection,
//                             NoDirection);
//  
public class NA_StatusDirection implements IDLEntity {
	private        int  __value;
	private static int  __size = 3;
	/**
	 * Declared above the constants so that it already exists when their constructors register
	 * themselves in it; placed below them, those constructors would throw NullPointerException
	 * during class initialization.
	 */
	private static NA_StatusDirection[] __array = new NA_StatusDirection [__size];

	public static final int _InputDirection = 0;
	public static final NA_StatusDirection InputDirection = new NA_StatusDirection (_InputDirection);
	public static final int _OutputDirection = 1;
	public static final NA_StatusDirection OutputDirection = new NA_StatusDirection (_OutputDirection);
	public static final int _NoDirection = 2;
	public static final NA_StatusDirection NoDirection = new NA_StatusDirection (_NoDirection);

	public int value () {
		return __value;
	}

	public static NA_StatusDirection from_int (int value) {
		if (value >= 0 && value < __size)
			return __array[value];
		else
			throw new BAD_PARAM ();
	}

	protected NA_StatusDirection (int value) {
		__value = value;
		__array[__value] = this;
	}
}
