/*
 * Declares seven operations, each taking a user ID string and each able to raise NA_Exception,
 * which NA_UserManager_Tie forwards to its delegate. Permissions travel as a plain int, and
 * NewUser also takes a password and an expiry flag; none of the operations returns a value.
 */
package com.sybero.CORBA.NA_USER;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

public interface NA_UserManagerOperations {
    void NewUser(java.lang.String sUserID, java.lang.String sPassword, boolean bExpires, int nPermissions) throws NA_Exception;

    void ChangePassword(java.lang.String sUserID, java.lang.String sPassword) throws NA_Exception;

    void ResetPassword(java.lang.String sUserID, java.lang.String sPassword) throws NA_Exception;

    void ChangePermissions(java.lang.String sUserID, int nPermissions) throws NA_Exception;

    void DeleteUser(java.lang.String sUserID) throws NA_Exception;

    void AuthorizeUser(java.lang.String sUserID, int nPermissions) throws NA_Exception;

    void ForgetUser(java.lang.String sUserID) throws NA_Exception;
}
