/*
 * Holds one key string and one value string as public mutable fields; both stay null until set, as
 * with the no-argument constructor.
 */
package com.sybero.CORBA.NA_REGISTRY;

/**
 * A registry key and its value. The field order matches the marshalling order in KeyValuePairHelper.
 */
public final class KeyValuePair implements org.omg.CORBA.portable.IDLEntity
{
  public String key = null;
  public String value = null;

  public KeyValuePair ()
  {
  } // ctor

  public KeyValuePair (String _key, String _value)
  {
    key = _key;
    value = _value;
  } // ctor

} // class KeyValuePair
