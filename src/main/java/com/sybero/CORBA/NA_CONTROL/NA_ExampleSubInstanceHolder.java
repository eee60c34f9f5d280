/*
 * Holds one NA_ExampleSubInstance reference for out and inout parameters;
 * NA_ExampleSubInstanceHelper streams it and supplies the TypeCode.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NA_ExampleSubInstanceHolder		implements Streamable
{
    /**
     * Null until set; a null reference round-trips as null because narrow returns null for null.
     */
    public NA_ExampleSubInstance value = null;

    public NA_ExampleSubInstanceHolder ()
    {
    }

    public NA_ExampleSubInstanceHolder (NA_ExampleSubInstance initialValue)
    {
        value = initialValue;
    }

    public void _read (InputStream i)
    {
        value = NA_ExampleSubInstanceHelper.read (i);
    }

    public void _write (OutputStream o)
    {
        NA_ExampleSubInstanceHelper.write (o, value);
    }

    public TypeCode _type ()
    {
        return NA_ExampleSubInstanceHelper.type ();
    }

}
