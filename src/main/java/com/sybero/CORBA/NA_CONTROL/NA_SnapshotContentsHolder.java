/*
 * Wraps one NA_SnapshotContents value as a CORBA Streamable for out and inout parameters; reading
 * and writing go through NA_SnapshotContentsHelper, which sends the value as its integer ordinal.
 */
package com.sybero.CORBA.NA_CONTROL;

final public class NA_SnapshotContentsHolder
    implements org.omg.CORBA.portable.Streamable
{
    public NA_SnapshotContents value = null;

    public NA_SnapshotContentsHolder()
    {
    }

    public NA_SnapshotContentsHolder(NA_SnapshotContents initialValue)
    {
        value = initialValue;
    }

    public void _read(org.omg.CORBA.portable.InputStream i)
    {
        value = NA_SnapshotContentsHelper.read(i);
    }

    public void _write(org.omg.CORBA.portable.OutputStream o)
    {
        NA_SnapshotContentsHelper.write(o,value);
    }

    public org.omg.CORBA.TypeCode _type()
    {
        return NA_SnapshotContentsHelper.type();
    }

}
