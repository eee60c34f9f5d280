/*
 * Models the seven idle-pattern choices as shared instances holding codes 0 to 6. Each constant
 * registers itself in a static table when it is built, so from_int maps a received code back to
 * that same instance.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage;

/*
* Generated from IDL definition of enum "IdlePatternEnum"
*/

public class IdlePatternEnum implements org.omg.CORBA.portable.IDLEntity
{
private        int __value;
private static int __size = 7;
/**
 * Static initializers run top to bottom, so this table must be declared before the constants
 * below; otherwise each constructor would store into a null array.
 */
private static IdlePatternEnum[] __array = new IdlePatternEnum [__size];

public static final int _IdlePatternSyncByte = 0;
public static final IdlePatternEnum IdlePatternSyncByte = new IdlePatternEnum(_IdlePatternSyncByte);
public static final int _IdlePatternMark = 1;
public static final IdlePatternEnum IdlePatternMark = new IdlePatternEnum(_IdlePatternMark);
public static final int _IdlePatternSpace = 2;
public static final IdlePatternEnum IdlePatternSpace = new IdlePatternEnum(_IdlePatternSpace);
public static final int _IdlePatternAlt0 = 3;
public static final IdlePatternEnum IdlePatternAlt0 = new IdlePatternEnum(_IdlePatternAlt0);
public static final int _IdlePatternAlt1 = 4;
public static final IdlePatternEnum IdlePatternAlt1 = new IdlePatternEnum(_IdlePatternAlt1);
public static final int _IdlePatternClockStop = 5;
public static final IdlePatternEnum IdlePatternClockStop = new IdlePatternEnum(_IdlePatternClockStop);
public static final int _IdlePatternLastBit = 6;
public static final IdlePatternEnum IdlePatternLastBit = new IdlePatternEnum(_IdlePatternLastBit);

    public int value() {
	return __value;
    }

    /**
     * from_int(3) returns IdlePatternAlt0; codes outside 0 to 6, such as 7, raise BAD_PARAM rather
     * than an array index error.
     */
    public static IdlePatternEnum from_int(int value) {
	if (value>=0 && value<__size)
	    return __array[value];
	else
	    throw new org.omg.CORBA.BAD_PARAM();
    }

    protected IdlePatternEnum(int value) {
	__value = value;
	__array[__value] = this;
    }
}
