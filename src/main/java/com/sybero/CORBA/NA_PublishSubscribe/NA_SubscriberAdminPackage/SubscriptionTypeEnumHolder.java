/*
 * Streamable holder for one SubscriptionTypeEnum; _read, _write and _type each pass straight
 * through to SubscriptionTypeEnumHelper.
 */
package com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminPackage;

public final class SubscriptionTypeEnumHolder implements org.omg.CORBA.portable.Streamable
{
        public SubscriptionTypeEnum value = null;

        public SubscriptionTypeEnumHolder ()
        {
        } // ctor

        public SubscriptionTypeEnumHolder (SubscriptionTypeEnum initial)
        {
                value = initial;
        } // ctor

        public void _read (org.omg.CORBA.portable.InputStream i)
        {
                value = SubscriptionTypeEnumHelper.read (i);
        } // read

        public void _write (org.omg.CORBA.portable.OutputStream o)
        {
                // value must be non-null here, because the helper calls value() on it to get the
                // code.
                SubscriptionTypeEnumHelper.write (o, value);
        } // write

        public org.omg.CORBA.TypeCode _type ()
        {
                return SubscriptionTypeEnumHelper.type ();
        } // type

} // class SubscriptionTypeEnumHolder
