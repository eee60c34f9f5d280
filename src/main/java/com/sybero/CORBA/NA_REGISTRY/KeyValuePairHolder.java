/*
 * Streamable holder for a single KeyValuePair, with _read, _write and _type each delegating to
 * KeyValuePairHelper; writing needs a non-null value, because the helper reads its fields.
 */
package com.sybero.CORBA.NA_REGISTRY;

public final class KeyValuePairHolder implements org.omg.CORBA.portable.Streamable
{
  public KeyValuePair value = null;

  public KeyValuePairHolder () {
  } // ctor

  public KeyValuePairHolder (KeyValuePair initial) {
    value = initial;
  } // ctor

  public void _read (org.omg.CORBA.portable.InputStream i) {
    value = KeyValuePairHelper.read (i);
  } // read

  public void _write (org.omg.CORBA.portable.OutputStream o) {
    KeyValuePairHelper.write (o, value);
  } // write

  public org.omg.CORBA.TypeCode _type () {
    return KeyValuePairHelper.type ();
  } // type

} // class KeyValuePairHolder
