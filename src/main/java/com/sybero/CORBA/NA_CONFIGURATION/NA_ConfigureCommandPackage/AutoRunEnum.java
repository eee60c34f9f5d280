/*
 * Maps the three-member IDL enum onto shared instances indexed by ordinal, so an integer from the
 * wire converts back to the same object as the constant.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage;

public class AutoRunEnum implements org.omg.CORBA.portable.IDLEntity
{    private        int __value;
    private static int __size = 3;
    /**
     * Declared before the constants because static fields initialize in textual order and each
     * constructor stores itself here.
     */
    private static AutoRunEnum[] __array = new AutoRunEnum [__size];

    public static final int _Yes = 0;
    public static final AutoRunEnum Yes = new AutoRunEnum(_Yes);
    public static final int _No = 1;
    public static final AutoRunEnum No = new AutoRunEnum(_No);
    public static final int _Disabled = 2;
    public static final AutoRunEnum Disabled = new AutoRunEnum(_Disabled);

    public int value ()
    {
        return __value;
    }
    public static AutoRunEnum from_int (int value)
    {
        // For example 2 returns Disabled, while 3 or -1 throws BAD_PARAM.
        if (value >= 0 && value < __size)
            return __array[value];
        else
            throw new org.omg.CORBA.BAD_PARAM ();
    }
    protected AutoRunEnum (int value)
    {
        __value = value;
        __array[__value] = this;
    }
}
