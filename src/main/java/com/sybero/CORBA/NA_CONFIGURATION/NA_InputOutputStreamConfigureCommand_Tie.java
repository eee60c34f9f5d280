/*
 * Adapts any object that implements NA_InputOutputStreamConfigureCommandOperations to the
 * _NA_InputOutputStreamConfigureCommandImplBase type it extends, so the implementation does not
 * need to inherit from that base. Each operation passes its arguments to the stored delegate and
 * returns the delegate's result unchanged. Exceptions the delegate throws reach the caller
 * directly: NA_Exception from every method, and NA_WrongGeneration from the two status-value
 * calls. The tie keeps no state besides the delegate, so the delegate alone must check channel
 * group numbers, stream numbers and thread safety.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public class NA_InputOutputStreamConfigureCommand_Tie
	extends _NA_InputOutputStreamConfigureCommandImplBase
{
	/**
	 * Every method calls through this delegate. Only the one-argument constructor sets it, and
	 * nothing here replaces it, so it must be non-null before the first call or every method
	 * throws NullPointerException.
	 */
	private NA_InputOutputStreamConfigureCommandOperations _impl;

	/**
	 * Leaves _impl null, so a tie built this way cannot serve any call.
	 */
	public NA_InputOutputStreamConfigureCommand_Tie()
	{
	}

	/**
	 * The usual way to build a working tie: impl receives every forwarded call from then on.
	 */
	public NA_InputOutputStreamConfigureCommand_Tie(NA_InputOutputStreamConfigureCommandOperations impl)
	{
		_impl = impl;
	}

	/**
	 * Methods from here through GetInputStreamType address the input side of a channel group by
	 * its number. The number is passed on unchecked, so a bad value fails only if the delegate
	 * rejects it.
	 */
	public void SetInputStart(int ChannelGroupNumber, boolean Start) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.SetInputStart(ChannelGroupNumber, Start);
	}

	public boolean GetInputStarted(int ChannelGroupNumber)
		throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetInputStarted(ChannelGroupNumber);
	}

	public void SetInputChannelCount(int ChannelGroupNumber, int Count) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.SetInputChannelCount(ChannelGroupNumber, Count);
	}

	public int GetInputChannelCount(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetInputChannelCount(ChannelGroupNumber);
	}

	public void SetInputSampleTime(int ChannelGroupNumber, double SampleTime)
		throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.SetInputSampleTime(ChannelGroupNumber, SampleTime);
	}

	public double GetInputSampleTime(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetInputSampleTime(ChannelGroupNumber);
	}

	public int GetInputCount(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetInputCount(ChannelGroupNumber);
	}

	public int GetInputErrorCount(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetInputErrorCount(ChannelGroupNumber);
	}

	public void ClearInputErrorCount(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.ClearInputErrorCount(ChannelGroupNumber);
	}

	public double GetInputBufferMemoryInUse(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetInputBufferMemoryInUse(ChannelGroupNumber);
	}

	public void SetInputStreamType(int ChannelGroupNumber,
		com.sybero.CORBA.
		NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum Stream) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.SetInputStreamType(ChannelGroupNumber, Stream);
	}

	public com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.
		StreamEnum GetInputStreamType(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetInputStreamType(ChannelGroupNumber);
	}

	/**
	 * GetStreamNumber turns a type string into the int that the calls below, through
	 * GetStreamType, take in place of a channel group number.
	 */
	public int GetStreamNumber(String Type) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetStreamNumber(Type);
	}

	/**
	 * Start is passed through as given, so the same method both starts and stops the stream
	 * depending on the flag.
	 */
	public void SetStart(int StreamNumber, boolean Start) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.SetStart(StreamNumber, Start);
	}

	public boolean GetStarted(int StreamNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetStarted(StreamNumber);
	}

	public void SetAutoStart(int StreamNumber,
		com.sybero.CORBA.
		NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStartEnum AutoStart) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.SetAutoStart(StreamNumber, AutoStart);
	}

	public com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.
		AutoStartEnum GetAutoStart(int StreamNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetAutoStart(StreamNumber);
	}

	public void SetAutoStop(int StreamNumber,
		com.sybero.CORBA.
		NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStopEnum AutoStop) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.SetAutoStop(StreamNumber, AutoStop);
	}

	public com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.
		AutoStopEnum GetAutoStop(int StreamNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetAutoStop(StreamNumber);
	}

	public void SetChannelCount(int StreamNumber, int Count) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.SetChannelCount(StreamNumber, Count);
	}

	public int GetChannelCount(int StreamNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetChannelCount(StreamNumber);
	}

	public void SetSampleTime(int StreamNumber, double SampleTime) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.SetSampleTime(StreamNumber, SampleTime);
	}

	public double GetSampleTime(int StreamNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetSampleTime(StreamNumber);
	}

	public int GetCount(int StreamNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetCount(StreamNumber);
	}

	public int GetErrorCount(int StreamNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetErrorCount(StreamNumber);
	}

	public void ClearErrorCount(int StreamNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.ClearErrorCount(StreamNumber);
	}

	public double GetBufferMemoryInUse(int StreamNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetBufferMemoryInUse(StreamNumber);
	}

	public void SetStreamType(int StreamNumber,
		com.sybero.CORBA.
		NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum Stream) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.SetStreamType(StreamNumber, Stream);
	}

	public com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.
		StreamEnum GetStreamType(int StreamNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetStreamType(StreamNumber);
	}

	/**
	 * ErrorCount is an out-parameter. The caller's holder is handed to the delegate as is, so
	 * whatever the delegate stores in it reaches the caller along with the returned array.
	 */
	public com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription[]
		GetStatusDescriptions(int ClientID, org.omg.CORBA.IntHolder ErrorCount) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetStatusDescriptions(ClientID, ErrorCount);
	}

	/**
	 * Apart from NA_Exception, this method and ResetStatusValues can throw NA_WrongGeneration from
	 * the delegate. The tie neither catches nor translates it.
	 */
	public com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue[]
		GetStatusValues(int ClientID, int MaxCount) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception, com.sybero.CORBA.NA_CONFIGURATION.
		NA_WrongGeneration
	{
		return _impl.GetStatusValues(ClientID, MaxCount);
	}

	/**
	 * Count and StatusTypes reach the delegate as given. Nothing here checks that Count agrees
	 * with StatusTypes.length.
	 */
	public void ResetStatusValues(int ClientID, int Count, int[] StatusTypes) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception, com.sybero.CORBA.NA_CONFIGURATION.
		NA_WrongGeneration
	{
		_impl.ResetStatusValues(ClientID, Count, StatusTypes);
	}

	/**
	 * SetAutoRun, GetAutoRun and Reload act on the whole object and take no channel group or
	 * stream number.
	 */
	public void SetAutoRun(com.sybero.CORBA.NA_CONFIGURATION.
		NA_ConfigureCommandPackage.AutoRunEnum Action) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.SetAutoRun(Action);
	}

	public com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum
		GetAutoRun() throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetAutoRun();
	}

	public void Reload() throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.Reload();
	}

	/**
	 * Output-side counterparts of the input methods above, forwarded in the same way by
	 * ChannelGroupNumber.
	 */
	public void SetOutputStart(int ChannelGroupNumber, boolean Start) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.SetOutputStart(ChannelGroupNumber, Start);
	}

	public boolean GetOutputStarted(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetOutputStarted(ChannelGroupNumber);
	}

	public void SetOutputChannelCount(int ChannelGroupNumber, int Count) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.SetOutputChannelCount(ChannelGroupNumber, Count);
	}

	public int GetOutputChannelCount(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetOutputChannelCount(ChannelGroupNumber);
	}

	public void SetOutputSampleTime(int ChannelGroupNumber, double SampleTime) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.SetOutputSampleTime(ChannelGroupNumber, SampleTime);
	}

	public double GetOutputSampleTime(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetOutputSampleTime(ChannelGroupNumber);
	}

	public int GetOutputCount(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetOutputCount(ChannelGroupNumber);
	}

	public int GetOutputErrorCount(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetOutputErrorCount(ChannelGroupNumber);
	}

	public void ClearOutputErrorCount(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.ClearOutputErrorCount(ChannelGroupNumber);
	}

	public double GetOutputBufferMemoryInUse(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetOutputBufferMemoryInUse(ChannelGroupNumber);
	}

	public void SetOutputStreamType(int ChannelGroupNumber,
		com.sybero.CORBA.
		NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum Stream) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.SetOutputStreamType(ChannelGroupNumber, Stream);
	}

	public com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.
		StreamEnum GetOutputStreamType(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetOutputStreamType(ChannelGroupNumber);
	}
}
