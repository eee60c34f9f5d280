/*
 * Joins the enhanced operations to the extended admin reference type as one CORBA interface.
 */
package com.sybero.CORBA.NA_PublishSubscribe;

public interface NA_EnhancedSubscriberAdmin extends NA_EnhancedSubscriberAdminOperations, NA_SubscriberAdminEx, org.omg.CORBA.portable.IDLEntity
{
} // interface NA_EnhancedSubscriberAdmin
