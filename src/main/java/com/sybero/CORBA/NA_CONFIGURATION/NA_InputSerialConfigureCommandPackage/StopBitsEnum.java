/*
 * Two stop-bit settings as singleton objects with ordinals 0 and 1; the constructor indexes each
 * in a static array that from_int reads to turn a number back into its instance.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

/** 
     * Enumeration for StopBitsEnum 
     */
public class StopBitsEnum implements org.omg.CORBA.portable.IDLEntity {
    private        int __value;
    private static int __size = 2;
    private static StopBitsEnum[] __array = new StopBitsEnum[__size];

    public static final int _StopBitsOne = 0;
    public static final StopBitsEnum StopBitsOne = new StopBitsEnum(_StopBitsOne);
    public static final int _StopBitsTwo = 1;
    public static final StopBitsEnum StopBitsTwo = new StopBitsEnum(_StopBitsTwo);

    public int value() {
        return __value;
    }

    /**
     * from_int(1) gives StopBitsTwo; any value outside 0 to 1 throws BAD_PARAM.
     */
    public static StopBitsEnum from_int(int value) {
        if (value >= 0 && value < __size)
            {return __array[value];}
        else
            {throw new org.omg.CORBA.BAD_PARAM();}
    }

    protected StopBitsEnum(int value) {
        __value = value;
        __array[__value] = this;
    }
}
