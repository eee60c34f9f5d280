/*
 * Connects a separate implementation object to the server skeleton by delegation. The class
 * extends the skeleton base, holds one NA_OutputStreamConfigureCommandOperations object, and
 * forwards every operation to it with the same arguments, returning its result unchanged. Nothing
 * is checked or transformed here. Stream-number ranges, null enum values and the meaning of each
 * setting are decided by the delegate. Any NA_Exception or NA_WrongGeneration it throws reaches
 * the caller as is.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

public class NA_OutputStreamConfigureCommand_Tie 
	extends _NA_OutputStreamConfigureCommandImplBase 
		{

	/**
	 * Target of every forwarded call. It is assigned only in the one-argument constructor and has
	 * no setter.
	 */
	private NA_OutputStreamConfigureCommandOperations _impl;

	/**
	 * Sets no delegate, so _impl stays null. Every operation below calls through _impl and needs a
	 * delegate, which only the one-argument constructor supplies.
	 */
	public NA_OutputStreamConfigureCommand_Tie ()
	{
	}

	public NA_OutputStreamConfigureCommand_Tie ( 
		NA_OutputStreamConfigureCommandOperations _tied)
	{
		// The skeleton base class is set up before the delegate is stored. No delegate method runs
		// during construction.
		super();
		_impl = _tied;
	}

	/**
	 * The Output-prefixed methods and their unprefixed counterparts further down, such as SetStart
	 * and GetChannelCount, are separate operations. Each is forwarded to its own delegate method
	 * with the stream number untouched.
	 */
	public void SetOutputStart( int StreamNumber, boolean Start)
		throws NA_Exception 
	{
		_impl.SetOutputStart (StreamNumber, Start);
	}

	public boolean GetOutputStarted( int StreamNumber)
		throws NA_Exception 
	{
		return _impl.GetOutputStarted (StreamNumber);
	}

	public void SetOutputChannelCount( int StreamNumber, int Value)
		throws NA_Exception 
	{
		_impl.SetOutputChannelCount (StreamNumber, Value);
	}

	public int GetOutputChannelCount( int StreamNumber)
		throws NA_Exception 
	{
		return _impl.GetOutputChannelCount (StreamNumber);
	}

	public void SetOutputSampleTime( int StreamNumber, double Value)
		throws NA_Exception 
	{
		_impl.SetOutputSampleTime (StreamNumber, Value);
	}

	public double GetOutputSampleTime( int StreamNumber)
		throws NA_Exception 
	{
		return _impl.GetOutputSampleTime (StreamNumber);
	}

	public int GetOutputCount( int StreamNumber)
		throws NA_Exception 
	{
		return _impl.GetOutputCount (StreamNumber);
	}

	public int GetOutputErrorCount( int StreamNumber)
		throws NA_Exception 
	{
		return _impl.GetOutputErrorCount (StreamNumber);
	}

	/**
	 * Clearing is delegated like the getters, so whether GetOutputErrorCount reads zero afterwards
	 * depends on the delegate.
	 */
	public void ClearOutputErrorCount( int StreamNumber)
		throws NA_Exception 
	{
		_impl.ClearOutputErrorCount (StreamNumber);
	}

	public double GetOutputBufferMemoryInUse( int StreamNumber)
		throws NA_Exception 
	{
		return _impl.GetOutputBufferMemoryInUse (StreamNumber);
	}

	public void SetOutputStreamType( int StreamNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum Value)
		throws NA_Exception 
	{
		_impl.SetOutputStreamType (StreamNumber, Value);
	}

	public com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum GetOutputStreamType( int StreamNumber)
		throws NA_Exception 
	{
		return _impl.GetOutputStreamType (StreamNumber);
	}

	/**
	 * StreamName is passed through unchanged, including null or empty strings. Any lookup rule
	 * lives in the delegate.
	 */
	public int GetStreamNumber( String StreamName)
		throws NA_Exception 
	{
		return _impl.GetStreamNumber (StreamName);
	}

	public void SetStart( int StreamNumber, boolean Start)
		throws NA_Exception 
	{
		_impl.SetStart (StreamNumber, Start);
	}

	public boolean GetStarted( int StreamNumber)
		throws NA_Exception 
	{
		return _impl.GetStarted (StreamNumber);
	}

	public void SetAutoStart( int StreamNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStartEnum Value)
		throws NA_Exception 
	{
		_impl.SetAutoStart (StreamNumber, Value);
	}

	public com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStartEnum GetAutoStart( int StreamNumber)
		throws NA_Exception 
	{
		return _impl.GetAutoStart (StreamNumber);
	}

	public void SetAutoStop( int StreamNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStopEnum Value)
		throws NA_Exception 
	{
		_impl.SetAutoStop (StreamNumber, Value);
	}

	public com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStopEnum GetAutoStop( int StreamNumber)
		throws NA_Exception 
	{
		return _impl.GetAutoStop (StreamNumber);
	}

	public void SetChannelCount( int StreamNumber, int Value)
		throws NA_Exception 
	{
		_impl.SetChannelCount (StreamNumber, Value);
	}

	public int GetChannelCount( int StreamNumber)
		throws NA_Exception 
	{
		return _impl.GetChannelCount (StreamNumber);
	}

	public void SetSampleTime( int StreamNumber, double Value)
		throws NA_Exception 
	{
		_impl.SetSampleTime (StreamNumber, Value);
	}

	public double GetSampleTime( int StreamNumber)
		throws NA_Exception 
	{
		return _impl.GetSampleTime (StreamNumber);
	}

	public int GetCount( int StreamNumber)
		throws NA_Exception 
	{
		return _impl.GetCount (StreamNumber);
	}

	public int GetErrorCount( int StreamNumber)
		throws NA_Exception 
	{
		return _impl.GetErrorCount (StreamNumber);
	}

	public void ClearErrorCount( int StreamNumber)
		throws NA_Exception 
	{
		_impl.ClearErrorCount (StreamNumber);
	}

	public double GetBufferMemoryInUse( int StreamNumber)
		throws NA_Exception 
	{
		return _impl.GetBufferMemoryInUse (StreamNumber);
	}

	/**
	 * Its parameter is named Stream rather than StreamNumber, but it is forwarded the same way.
	 */
	public void SetStreamType( int Stream, com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum Value)
		throws NA_Exception 
	{
		_impl.SetStreamType (Stream, Value);
	}

	public com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum GetStreamType( int Stream)
		throws NA_Exception 
	{
		return _impl.GetStreamType (Stream);
	}

	/**
	 * Count is an org.omg.CORBA.IntHolder. A value the delegate stores in Count.value is therefore
	 * visible to the caller through the same holder after return, alongside the returned array.
	 */
	public com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription[] GetStatusDescriptions( int Index, org.omg.CORBA.IntHolder Count)
		throws NA_Exception 
	{
		return _impl.GetStatusDescriptions (Index, Count);
	}

	/**
	 * Besides NA_Exception this may throw NA_WrongGeneration from the delegate. Generation is
	 * forwarded untouched, so any comparison of generations happens in the delegate.
	 */
	public com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue[] GetStatusValues( int Index, int Generation)
		throws NA_Exception, NA_WrongGeneration 
	{
		return _impl.GetStatusValues (Index, Generation);
	}

	/**
	 * The IDs array reference is handed over as is, so the delegate sees the caller's own array.
	 */
	public void ResetStatusValues( int Index, int Generation, int[] IDs)
		throws NA_Exception, NA_WrongGeneration 
	{
		_impl.ResetStatusValues (Index, Generation, IDs);
	}

	/**
	 * Takes no stream number. The auto-run setting and Reload are forwarded without any per-stream
	 * argument.
	 */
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
