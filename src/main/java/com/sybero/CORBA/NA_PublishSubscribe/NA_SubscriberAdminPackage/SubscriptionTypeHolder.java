/*
 * Streamable holder for one SubscriptionType. _read replaces value with a freshly decoded struct,
 * _write marshals the current value, and _type returns the helper's cached struct TypeCode, all
 * through SubscriptionTypeHelper.
 */
package com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminPackage;

public final class SubscriptionTypeHolder implements org.omg.CORBA.portable.Streamable
{
  public SubscriptionType value = null;

  public SubscriptionTypeHolder () {
  } // ctor

  public SubscriptionTypeHolder (SubscriptionType initial) {
    value = initial;
  } // ctor

  public void _read (org.omg.CORBA.portable.InputStream i) {
    value = SubscriptionTypeHelper.read (i);
  } // read

  public void _write (org.omg.CORBA.portable.OutputStream o) {
    SubscriptionTypeHelper.write (o, value);
  } // write

  public org.omg.CORBA.TypeCode _type () {
    return SubscriptionTypeHelper.type ();
  } // type

} // class SubscriptionTypeHolder
