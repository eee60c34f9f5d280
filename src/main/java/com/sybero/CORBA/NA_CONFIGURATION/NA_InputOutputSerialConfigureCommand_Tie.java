/*
 * Forwards every configuration call for combined serial input/output streams to a separate
 * operations object held in _impl, so that this class can serve as the CORBA servant while the
 * work is done elsewhere. Each method passes its arguments to the method of the same name on _impl
 * unchanged and returns that method's result, and any NA_Exception or NA_WrongGeneration it throws
 * passes straight back to the caller. The object holds no state of its own besides _impl, so
 * behaviour, validation of ids and thread safety all depend on the delegate. An instance built
 * with the no-argument constructor has a null _impl, and every method then fails with
 * NullPointerException.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

import com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.BitEncodingEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.BitOrderEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.ClockModeEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.ClockPolarityEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.DataPolarityEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.FrameLockStatusEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.IdlePatternEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.ParityEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SourceEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.StopBitsEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SyncAsyncModeEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SyncPositionEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStartEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStopEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum;
import com.sybero.CORBA.NA_CORBA.NA_Exception;

import org.omg.CORBA.IntHolder;

/**
* NA_CONFIGURATION/NA_InputOutputSerialConfigureCommand_Tie.java
*/

public class NA_InputOutputSerialConfigureCommand_Tie extends _NA_InputOutputSerialConfigureCommandImplBase
{

  // Constructors
    private NA_InputOutputSerialConfigureCommandOperations _impl;
    
    /**
     * Leaves _impl null, so this constructor only yields a usable servant if a delegate is
     * supplied some other way before any method is called.
     */
    public NA_InputOutputSerialConfigureCommand_Tie() {}
    
    /**
     * Keeps the delegate as given, with no null check; passing null gives the same
     * NullPointerException on first use as the no-argument constructor.
     */
    public NA_InputOutputSerialConfigureCommand_Tie(NA_InputOutputSerialConfigureCommandOperations delegate){
      _impl = (NA_InputOutputSerialConfigureCommandOperations)delegate;
    }

  // implemented methods
  public void SetInputBaudrate (int id, double baudrate) throws NA_Exception
  {
    // The baudrate travels as a double and is not range-checked here; for example 9600.0 reaches
    // the delegate exactly as sent, and any rejection must come from the delegate as an
    // NA_Exception.
    _impl.SetInputBaudrate(id, baudrate);
  }

  public double GetInputBaudrate (int id) throws NA_Exception
  {
    return _impl.GetInputBaudrate(id);
  }

  public void SetInputBitsPerWord (int id, int bitsPerWord) throws NA_Exception
  {
    _impl.SetInputBitsPerWord(id, bitsPerWord);
  }

  public int GetInputBitsPerWord (int id) throws NA_Exception
  {
    return _impl.GetInputBitsPerWord(id);
  }

  public void SetInputSyncAsyncMode (int id, SyncAsyncModeEnum mode) throws NA_Exception
  {
    _impl.SetInputSyncAsyncMode(id, mode);
  }

  public SyncAsyncModeEnum GetInputSyncAsyncMode (int id) throws NA_Exception
  {
    return _impl.GetInputSyncAsyncMode(id);
  }

  public void SetInputBitEncoding (int id, BitEncodingEnum encoding) throws NA_Exception
  {
    _impl.SetInputBitEncoding(id, encoding);
  }

  public BitEncodingEnum GetInputBitEncoding (int id) throws NA_Exception
  {
    return _impl.GetInputBitEncoding(id);
  }

  public void SetInputClockMode (int id, ClockModeEnum mode) throws NA_Exception
  {
    _impl.SetInputClockMode(id, mode);
  }

  public ClockModeEnum GetInputClockMode (int id) throws NA_Exception
  {
    return _impl.GetInputClockMode(id);
  }

  public void SetInputClockPolarity (int id, ClockPolarityEnum polarity) throws NA_Exception
  {
    _impl.SetInputClockPolarity(id, polarity);
  }

