/*
 * Streamable holder for a KeyValuePair array; its three stream methods pass through to
 * KeyValuePairsHelper, which writes a count and then each pair.
 */
package com.sybero.CORBA.NA_REGISTRY;

public final class KeyValuePairsHolder implements org.omg.CORBA.portable.Streamable
{
  public KeyValuePair[] value = null;

  public KeyValuePairsHolder () {
  } // ctor

  public KeyValuePairsHolder (KeyValuePair[] initial) {
    value = initial;
  } // ctor

  public void _read (org.omg.CORBA.portable.InputStream i) {
    value = KeyValuePairsHelper.read (i);
  } // read

  public void _write (org.omg.CORBA.portable.OutputStream o) {
    KeyValuePairsHelper.write (o, value);
  } // write

  public org.omg.CORBA.TypeCode _type () {
    return KeyValuePairsHelper.type ();
  } // type

} // class KeyValuePairsHolder
