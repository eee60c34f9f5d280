/*
 * Defines a fixed three-value CORBA enum for how a conflicting index is handled, each value having
 * an int code and one shared instance. The protected constructor records each instance in a static
 * table indexed by its code, and from_int uses that table to turn a wire value back into the
 * shared instance.
 */
package com.sybero.CORBA.NA_CONTROL;

public class NA_ConflictResolution implements org.omg.CORBA.portable.IDLEntity
{
    private int __value;
    private static int __size = 3;
    /**
     * Must be declared before the constants below: static initializers run in textual order, so
     * the constructor's write into __array needs the array to exist already.
     */
    private static NA_ConflictResolution[] __array = new NA_ConflictResolution [__size];
    public static final int _choose_next_unused_index = 0;
    public static final NA_ConflictResolution choose_next_unused_index = new NA_ConflictResolution(_choose_next_unused_index);
    public static final int _return_existing_entity = 1;
    public static final NA_ConflictResolution return_existing_entity = new NA_ConflictResolution(_return_existing_entity);
    public static final int _raise_an_exception = 2;
    public static final NA_ConflictResolution raise_an_exception = new NA_ConflictResolution(_raise_an_exception);

    public int value ()
    {
        return __value;
    }

    /**
     * Looks the code up in the table, e.g. 1 gives return_existing_entity, while 3 or -1 fails the
     * range check and throws BAD_PARAM.
     */
    public static NA_ConflictResolution from_int (int value)
    {
        if (value >= 0 && value < __size)
            return __array[value];
        else
            throw new org.omg.CORBA.BAD_PARAM ();
    }

    /**
     * Each new instance overwrites the table slot for its code, so a subclass created with an
     * existing code would replace the shared constant there.
     */
    protected NA_ConflictResolution (int value)
    {
        __value = value;
        __array[__value] = this;
    }
}
