/*
 * Maps the three clock modes onto shared instances indexed by ordinal, so a received integer
 * resolves to the same object as the matching constant.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

public class ClockModeEnum implements org.omg.CORBA.portable.IDLEntity
{    private        int __value;
    private static int __size = 3;
    /**
     * Declared ahead of the constants because each constructor writes itself into this array
     * during class initialization.
     */
    private static ClockModeEnum[] __array = new ClockModeEnum [__size];

    public static final int _ClockRecover = 0;
    public static final ClockModeEnum ClockRecover = new ClockModeEnum(_ClockRecover);
    public static final int _ClockInput = 1;
    public static final ClockModeEnum ClockInput = new ClockModeEnum(_ClockInput);
    public static final int _ClockOutput = 2;
    public static final ClockModeEnum ClockOutput = new ClockModeEnum(_ClockOutput);

    public int value ()
    {
        return __value;
    }
    public static ClockModeEnum from_int (int value)
    {
        // For example 1 returns ClockInput, and 3 throws BAD_PARAM.
        if (value >= 0 && value < __size)
            return __array[value];
        else
            throw new org.omg.CORBA.BAD_PARAM ();
    }
    protected ClockModeEnum (int value)
    {
        __value = value;
        __array[__value] = this;
    }
}
