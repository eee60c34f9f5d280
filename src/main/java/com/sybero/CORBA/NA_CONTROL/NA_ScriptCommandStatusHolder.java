/*
 * Wraps one NA_ScriptCommandStatus reference as a CORBA Streamable so it can be returned through
 * an out or inout parameter; all encoding and the TypeCode come from NA_ScriptCommandStatusHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

final public class NA_ScriptCommandStatusHolder
    implements org.omg.CORBA.portable.Streamable
{
    public com.sybero.CORBA.NA_CONTROL.NA_ScriptCommandStatus value = null;

    public NA_ScriptCommandStatusHolder()
    {
    }

    public NA_ScriptCommandStatusHolder(com.sybero.CORBA.NA_CONTROL.NA_ScriptCommandStatus initialValue)
    {
        value = initialValue;
    }

    public void _read(org.omg.CORBA.portable.InputStream i)
    {
        // Replaces value with the narrowed reference read from i.
        value = NA_ScriptCommandStatusHelper.read(i);
    }

    public void _write(org.omg.CORBA.portable.OutputStream o)
    {
        NA_ScriptCommandStatusHelper.write(o,value);
    }

    public org.omg.CORBA.TypeCode _type()
    {
        return NA_ScriptCommandStatusHelper.type();
    }

}
