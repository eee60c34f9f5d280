/*
 * Lets a NA_Configuration reference be passed as a CORBA out or inout parameter: the holder's
 * public value is written and read through NA_ConfigurationHelper, and _type reports the helper's
 * TypeCode.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NA_ConfigurationHolder implements Streamable
{
    /**
     * Starts null; after _read it holds the narrowed reference taken from the stream.
     */
    public NA_Configuration value = null;

    public NA_ConfigurationHolder()
    {
    }

    public NA_ConfigurationHolder (NA_Configuration initialValue)
    {
        this.value = initialValue;
    }

    /**
     * Replaces value with whatever the stream carries, narrowed by the helper.
     */
    public void _read(InputStream istream)
    {
        value = NA_ConfigurationHelper.read(istream);
    }

    public void _write(OutputStream ostream)
    {
        NA_ConfigurationHelper.write(ostream,value);
    }

    public TypeCode _type()
    {
        return NA_ConfigurationHelper.type();
    }

}
