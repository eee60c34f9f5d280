/*
 * Server-side tie servant for the serial input configure command. Each method passes its arguments
 * unchanged to the NA_InputSerialConfigureCommandOperations object held in _impl and returns that
 * object's result, so all real behaviour lives in the delegate. This class only links that
 * delegate to the _NA_InputSerialConfigureCommandImplBase skeleton. Serial-line settings and input
 * streaming counters are addressed by an instance number, the generic stream methods by a
 * stream_number, and the status methods by instance plus a generation number. The delegate must be
 * supplied through the one-argument constructor before any call, and the tie caches nothing, so
 * every Get reports what the delegate holds at that moment.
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
         * These are the serial commands to configure Streaming input.
         * 
         */
public class NA_InputSerialConfigureCommand_Tie extends _NA_InputSerialConfigureCommandImplBase
{

    /**
     * The delegate that does all the work; it is assigned only in the one-argument constructor and
     * never reassigned in this class, so one tie always serves one implementation object.
     */
    private NA_InputSerialConfigureCommandOperations _impl;

    /**
     * Leaves _impl null; because _impl is private and set nowhere else, every forwarding method on
     * a tie built this way throws NullPointerException.
     */
    public NA_InputSerialConfigureCommand_Tie() {}
    public NA_InputSerialConfigureCommand_Tie(NA_InputSerialConfigureCommandOperations impl)		
    {
	// Explicit call to the skeleton's constructor; Java would insert it anyway, so the base is
	// always set up before the delegate is stored.
	super();
	// Stored without a null check, so a null impl is accepted here and only fails at the first
	// forwarded call.
	_impl = impl;
    }

    /**
     * Baudrate travels as a double, so fractional rates reach the delegate unrounded; any range
     * check and the NA_Exception for a bad value come from the delegate, not from the tie.
     */
    public void SetInputBaudrate(int instance, double baudrate)
        throws NA_Exception
	{
	    _impl.SetInputBaudrate(instance, baudrate);
	}

    /**
     * No copy of the last Set is kept here, so the value is whatever the delegate reports when
     * this is called.
     */
    public double GetInputBaudrate(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputBaudrate(instance);
	}

    /**
     * Word size in bits as a plain int; zero or negative values are not filtered by the tie.
     */
    public void SetInputBitsPerWord(int instance, int bits)
        throws NA_Exception
	{
	    _impl.SetInputBitsPerWord(instance, bits);
	}

    public int GetInputBitsPerWord(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputBitsPerWord(instance);
	}

    /**
     * Enum-valued settings like this one arrive as IDL enum objects and need no conversion; a null
     * enum reference is forwarded as is.
     */
    public void SetInputSyncAsyncMode(int instance, SyncAsyncModeEnum mode)
        throws NA_Exception
	{
	    _impl.SetInputSyncAsyncMode(instance, mode);
	}

    public SyncAsyncModeEnum GetInputSyncAsyncMode(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputSyncAsyncMode(instance);
	}

    public void SetInputBitEncoding(int instance, BitEncodingEnum bitenc)
        throws NA_Exception
	{
	    _impl.SetInputBitEncoding(instance, bitenc);
	}

    public BitEncodingEnum GetInputBitEncoding(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputBitEncoding(instance);
	}

    public void SetInputClockMode(int instance, ClockModeEnum mode)
        throws NA_Exception
	{
	    _impl.SetInputClockMode(instance, mode);
	}

    public ClockModeEnum GetInputClockMode(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputClockMode(instance);
	}

    public void SetInputClockPolarity(int instance, ClockPolarityEnum polarity)
        throws NA_Exception
	{
	    _impl.SetInputClockPolarity(instance, polarity);
	}

    public ClockPolarityEnum GetInputClockPolarity(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputClockPolarity(instance);
	}

    public void SetInputDataPolarity(int instance, DataPolarityEnum polarity)
        throws NA_Exception
	{
	    _impl.SetInputDataPolarity(instance, polarity);
	}

    public DataPolarityEnum GetInputDataPolarity(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputDataPolarity(instance);
	}

    /**
     * Bit order, like the encoding, clock and polarity setters above, is forwarded on its own; the
     * tie imposes no order between these calls.
     */
    public void SetInputBitOrder(int instance, BitOrderEnum order)
        throws NA_Exception
	{
	    _impl.SetInputBitOrder(instance, order);
	}

    public BitOrderEnum GetInputBitOrder(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputBitOrder(instance);
	}

    public void SetInputIdlePattern(int instance, IdlePatternEnum pattern)
        throws NA_Exception
	{
	    _impl.SetInputIdlePattern(instance, pattern);
	}

    public IdlePatternEnum GetInputIdlePattern(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputIdlePattern(instance);
	}

