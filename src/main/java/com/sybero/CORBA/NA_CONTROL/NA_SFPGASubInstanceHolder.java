/*
 * Wraps one NA_SFPGASubInstance reference as a CORBA Streamable for out and inout arguments;
 * _read, _write and _type all delegate to NA_SFPGASubInstanceHelper, so decoding goes through its
 * narrow check.
 */
package com.sybero.CORBA.NA_CONTROL;

final public class NA_SFPGASubInstanceHolder
    implements org.omg.CORBA.portable.Streamable
{
    /**
     * Null until set by a constructor or _read.
     */
    public com.sybero.CORBA.NA_CONTROL.NA_SFPGASubInstance value = null;

    public NA_SFPGASubInstanceHolder()
    {
    }

    public NA_SFPGASubInstanceHolder(com.sybero.CORBA.NA_CONTROL.NA_SFPGASubInstance initialValue)
    {
        value = initialValue;
    }

    public void _read(org.omg.CORBA.portable.InputStream i)
    {
        value = NA_SFPGASubInstanceHelper.read(i);
    }

    public void _write(org.omg.CORBA.portable.OutputStream o)
    {
        NA_SFPGASubInstanceHelper.write(o,value);
    }

    public org.omg.CORBA.TypeCode _type()
    {
        return NA_SFPGASubInstanceHelper.type();
    }

}
