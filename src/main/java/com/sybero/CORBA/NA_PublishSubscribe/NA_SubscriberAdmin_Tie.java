/*
 * Serves the base admin interface by forwarding Subscribe, UnSubscribe and GetNames unchanged to a
 * held NA_SubscriberAdminOperations object.
 */
package com.sybero.CORBA.NA_PublishSubscribe;

public class NA_SubscriberAdmin_Tie extends _NA_SubscriberAdminImplBase
{
    /**
     * Call target for all three operations. The no-argument constructor leaves it null.
     */
    private NA_SubscriberAdminOperations _impl;

    public NA_SubscriberAdmin_Tie()
    {
    }

    public NA_SubscriberAdmin_Tie(NA_SubscriberAdminOperations impl)
    {
        this._impl = impl;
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

} // class NA_SubscriberAdmin_Tie
