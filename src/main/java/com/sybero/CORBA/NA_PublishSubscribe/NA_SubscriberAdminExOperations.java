/*
 * Extends the base admin operations with a bulk cancellation and two name queries. The queries
 * return names and a generation number through holders.
 */
package com.sybero.CORBA.NA_PublishSubscribe;

public interface NA_SubscriberAdminExOperations extends NA_SubscriberAdminOperations
{
    /**
     * Declares no NA_Exception, unlike the other operations here.
     */
    void CancelSubscriptions(String namePattern, String[] exceptionItems);

    void GetNamesAndGeneration(StringSeqHolder names, org.omg.CORBA.IntHolder generation) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

    void GetNamesIfGenerationChanged(StringSeqHolder names, org.omg.CORBA.IntHolder generation) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

} // interface NA_SubscriberAdminExOperations
