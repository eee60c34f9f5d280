/*
 * Holds one NA_ExampleInstance reference for out and inout parameters; NA_ExampleInstanceHelper
 * streams it and supplies the TypeCode.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NA_ExampleInstanceHolder		implements Streamable
{
    /**
     * Null until set. A null reference is written through write_Object and is read back as null,
     * because narrow maps null to null.
     */
    public NA_ExampleInstance value = null;

    public NA_ExampleInstanceHolder ()
    {
    }

    public NA_ExampleInstanceHolder (NA_ExampleInstance initialValue)
    {
        value = initialValue;
    }

    public void _read (InputStream i)
    {
        value = NA_ExampleInstanceHelper.read (i);
    }

    public void _write (OutputStream o)
    {
        NA_ExampleInstanceHelper.write (o, value);
    }

    public TypeCode _type ()
    {
        return NA_ExampleInstanceHelper.type ();
    }

}
