/*
 * Lets an NA_ConflictResolution value be passed as a CORBA out or inout parameter, reading and
 * writing its value field through NA_ConflictResolutionHelper and reporting the helper's TypeCode.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NA_ConflictResolutionHolder implements Streamable
{
    /**
     * Null until set by the constructor or by _read.
     */
    public NA_ConflictResolution value = null;

    public NA_ConflictResolutionHolder()
    {
    }

    public NA_ConflictResolutionHolder (NA_ConflictResolution initialValue)
    {
        this.value = initialValue;
    }

    /**
     * Replaces value with the shared enum instance for the code read from the stream.
     */
    public void _read(InputStream istream)
    {
        value = NA_ConflictResolutionHelper.read(istream);
    }

    public void _write(OutputStream ostream)
    {
        // Writes value's int code through the helper.
        NA_ConflictResolutionHelper.write(ostream,value);
    }

    public TypeCode _type()
    {
        return NA_ConflictResolutionHelper.type();
    }

}
