/*
 * Entry of key and value strings plus an NA_EntryType tag. NA_EntryHelper marshals these fields in
 * this order, and the constructor stores its arguments as given.
 */
package com.sybero.CORBA.NA_CONTROL;

public final class NA_Entry implements org.omg.CORBA.portable.IDLEntity
{
  public String key = null;
  public String value = null;
  public com.sybero.CORBA.NA_CONTROL.NA_EntryType type = null;

  public NA_Entry ()
  {
  } // ctor

  public NA_Entry (String _key, String _value, com.sybero.CORBA.NA_CONTROL.NA_EntryType _type)
  {
    key = _key;
    value = _value;
    type = _type;
  } // ctor

} // class NA_Entry
