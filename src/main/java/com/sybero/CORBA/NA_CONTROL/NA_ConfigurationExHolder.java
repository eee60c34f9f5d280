/*
 * Streamable container used to pass an NA_ConfigurationEx reference as an out or inout parameter.
 * _read, _write and _type all defer to NA_ConfigurationExHelper, and value starts null.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
 * Interface definition : NA_ConfigurationEx
 *
 */
//----------------------------------------------------------------------
public final class NA_ConfigurationExHolder implements org.omg.CORBA.portable.Streamable {
  public NA_ConfigurationEx value = null;

  public NA_ConfigurationExHolder () {
  }


  public NA_ConfigurationExHolder (NA_ConfigurationEx a_value) {
    value = a_value;
  }


  public void _read (org.omg.CORBA.portable.InputStream i) {
    // Replaces value with the reference the helper reads and narrows.
    value = NA_ConfigurationExHelper.read (i);
  }


  public void _write (org.omg.CORBA.portable.OutputStream o) {
    NA_ConfigurationExHelper.write (o, value);
  }


  public org.omg.CORBA.TypeCode _type () {
    return NA_ConfigurationExHelper.type ();
  }
}


// ***** EOF *****
