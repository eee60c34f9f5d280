/*
 * Has no fields, so its helper writes nothing for it, even inside a sequence.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
 * A recording with its versions, as NA_VersionedRecordingManager.GetRecordingsAndVersions returns it.
 */
public final class NA_RecordingNameAndVersions implements org.omg.CORBA.portable.IDLEntity
{
  public NA_RecordingNameAndVersions ()
  {
  } // ctor

} // class NA_RecordingNameAndVersions
