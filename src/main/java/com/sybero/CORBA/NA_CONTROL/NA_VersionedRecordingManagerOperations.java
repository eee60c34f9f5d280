package com.sybero.CORBA.NA_CONTROL;

/**
 * Version-aware recording operations layered on NA_RecordingManagerOperations. A recording version
 * is identified by a name string together with a version string.
 */
public interface NA_VersionedRecordingManagerOperations  extends com.sybero.CORBA.NA_CONTROL.NA_RecordingManagerOperations
{

  // Get all the versions for a recording
  String [] GetRecordingVersions (String Name) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  // Get all the recordings and their versions
  com.sybero.CORBA.NA_CONTROL.NA_RecordingNameAndVersions [] GetRecordingsAndVersions () throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  // Get the Recording Info for a particular recording
  com.sybero.CORBA.NA_CONTROL.NA_RecordingInfo GetRecordingInfo (String Name, String Version) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  // Check if Version exists for a recording
  boolean VersionExists (String Name, String Version) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  // Delete the specified version of a recording
  void DeleteRecordingVersion (String Name, String Version) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  // Delete a recording and all the versions
  void DeleteRecordingAndAllVersions (String Name) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
} // interface NA_VersionedRecordingManagerOperations
