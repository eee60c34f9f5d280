/*
 * Mutable box for one basic status record so it can be passed as an out or inout argument. Its
 * stream and type methods delegate to the helper, and _read swaps in a newly read object.
 */
package com.sybero.CORBA.NA_CONTROL.NA_BERTManagerPackage;

public final class NA_BERTStatusHolder implements org.omg.CORBA.portable.Streamable
{
  public com.sybero.CORBA.NA_CONTROL.NA_BERTManagerPackage.NA_BERTStatus value = null;

  public NA_BERTStatusHolder ()
  {
  }

  public NA_BERTStatusHolder (com.sybero.CORBA.NA_CONTROL.NA_BERTManagerPackage.NA_BERTStatus initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.sybero.CORBA.NA_CONTROL.NA_BERTManagerPackage.NA_BERTStatusHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.sybero.CORBA.NA_CONTROL.NA_BERTManagerPackage.NA_BERTStatusHelper.write (o,value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.sybero.CORBA.NA_CONTROL.NA_BERTManagerPackage.NA_BERTStatusHelper.type ();
  }

}
