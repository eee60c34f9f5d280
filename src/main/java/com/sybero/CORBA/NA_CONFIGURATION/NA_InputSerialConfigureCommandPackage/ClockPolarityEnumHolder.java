/*
 * Holds one ClockPolarityEnum as a Streamable so it can be returned through out or inout
 * parameters; reads, writes and the TypeCode all go through ClockPolarityEnumHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

final public class ClockPolarityEnumHolder implements org.omg.CORBA.portable.Streamable
{
    public ClockPolarityEnum value = null;

    public ClockPolarityEnumHolder ()
    {
    }
    public ClockPolarityEnumHolder (ClockPolarityEnum initial)
    {
        value = initial;
    }
    public void _read (org.omg.CORBA.portable.InputStream istream)
    {
        // Replaces the held value; a bad ordinal throws BAD_PARAM and leaves the old value in
        // place.
        value = ClockPolarityEnumHelper.read (istream);
    }
    public void _write (org.omg.CORBA.portable.OutputStream ostream)
    {
        ClockPolarityEnumHelper.write (ostream, value);
    }
    public org.omg.CORBA.TypeCode _type ()
    {
        return ClockPolarityEnumHelper.type ();
    }
}
