/*
 * Emulates an enumeration with three shared instances, each holding its ordinal; from_int turns an
 * ordinal back into the matching instance.
 */
package com.sybero.CORBA.NA_CONTROL;

public class NA_SnapshotContents
    implements org.omg.CORBA.portable.IDLEntity
{
    private int __value;
    private static int __size = 3;
    /**
     * Declared before the constants so the array exists when their constructors register them,
     * since static initializers run top to bottom.
     */
    private static NA_SnapshotContents[] __array = new NA_SnapshotContents [__size];

    public static final int _unknown_contents = 0;
    public static final NA_SnapshotContents unknown_contents = new NA_SnapshotContents(_unknown_contents);
    public static final int _complete_snapshot = 1;
    public static final NA_SnapshotContents complete_snapshot = new NA_SnapshotContents(_complete_snapshot);
    public static final int _partial_snapshot = 2;
    public static final NA_SnapshotContents partial_snapshot = new NA_SnapshotContents(_partial_snapshot);

    public int value ()
    {
        return __value;
    }

    public static NA_SnapshotContents from_int (int value)
    {
        // Only 0 to 2 are valid: from_int(1) returns complete_snapshot, while from_int(3) or
        // from_int(-1) throws BAD_PARAM.
        if (value >= 0 && value < __size)
            return __array[value];
        else
            throw new org.omg.CORBA.BAD_PARAM ();
    }

    protected NA_SnapshotContents (int value)
    {
        __value = value;
        __array[__value] = this;
    }

}
