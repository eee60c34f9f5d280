/*
 * Serves the enhanced admin interface by forwarding each of its seven operations unchanged to a
 * held NA_EnhancedSubscriberAdminOperations object. Because of this, the implementing object can
 * be any class that implements the operations interface. Arguments, holder contents, results and
 * NA_Exception all pass straight through.
 */
package com.sybero.CORBA.NA_PublishSubscribe;

import org.omg.CORBA.IntHolder;

public class NA_EnhancedSubscriberAdmin_Tie extends _NA_EnhancedSubscriberAdminImplBase
{
    /**
     * Target of every call. It is set only by the one-argument constructor and is left null by the
     * no-argument one.
     */
    private NA_EnhancedSubscriberAdminOperations _impl;

    public NA_EnhancedSubscriberAdmin_Tie()
    {
    }

    public NA_EnhancedSubscriberAdmin_Tie(NA_EnhancedSubscriberAdminOperations impl)
    {
        this._impl = impl;
    }

    @Override
    public boolean SendInitialValue(String objectName) throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return _impl.SendInitialValue(objectName);
    }

    @Override
    public void CancelSubscriptions(String namePattern, String[] exceptionItems)
    {
        _impl.CancelSubscriptions(namePattern, exceptionItems);
    }

    @Override
    public void GetNamesAndGeneration(StringSeqHolder names, IntHolder generation) throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        // The holders are passed through unchanged, so the implementation fills names and
        // generation in place for the caller.
        _impl.GetNamesAndGeneration(names, generation);
    }

    @Override
    public void GetNamesIfGenerationChanged(StringSeqHolder names, IntHolder generation) throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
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

} // class NA_EnhancedSubscriberAdmin_Tie