  public ClockPolarityEnum GetInputClockPolarity (int id) throws NA_Exception
  {
    return _impl.GetInputClockPolarity(id);
  }

  public void SetInputDataPolarity (int id, DataPolarityEnum polarity) throws NA_Exception
  {
    _impl.SetInputDataPolarity(id, polarity);
  }

  public DataPolarityEnum GetInputDataPolarity (int id) throws NA_Exception
  {
    return _impl.GetInputDataPolarity(id);
  }

  public void SetInputBitOrder (int id, BitOrderEnum order) throws NA_Exception
  {
    _impl.SetInputBitOrder(id, order);
  }

  public BitOrderEnum GetInputBitOrder (int id) throws NA_Exception
  {
    return _impl.GetInputBitOrder(id);
  }

  public void SetInputIdlePattern (int id, IdlePatternEnum pattern) throws NA_Exception
  {
    _impl.SetInputIdlePattern(id, pattern);
  }

  public IdlePatternEnum GetInputIdlePattern (int id) throws NA_Exception
  {
    return _impl.GetInputIdlePattern(id);
  }

  /**
   * The array and the separate length are handed over together without any comparison here, so a
   * length larger than synchPattern.length is not caught at this layer.
   */
  public void SetInputSyncPattern (int id, byte[] synchPattern, int length) throws NA_Exception
  {
    _impl.SetInputSyncPattern(id, synchPattern, length);
  }

  /**
   * The IntHolder is an out parameter: the delegate is expected to set length.value, and the
   * caller reads it after this returns alongside the returned array.
   */
  public byte[] GetInputSyncPattern (int id, IntHolder length) throws NA_Exception
  {
    return _impl.GetInputSyncPattern(id, length);
  }

  public void SetInputParity (int id, ParityEnum parity) throws NA_Exception
  {
    _impl.SetInputParity(id, parity);
  }

  public ParityEnum GetInputParity (int id) throws NA_Exception
  {
    return _impl.GetInputParity(id);
  }

  public void SetInputStopBits (int id, StopBitsEnum stopBits) throws NA_Exception
  {
    _impl.SetInputStopBits(id, stopBits);
  }

  public StopBitsEnum GetInputStopBits (int id) throws NA_Exception
  {
    return _impl.GetInputStopBits(id);
  }

  public void SetInputSource (int id, SourceEnum source) throws NA_Exception
  {
    _impl.SetInputSource(id, source);
  }

  public SourceEnum GetInputSource (int id) throws NA_Exception
  {
    return _impl.GetInputSource(id);
  }

  /**
   * The lock and frame-lock queries are read-only and have no matching setter on this servant;
   * their values come only from the delegate.
   */
  public boolean GetInputInBitLock (int id) throws NA_Exception
  {
    return _impl.GetInputInBitLock(id);
  }

  public FrameLockStatusEnum GetInputFrameLockStatus (int id) throws NA_Exception
  {
    return _impl.GetInputFrameLockStatus(id);
  }

  public int GetInputMaxFrameLength (int id) throws NA_Exception
  {
    return _impl.GetInputMaxFrameLength(id);
  }

  public void SetInputSyncPosition (int id, SyncPositionEnum syncPosition) throws NA_Exception
  {
    _impl.SetInputSyncPosition(id, syncPosition);
  }

  public SyncPositionEnum GetInputSyncPosition (int id) throws NA_Exception
  {
    return _impl.GetInputSyncPosition(id);
  }

  public void SetInputSyncFlywheel (int id, int flywheel) throws NA_Exception
  {
    _impl.SetInputSyncFlywheel(id, flywheel);
  }

  public int GetInputSyncFlywheel (int id) throws NA_Exception
  {
    return _impl.GetInputSyncFlywheel(id);
  }

  public void SetInputSyncFramecheck (int id, int framecheck) throws NA_Exception
  {
    _impl.SetInputSyncFramecheck(id, framecheck);
  }

  public int GetInputSyncFramecheck (int id) throws NA_Exception
  {
    return _impl.GetInputSyncFramecheck(id);
  }

