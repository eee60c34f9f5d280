/*
 * Mutable box around one extended status record, so it can serve as an out or inout argument.
 * _read, _write and _type all delegate to the helper, and _read replaces the held reference with a
 * newly read object.
 */
package com.sybero.CORBA.NA_CONTROL.NA_BERTManagerExPackage;

public final class NA_BERTStatusExHolder implements org.omg.CORBA.portable.Streamable
{
  public com.sybero.CORBA.NA_CONTROL.NA_BERTManagerExPackage.NA_BERTStatusEx value = null;

  public NA_BERTStatusExHolder ()
  {
  }

  public NA_BERTStatusExHolder (com.sybero.CORBA.NA_CONTROL.NA_BERTManagerExPackage.NA_BERTStatusEx initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.sybero.CORBA.NA_CONTROL.NA_BERTManagerExPackage.NA_BERTStatusExHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.sybero.CORBA.NA_CONTROL.NA_BERTManagerExPackage.NA_BERTStatusExHelper.write (o,value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.sybero.CORBA.NA_CONTROL.NA_BERTManagerExPackage.NA_BERTStatusExHelper.type ();
  }

}
