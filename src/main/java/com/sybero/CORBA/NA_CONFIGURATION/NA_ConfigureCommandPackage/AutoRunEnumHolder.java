/*
 * Wraps one AutoRunEnum as a Streamable for out or inout parameters; _read and _write delegate to
 * AutoRunEnumHelper to replace or send the current value.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage;

final public class AutoRunEnumHolder implements org.omg.CORBA.portable.Streamable
{
    /**
     * Starts null, and _write needs a non-null value.
     */
    public AutoRunEnum value = null;

    public AutoRunEnumHolder ()
    {
    }
    public AutoRunEnumHolder (AutoRunEnum initial)
    {
        value = initial;
    }
    public void _read (org.omg.CORBA.portable.InputStream istream)
    {
        value = AutoRunEnumHelper.read (istream);
    }
    public void _write (org.omg.CORBA.portable.OutputStream ostream)
    {
        AutoRunEnumHelper.write (ostream, value);
    }
    public org.omg.CORBA.TypeCode _type ()
    {
        return AutoRunEnumHelper.type ();
    }
}