  /**
   * Start and started form a pair: SetInputStart asks the delegate to start or stop input id, and
   * GetInputStarted reports the delegate's current state, which need not equal the last value
   * passed.
   */
  public void SetInputStart (int id, boolean start) throws NA_Exception
  {
    _impl.SetInputStart(id, start);
  }

  public boolean GetInputStarted (int id) throws NA_Exception
  {
    return _impl.GetInputStarted(id);
  }

  public void SetInputChannelCount (int id, int channelCount) throws NA_Exception
  {
    _impl.SetInputChannelCount(id, channelCount);
  }

  public int GetInputChannelCount (int id) throws NA_Exception
  {
    return _impl.GetInputChannelCount(id);
  }

  public void SetInputSampleTime (int id, double sampleTime) throws NA_Exception
  {
    _impl.SetInputSampleTime(id, sampleTime);
  }

  public double GetInputSampleTime (int id) throws NA_Exception
  {
    return _impl.GetInputSampleTime(id);
  }

  public int GetInputCount (int id) throws NA_Exception
  {
    return _impl.GetInputCount(id);
  }

  public int GetInputErrorCount (int id) throws NA_Exception
  {
    return _impl.GetInputErrorCount(id);
  }

  /**
   * Clearing is only forwarded; whether GetInputErrorCount returns zero afterwards is up to the
   * delegate.
   */
  public void ClearInputErrorCount (int id) throws NA_Exception
  {
    _impl.ClearInputErrorCount(id);
  }

  public double GetInputBufferMemoryInUse (int id) throws NA_Exception
  {
    return _impl.GetInputBufferMemoryInUse(id);
  }

  /**
   * Input and output stream types share the single StreamEnum type from the stream package, unlike
   * the serial settings, which have separate input and output enum types.
   */
  public void SetInputStreamType (int id, StreamEnum aStream) throws NA_Exception
  {
    _impl.SetInputStreamType(id, aStream);
  }

  public StreamEnum GetInputStreamType (int id) throws NA_Exception
  {
    return _impl.GetInputStreamType(id);
  }

  /**
   * The only method keyed by a String instead of an int id; the result is whatever number the
   * delegate maps aStream to, which callers can then pass as id to the other methods.
   */
  public int GetStreamNumber (String aStream) throws NA_Exception
  {
    return _impl.GetStreamNumber(aStream);
  }

  /**
   * SetStart and the following unprefixed methods mirror the Input and Output variants without
   * naming a direction, and each is forwarded to its own method on the delegate, not to either
   * prefixed variant.
   */
  public void SetStart (int id, boolean start) throws NA_Exception
  {
    _impl.SetStart(id, start);
  }

  public boolean GetStarted (int id) throws NA_Exception
  {
    return _impl.GetStarted(id);
  }

  public void SetAutoStart (int id, AutoStartEnum autoStart) throws NA_Exception
  {
    _impl.SetAutoStart(id, autoStart);
  }

  public AutoStartEnum GetAutoStart (int id) throws NA_Exception
  {
    return _impl.GetAutoStart(id);
  }

  public void SetAutoStop (int id, AutoStopEnum autoStop) throws NA_Exception
  {
    _impl.SetAutoStop(id, autoStop);
  }

  public AutoStopEnum GetAutoStop (int id) throws NA_Exception
  {
    return _impl.GetAutoStop(id);
  }

  /**
   * The first parameter is named channel here but is forwarded in the same position that
   * GetChannelCount calls id.
   */
  public void SetChannelCount (int channel, int channelCount) throws NA_Exception
  {
    _impl.SetChannelCount(channel, channelCount);
  }

  public int GetChannelCount (int id) throws NA_Exception
  {
    return _impl.GetChannelCount(id);
  }

  public void SetSampleTime (int channel, double sampleTime) throws NA_Exception
  {
    _impl.SetSampleTime(channel, sampleTime);
  }

  public double GetSampleTime (int id) throws NA_Exception
  {
    return _impl.GetSampleTime(id);
  }

