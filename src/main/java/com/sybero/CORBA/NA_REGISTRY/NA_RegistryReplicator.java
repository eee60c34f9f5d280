/*
 * CORBA object reference type that joins the replicator operations with org.omg.CORBA.Object.
 */
package com.sybero.CORBA.NA_REGISTRY;

public interface NA_RegistryReplicator extends NA_RegistryReplicatorOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
} // interface NA_RegistryReplicator
