/*
 * Describes one recording as a plain data record. All of its fields are public and carry no
 * checks.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
* Description of a recording
*/
public final class NA_Recording implements org.omg.CORBA.portable.IDLEntity
{
  public String recordingName = null;
  public NA_RecordingFormat format = null;
  /**
   * startTime and endTime default to 0, and nothing enforces any order between them.
   */
  public long startTime = (long)0;
  public long endTime = (long)0;
  public String[] streams = null;
  public String metaData = null;
  public boolean isRecording = false;

  public NA_Recording ()
  {
  } // ctor

  /**
   * Stores each argument as given, so the streams array is shared with the caller and later
   * changes to it show here.
   */
  public NA_Recording (String _recordingName, NA_RecordingFormat _format, long _startTime, long _endTime, String[] _streams, String _metaData, boolean _isRecording)
  {
    recordingName = _recordingName;
    format = _format;
    startTime = _startTime;
    endTime = _endTime;
    streams = _streams;
    metaData = _metaData;
    isRecording = _isRecording;
  } // ctor

} // class NA_Recording
