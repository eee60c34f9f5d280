/*
 * Holds an NA_SubscriberAdminEx reference for out and inout parameters, and reads, writes and
 * types it through NA_SubscriberAdminExHelper.
 */
package com.sybero.CORBA.NA_PublishSubscribe;

final public class NA_SubscriberAdminExHolder implements org.omg.CORBA.portable.Streamable
{
    public NA_SubscriberAdminEx value = null;

    public NA_SubscriberAdminExHolder()
    {
    }

    public NA_SubscriberAdminExHolder(NA_SubscriberAdminEx initialValue)
    {
        value = initialValue;
    }

    @Override
    public void _read(org.omg.CORBA.portable.InputStream i)
    {
        // Stream contents replace value. A null reference read from the stream leaves value null.
        value = NA_SubscriberAdminExHelper.read(i);
    }

    @Override
    public void _write(org.omg.CORBA.portable.OutputStream o)
    {
        NA_SubscriberAdminExHelper.write(o, value);
    }

    @Override
    public org.omg.CORBA.TypeCode _type()
    {
        return NA_SubscriberAdminExHelper.type();
    }

} // class NA_SubscriberAdminExHolder
