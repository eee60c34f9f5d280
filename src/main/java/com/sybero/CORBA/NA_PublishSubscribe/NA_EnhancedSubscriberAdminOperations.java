/*
 * Adds SendInitialValue, which takes an object name and returns a boolean, on top of the extended
 * operations.
 */
package com.sybero.CORBA.NA_PublishSubscribe;

public interface NA_EnhancedSubscriberAdminOperations extends NA_SubscriberAdminExOperations
{
    boolean SendInitialValue(String objectName) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

} // interface NA_EnhancedSubscriberAdminOperations
