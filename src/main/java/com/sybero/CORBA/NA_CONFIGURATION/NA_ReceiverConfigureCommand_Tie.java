/*
 * Delegates every receiver command to one NA_ReceiverConfigureCommandOperations object, returning
 * its results and letting its NA_Exception pass through unchanged. This includes the commands
 * taken from supertypes. No argument is checked here, so the meaning of each ID in GetRecvParam
 * and SetRecvParam is set by the delegate.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

public class NA_ReceiverConfigureCommand_Tie 
	extends _NA_ReceiverConfigureCommandImplBase 
		{

	private NA_ReceiverConfigureCommandOperations _impl;

	/**
	 * Stores no delegate, so _impl stays null, and every operation below calls through it.
	 */
	public NA_ReceiverConfigureCommand_Tie ()
	{
	}

	public NA_ReceiverConfigureCommand_Tie ( 
		NA_ReceiverConfigureCommandOperations _tied)
	{
		super();
		_impl = _tied;
	}

	public boolean GetSynthesizerLock()
		throws NA_Exception 
	{
		return _impl.GetSynthesizerLock ();
	}

	public double GetAFCOffset()
		throws NA_Exception 
	{
		return _impl.GetAFCOffset ();
	}

	public double GetRecvParam( int ID)
		throws NA_Exception 
	{
		return _impl.GetRecvParam (ID);
	}

	public void SetRecvParam( int ID, double Value)
		throws NA_Exception 
	{
		_impl.SetRecvParam (ID, Value);
	}

	/**
	 * These four are not declared in NA_ReceiverConfigureCommandOperations itself. They reach
	 * _impl through its supertype and are forwarded the same way.
	 */
	public boolean GetInLock()
		throws NA_Exception 
	{
		return _impl.GetInLock ();
	}

	public boolean GetSignalPresent()
		throws NA_Exception 
	{
		return _impl.GetSignalPresent ();
	}

	public double GetSignalStrength()
		throws NA_Exception 
	{
		return _impl.GetSignalStrength ();
	}

	public double GetLoopStress()
		throws NA_Exception 
	{
		return _impl.GetLoopStress ();
	}

	public void SetAutoRun( com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum Value)
		throws NA_Exception 
	{
		_impl.SetAutoRun (Value);
	}

	public com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum GetAutoRun()
		throws NA_Exception 
	{
		return _impl.GetAutoRun ();
	}

	public void Reload()
		throws NA_Exception 
	{
		_impl.Reload ();
	}

}
