/*
 * Streamable holder for a long array that hands reading, writing and the TypeCode to
 * Int64SequenceHelper; _read swaps in the newly decoded array rather than filling the existing
 * one.
 */
package com.sybero.CORBA.NA_REGISTRY;

public final class Int64SequenceHolder implements org.omg.CORBA.portable.Streamable
{
  public long[] value = null;

  public Int64SequenceHolder () {
  } // ctor

  public Int64SequenceHolder (long[] initial) {
    value = initial;
  } // ctor

  public void _read (org.omg.CORBA.portable.InputStream i) {
    value = Int64SequenceHelper.read (i);
  } // read

  public void _write (org.omg.CORBA.portable.OutputStream o) {
    Int64SequenceHelper.write (o, value);
  } // write

  public org.omg.CORBA.TypeCode _type () {
    return Int64SequenceHelper.type ();
  } // type

} // class Int64SequenceHolder
