/*
 * Adds GetState, which returns NA_BERTStatus, to the operations inherited from
 * NA_CommandingOperations.
 */
package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CONTROL.NA_BERTManagerPackage.NA_BERTStatus;

public interface NA_BERTManagerOperations extends NA_CommandingOperations
{
	NA_BERTStatus GetState() throws com.sybero.CORBA.NA_CORBA.NA_Exception;
}
