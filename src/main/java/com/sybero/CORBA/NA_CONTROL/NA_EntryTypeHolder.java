/*
 * Carries one NA_EntryType for out and inout parameters, with streaming and the TypeCode taken
 * from NA_EntryTypeHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NA_EntryTypeHolder		implements Streamable
{
    /**
     * Null by default; writing while it is still null fails when the helper calls value() on it.
     */
    public NA_EntryType value = null;

    public NA_EntryTypeHolder ()
    {
    }

    public NA_EntryTypeHolder (NA_EntryType initialValue)
    {
        value = initialValue;
    }

    public void _read (InputStream i)
    {
        value = NA_EntryTypeHelper.read (i);
    }

    public void _write (OutputStream o)
    {
        NA_EntryTypeHelper.write (o, value);
    }

    public TypeCode _type ()
    {
        return NA_EntryTypeHelper.type ();
    }

}
