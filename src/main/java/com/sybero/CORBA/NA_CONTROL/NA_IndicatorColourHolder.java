/*
 * Holds an NA_IndicatorColour for out and inout parameters, and writes and reads it as its integer
 * code through NA_IndicatorColourHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.TypeCode;

/**
 * Enumeration: NA_IndicatorColour
 * 
 */
public final class NA_IndicatorColourHolder
   implements org.omg.CORBA.portable.Streamable
{
    /**
     * Null until it is set; _write with a null value throws NullPointerException in the helper.
     */
    public NA_IndicatorColour value = null;

    public NA_IndicatorColourHolder ()
    {
    }
    public NA_IndicatorColourHolder (final NA_IndicatorColour initial)
    {
        value = initial;
    }
    public void _read (final org.omg.CORBA.portable.InputStream in)
    {
        value = NA_IndicatorColourHelper.read (in);
    }
    public void _write (final org.omg.CORBA.portable.OutputStream out)
    {
        NA_IndicatorColourHelper.write (out, value);
    }
    public TypeCode _type ()
    {
        return NA_IndicatorColourHelper.type ();
    }
}
