/*
 * Forwards each time source operation, and each inherited configure-command operation, from the
 * _NA_TimeSourceConfigureCommandImplBase servant to the delegate in _impl. Results and exceptions
 * come back unchanged.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

import com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum;
import com.sybero.CORBA.NA_CORBA.NA_Exception;

import org.omg.CORBA.IntHolder;

public class NA_TimeSourceConfigureCommand_Tie extends _NA_TimeSourceConfigureCommandImplBase
{
  private NA_TimeSourceConfigureCommandOperations _impl;

  /**
   * Leaves _impl null, and the forwarding methods use it without a check, so instances need the
   * delegating constructor.
   */
  public NA_TimeSourceConfigureCommand_Tie()
  {
  }

  public NA_TimeSourceConfigureCommand_Tie(NA_TimeSourceConfigureCommandOperations delegate)
  {
    this._impl = delegate;
  }

  public int GetStatus () throws NA_Exception
  {
    return _impl.GetStatus();
  }
  
  public void GetTime(IntHolder Seconds,IntHolder MilliTime) throws NA_Exception
  {
    // The caller's holders go straight to the delegate, which fills in Seconds and MilliTime.
    _impl.GetTime(Seconds, MilliTime);
  }
  
  public void SetTime(int Seconds, int MilliTime) throws NA_Exception
  {
    _impl.SetTime(Seconds,MilliTime);
  }
  
  public int GetTimeSourceID() throws NA_Exception
  {
    return _impl.GetTimeSourceID();
  }
  
  public String GetTimeSourceName() throws NA_Exception
  {
    return _impl.GetTimeSourceName();
  }
  
  /**
   * Comes from NA_ConfigureCommandOperations and is forwarded like the rest.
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
  
} // class NA_TimeSourceConfigureCommand_Tie
