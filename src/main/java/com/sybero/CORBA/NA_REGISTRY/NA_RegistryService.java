/*
 * CORBA object reference type that pairs the registry service operations with
 * org.omg.CORBA.Object.
 */
package com.sybero.CORBA.NA_REGISTRY;

public interface NA_RegistryService extends NA_RegistryServiceOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
} // interface NA_RegistryService
