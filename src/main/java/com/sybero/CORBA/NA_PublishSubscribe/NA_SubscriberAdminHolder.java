/*
 * Container for an NA_SubscriberAdmin reference used as an out or inout parameter, with all
 * marshalling done by NA_SubscriberAdminHelper.
 */
package com.sybero.CORBA.NA_PublishSubscribe;

final public class NA_SubscriberAdminHolder implements org.omg.CORBA.portable.Streamable
{
    /**
     * Starts null. _read overwrites it, and _write sends whatever it holds.
     */
    public NA_SubscriberAdmin value = null;

    public NA_SubscriberAdminHolder()
    {
    }

    public NA_SubscriberAdminHolder(NA_SubscriberAdmin initialValue)
    {
        value = initialValue;
    }

    @Override
    public void _read(org.omg.CORBA.portable.InputStream i)
    {
        value = NA_SubscriberAdminHelper.read(i);
    }

    @Override
    public void _write(org.omg.CORBA.portable.OutputStream o)
    {
        NA_SubscriberAdminHelper.write(o, value);
    }

    @Override
    public org.omg.CORBA.TypeCode _type()
    {
        return NA_SubscriberAdminHelper.type();
    }

} // class NA_SubscriberAdminHolder
