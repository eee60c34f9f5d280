/*
 * Servant that forwards every replicator operation to a delegate NA_RegistryReplicatorOperations,
 * so an implementation can serve requests without extending the skeleton base class. Each method
 * passes its arguments through unchanged and returns or throws whatever the delegate does.
 */
package com.sybero.CORBA.NA_REGISTRY;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

public class NA_RegistryReplicator_Tie extends _NA_RegistryReplicatorImplBase
{
  /**
   * Leaves _impl null, so any operation called on a servant built this way throws
   * NullPointerException.
   */
  public NA_RegistryReplicator_Tie () {
    super ();
  } // ctor

  public NA_RegistryReplicator_Tie (NA_RegistryReplicatorOperations delegate) {
    super ();
    _impl = delegate;
  } // ctor

  public void SetString (String sKey, String sValue) throws NA_Exception {
    _impl.SetString (sKey, sValue);
  } // SetString

  public void CreateString (String sKey, String sValue) throws NA_Exception {
    _impl.CreateString (sKey, sValue);
  } // CreateString

  public void Remove (String sKey) throws NA_Exception {
    _impl.Remove (sKey);
  } // Remove

  public void SetStringLocal (String sKey, String sValue) throws NA_Exception {
    _impl.SetStringLocal (sKey, sValue);
  } // SetStringLocal

  public void CreateStringLocal (String sKey, String sValue) throws NA_Exception {
    _impl.CreateStringLocal (sKey, sValue);
  } // CreateStringLocal

  public void RemoveLocal (String sKey) throws NA_Exception {
    _impl.RemoveLocal (sKey);
  } // RemoveLocal

  public void ReloadLocal (String sKey) throws NA_Exception {
    _impl.ReloadLocal (sKey);
  } // ReloadLocal

  public NA_RegistryService GetRegistryService () throws NA_Exception {
    return _impl.GetRegistryService ();
  } // GetRegistryService

  public org.omg.CORBA.Object GetGenericEntityRoot () throws NA_Exception {
    return _impl.GetGenericEntityRoot ();
  } // GetGenericEntityRoot

  /**
   * Set only by the one-argument constructor; no method here changes it.
   */
  private NA_RegistryReplicatorOperations _impl;
} // class NA_RegistryReplicator_Tie
