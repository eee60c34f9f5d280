/*
 * Represents six idle patterns as singleton objects with ordinals 0 to 5, registered in a static
 * array by the constructor so that from_int can recover the same instance from a number read off
 * the wire.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

/** 
     * Enumeration for IdlePatternEnum 
     */
public class IdlePatternEnum implements org.omg.CORBA.portable.IDLEntity {
    private        int __value;
    private static int __size = 6;
    private static IdlePatternEnum[] __array = new IdlePatternEnum[__size];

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
    public static final int _IdlePatternLastBit = 5;
    public static final IdlePatternEnum IdlePatternLastBit = new IdlePatternEnum(_IdlePatternLastBit);

    public int value() {
        return __value;
    }

    /**
     * Example: 3 yields IdlePatternAlt0; 6 fails the bound and throws BAD_PARAM.
     */
    public static IdlePatternEnum from_int(int value) {
        if (value >= 0 && value < __size)
            {return __array[value];}
        else
            {throw new org.omg.CORBA.BAD_PARAM();}
    }

    /**
     * A value outside 0 to 5 throws ArrayIndexOutOfBoundsException here, and a repeated value
     * replaces the earlier array entry.
     */
    protected IdlePatternEnum(int value) {
        __value = value;
        __array[__value] = this;
    }
}
