/*
 * Streamable container for one DataPolarityEnum, used for out and inout parameters, with all
 * stream and type work handed to DataPolarityEnumHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

final public class DataPolarityEnumHolder implements org.omg.CORBA.portable.Streamable
{
    public DataPolarityEnum value = null;

    public DataPolarityEnumHolder ()
    {
    }
    public DataPolarityEnumHolder (DataPolarityEnum initial)
    {
        value = initial;
    }
    public void _read (org.omg.CORBA.portable.InputStream istream)
    {
        value = DataPolarityEnumHelper.read (istream);
    }
    public void _write (org.omg.CORBA.portable.OutputStream ostream)
    {
        // value must be non-null, since the helper calls value() on it.
        DataPolarityEnumHelper.write (ostream, value);
    }
    public org.omg.CORBA.TypeCode _type ()
    {
        return DataPolarityEnumHelper.type ();
    }
}
