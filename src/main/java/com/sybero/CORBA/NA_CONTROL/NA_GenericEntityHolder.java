/*
 * Holds one NA_GenericEntity reference for out and inout parameters; NA_GenericEntityHelper
 * streams it and supplies the TypeCode.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NA_GenericEntityHolder		implements Streamable
{
    /**
     * Null until set; a null reference round-trips as null because narrow returns null for null.
     */
    public NA_GenericEntity value = null;

    public NA_GenericEntityHolder ()
    {
    }

    public NA_GenericEntityHolder (NA_GenericEntity initialValue)
    {
        value = initialValue;
    }

    public void _read (InputStream i)
    {
        value = NA_GenericEntityHelper.read (i);
    }

    public void _write (OutputStream o)
    {
        NA_GenericEntityHelper.write (o, value);
    }

    public TypeCode _type ()
    {
        return NA_GenericEntityHelper.type ();
    }

}
