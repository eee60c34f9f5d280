/*
 * Two-value enumeration, normal or loopback, built as singleton objects with ordinals 0 and 1
 * stored in a static array for lookup by from_int.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

/** 
     * Enumeration for SourceEnum 
     */
public class SourceEnum implements org.omg.CORBA.portable.IDLEntity {
    private        int __value;
    private static int __size = 2;
    private static SourceEnum[] __array = new SourceEnum[__size];

    public static final int _SourceNormal = 0;
    public static final SourceEnum SourceNormal = new SourceEnum(_SourceNormal);
    public static final int _SourceLoopback = 1;
    public static final SourceEnum SourceLoopback = new SourceEnum(_SourceLoopback);

    public int value() {
        return __value;
    }

    /**
     * Only 0 and 1 pass the check, returning SourceNormal and SourceLoopback; 2 or any negative
     * number throws BAD_PARAM.
     */
    public static SourceEnum from_int(int value) {
        if (value >= 0 && value < __size)
            {return __array[value];}
        else
            {throw new org.omg.CORBA.BAD_PARAM();}
    }

    protected SourceEnum(int value) {
        __value = value;
        __array[__value] = this;
    }
}
