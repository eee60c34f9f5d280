/*
 * Lets an object that only implements NA_FactoryOperations act as a CORBA servant, handing each
 * call to it unchanged.
 */
package com.sybero.CORBA.NA_USER;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

public class NA_Factory_Tie extends _NA_FactoryImplBase {
    /**
     * Set only by the one-argument constructor; results and any NA_Exception pass straight
     * through.
     */
    private NA_FactoryOperations _impl;

    public NA_Factory_Tie() {}

    public NA_Factory_Tie(NA_FactoryOperations implementation) {
        _impl = implementation;
    }

    public org.omg.CORBA.Object GetObject(java.lang.String sUserID) throws NA_Exception {
        return _impl.GetObject(sUserID);
    }

    public java.lang.String[] GetObjectNames() throws NA_Exception {
        return _impl.GetObjectNames();
    }
}
