/*
 * Models the six-value NA_StatusType enum as a class with one shared instance per value. Each
 * public int constant is the wire number of the instance declared beside it, and from_int maps a
 * number back to that instance. NA_StatusValue uses these instances as its discriminator and
 * compares them by reference.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.portable.IDLEntity;

//  Enum class for : NA_StatusType
//  
//  NA_StatusType = enum (Unsigned32Type,
//                        Integer32Type,
//                        Integer64Type,
//                        DoubleType,
//                        StringType,
//                        IndicatorType);
//  
public class NA_StatusType implements IDLEntity {
	private        int  __value;
	private static int  __size = 6;
	/**
	 * Filled by the constructor as each constant is created, so it must be declared above them.
	 * The index equals value(); for example, __array[3] is DoubleType.
	 */
	private static NA_StatusType[] __array = new NA_StatusType [__size];

	public static final int _Unsigned32Type = 0;
	public static final NA_StatusType Unsigned32Type = new NA_StatusType (_Unsigned32Type);
	public static final int _Integer32Type = 1;
	public static final NA_StatusType Integer32Type = new NA_StatusType (_Integer32Type);
	public static final int _Integer64Type = 2;
	public static final NA_StatusType Integer64Type = new NA_StatusType (_Integer64Type);
	public static final int _DoubleType = 3;
	public static final NA_StatusType DoubleType = new NA_StatusType (_DoubleType);
	public static final int _StringType = 4;
	public static final NA_StatusType StringType = new NA_StatusType (_StringType);
	public static final int _IndicatorType = 5;
	public static final NA_StatusType IndicatorType = new NA_StatusType (_IndicatorType);

	public int value () {
		return __value;
	}

	/**
	 * Accepts 0 to 5 only; 6 or any negative number throws BAD_PARAM.
	 */
	public static NA_StatusType from_int (int value) {
		if (value >= 0 && value < __size)
			return __array[value];
		else
			throw new BAD_PARAM ();
	}

	protected NA_StatusType (int value) {
		__value = value;
		__array[__value] = this;
	}
}
