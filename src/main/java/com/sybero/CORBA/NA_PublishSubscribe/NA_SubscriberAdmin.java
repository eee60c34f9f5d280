/*
 * Base CORBA object type for the admin, joining its three operations with org.omg.CORBA.Object.
 */
package com.sybero.CORBA.NA_PublishSubscribe;

public interface NA_SubscriberAdmin extends NA_SubscriberAdminOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
} // interface NA_SubscriberAdmin
