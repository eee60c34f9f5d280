/*
 * Streamable wrapper around one ClockModeEnum for out and inout parameters; each method hands off
 * to ClockModeEnumHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

final public class ClockModeEnumHolder implements org.omg.CORBA.portable.Streamable
{
    /**
     * Null after the no-argument constructor, so set it or call _read before _write.
     */
    public ClockModeEnum value = null;

    public ClockModeEnumHolder ()
    {
    }
    public ClockModeEnumHolder (ClockModeEnum initial)
    {
        value = initial;
    }
    public void _read (org.omg.CORBA.portable.InputStream istream)
    {
        value = ClockModeEnumHelper.read (istream);
    }
    public void _write (org.omg.CORBA.portable.OutputStream ostream)
    {
        ClockModeEnumHelper.write (ostream, value);
    }
    public org.omg.CORBA.TypeCode _type ()
    {
        return ClockModeEnumHelper.type ();
    }
}
