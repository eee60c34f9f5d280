/*
 * Holds an int array as a Streamable so the array can travel as an out or inout parameter.
 * Reading, writing and typing are all delegated to NA_StatusIndicesHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public final class NA_StatusIndicesHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * _read replaces the whole array reference rather than filling the existing array.
   */
  public int value[] = null;

  public NA_StatusIndicesHolder ()
  {
  }

  public NA_StatusIndicesHolder (int[] initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicesHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicesHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicesHelper.type ();
  }

}
