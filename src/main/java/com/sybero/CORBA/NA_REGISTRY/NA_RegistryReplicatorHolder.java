/*
 * Streamable holder for an NA_RegistryReplicator reference. _read narrows whatever reference
 * arrives through NA_RegistryReplicatorHelper, so a non-null reference of another type raises
 * BAD_PARAM, and _write sends the held reference.
 */
package com.sybero.CORBA.NA_REGISTRY;

public final class NA_RegistryReplicatorHolder implements org.omg.CORBA.portable.Streamable
{
  public NA_RegistryReplicator value = null;

  public NA_RegistryReplicatorHolder () {
  } // ctor

  public NA_RegistryReplicatorHolder (NA_RegistryReplicator initial) {
    value = initial;
  } // ctor

  public void _read (org.omg.CORBA.portable.InputStream i) {
    value = NA_RegistryReplicatorHelper.read (i);
  } // read

  public void _write (org.omg.CORBA.portable.OutputStream o) {
    NA_RegistryReplicatorHelper.write (o, value);
  } // write

  public org.omg.CORBA.TypeCode _type () {
    return NA_RegistryReplicatorHelper.type ();
  } // type

} // class NA_RegistryReplicatorHolder
