/*
 * Holds an NA_LoadCompletionStatus reference for out and inout parameters, and streams it through
 * NA_LoadCompletionStatusHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.TypeCode;

/**
 * Interface definition: NA_LoadCompletionStatus.
 */
public final class NA_LoadCompletionStatusHolder
   implements org.omg.CORBA.portable.Streamable
{
    /**
     * Null until it is set directly or by _read.
     */
    public NA_LoadCompletionStatus value = null;

    public NA_LoadCompletionStatusHolder ()
    {
    }
    public NA_LoadCompletionStatusHolder (final NA_LoadCompletionStatus initial)
    {
        value = initial;
    }
    public void _read (final org.omg.CORBA.portable.InputStream in)
    {
        // Replaces the current value with the narrowed reference from the stream.
        value = NA_LoadCompletionStatusHelper.read (in);
    }
    public void _write (final org.omg.CORBA.portable.OutputStream out)
    {
        NA_LoadCompletionStatusHelper.write (out, value);
    }
    public TypeCode _type ()
    {
        return NA_LoadCompletionStatusHelper.type ();
    }
}
