/*
 * Defines the four load strategies as shared instances with codes 0 to 3. Each constructor stores
 * its instance in a static array at its code, and from_int uses that array to map a received
 * integer back to the same object. The size and array fields are declared before the constants,
 * because static initializers run in textual order.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
 * Enumeration: NA_LoadStrategy
 * 
 */
public class NA_LoadStrategy implements org.omg.CORBA.portable.IDLEntity
{
    private int __value;
    /**
     * Must match the number of constants, because it bounds from_int.
     */
    private static int __size = 4;
    private static NA_LoadStrategy[] __array = new NA_LoadStrategy [__size];

    public static final int _replace_complete_configuration = 0;
    public static final NA_LoadStrategy replace_complete_configuration = new NA_LoadStrategy(_replace_complete_configuration);
    public static final int _replace_partial_configuration = 1;
    public static final NA_LoadStrategy replace_partial_configuration = new NA_LoadStrategy(_replace_partial_configuration);
    public static final int _append_only_if_not_already_used = 2;
    public static final NA_LoadStrategy append_only_if_not_already_used = new NA_LoadStrategy(_append_only_if_not_already_used);
    public static final int _append_only_choose_unused_indices = 3;
    public static final NA_LoadStrategy append_only_choose_unused_indices = new NA_LoadStrategy(_append_only_choose_unused_indices);

    public int value ()
    {
        return __value;
    }

    public static NA_LoadStrategy from_int (int value)
    {
        // For example, from_int(2) returns append_only_if_not_already_used, while 4 or any
        // negative value throws BAD_PARAM.
        if (value >= 0 && value < __size)
            return __array[value];
        else
            throw new org.omg.CORBA.BAD_PARAM ();
    }

    /**
     * The value must be in 0..3, because it is used directly as an index into __array.
     */
    protected NA_LoadStrategy (int value)
    {
        __value = value;
        __array[__value] = this;
    }
}
