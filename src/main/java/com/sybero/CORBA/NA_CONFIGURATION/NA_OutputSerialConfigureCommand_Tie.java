/*
 * Server-side tie that forwards each configuration operation unchanged to a separate object
 * implementing NA_OutputSerialConfigureCommandOperations, so that the implementation can be any
 * class implementing that interface rather than a subclass of the base class. Every method passes
 * its arguments to _impl and returns its result. Any NA_Exception or NA_WrongGeneration the
 * delegate throws reaches the caller as it is. The class holds no state other than the delegate
 * reference.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public class NA_OutputSerialConfigureCommand_Tie extends _NA_OutputSerialConfigureCommandImplBase
{

  // Constructors
  public NA_OutputSerialConfigureCommand_Tie ()
  {
  } // ctor

  /**
   * Stores the object that every call is forwarded to; the no-argument constructor does not set
   * _impl, and every method below dereferences it.
   */
  public NA_OutputSerialConfigureCommand_Tie (NA_OutputSerialConfigureCommandOperations delegate)
  {
    this._impl = delegate;
  } // ctor

  /**
   * Delegate for all operations; through the interfaces it extends, its type declares every
   * operation forwarded below.
   */
  private NA_OutputSerialConfigureCommandOperations _impl;

  /**
   * Passes the output number and rate through untouched; the tie does no range check.
   */
  public void SetOutputBaudrate (int OutputNumber, double Baudrate) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.SetOutputBaudrate (OutputNumber, Baudrate);
  } // SetOutputBaudrate

  /**
   * Returns whatever rate the delegate reports for this output; the tie caches nothing, so each
   * call reaches _impl.
   */
  public double GetOutputBaudrate (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetOutputBaudrate (OutputNumber);
  } // GetOutputBaudrate

  /**
   * Word size goes straight to the delegate, and any validation is the delegate's.
   */
  public void SetOutputBitsPerWord (int OutputNumber, int BitsPerWord) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.SetOutputBitsPerWord (OutputNumber, BitsPerWord);
  } // SetOutputBitsPerWord

  /**
   * The result comes only from _impl; the tie keeps no copy of earlier settings.
   */
  public int GetOutputBitsPerWord (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetOutputBitsPerWord (OutputNumber);
  } // GetOutputBitsPerWord

  /**
   * The enum reference is forwarded as it is, null included, because the tie does not check it.
   */
  public void SetOutputSyncAsyncMode (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.SyncAsyncModeEnum SyncAsyncMode) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.SetOutputSyncAsyncMode (OutputNumber, SyncAsyncMode);
  } // SetOutputSyncAsyncMode

  /**
   * Returns the delegate's enum value unchanged.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.SyncAsyncModeEnum GetOutputSyncAsyncMode (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetOutputSyncAsyncMode (OutputNumber);
  } // GetOutputSyncAsyncMode

  /**
   * Forwards the encoding enum for this output; a failure in the delegate surfaces as its
   * NA_Exception.
   */
  public void SetOutputBitEncoding (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum BitEncoding) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.SetOutputBitEncoding (OutputNumber, BitEncoding);
  } // SetOutputBitEncoding

  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum GetOutputBitEncoding (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetOutputBitEncoding (OutputNumber);
  } // GetOutputBitEncoding

  /**
   * Clock mode setter; like the other enum setters, it is a single pass-through call.
   */
  public void SetOutputClockMode (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum ClockMode) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.SetOutputClockMode (OutputNumber, ClockMode);
  } // SetOutputClockMode

  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum GetOutputClockMode (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetOutputClockMode (OutputNumber);
  } // GetOutputClockMode

  /**
   * Polarity values are not translated; the caller's enum reaches _impl as it is.
   */
  public void SetOutputClockPolarity (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum ClockPolarity) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.SetOutputClockPolarity (OutputNumber, ClockPolarity);
  } // SetOutputClockPolarity

  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum GetOutputClockPolarity (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetOutputClockPolarity (OutputNumber);
  } // GetOutputClockPolarity

  /**
   * Data polarity goes to the delegate unchanged, with no coupling to the clock polarity set
   * above.
   */
  public void SetOutputDataPolarity (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum DataPolarity) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.SetOutputDataPolarity (OutputNumber, DataPolarity);
  } // SetOutputDataPolarity

  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum GetOutputDataPolarity (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetOutputDataPolarity (OutputNumber);
  } // GetOutputDataPolarity

  /**
   * Bit order is forwarded without checks on either argument.
   */
  public void SetOutputBitOrder (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnum BitOrder) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.SetOutputBitOrder (OutputNumber, BitOrder);
  } // SetOutputBitOrder

  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnum GetOutputBitOrder (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetOutputBitOrder (OutputNumber);
  } // GetOutputBitOrder

  /**
   * Idle pattern setter; any rejection comes from the delegate.
   */
  public void SetOutputIdlePattern (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.IdlePatternEnum IdlePattern) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.SetOutputIdlePattern (OutputNumber, IdlePattern);
  } // SetOutputIdlePattern

  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.IdlePatternEnum GetOutputIdlePattern (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetOutputIdlePattern (OutputNumber);
  } // GetOutputIdlePattern

  /**
   * Parity enum forwarded unchanged to _impl.
   */
  public void SetOutputParity (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ParityEnum Parity) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.SetOutputParity (OutputNumber, Parity);
  } // SetOutputParity

  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ParityEnum GetOutputParity (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetOutputParity (OutputNumber);
  } // GetOutputParity

  /**
   * Last serial setter; the stop bits enum passes through as it is.
   */
  public void SetOutputStopBits (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.StopBitsEnum StopBits) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.SetOutputStopBits (OutputNumber, StopBits);
  } // SetOutputStopBits

  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.StopBitsEnum GetOutputStopBits (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetOutputStopBits (OutputNumber);
  } // GetOutputStopBits

  /**
   * The output stream operations declared by NA_OutputStreamConfigureCommandOperations start here;
   * like the serial ones, they are keyed by output number.
   */
  public void SetOutputStart (int OutputNumber, boolean Start) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.SetOutputStart (OutputNumber, Start);
  } // SetOutputStart

  /**
   * Reports the delegate's started state for this output, read fresh on each call.
   */
  public boolean GetOutputStarted (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetOutputStarted (OutputNumber);
  } // GetOutputStarted

  /**
   * Channel count passes through as an int, with no bounds applied by the tie.
   */
  public void SetOutputChannelCount (int OutputNumber, int ChannelCount) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.SetOutputChannelCount (OutputNumber, ChannelCount);
  } // SetOutputChannelCount

  public int GetOutputChannelCount (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetOutputChannelCount (OutputNumber);
  } // GetOutputChannelCount

  /**
   * Sample time is a double passed to the delegate unchanged.
   */
  public void SetOutputSampleTime (int OutputNumber, double SampleTime) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.SetOutputSampleTime (OutputNumber, SampleTime);
  } // SetOutputSampleTime

  public double GetOutputSampleTime (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetOutputSampleTime (OutputNumber);
  } // GetOutputSampleTime

  /**
   * Count comes straight from the delegate on every call.
   */
  public int GetOutputCount (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetOutputCount (OutputNumber);
  } // GetOutputCount

  public int GetOutputErrorCount (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetOutputErrorCount (OutputNumber);
  } // GetOutputErrorCount

  /**
   * Clearing is delegated; the tie keeps no counter of its own, so GetOutputErrorCount reflects
   * only what _impl reports.
   */
  public void ClearOutputErrorCount (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.ClearOutputErrorCount (OutputNumber);
  } // ClearOutputErrorCount

  /**
   * Memory use is returned as the double the delegate gives.
   */
  public double GetOutputBufferMemoryInUse (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetOutputBufferMemoryInUse (OutputNumber);
  } // GetOutputBufferMemoryInUse

  /**
   * Takes the StreamEnum from NA_StreamConfigureCommandPackage, the same type that SetStreamType
   * uses for stream-numbered calls.
   */
  public void SetOutputStreamType (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum StreamType) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.SetOutputStreamType (OutputNumber, StreamType);
  } // SetOutputStreamType

  public com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum GetOutputStreamType (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetOutputStreamType (OutputNumber);
  } // GetOutputStreamType

  /**
   * Looks up a stream number by name; the String, null included, reaches the delegate unchanged.
   */
  public int GetStreamNumber (String StreamName) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetStreamNumber (StreamName);
  } // GetStreamNumber

  /**
   * Stream-level operations from here on take a StreamNumber rather than an output number.
   */
  public void SetStart (int StreamNumber, boolean Start) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.SetStart (StreamNumber, Start);
  } // SetStart

  public boolean GetStarted (int StreamNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetStarted (StreamNumber);
  } // GetStarted

  /**
   * Auto-start enum forwarded unchanged for the given stream.
   */
  public void SetAutoStart (int StreamNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStartEnum AutoStart) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.SetAutoStart (StreamNumber, AutoStart);
  } // SetAutoStart

  public com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStartEnum GetAutoStart (int StreamNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetAutoStart (StreamNumber);
  } // GetAutoStart

  /**
   * Auto-stop enum forwarded unchanged for the given stream.
   */
  public void SetAutoStop (int StreamNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStopEnum AutoStop) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.SetAutoStop (StreamNumber, AutoStop);
  } // SetAutoStop

  public com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStopEnum GetAutoStop (int StreamNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetAutoStop (StreamNumber);
  } // GetAutoStop

  /**
   * Stream-numbered counterpart of SetOutputChannelCount, forwarded in the same way.
   */
  public void SetChannelCount (int StreamNumber, int ChannelCount) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.SetChannelCount (StreamNumber, ChannelCount);
  } // SetChannelCount

  public int GetChannelCount (int StreamNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetChannelCount (StreamNumber);
  } // GetChannelCount

  /**
   * Stream-numbered sample time, passed through as a double.
   */
  public void SetSampleTime (int StreamNumber, double SampleTime) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.SetSampleTime (StreamNumber, SampleTime);
  } // SetSampleTime

  public double GetSampleTime (int StreamNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetSampleTime (StreamNumber);
  } // GetSampleTime

  public int GetCount (int StreamNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetCount (StreamNumber);
  } // GetCount

  /**
   * Error count for the stream, read from the delegate on each call.
   */
  public int GetErrorCount (int StreamNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetErrorCount (StreamNumber);
  } // GetErrorCount

  public void ClearErrorCount (int StreamNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.ClearErrorCount (StreamNumber);
  } // ClearErrorCount

  /**
   * Memory use for the stream, returned as the delegate reports it.
   */
  public double GetBufferMemoryInUse (int StreamNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetBufferMemoryInUse (StreamNumber);
  } // GetBufferMemoryInUse

  public void SetStreamType (int StreamNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum StreamType) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.SetStreamType (StreamNumber, StreamType);
  } // SetStreamType

  public com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum GetStreamType (int StreamNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetStreamType (StreamNumber);
  } // GetStreamType

  /**
   * StatusCount is an out parameter: the same IntHolder is handed to the delegate, so whatever
   * value it stores there is what the caller sees alongside the returned array.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription[] GetStatusDescriptions (int StreamNumber, org.omg.CORBA.IntHolder StatusCount) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetStatusDescriptions (StreamNumber, StatusCount);
  } // GetStatusDescriptions

  /**
   * Besides NA_Exception this can throw NA_WrongGeneration, which the tie lets through to the
   * caller.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue[] GetStatusValues (int StreamNumber, int StatusCount) throws com.sybero.CORBA.NA_CORBA.NA_Exception, com.sybero.CORBA.NA_CONFIGURATION.NA_WrongGeneration
  {
    return _impl.GetStatusValues (StreamNumber, StatusCount);
  } // GetStatusValues

  /**
   * The Status array is passed by reference, not copied, so the delegate works on the caller's
   * array and any change it makes is visible to the caller.
   */
  public void ResetStatusValues (int StreamNumber, int StatusCount, int[] Status) throws com.sybero.CORBA.NA_CORBA.NA_Exception, com.sybero.CORBA.NA_CONFIGURATION.NA_WrongGeneration
  {
    _impl.ResetStatusValues (StreamNumber, StatusCount, Status);
  } // ResetStatusValues

  /**
   * Configuration-wide operations take no stream or output number.
   */
  public void SetAutoRun (com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum AutoRun) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.SetAutoRun (AutoRun);
  } // SetAutoRun

  public com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum GetAutoRun () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetAutoRun ();
  } // GetAutoRun

  /**
   * Reload is forwarded with no arguments; any effect on the settings happens in the delegate.
   */
  public void Reload () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.Reload ();
  } // Reload

} // class NA_OutputSerialConfigureCommand_Tie
