/*
 * Streamable holder for an int array whose _read, _write and _type all go through
 * IntSequenceHelper; the array constructor keeps the caller's array reference itself, not a copy.
 */
package com.sybero.CORBA.NA_REGISTRY;

public final class IntSequenceHolder implements org.omg.CORBA.portable.Streamable
{
  public int[] value = null;

  public IntSequenceHolder () {
  } // ctor

  public IntSequenceHolder (int[] initial) {
    value = initial;
  } // ctor

  public void _read (org.omg.CORBA.portable.InputStream i) {
    value = IntSequenceHelper.read (i);
  } // read

  public void _write (org.omg.CORBA.portable.OutputStream o) {
    IntSequenceHelper.write (o, value);
  } // write

  public org.omg.CORBA.TypeCode _type () {
    return IntSequenceHelper.type ();
  } // type

} // class IntSequenceHolder
