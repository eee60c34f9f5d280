/*
 * Holds the same key, value and type fields as NA_Entry plus an ignoreOnLoad flag. The flag
 * defaults to false and is marshalled last by NA_EntryExHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

public final class NA_EntryEx implements org.omg.CORBA.portable.IDLEntity
{
  public String key = null;
  public String value = null;
  public com.sybero.CORBA.NA_CONTROL.NA_EntryType type = null;
  public boolean ignoreOnLoad = false;

  public NA_EntryEx ()
  {
  } // ctor

  public NA_EntryEx (String _key, String _value, com.sybero.CORBA.NA_CONTROL.NA_EntryType _type, boolean _ignoreOnLoad)
  {
    key = _key;
    value = _value;
    type = _type;
    ignoreOnLoad = _ignoreOnLoad;
  } // ctor

} // class NA_EntryEx
