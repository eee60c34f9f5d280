/*
 * Models a six-valued CORBA enumeration as a class with one shared instance per ordinal. Values
 * can therefore be compared by reference and rebuilt from their integer on the wire through
 * from_int.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.portable.IDLEntity;

public class NA_EntryType
	implements IDLEntity
{
    private        int __value;
    private static int __size = 6;
    /**
     * Static initialisers run in textual order, so __size and this table must come before the
     * constants. Each constant's constructor stores itself at its ordinal, which fills slots 0 to
     * 5.
     */
    private static NA_EntryType __array[] = new NA_EntryType [__size];

    public static final int _int_type = 0;
    public static final NA_EntryType int_type = new NA_EntryType (_int_type);
    public static final int _double_type = 1;
    public static final NA_EntryType double_type = new NA_EntryType (_double_type);
    public static final int _xml_type = 2;
    public static final NA_EntryType xml_type = new NA_EntryType (_xml_type);
    public static final int _hex_type = 3;
    public static final NA_EntryType hex_type = new NA_EntryType (_hex_type);
    public static final int _base64_type = 4;
    public static final NA_EntryType base64_type = new NA_EntryType (_base64_type);
    public static final int _text_type = 5;
    public static final NA_EntryType text_type = new NA_EntryType (_text_type);

    public int value ()
    {
        return __value;
    }

    /**
     * Ordinals outside 0 to __size-1 raise BAD_PARAM instead of an array exception: 3 returns
     * hex_type, while 6 or -1 throws.
     */
    public static NA_EntryType from_int (int value)
    {
        if (value >= 0 && value < __size)
            return __array[value];
        else
            throw new BAD_PARAM ();
    }

    protected NA_EntryType (int value)
    {
        __value = value;
        __array[__value] = this;
    }
}
