/*
 * Lets an object that implements only NA_UserManagerOperations be served through
 * _NA_UserManagerImplBase. Every one of the seven operations hands its arguments unchanged to the
 * stored delegate, so any checking, storage or permission logic lives entirely in that delegate.
 */
package com.sybero.CORBA.NA_USER;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

public class NA_UserManager_Tie extends _NA_UserManagerImplBase {
    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it null.
     */
    private NA_UserManagerOperations _impl;

    public NA_UserManager_Tie() {}

    /**
     * The given object receives every call made on this servant.
     */
    public NA_UserManager_Tie(NA_UserManagerOperations implementation) {
        _impl = implementation;
    }

    /**
     * Arguments pass through in the same order, and any NA_Exception from the delegate reaches the
     * caller unchanged.
     */
    public void NewUser(java.lang.String sUserID, java.lang.String sPassword, boolean bExpires, int nPermissions) throws NA_Exception {
        _impl.NewUser(sUserID, sPassword, bExpires, nPermissions);
    }

    public void ChangePassword(java.lang.String sUserID, java.lang.String sPassword) throws NA_Exception {
        _impl.ChangePassword(sUserID, sPassword);
    }

    public void ResetPassword(java.lang.String sUserID, java.lang.String sPassword) throws NA_Exception {
        _impl.ResetPassword(sUserID, sPassword);
    }

    public void ChangePermissions(java.lang.String sUserID, int nPermissions) throws NA_Exception {
        _impl.ChangePermissions(sUserID, nPermissions);
    }

    public void DeleteUser(java.lang.String sUserID) throws NA_Exception {
        _impl.DeleteUser(sUserID);
    }

    /**
     * Returns nothing, so the delegate can report a result only by throwing NA_Exception.
     */
    public void AuthorizeUser(java.lang.String sUserID, int nPermissions) throws NA_Exception {
        _impl.AuthorizeUser(sUserID, nPermissions);
    }

    public void ForgetUser(java.lang.String sUserID) throws NA_Exception {
        _impl.ForgetUser(sUserID);
    }
}
