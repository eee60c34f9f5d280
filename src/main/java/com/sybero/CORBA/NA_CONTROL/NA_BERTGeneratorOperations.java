/*
 * Lists the five remote NA_BERTGenerator operations that NA_BERTGenerator_Tie forwards to an
 * implementing object; each of them may throw NA_Exception.
 */
package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CONTROL.NA_BERTGeneratorPackage.NA_BERTGeneratorStatus;

public interface NA_BERTGeneratorOperations
{
	NA_BERTGeneratorStatus GetState() throws com.sybero.CORBA.NA_CORBA.NA_Exception;
	void InsertBitError() throws com.sybero.CORBA.NA_CORBA.NA_Exception;
	void SetRandomBitErrorRate(double rate) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
	void InsertBitSlip(int numBits) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
	void SetOutputBitRate(double rate) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
}
