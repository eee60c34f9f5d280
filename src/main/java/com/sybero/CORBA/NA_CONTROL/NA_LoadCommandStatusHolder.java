/*
 * Holds an NA_LoadCommandStatus reference for out and inout parameters, and streams it through
 * NA_LoadCommandStatusHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.TypeCode;

/**
 * Interface definition: NA_LoadCommandStatus.
 */
public final class NA_LoadCommandStatusHolder
   implements org.omg.CORBA.portable.Streamable
{
    /**
     * Null until it is assigned or filled by _read.
     */
    public NA_LoadCommandStatus value = null;

    public NA_LoadCommandStatusHolder ()
    {
    }
    public NA_LoadCommandStatusHolder (final NA_LoadCommandStatus initial)
    {
        value = initial;
    }
    public void _read (final org.omg.CORBA.portable.InputStream in)
    {
        // Overwrites any earlier value with the narrowed reference from the stream.
        value = NA_LoadCommandStatusHelper.read (in);
    }
    public void _write (final org.omg.CORBA.portable.OutputStream out)
    {
        NA_LoadCommandStatusHelper.write (out, value);
    }
    public TypeCode _type ()
    {
        return NA_LoadCommandStatusHelper.type ();
    }
}
