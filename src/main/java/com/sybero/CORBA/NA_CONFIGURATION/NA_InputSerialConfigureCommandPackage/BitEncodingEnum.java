/*
 * Maps the eight-member IDL enum onto shared instances with ordinals 0 to 7; each constructor
 * registers itself in a table, and from_int looks a received integer up in that table to return
 * the same shared instance, so identity comparison works.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

public class BitEncodingEnum implements org.omg.CORBA.portable.IDLEntity
{    private        int __value;
    private static int __size = 8;
    /**
     * Initialized before the constants because static fields run in textual order and every
     * constructor writes into this array.
     */
    private static BitEncodingEnum[] __array = new BitEncodingEnum [__size];

    public static final int _EncodingNRZL = 0;
    public static final BitEncodingEnum EncodingNRZL = new BitEncodingEnum(_EncodingNRZL);
    public static final int _EncodingNRZB = 1;
    public static final BitEncodingEnum EncodingNRZB = new BitEncodingEnum(_EncodingNRZB);
    public static final int _EncodingNRZM = 2;
    public static final BitEncodingEnum EncodingNRZM = new BitEncodingEnum(_EncodingNRZM);
    public static final int _EncodingNRZS = 3;
    public static final BitEncodingEnum EncodingNRZS = new BitEncodingEnum(_EncodingNRZS);
    public static final int _EncodingBiphaseL = 4;
    public static final BitEncodingEnum EncodingBiphaseL = new BitEncodingEnum(_EncodingBiphaseL);
    public static final int _EncodingBiphaseS = 5;
    public static final BitEncodingEnum EncodingBiphaseS = new BitEncodingEnum(_EncodingBiphaseS);
    public static final int _EncodingBiphaseM = 6;
    public static final BitEncodingEnum EncodingBiphaseM = new BitEncodingEnum(_EncodingBiphaseM);
    public static final int _EncodingRNRZL = 7;
    public static final BitEncodingEnum EncodingRNRZL = new BitEncodingEnum(_EncodingRNRZL);

    public int value ()
    {
        return __value;
    }
    public static BitEncodingEnum from_int (int value)
    {
        // For example 4 yields EncodingBiphaseL, while 8 or any negative value throws BAD_PARAM
        // instead of indexing out of bounds.
        if (value >= 0 && value < __size)
            return __array[value];
        else
            throw new org.omg.CORBA.BAD_PARAM ();
    }
    protected BitEncodingEnum (int value)
    {
        __value = value;
        __array[__value] = this;
    }
}
