/*
 * An empty struct with no fields; every instance carries no data and marshals to nothing on the
 * wire.
 */
package com.sybero.CORBA.NA_CONTROL.NA_ExampleSubInstancePackage;

/**
 * Status of an example sub-instance, as NA_ExampleSubInstance.GetState returns it.
 */
public final class NA_SubInstanceStatus implements org.omg.CORBA.portable.IDLEntity
{
  public NA_SubInstanceStatus ()
  {
  } // ctor

} // class NA_SubInstanceStatus
