/*
 * Has no fields; its helper writes nothing for it and reads back a fresh instance.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
 * Information on one version of a recording, as NA_VersionedRecordingManager.GetRecordingInfo returns it.
 */
public final class NA_RecordingInfo implements org.omg.CORBA.portable.IDLEntity
{
  public NA_RecordingInfo ()
  {
  } // ctor

} // class NA_RecordingInfo
