/*
 * Defines five parity settings as singleton objects with ordinals 0 to 4, indexed in a static
 * array filled as each constant is built, so from_int and value() convert between instance and
 * ordinal.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

/** 
     * Enumeration for ParityEnum 
     */
public class ParityEnum implements org.omg.CORBA.portable.IDLEntity {
    private        int __value;
    /**
     * Sets both the array length and the limit in from_int; adding a constant without raising it
     * makes that constant's constructor overflow the array.
     */
    private static int __size = 5;
    private static ParityEnum[] __array = new ParityEnum[__size];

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
     * from_int(2) returns the ParityOdd object itself, so callers can compare results with ==.
     */
    public static ParityEnum from_int(int value) {
        if (value >= 0 && value < __size)
            {return __array[value];}
        else
            {throw new org.omg.CORBA.BAD_PARAM();}
    }

    protected ParityEnum(int value) {
        __value = value;
        __array[__value] = this;
    }
}
