/*
 * Maps an IDL enum of ten indicator colours to a class with one shared instance per value. Each
 * constructor call stores its instance in the static array at its ordinal. from_int can then turn
 * a wire integer back into that same instance, and value() gives the integer to send. Because each
 * value has a single instance, instances can be compared with ==.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

/******************************************************************************
 *
 *  This is the Java class mapping for the IDL enum NA_IndicatorColour
 *
 * <p>
 * Class <tt>NA_IndicatorColour</tt> defines a Java mapping
 * for the IDL enum NA_IndicatorColour.
 *
 *****************************************************************************/
public class NA_IndicatorColour implements org.omg.CORBA.portable.IDLEntity
{
    private int __value;
    /**
     * __size and __array are declared before the constants because static initialisers run in
     * textual order and each constant's constructor writes into __array.
     */
    private static int __size = 10;
    private static NA_IndicatorColour __array[] = new NA_IndicatorColour [__size];

    public static final int _Green = 0;
    public static final NA_IndicatorColour Green = new NA_IndicatorColour(_Green);
    public static final int _Gray = 1;
    public static final NA_IndicatorColour Gray = new NA_IndicatorColour(_Gray);
    public static final int _Blue = 2;
    public static final NA_IndicatorColour Blue = new NA_IndicatorColour(_Blue);
    public static final int _Yellow = 3;
    public static final NA_IndicatorColour Yellow = new NA_IndicatorColour(_Yellow);
    public static final int _Red = 4;
    public static final NA_IndicatorColour Red = new NA_IndicatorColour(_Red);
    public static final int _Cyan = 5;
    public static final NA_IndicatorColour Cyan = new NA_IndicatorColour(_Cyan);
    public static final int _Magenta = 6;
    public static final NA_IndicatorColour Magenta = new NA_IndicatorColour(_Magenta);
    public static final int _Black = 7;
    public static final NA_IndicatorColour Black = new NA_IndicatorColour(_Black);
    public static final int _White = 8;
    public static final NA_IndicatorColour White = new NA_IndicatorColour(_White);
    public static final int _Orange = 9;
    public static final NA_IndicatorColour Orange = new NA_IndicatorColour(_Orange);


     public int value ()
    {
        return __value;
    }
     
    /**
     * Accepts 0 through 9: 4 returns Red, while -1 or 10 raises BAD_PARAM.
     */
    public static NA_IndicatorColour from_int (int value)
    {
        if (value >= 0 && value < __size)
            return __array[value];
        else
            throw new org.omg.CORBA.BAD_PARAM ();
    }
     
    /**
     * Registers the instance at index value, so a value outside 0 to 9 throws
     * ArrayIndexOutOfBoundsException, and a repeated value replaces the earlier entry.
     */
    protected NA_IndicatorColour (int value)
    {
        __value = value;
        __array[__value] = this;
    }
 } // class NA_IndicatorColour
