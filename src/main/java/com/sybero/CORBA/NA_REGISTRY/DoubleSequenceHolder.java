/*
 * Streamable holder for a double array. _read, _write and _type pass straight to
 * DoubleSequenceHelper, so the wire format and TypeCode are whatever that helper defines; _read
 * replaces value outright.
 */
package com.sybero.CORBA.NA_REGISTRY;

public final class DoubleSequenceHolder implements org.omg.CORBA.portable.Streamable
{
  public double[] value = null;

  public DoubleSequenceHolder () {
  } // ctor

  public DoubleSequenceHolder (double[] initial) {
    value = initial;
  } // ctor

  public void _read (org.omg.CORBA.portable.InputStream i) {
    value = DoubleSequenceHelper.read (i);
  } // read

  public void _write (org.omg.CORBA.portable.OutputStream o) {
    DoubleSequenceHelper.write (o, value);
  } // write

  public org.omg.CORBA.TypeCode _type () {
    return DoubleSequenceHelper.type ();
  } // type

} // class DoubleSequenceHolder
