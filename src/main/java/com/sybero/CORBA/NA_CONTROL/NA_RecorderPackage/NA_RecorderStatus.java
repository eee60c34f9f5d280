/*
 * Declares no fields, so every instance carries the same empty content when marshalled.
 */
package com.sybero.CORBA.NA_CONTROL.NA_RecorderPackage;

/**
 * Status of a recorder, as NA_Recorder.GetState returns it.
 */
public final class NA_RecorderStatus implements org.omg.CORBA.portable.IDLEntity
{
  public NA_RecorderStatus ()
  {
  } // ctor

} // class NA_RecorderStatus