  public int GetCount (int id) throws NA_Exception
  {
    return _impl.GetCount(id);
  }

  public int GetErrorCount (int id) throws NA_Exception
  {
    return _impl.GetErrorCount(id);
  }

  public void ClearErrorCount (int id) throws NA_Exception
  {
    _impl.ClearErrorCount(id);
  }

  public double GetBufferMemoryInUse (int id) throws NA_Exception
  {
    return _impl.GetBufferMemoryInUse(id);
  }

  public void SetStreamType (int id, StreamEnum aStream) throws NA_Exception
  {
    _impl.SetStreamType(id, aStream);
  }

  public StreamEnum GetStreamType (int id) throws NA_Exception
  {
    return _impl.GetStreamType(id);
  }

  /**
   * The generation IntHolder is an out value set by the delegate; callers pass that number back to
   * GetStatusValues and ResetStatusValues, which may throw NA_WrongGeneration.
   */
  public NA_StatusDescription[] GetStatusDescriptions (int id, IntHolder generation) throws NA_Exception
  {
    return _impl.GetStatusDescriptions(id, generation);
  }

  /**
   * NA_WrongGeneration is declared beside NA_Exception and is rethrown unchanged, so a caller
   * holding a stale generation gets it directly from the delegate.
   */
  public NA_StatusValue[] GetStatusValues (int id, int generation) throws NA_Exception, NA_WrongGeneration
  {
    return _impl.GetStatusValues(id, generation);
  }

  /**
   * The ids array is passed by reference as received, so the delegate sees the caller's elements,
   * and an empty or null array is not treated specially here.
   */
  public void ResetStatusValues (int id, int generation, int[] ids) throws NA_Exception, NA_WrongGeneration
  {
    _impl.ResetStatusValues(id, generation, ids);
  }

  /**
   * AutoRun takes no id, so this setting applies to the whole configure command and not to a
   * single stream.
   */
  public void SetAutoRun (AutoRunEnum autoRun) throws NA_Exception
  {
    _impl.SetAutoRun(autoRun);
  }

  public AutoRunEnum GetAutoRun () throws NA_Exception
  {
    return _impl.GetAutoRun();
  }

  /**
   * Reload takes no arguments and returns nothing; its effect lies entirely in the delegate.
   */
  public void Reload () throws NA_Exception
  {
    _impl.Reload();
  }

  /**
   * The output methods from here on repeat the input set for the output direction, with no sync
   * pattern, source, lock or sync-position calls.
   */
  public void SetOutputBaudrate (int id, double baudrate) throws NA_Exception
  {
    _impl.SetOutputBaudrate(id, baudrate);
  }

  public double GetOutputBaudrate (int id) throws NA_Exception
  {
    return _impl.GetOutputBaudrate(id);
  }

  public void SetOutputBitsPerWord (int id, int bitsPerWord) throws NA_Exception
  {
    _impl.SetOutputBitsPerWord(id, bitsPerWord);
  }

  public int GetOutputBitsPerWord (int id) throws NA_Exception
  {
    return _impl.GetOutputBitsPerWord(id);
  }

  /**
   * The output enum types are written with their full package name because the same simple names
   * are already imported from the input package; shortening them would silently bind to the input
   * enums and break the delegate call.
   */
  public void SetOutputSyncAsyncMode (int id, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.SyncAsyncModeEnum mode) throws NA_Exception
  {
    _impl.SetOutputSyncAsyncMode(id, mode);
  }

  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.SyncAsyncModeEnum GetOutputSyncAsyncMode (int id) throws NA_Exception
  {
    return _impl.GetOutputSyncAsyncMode(id);
  }

  public void SetOutputBitEncoding (int id, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum encoding) throws NA_Exception
  {
    _impl.SetOutputBitEncoding(id, encoding);
  }

  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum GetOutputBitEncoding (int id) throws NA_Exception
  {
    return _impl.GetOutputBitEncoding(id);
  }

  public void SetOutputClockMode (int id, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum mode) throws NA_Exception
  {
    _impl.SetOutputClockMode(id, mode);
  }

  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum GetOutputClockMode (int id) throws NA_Exception
  {
    return _impl.GetOutputClockMode(id);
  }

