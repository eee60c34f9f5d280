/*
 * Streamable box holding one NA_RegistryService reference, for places where CORBA needs a mutable
 * value; reading, writing and the TypeCode all go through NA_RegistryServiceHelper.
 */
package com.sybero.CORBA.NA_REGISTRY;

public final class NA_RegistryServiceHolder implements org.omg.CORBA.portable.Streamable
{
  public NA_RegistryService value = null;

  public NA_RegistryServiceHolder ()
  {
  }

  public NA_RegistryServiceHolder (NA_RegistryService initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = NA_RegistryServiceHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    NA_RegistryServiceHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NA_RegistryServiceHelper.type ();
  }

}
