/*
 * Streamable container for passing an NA_Commanding reference as an out or inout parameter.
 * Marshalling and the TypeCode come from NA_CommandingHelper, and value starts null.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
 * Interface definition : NA_Commanding
 *
 */
//----------------------------------------------------------------------
public final class NA_CommandingHolder implements org.omg.CORBA.portable.Streamable {
  public NA_Commanding value = null;

  public NA_CommandingHolder () {
  }


  public NA_CommandingHolder (NA_Commanding a_value) {
    value = a_value;
  }


  public void _read (org.omg.CORBA.portable.InputStream i) {
    // Overwrites value with the narrowed reference read from the stream.
    value = NA_CommandingHelper.read (i);
  }


  public void _write (org.omg.CORBA.portable.OutputStream o) {
    NA_CommandingHelper.write (o, value);
  }


  public org.omg.CORBA.TypeCode _type () {
    return NA_CommandingHelper.type ();
  }
}


// ***** EOF *****
