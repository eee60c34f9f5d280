/*
 * Adds GetStateWithElapsedTime, which returns NA_BERTStatusEx, to NA_BERTManagerOperations.
 */
package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CONTROL.NA_BERTManagerExPackage.NA_BERTStatusEx;

public interface NA_BERTManagerExOperations extends NA_BERTManagerOperations
{
	NA_BERTStatusEx GetStateWithElapsedTime() throws com.sybero.CORBA.NA_CORBA.NA_Exception;
}