    /**
     * The pattern comes as a byte array plus a separate bit_length; the tie hands on the same
     * array reference without copying it and does not check bit_length against bytes.length.
     */
    public void SetInputSyncPattern(int instance, byte[] bytes, int bit_length)
        throws NA_Exception
	{
	    _impl.SetInputSyncPattern(instance, bytes, bit_length);
	}

    /**
     * Two results come back: the pattern bytes as the return value and the bit length through the
     * IntHolder out-parameter. The caller's own holder object is passed on, so the value the
     * delegate writes into bit_length.value is what the caller reads.
     */
    public byte[] GetInputSyncPattern(int instance, IntHolder bit_length)
        throws NA_Exception
	{
	    return _impl.GetInputSyncPattern(instance, bit_length);
	}

    public void SetInputParity(int instance, ParityEnum parity)
        throws NA_Exception
	{
	    _impl.SetInputParity(instance, parity);
	}

    public ParityEnum GetInputParity(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputParity(instance);
	}

    public void SetInputStopBits(int instance, StopBitsEnum bits)
        throws NA_Exception
	{
	    _impl.SetInputStopBits(instance, bits);
	}

    public StopBitsEnum GetInputStopBits(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputStopBits(instance);
	}

    public void SetInputSource(int instance, SourceEnum source)
        throws NA_Exception
	{
	    _impl.SetInputSource(instance, source);
	}

    public SourceEnum GetInputSource(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputSource(instance);
	}

    /**
     * Bit lock, frame lock status and max frame length have no matching Set method in this class;
     * they only report the delegate's current view.
     */
    public boolean GetInputInBitLock(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputInBitLock(instance);
	}

    public FrameLockStatusEnum GetInputFrameLockStatus(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputFrameLockStatus(instance);
	}

    public int GetInputMaxFrameLength(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputMaxFrameLength(instance);
	}

    public void SetInputSyncPosition(int instance, SyncPositionEnum position)
        throws NA_Exception
	{
	    _impl.SetInputSyncPosition(instance, position);
	}

    public SyncPositionEnum GetInputSyncPosition(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputSyncPosition(instance);
	}

    /**
     * Flywheel and framecheck are plain ints forwarded without range checks in either direction.
     */
    public void SetInputSyncFlywheel(int instance, int flywheel)
        throws NA_Exception
	{
	    _impl.SetInputSyncFlywheel(instance, flywheel);
	}

    public int GetInputSyncFlywheel(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputSyncFlywheel(instance);
	}

    public void SetInputSyncFramecheck(int instance, int framecheck)
        throws NA_Exception
	{
	    _impl.SetInputSyncFramecheck(instance, framecheck);
	}

    public int GetInputSyncFramecheck(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputSyncFramecheck(instance);
	}

    /**
     * True starts streaming and false stops it; the tie keeps no started flag of its own, so
     * GetInputStarted is the way to read the outcome.
     */
    public void SetInputStart(int instance, boolean start)
        throws NA_Exception
	{
	    _impl.SetInputStart(instance, start);
	}

    public boolean GetInputStarted(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputStarted(instance);
	}

    public void SetInputChannelCount(int instance, int channel_count)
        throws NA_Exception
	{
	    _impl.SetInputChannelCount(instance, channel_count);
	}

    public int GetInputChannelCount(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputChannelCount(instance);
	}

    /**
     * Sample time is a period in seconds, not a rate: for example 0.002 gives 1 / 0.002 = 500
     * samples per second on every channel.
     */
    public void SetInputSampleTime(int instance, double sample_time)
        throws NA_Exception
	{
	    _impl.SetInputSampleTime(instance, sample_time);
	}

    public double GetInputSampleTime(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputSampleTime(instance);
	}

    /**
     * Both counters come straight from the delegate; the tie never resets them, and only
     * ClearInputErrorCount or a new start restarts the error count.
     */
    public int GetInputCount(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputCount(instance);
	}

    public int GetInputErrorCount(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputErrorCount(instance);
	}

    public void ClearInputErrorCount(int instance)
        throws NA_Exception
	{
	    _impl.ClearInputErrorCount(instance);
	}

    /**
     * Buffer use is a percentage held in a double, so 50.00 means half of the acquisition buffer
     * is in use.
     */
    public double GetInputBufferMemoryInUse(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputBufferMemoryInUse(instance);
	}

    /**
     * Chooses the channel type the instance streams; the channel count applies only to channels of
     * this type, so changing the type changes which channels SetInputChannelCount refers to.
     */
    public void SetInputStreamType(int instance, StreamEnum type)
        throws NA_Exception
	{
	    _impl.SetInputStreamType(instance, type);
	}

    public StreamEnum GetInputStreamType(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputStreamType(instance);
	}

