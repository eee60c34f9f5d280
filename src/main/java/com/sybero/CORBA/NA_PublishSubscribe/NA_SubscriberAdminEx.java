/*
 * Extended admin object type: the extended operations plus every NA_SubscriberAdmin capability.
 */
package com.sybero.CORBA.NA_PublishSubscribe;

public interface NA_SubscriberAdminEx extends NA_SubscriberAdminExOperations, NA_SubscriberAdmin, org.omg.CORBA.portable.IDLEntity
{
} // interface NA_SubscriberAdminEx
