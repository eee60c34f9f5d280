/*
 * Declares the time source calls a servant implements beyond the base configure commands; time is
 * exchanged as two ints, Seconds and MilliTime.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

import org.omg.CORBA.IntHolder;

public interface NA_TimeSourceConfigureCommandOperations  extends NA_ConfigureCommandOperations
{
  
  int GetStatus() throws NA_Exception;

  /**
   * Returns the time through two IntHolder out parameters instead of a return value.
   */
  void GetTime(IntHolder Seconds,IntHolder MilliTime) throws NA_Exception;
  
  void SetTime(int Seconds, int MilliTime) throws NA_Exception;

  int GetTimeSourceID() throws NA_Exception;
  
  String GetTimeSourceName() throws NA_Exception;

  
} // interface NA_TimeSourceConfigureCommandOperations