    /**
     * The methods from here on are keyed by stream_number instead of instance; GetStreamNumber
     * hands its basetype string to the delegate, with no null check, and returns the delegate's
     * int unchanged.
     */
    public int GetStreamNumber(String basetype)
        throws NA_Exception
	{
	    return _impl.GetStreamNumber(basetype);
	}

    /**
     * Same start and stop switch as SetInputStart, but keyed by stream_number; the tie does not
     * link the two numbering schemes.
     */
    public void SetStart(int stream_number, boolean start)
        throws NA_Exception
	{
	    _impl.SetStart(stream_number, start);
	}

    public boolean GetStarted(int stream_number)
        throws NA_Exception
	{
	    return _impl.GetStarted(stream_number);
	}

    /**
     * Auto-start and auto-stop are separate enum settings, each forwarded on its own.
     */
    public void SetAutoStart(int stream_number, AutoStartEnum autostart)
        throws NA_Exception
	{
	    _impl.SetAutoStart(stream_number, autostart);
	}

    public AutoStartEnum GetAutoStart(int stream_number)
        throws NA_Exception
	{
	    return _impl.GetAutoStart(stream_number);
	}

    public void SetAutoStop(int stream_number, AutoStopEnum autostop)
        throws NA_Exception
	{
	    _impl.SetAutoStop(stream_number, autostop);
	}

    public AutoStopEnum GetAutoStop(int stream_number)
        throws NA_Exception
	{
	    return _impl.GetAutoStop(stream_number);
	}

    public void SetChannelCount(int stream_number, int count)
        throws NA_Exception
	{
	    _impl.SetChannelCount(stream_number, count);
	}

    public int GetChannelCount(int stream_number)
        throws NA_Exception
	{
	    return _impl.GetChannelCount(stream_number);
	}

    public void SetSampleTime(int stream_number, double time)
        throws NA_Exception
	{
	    _impl.SetSampleTime(stream_number, time);
	}

    public double GetSampleTime(int stream_number)
        throws NA_Exception
	{
	    return _impl.GetSampleTime(stream_number);
	}

    public int GetCount(int stream_number)
        throws NA_Exception
	{
	    return _impl.GetCount(stream_number);
	}

    public int GetErrorCount(int stream_number)
        throws NA_Exception
	{
	    return _impl.GetErrorCount(stream_number);
	}

    /**
     * Clears only what the delegate counts for this stream_number; nothing is reset inside the
     * tie.
     */
    public void ClearErrorCount(int stream_number)
        throws NA_Exception
	{
	    _impl.ClearErrorCount(stream_number);
	}

    public double GetBufferMemoryInUse(int stream_number)
        throws NA_Exception
	{
	    return _impl.GetBufferMemoryInUse(stream_number);
	}

    public void SetStreamType(int stream_number, StreamEnum type)
        throws NA_Exception
	{
	    _impl.SetStreamType(stream_number, type);
	}

    public StreamEnum GetStreamType(int stream_number)
        throws NA_Exception
	{
	    return _impl.GetStreamType(stream_number);
	}

    /**
     * generation_num is an out-parameter: the delegate sets generation_num.value, and the caller
     * reads it from the same IntHolder object after the call.
     */
    public NA_StatusDescription[] GetStatusDescriptions(int instrument_number, IntHolder generation_num)
        throws NA_Exception
	{
	    return _impl.GetStatusDescriptions(instrument_number, generation_num);
	}

    /**
     * Here the generation number goes in as a plain int; NA_WrongGeneration, declared beside
     * NA_Exception, propagates unchanged from the delegate to the caller.
     */
    public NA_StatusValue[] GetStatusValues(int instance, int generation_num)
        throws NA_Exception, NA_WrongGeneration
	{
	    return _impl.GetStatusValues(instance, generation_num);
	}

    /**
     * triggers_to_reset is passed on as the same array reference; an empty array or repeated
     * entries are not filtered here, so their effect depends on the delegate.
     */
    public void ResetStatusValues(int instance, int generation_num, int[] triggers_to_reset)
        throws NA_Exception, NA_WrongGeneration
	{
	    _impl.ResetStatusValues(instance, generation_num, triggers_to_reset);
	}

    /**
     * Auto-run and Reload take no instance or stream number, so they are addressed to the delegate
     * as a whole rather than to one instrument.
     */
    public void SetAutoRun(AutoRunEnum autorun)
        throws NA_Exception
	{
	    _impl.SetAutoRun(autorun);
	}

    public AutoRunEnum GetAutoRun()
        throws NA_Exception
	{
	    return _impl.GetAutoRun();
	}

    /**
     * Takes no arguments and returns nothing; a failure reaches the caller only as NA_Exception
     * from the delegate.
     */
    public void Reload()
        throws NA_Exception
	{
	    _impl.Reload();
	}

} // class NA_InputSerialConfigureCommand_Tie
