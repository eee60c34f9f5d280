/*
 * Declares the stream configuration calls a servant must implement, on top of the inherited
 * configure-command calls. Streams are addressed by an int number that GetStreamNumber looks up
 * from a name, and every other per-stream call takes that number. Status reporting is tied to a
 * generation: GetStatusDescriptions reports the active generation through an IntHolder, and
 * GetStatusValues and ResetStatusValues take a generation and declare NA_WrongGeneration.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

import com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStartEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStopEnum;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum;
import com.sybero.CORBA.NA_CORBA.NA_Exception;

import org.omg.CORBA.IntHolder;

public interface NA_StreamConfigureCommandOperations  extends NA_ConfigureCommandOperations
{
  
  int GetStreamNumber(String StreamName) throws NA_Exception;

  void SetStart(int StreamNumber,boolean Start) throws NA_Exception;
  
  boolean GetStarted(int StreamNumber) throws NA_Exception;

  void SetAutoStart(int StreamNumber, AutoStartEnum AutoStart) throws NA_Exception;
  
  AutoStartEnum GetAutoStart(int StreamNumber) throws NA_Exception;

  void SetAutoStop(int StreamNumber, AutoStopEnum AutoStop) throws NA_Exception;
  
  AutoStopEnum GetAutoStop(int StreamNumber) throws NA_Exception;

  void SetChannelCount(int StreamNumber, int SpecChannelCount) throws NA_Exception;
  
  int GetChannelCount(int StreamNumber) throws NA_Exception;
  
  void SetSampleTime(int StreamNumber, double SampleTimeIn) throws NA_Exception;
  
  double GetSampleTime(int StreamNumber) throws NA_Exception;

  int GetCount(int StreamNumber) throws NA_Exception;

  int GetErrorCount(int StreamNumber) throws NA_Exception;

  void ClearErrorCount(int StreamNumber) throws NA_Exception;

  double GetBufferMemoryInUse(int StreamNumber) throws NA_Exception;
  
  void SetStreamType(int StreamNumber, StreamEnum StreamType) throws NA_Exception;
  
  StreamEnum GetStreamType(int StreamNumber) throws NA_Exception;

  /**
   * ActiveGeneration is an out parameter: the caller passes an IntHolder and the implementation
   * sets its value.
   */
  NA_StatusDescription[] GetStatusDescriptions(int Generation, IntHolder ActiveGeneration) throws NA_Exception;
  
  /**
   * NA_WrongGeneration is a user exception separate from NA_Exception, so callers of this and
   * ResetStatusValues must handle both.
   */
  NA_StatusValue[] GetStatusValues(int StreamNumber, int Generation) throws NA_Exception, NA_WrongGeneration;
  
  void ResetStatusValues(int StreamNumber, int Generation, int[] RestIDs) throws NA_Exception, NA_WrongGeneration;
  
} // interface NA_StreamConfigureCommandOperations
