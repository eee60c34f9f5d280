/*
 * Adapts a plain NA_StreamConfigureCommandOperations object to the servant class
 * _NA_StreamConfigureCommandImplBase, so the implementation does not have to extend the skeleton
 * itself. Each remote operation is forwarded unchanged to the delegate in _impl, and its return
 * value or exception goes straight back to the caller. This includes SetAutoRun, GetAutoRun and
 * Reload, which come from the base configure-command interface. The Tie holds no state besides
 * that delegate.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

import com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStartEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStopEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum;
import com.sybero.CORBA.NA_CORBA.NA_Exception;

import org.omg.CORBA.IntHolder;

public class NA_StreamConfigureCommand_Tie extends _NA_StreamConfigureCommandImplBase
{
  /**
   * Receives every forwarded call; only the one-argument constructor sets it, and this class has
   * no setter.
   */
  private NA_StreamConfigureCommandOperations _impl;

  /**
   * Leaves _impl null, and the forwarding methods dereference it without a check, so a usable
   * instance needs the delegating constructor.
   */
  public NA_StreamConfigureCommand_Tie()
  {
  }

  /**
   * Stores the delegate reference as given, so one implementation object can back more than one
   * Tie.
   */
  public NA_StreamConfigureCommand_Tie(NA_StreamConfigureCommandOperations delegate)
  {
    this._impl = delegate;
  }

  /**
   * How a name maps to a number, and how an unknown name is reported, is left entirely to the
   * delegate.
   */
  public int GetStreamNumber(String StreamName) throws NA_Exception
  {
    return _impl.GetStreamNumber(StreamName);
  }

  public void SetStart(int StreamNumber,boolean Start) throws NA_Exception
  {
    _impl.SetStart(StreamNumber, Start);
  }
  
  public boolean GetStarted(int StreamNumber) throws NA_Exception
  {
    return _impl.GetStarted(StreamNumber);
  }

  public void SetAutoStart(int  StreamNumber, AutoStartEnum AutoStart) throws NA_Exception
  {
    _impl.SetAutoStart(StreamNumber, AutoStart);
  }
  
  public AutoStartEnum GetAutoStart(int StreamNumber) throws NA_Exception
  {
    return _impl.GetAutoStart(StreamNumber);
  }

  public void SetAutoStop(int  StreamNumber, AutoStopEnum AutoStop) throws NA_Exception
  {
    _impl.SetAutoStop(StreamNumber, AutoStop);
  }
  
  public AutoStopEnum GetAutoStop(int StreamNumber) throws NA_Exception
  {
    return _impl.GetAutoStop(StreamNumber);
  }

  public void SetChannelCount(int  StreamNumber, int SpecChannelCount) throws NA_Exception
  {
    _impl.SetChannelCount(StreamNumber, SpecChannelCount);
  }
  
  public int GetChannelCount(int StreamNumber) throws NA_Exception
  {
    return _impl.GetChannelCount(StreamNumber);
  }
  
  public void SetSampleTime(int StreamNumber, double SampleTimeIn) throws NA_Exception
  {
    _impl.SetSampleTime(StreamNumber, SampleTimeIn);
  }
  
  public double GetSampleTime(int StreamNumber) throws NA_Exception
  {
    return _impl.GetSampleTime(StreamNumber);
  }

  public int GetCount(int StreamNumber) throws NA_Exception
  {
    return _impl.GetCount(StreamNumber);
  }

  public int GetErrorCount(int StreamNumber) throws NA_Exception
  {
    return _impl.GetErrorCount(StreamNumber);
  }

  public void ClearErrorCount(int StreamNumber) throws NA_Exception
  {
    _impl.ClearErrorCount(StreamNumber);
  }

  public double GetBufferMemoryInUse(int StreamNumber) throws NA_Exception
  {
    return _impl.GetBufferMemoryInUse(StreamNumber);
  }
  
  public void SetStreamType(int StreamNumber, StreamEnum StreamType) throws NA_Exception
  {
    _impl.SetStreamType(StreamNumber, StreamType);
  }
  
  public StreamEnum GetStreamType(int StreamNumber) throws NA_Exception
  {
    return _impl.GetStreamType(StreamNumber);
  }

  /**
   * The caller's IntHolder is handed on as is, so the delegate's write to ActiveGeneration reaches
   * the caller.
   */
  public NA_StatusDescription[] GetStatusDescriptions(int Generation, IntHolder ActiveGeneration) throws NA_Exception 
  {
    return _impl.GetStatusDescriptions(Generation, ActiveGeneration);
  }
  
  /**
   * An NA_WrongGeneration thrown by the delegate propagates unchanged, so the skeleton can send it
   * back as a user exception.
   */
  public NA_StatusValue[] GetStatusValues(int StreamNumber, int Generation) throws NA_Exception, NA_WrongGeneration 
  {
    return _impl.GetStatusValues(StreamNumber, Generation); 
  }
  
  public void ResetStatusValues(int StreamNumber, int Generation, int[] RestIDs) throws NA_Exception, NA_WrongGeneration 
  {
    _impl.ResetStatusValues(StreamNumber, Generation, RestIDs);
  }
    
  /**
   * This and the next two methods come from NA_ConfigureCommandOperations, which the operations
   * interface extends, and are forwarded the same way.
   */
  public void SetAutoRun(AutoRunEnum AutoRun) throws NA_Exception
  {
    _impl.SetAutoRun(AutoRun);
  }

  public AutoRunEnum GetAutoRun() throws NA_Exception
  {
    return _impl.GetAutoRun();
  }

  public void Reload() throws NA_Exception
  {
    _impl.Reload();
  }


  
} // class NA_StreamConfigureCommand_Tie
