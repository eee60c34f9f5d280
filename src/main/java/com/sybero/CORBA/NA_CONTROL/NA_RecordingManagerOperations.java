package com.sybero.CORBA.NA_CONTROL;

/**
 * Recording operations of a recording manager, layered on the generic entity operations.
 */
public interface NA_RecordingManagerOperations  extends com.sybero.CORBA.NA_CONTROL.NA_GenericEntityOperations
{

  // Get a recording for reading.
  com.sybero.CORBA.NA_CONTROL.NA_Recording GetRecording (String Recording) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  // Get the timing information of a recording
  void GetRecordingTimes (String Recording, org.omg.CORBA.LongHolder startSeconds, org.omg.CORBA.LongHolder startMicroseconds) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  // Get a list of recordings
  String [] GetRecordings () throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  // Does a given recording exist
  boolean Exists (String Recording) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  // Delete a given recording.
  boolean DeleteRecording (String Recording) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  // Returns true if the named recording is currently recording
  boolean IsRecording (String Recording) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
} // interface NA_RecordingManagerOperations
