/*
 * Declares the two factory operations that NA_Factory_Tie forwards, each able to raise
 * NA_Exception.
 */
package com.sybero.CORBA.NA_USER;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

public interface NA_FactoryOperations {
    org.omg.CORBA.Object GetObject(java.lang.String sUserID) throws NA_Exception;

    java.lang.String[] GetObjectNames() throws NA_Exception;
}
