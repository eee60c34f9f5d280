/*
 * Server-side tie servant for the input streaming configure command. Every method forwards its
 * arguments unchanged to the NA_InputStreamConfigureCommandOperations object in _impl and returns
 * its result, so the behaviour lives in that delegate and this class only joins it to the
 * _NA_InputStreamConfigureCommandImplBase skeleton. The instance-keyed streaming methods, the
 * stream_number-keyed stream methods and the generation-checked status methods all share that
 * single delegate. Build the tie with the one-argument constructor; it keeps no other state.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

import com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStartEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStopEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum;
import com.sybero.CORBA.NA_CORBA.NA_Exception;

import org.omg.CORBA.IntHolder;

/**
         * The client stores a NA_InputStreamConfigureCommand CORBA
         * reference for each instrument installed on the NA_Server.
         * 
         */
public class NA_InputStreamConfigureCommand_Tie extends _NA_InputStreamConfigureCommandImplBase
{

    /**
     * The only field; it is assigned solely by the one-argument constructor, so every forwarded
     * call depends on it.
     */
    private NA_InputStreamConfigureCommandOperations _impl;

    /**
     * Leaves _impl null; because it is private and set nowhere else, each forwarding call on a tie
     * built this way throws NullPointerException.
     */
    public NA_InputStreamConfigureCommand_Tie() {}
    public NA_InputStreamConfigureCommand_Tie(NA_InputStreamConfigureCommandOperations impl)		
    {
	super();
	// Stored without a null check, so a null impl fails at the first forwarded call, not here.
	_impl = impl;
    }

    /**
     * One method both starts and stops: true starts, false stops. The tie keeps no flag, so
     * GetInputStarted must be asked for the outcome.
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

    /**
     * The count applies only to channels of the type set by SetInputStreamType; the tie does not
     * check that the two agree.
     */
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
     * Sample time is a period in seconds; for example 0.0005 means 1 / 0.0005 = 2000 samples per
     * second on each channel.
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
     * Counters come straight from the delegate; the tie never resets them, and only
     * ClearInputErrorCount clears the error count.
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
     * Returned as a percentage, so 25.00 means a quarter of the acquisition buffer is in use.
     */
    public double GetInputBufferMemoryInUse(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputBufferMemoryInUse(instance);
	}

    public void SetInputStreamType(int instance, StreamEnum stream_type)
        throws NA_Exception
	{
	    _impl.SetInputStreamType(instance, stream_type);
	}

    public StreamEnum GetInputStreamType(int instance)
        throws NA_Exception
	{
	    return _impl.GetInputStreamType(instance);
	}

    /**
     * From here the methods are keyed by stream_number; GetStreamNumber hands basetype to the
     * delegate and returns its int as is.
     */
    public int GetStreamNumber(String basetype)
        throws NA_Exception
	{
	    return _impl.GetStreamNumber(basetype);
	}

    /**
     * Separate from SetInputStart: this one is keyed by stream_number, and the tie does not map
     * between the two numbering schemes.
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
     * Resets nothing in the tie itself; the delegate decides what is cleared for this
     * stream_number.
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
     * generation_num is an out-parameter: the caller reads generation_num.value from the same
     * IntHolder after the delegate has set it.
     */
    public NA_StatusDescription[] GetStatusDescriptions(int instrument_number, IntHolder generation_num)
        throws NA_Exception
	{
	    return _impl.GetStatusDescriptions(instrument_number, generation_num);
	}

    /**
     * NA_WrongGeneration is declared beside NA_Exception and propagates unchanged from the
     * delegate, as it also does in ResetStatusValues.
     */
    public NA_StatusValue[] GetStatusValues(int instance, int generation_num)
        throws NA_Exception, NA_WrongGeneration
	{
	    return _impl.GetStatusValues(instance, generation_num);
	}

    /**
     * triggers_to_reset is handed on as the same array reference; empty or repeated entries are
     * not filtered by the tie.
     */
    public void ResetStatusValues(int instance, int generation_num, int[] triggers_to_reset)
        throws NA_Exception, NA_WrongGeneration
	{
	    _impl.ResetStatusValues(instance, generation_num, triggers_to_reset);
	}

    /**
     * Auto-run and Reload take no instance or stream number, so they are addressed to the delegate
     * as a whole.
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

} // class NA_InputStreamConfigureCommand_Tie