  public void SetOutputClockPolarity (int id, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum polarity) throws NA_Exception
  {
    _impl.SetOutputClockPolarity(id, polarity);
  }

  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum GetOutputClockPolarity (int id) throws NA_Exception
  {
    return _impl.GetOutputClockPolarity(id);
  }

  public void SetOutputDataPolarity (int id, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum polarity) throws NA_Exception
  {
    _impl.SetOutputDataPolarity(id, polarity);
  }

  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum GetOutputDataPolarity (int id) throws NA_Exception
  {
    return _impl.GetOutputDataPolarity(id);
  }

  public void SetOutputBitOrder (int id, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnum order) throws NA_Exception
  {
    _impl.SetOutputBitOrder(id, order);
  }

  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnum GetOutputBitOrder (int id) throws NA_Exception
  {
    return _impl.GetOutputBitOrder(id);
  }

  public void SetOutputIdlePattern (int id, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.IdlePatternEnum pattern) throws NA_Exception
  {
    _impl.SetOutputIdlePattern(id, pattern);
  }

  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.IdlePatternEnum GetOutputIdlePattern (int id) throws NA_Exception
  {
    return _impl.GetOutputIdlePattern(id);
  }

  public void SetOutputParity (int id, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ParityEnum parity) throws NA_Exception
  {
    _impl.SetOutputParity(id, parity);
  }

  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ParityEnum GetOutputParity (int id) throws NA_Exception
  {
    return _impl.GetOutputParity(id);
  }

  public void SetOutputStopBits (int id, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.StopBitsEnum stopBits) throws NA_Exception
  {
    _impl.SetOutputStopBits(id, stopBits);
  }

  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.StopBitsEnum GetOutputStopBits (int id) throws NA_Exception
  {
    return _impl.GetOutputStopBits(id);
  }

  /**
   * SetOutputStart is separate from SetInputStart and SetStart, so starting output does not touch
   * input through this class.
   */
  public void SetOutputStart (int id, boolean start) throws NA_Exception
  {
    _impl.SetOutputStart(id, start);
  }

  public boolean GetOutputStarted (int id) throws NA_Exception
  {
    return _impl.GetOutputStarted(id);
  }

  public void SetOutputChannelCount (int id, int channelCount) throws NA_Exception
  {
    _impl.SetOutputChannelCount(id, channelCount);
  }

  public int GetOutputChannelCount (int id) throws NA_Exception
  {
    return _impl.GetOutputChannelCount(id);
  }

  public void SetOutputSampleTime (int id, double sampleTime) throws NA_Exception
  {
    _impl.SetOutputSampleTime(id, sampleTime);
  }

  public double GetOutputSampleTime (int id) throws NA_Exception
  {
    return _impl.GetOutputSampleTime(id);
  }

  public int GetOutputCount (int id) throws NA_Exception
  {
    return _impl.GetOutputCount(id);
  }

  public int GetOutputErrorCount (int id) throws NA_Exception
  {
    return _impl.GetOutputErrorCount(id);
  }

  /**
   * Like ClearInputErrorCount, this only forwards; resetting the output counter is the delegate's
   * job.
   */
  public void ClearOutputErrorCount (int id) throws NA_Exception
  {
    _impl.ClearOutputErrorCount(id);
  }

  public double GetOutputBufferMemoryInUse (int id) throws NA_Exception
  {
    return _impl.GetOutputBufferMemoryInUse(id);
  }

  public void SetOutputStreamType (int id, StreamEnum aStream) throws NA_Exception
  {
    _impl.SetOutputStreamType(id, aStream);
  }

  /**
   * Returns the same StreamEnum type as GetInputStreamType, so one set of stream constants serves
   * both directions.
   */
  public StreamEnum GetOutputStreamType (int id) throws NA_Exception
  {
    return _impl.GetOutputStreamType(id);
  }

} // class NA_InputOutputSerialConfigureCommand_Tie
