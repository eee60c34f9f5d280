/*
 * Maps the two-member IDL enum onto shared instances registered by ordinal, 0 for MSB first and 1
 * for LSB first.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

public class BitOrderEnum implements org.omg.CORBA.portable.IDLEntity
{    private        int __value;
    private static int __size = 2;
    /**
     * Must be created before the constants below, since their constructors store into it.
     */
    private static BitOrderEnum[] __array = new BitOrderEnum [__size];

    public static final int _BitOrderMSBFirst = 0;
    public static final BitOrderEnum BitOrderMSBFirst = new BitOrderEnum(_BitOrderMSBFirst);
    public static final int _BitOrderLSBFirst = 1;
    public static final BitOrderEnum BitOrderLSBFirst = new BitOrderEnum(_BitOrderLSBFirst);

    public int value ()
    {
        return __value;
    }
    public static BitOrderEnum from_int (int value)
    {
        // Only 0 and 1 succeed; 2 throws BAD_PARAM.
        if (value >= 0 && value < __size)
            return __array[value];
        else
            throw new org.omg.CORBA.BAD_PARAM ();
    }
    protected BitOrderEnum (int value)
    {
        __value = value;
        __array[__value] = this;
    }
}
