/*
 * Declares per-output stream controls keyed by output number: start and started state, channel
 * count, sample time, count and error count, buffer memory use and stream type. Each operation can
 * throw NA_Exception, and the interface extends the general stream operations, so implementers
 * have to supply those too.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public interface NA_OutputStreamConfigureCommandOperations  extends NA_StreamConfigureCommandOperations
{
  void SetOutputStart (int OutputNumber, boolean Start) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  boolean GetOutputStarted (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  void SetOutputChannelCount (int OutputNumber, int ChannelCount) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  int GetOutputChannelCount (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  void SetOutputSampleTime (int OutputNumber, double SampleTime) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  double GetOutputSampleTime (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  int GetOutputCount (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  int GetOutputErrorCount (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  /**
   * Only the error counter has a clear operation; GetOutputCount has no matching reset here.
   */
  void ClearOutputErrorCount (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  double GetOutputBufferMemoryInUse (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  /**
   * Stream type uses StreamEnum from NA_StreamConfigureCommandPackage, the same type that the
   * stream-numbered SetStreamType takes.
   */
  void SetOutputStreamType (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum StreamType) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum GetOutputStreamType (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
} // interface NA_OutputStreamConfigureCommandOperations
