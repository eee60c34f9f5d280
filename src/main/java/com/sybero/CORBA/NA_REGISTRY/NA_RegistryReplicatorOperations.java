/*
 * Declares the replicator's operations, each able to raise NA_Exception: keyed string set, create
 * and remove in plain and Local forms, a ReloadLocal by key, and accessors for the registry
 * service and a generic entity root.
 */
package com.sybero.CORBA.NA_REGISTRY;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

public interface NA_RegistryReplicatorOperations
{
  void SetString (String sKey, String sValue) throws NA_Exception;
  void CreateString (String sKey, String sValue) throws NA_Exception;
  void Remove (String sKey) throws NA_Exception;
  void SetStringLocal (String sKey, String sValue) throws NA_Exception;
  void CreateStringLocal (String sKey, String sValue) throws NA_Exception;
  void RemoveLocal (String sKey) throws NA_Exception;
  void ReloadLocal (String sKey) throws NA_Exception;
  NA_RegistryService GetRegistryService () throws NA_Exception;
  org.omg.CORBA.Object GetGenericEntityRoot () throws NA_Exception;
} // interface NA_RegistryReplicatorOperations
