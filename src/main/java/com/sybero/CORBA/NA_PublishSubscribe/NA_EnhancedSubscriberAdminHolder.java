/*
 * Carries an NA_EnhancedSubscriberAdmin reference as an out or inout parameter. Its stream methods
 * and its type all defer to NA_EnhancedSubscriberAdminHelper.
 */
package com.sybero.CORBA.NA_PublishSubscribe;

final public class NA_EnhancedSubscriberAdminHolder implements org.omg.CORBA.portable.Streamable
{
    public NA_EnhancedSubscriberAdmin value = null;

    public NA_EnhancedSubscriberAdminHolder()
    {
    }

    public NA_EnhancedSubscriberAdminHolder(NA_EnhancedSubscriberAdmin initialValue)
    {
        value = initialValue;
    }

    @Override
    public void _read(org.omg.CORBA.portable.InputStream i)
    {
        // Replaces value with a narrowed reference read from the stream. A null reference leaves
        // value null.
        value = NA_EnhancedSubscriberAdminHelper.read(i);
    }

    @Override
    public void _write(org.omg.CORBA.portable.OutputStream o)
    {
        NA_EnhancedSubscriberAdminHelper.write(o, value);
    }

    @Override
    public org.omg.CORBA.TypeCode _type()
    {
        return NA_EnhancedSubscriberAdminHelper.type();
    }

} // class NA_EnhancedSubscriberAdminHolder
