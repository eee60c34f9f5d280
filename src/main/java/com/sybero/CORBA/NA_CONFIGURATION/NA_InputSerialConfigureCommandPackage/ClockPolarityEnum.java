/*
 * Maps the two clock polarities onto shared instances, 0 for normal and 1 for inverted, each
 * registered in a lookup table when the class initializes.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

public class ClockPolarityEnum implements org.omg.CORBA.portable.IDLEntity
{    private        int __value;
    private static int __size = 2;
    /**
     * Must come before the constants, whose constructors fill it.
     */
    private static ClockPolarityEnum[] __array = new ClockPolarityEnum [__size];

    public static final int _ClockPolarityNormal = 0;
    public static final ClockPolarityEnum ClockPolarityNormal = new ClockPolarityEnum(_ClockPolarityNormal);
    public static final int _ClockPolarityInverted = 1;
    public static final ClockPolarityEnum ClockPolarityInverted = new ClockPolarityEnum(_ClockPolarityInverted);

    public int value ()
    {
        return __value;
    }
    public static ClockPolarityEnum from_int (int value)
    {
        // Any value other than 0 or 1, such as 2, throws BAD_PARAM.
        if (value >= 0 && value < __size)
            return __array[value];
        else
            throw new org.omg.CORBA.BAD_PARAM ();
    }
    protected ClockPolarityEnum (int value)
    {
        __value = value;
        __array[__value] = this;
    }
}
