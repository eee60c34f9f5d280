/*
 * Mutable box around one instance status record so it can act as an out or inout argument. _read,
 * _write and _type delegate to the helper, and _read replaces the held reference with a freshly
 * read object.
 */
package com.sybero.CORBA.NA_CONTROL.NA_ExampleInstancePackage;

public final class NA_InstanceStatusHolder implements org.omg.CORBA.portable.Streamable
{
  public com.sybero.CORBA.NA_CONTROL.NA_ExampleInstancePackage.NA_InstanceStatus value = null;

  public NA_InstanceStatusHolder ()
  {
  }

  public NA_InstanceStatusHolder (com.sybero.CORBA.NA_CONTROL.NA_ExampleInstancePackage.NA_InstanceStatus initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.sybero.CORBA.NA_CONTROL.NA_ExampleInstancePackage.NA_InstanceStatusHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.sybero.CORBA.NA_CONTROL.NA_ExampleInstancePackage.NA_InstanceStatusHelper.write (o,value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.sybero.CORBA.NA_CONTROL.NA_ExampleInstancePackage.NA_InstanceStatusHelper.type ();
  }

}
