/*
 * Holds an NA_ImportCommandStatus reference for out and inout parameters, and streams it through
 * NA_ImportCommandStatusHelper in both directions.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.TypeCode;

/**
 * Interface definition: NA_ImportCommandStatus.
 */
public final class NA_ImportCommandStatusHolder
   implements org.omg.CORBA.portable.Streamable
{
    /**
     * Stays null until it is set by the caller or filled by _read.
     */
    public NA_ImportCommandStatus value = null;

    public NA_ImportCommandStatusHolder ()
    {
    }
    public NA_ImportCommandStatusHolder (final NA_ImportCommandStatus initial)
    {
        value = initial;
    }
    public void _read (final org.omg.CORBA.portable.InputStream in)
    {
        // Replaces any earlier value with the narrowed reference from the stream.
        value = NA_ImportCommandStatusHelper.read (in);
    }
    public void _write (final org.omg.CORBA.portable.OutputStream out)
    {
        NA_ImportCommandStatusHelper.write (out, value);
    }
    public TypeCode _type ()
    {
        return NA_ImportCommandStatusHelper.type ();
    }
}
