/*
 * Lets an NA_DynamicContainer reference travel as a CORBA out or inout parameter, as in
 * IsContainer, with its value field read and written through NA_DynamicContainerHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NA_DynamicContainerHolder implements Streamable
{
    /**
     * Null by default; an implementation of IsContainer may set it.
     */
    public NA_DynamicContainer value = null;

    public NA_DynamicContainerHolder()
    {
    }

    public NA_DynamicContainerHolder (NA_DynamicContainer initialValue)
    {
        this.value = initialValue;
    }

    /**
     * Replaces value with the narrowed reference read from the stream.
     */
    public void _read(InputStream istream)
    {
        value = NA_DynamicContainerHelper.read(istream);
    }

    public void _write(OutputStream ostream)
    {
        NA_DynamicContainerHelper.write(ostream,value);
    }

    public TypeCode _type()
    {
        return NA_DynamicContainerHelper.type();
    }

}
