/*
 * Models the five parity choices as shared instances holding codes 0 to 4; each constant records
 * itself in a static table, so from_int returns the same instance for a received code.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage;

/*
* Generated from IDL definition of enum "ParityEnum"
*/

public class ParityEnum implements org.omg.CORBA.portable.IDLEntity
{
private        int __value;
private static int __size = 5;
private static ParityEnum[] __array = new ParityEnum [__size];

public static final int _ParityNone = 0;
public static final ParityEnum ParityNone = new ParityEnum(_ParityNone);
public static final int _ParityEven = 1;
public static final ParityEnum ParityEven = new ParityEnum(_ParityEven);
public static final int _ParityOdd = 2;
public static final ParityEnum ParityOdd = new ParityEnum(_ParityOdd);
public static final int _ParityMark = 3;
public static final ParityEnum ParityMark = new ParityEnum(_ParityMark);
public static final int _ParitySpace = 4;
public static final ParityEnum ParitySpace = new ParityEnum(_ParitySpace);

    public int value() {
	return __value;
    }

    /**
     * For example, from_int(2) returns ParityOdd, while 5 or any negative code raises BAD_PARAM.
     */
    public static ParityEnum from_int(int value) {
	if (value>=0 && value<__size)
	    return __array[value];
	else
	    throw new org.omg.CORBA.BAD_PARAM();
    }

    /**
     * from_int relies on this store at index value; a value outside 0 to 4 would fail here with
     * ArrayIndexOutOfBoundsException.
     */
    protected ParityEnum(int value) {
	__value = value;
	__array[__value] = this;
    }
}
