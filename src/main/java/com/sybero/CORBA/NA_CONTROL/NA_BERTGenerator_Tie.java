/*
 * Serves NA_BERTGenerator calls by passing each one unchanged to a separate
 * NA_BERTGeneratorOperations object. The implementation therefore does not have to extend the
 * skeleton base class, and results and NA_Exception come back untouched.
 */
package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CONTROL.NA_BERTGeneratorPackage.NA_BERTGeneratorStatus;

public class NA_BERTGenerator_Tie extends _NA_BERTGeneratorImplBase
{
	private NA_BERTGeneratorOperations _impl;

	/**
	 * Leaves _impl null, and every operation uses _impl without checking it first.
	 */
	public NA_BERTGenerator_Tie()
	{
		// default constructor
	}

	public NA_BERTGenerator_Tie(NA_BERTGeneratorOperations impl)
	{
		_impl = impl;
	}

	public NA_BERTGeneratorStatus GetState() throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetState();
	}
	public void InsertBitError() throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.InsertBitError();
	}
	public void SetRandomBitErrorRate(double rate) throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.SetRandomBitErrorRate(rate);
	}
	public void InsertBitSlip(int numBits) throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.InsertBitSlip(numBits);
	}
	public void SetOutputBitRate(double rate) throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.SetOutputBitRate(rate);
	}
}
