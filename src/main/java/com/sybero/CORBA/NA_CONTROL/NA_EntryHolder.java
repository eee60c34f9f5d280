/*
 * Wraps one NA_Entry in a mutable container so it can travel as a CORBA out or inout parameter;
 * NA_EntryHelper handles reading, writing and the TypeCode.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NA_EntryHolder		implements Streamable
{
    /**
     * Null until a constructor or _read sets it; _write passes it to the helper without checking.
     */
    public NA_Entry value = null;

    public NA_EntryHolder ()
    {
    }

    public NA_EntryHolder (NA_Entry initialValue)
    {
        value = initialValue;
    }

    public void _read (InputStream i)
    {
        value = NA_EntryHelper.read (i);
    }

    public void _write (OutputStream o)
    {
        NA_EntryHelper.write (o, value);
    }

    public TypeCode _type ()
    {
        return NA_EntryHelper.type ();
    }

}
