/*
 * Wraps one NA_SnapshotAttributes struct as a CORBA Streamable for out and inout parameters; _read
 * stores a newly decoded struct and _write encodes the current one, both through
 * NA_SnapshotAttributesHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

final public class NA_SnapshotAttributesHolder
    implements org.omg.CORBA.portable.Streamable
{
    public NA_SnapshotAttributes value = null;

    public NA_SnapshotAttributesHolder()
    {
    }

    public NA_SnapshotAttributesHolder(NA_SnapshotAttributes initialValue)
    {
        value = initialValue;
    }

    public void _read(org.omg.CORBA.portable.InputStream i)
    {
        value = NA_SnapshotAttributesHelper.read(i);
    }

    public void _write(org.omg.CORBA.portable.OutputStream o)
    {
        NA_SnapshotAttributesHelper.write(o,value);
    }

    public org.omg.CORBA.TypeCode _type()
    {
        return NA_SnapshotAttributesHelper.type();
    }

}
