/*
 * Streamable container used to pass an NA_CommandStatus reference as an out or inout parameter.
 * _read, _write and _type all defer to NA_CommandStatusHelper, and value starts as null.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
 * Interface definition : NA_CommandStatus
 *
 */
//----------------------------------------------------------------------
public final class NA_CommandStatusHolder implements org.omg.CORBA.portable.Streamable {
  public NA_CommandStatus value = null;

  public NA_CommandStatusHolder () {
  }


  public NA_CommandStatusHolder (NA_CommandStatus a_value) {
    value = a_value;
  }


  public void _read (org.omg.CORBA.portable.InputStream i) {
    // Replaces value with the reference read and narrowed by the helper.
    value = NA_CommandStatusHelper.read (i);
  }


  public void _write (org.omg.CORBA.portable.OutputStream o) {
    NA_CommandStatusHelper.write (o, value);
  }


  public org.omg.CORBA.TypeCode _type () {
    return NA_CommandStatusHelper.type ();
  }
}


// ***** EOF *****
