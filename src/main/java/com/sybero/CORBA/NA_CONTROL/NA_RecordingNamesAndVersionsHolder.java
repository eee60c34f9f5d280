/*
 * Carries a NA_RecordingNameAndVersions array as a CORBA Streamable so it can serve as an out or
 * inout argument; _read and _write hand the encoding to NA_RecordingNamesAndVersionsHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

final public class NA_RecordingNamesAndVersionsHolder
    implements org.omg.CORBA.portable.Streamable
{
    /**
     * Null until the constructor or _read sets it.
     */
    public NA_RecordingNameAndVersions value[] = null;

    public NA_RecordingNamesAndVersionsHolder()
    {
    }

    public NA_RecordingNamesAndVersionsHolder(NA_RecordingNameAndVersions[] initialValue)
    {
        value = initialValue;
    }

    public void _read(org.omg.CORBA.portable.InputStream i)
    {
        value = NA_RecordingNamesAndVersionsHelper.read(i);
    }

    public void _write(org.omg.CORBA.portable.OutputStream o)
    {
        NA_RecordingNamesAndVersionsHelper.write(o,value);
    }

    public org.omg.CORBA.TypeCode _type()
    {
        return NA_RecordingNamesAndVersionsHelper.type();
    }

}
