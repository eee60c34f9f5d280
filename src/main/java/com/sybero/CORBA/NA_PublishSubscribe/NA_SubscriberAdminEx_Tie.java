/*
 * Acts as the servant for the extended admin interface by passing each of its six operations,
 * unchanged, to a held NA_SubscriberAdminExOperations object. Results, holder contents and
 * NA_Exception pass straight back to the caller.
 */
package com.sybero.CORBA.NA_PublishSubscribe;

import org.omg.CORBA.IntHolder;

public class NA_SubscriberAdminEx_Tie extends _NA_SubscriberAdminExImplBase
{
    /**
     * Delegate for all six operations. Only the one-argument constructor sets it.
     */
    private NA_SubscriberAdminExOperations _impl;

    public NA_SubscriberAdminEx_Tie()
    {
    }

    public NA_SubscriberAdminEx_Tie(NA_SubscriberAdminExOperations impl)
    {
        this._impl = impl;
    }

    @Override
    public void CancelSubscriptions(String namePattern, String[] exceptionItems)
    {
        _impl.CancelSubscriptions(namePattern, exceptionItems);
    }

    @Override
    public void GetNamesAndGeneration(StringSeqHolder names, IntHolder generation) throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        _impl.GetNamesAndGeneration(names, generation);
    }

    @Override
    public void GetNamesIfGenerationChanged(StringSeqHolder names, IntHolder generation) throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        // Forwards the same holders, so any values the implementation stores in them reach the
        // caller.
        _impl.GetNamesIfGenerationChanged(names, generation);
    }

    @Override
    public com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminPackage.SubscriptionType Subscribe(String objectName) throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return _impl.Subscribe(objectName);
    }

    @Override
    public void UnSubscribe(String objectName) throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        _impl.UnSubscribe(objectName);
    }

    @Override
    public String[] GetNames() throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return _impl.GetNames();
    }

} // class NA_SubscriberAdminEx_Tie
