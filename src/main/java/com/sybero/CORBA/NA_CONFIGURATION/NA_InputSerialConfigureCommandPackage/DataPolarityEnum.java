/*
 * Maps the three data polarity choices onto shared instances by ordinal, so received integers
 * resolve to the same objects as the public constants.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

public class DataPolarityEnum implements org.omg.CORBA.portable.IDLEntity
{    private        int __value;
    private static int __size = 3;
    /**
     * Created before the constants because their constructors store each instance at its ordinal.
     */
    private static DataPolarityEnum[] __array = new DataPolarityEnum [__size];

    public static final int _DataPolarityNormal = 0;
    public static final DataPolarityEnum DataPolarityNormal = new DataPolarityEnum(_DataPolarityNormal);
    public static final int _DataPolarityInverted = 1;
    public static final DataPolarityEnum DataPolarityInverted = new DataPolarityEnum(_DataPolarityInverted);
    public static final int _DataPolarityAuto = 2;
    public static final DataPolarityEnum DataPolarityAuto = new DataPolarityEnum(_DataPolarityAuto);

    public int value ()
    {
        return __value;
    }
    public static DataPolarityEnum from_int (int value)
    {
        // For example 2 gives DataPolarityAuto, while 3 or -1 throws BAD_PARAM.
        if (value >= 0 && value < __size)
            return __array[value];
        else
            throw new org.omg.CORBA.BAD_PARAM ();
    }
    protected DataPolarityEnum (int value)
    {
        __value = value;
        __array[__value] = this;
    }
}
