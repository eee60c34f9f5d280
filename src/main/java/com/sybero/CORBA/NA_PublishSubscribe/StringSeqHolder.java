/*
 * Wraps a string array so it can travel as an out or inout sequence parameter, as in the name
 * queries. Reading, writing and typing all defer to StringSeqHelper.
 */
package com.sybero.CORBA.NA_PublishSubscribe;

final public class StringSeqHolder implements org.omg.CORBA.portable.Streamable
{
    /**
     * Null until set by a constructor, by _read or by direct assignment.
     */
    public String[] value = null;

    public StringSeqHolder()
    {
    }

    public StringSeqHolder(String[] initialValue)
    {
        value = initialValue;
    }

    @Override
    public void _read(org.omg.CORBA.portable.InputStream i)
    {
        value = StringSeqHelper.read(i);
    }

    @Override
    public void _write(org.omg.CORBA.portable.OutputStream o)
    {
        StringSeqHelper.write(o, value);
    }

    @Override
    public org.omg.CORBA.TypeCode _type()
    {
        return StringSeqHelper.type();
    }

} // class StringSeqHolder
