/*
 * Core admin operations: subscribe to an object by name, unsubscribe from it, and list names. Each
 * can throw NA_Exception.
 */
package com.sybero.CORBA.NA_PublishSubscribe;

public interface NA_SubscriberAdminOperations
{
    com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminPackage.SubscriptionType Subscribe(String objectName) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

    void UnSubscribe(String objectName) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

    String[] GetNames() throws com.sybero.CORBA.NA_CORBA.NA_Exception;

} // interface NA_SubscriberAdminOperations
