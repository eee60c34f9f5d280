/*
 * Servant tie that forwards both command status calls to an NA_CommandStatusOperations delegate
 * and lets its NA_Exception propagate.
 */
package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

import org.omg.CORBA.StringHolder;

public class NA_CommandStatus_Tie extends com.sybero.CORBA.NA_CONTROL._NA_CommandStatusImplBase {
  /**
   * Leaves _impl null, which both forwarding methods dereference.
   */
  public NA_CommandStatus_Tie () {
  }


  public NA_CommandStatus_Tie (NA_CommandStatusOperations delegate) {
    _impl = delegate;
  }


  public boolean CommandIsComplete (StringHolder arg1) throws NA_Exception {
    return _impl.CommandIsComplete (arg1);
  }


  public boolean SupportsAdvancedStatus (NA_AdvancedCommandStatusHolder arg1) throws NA_Exception {
    return _impl.SupportsAdvancedStatus (arg1);
  }


  private NA_CommandStatusOperations _impl;
}


// ***** EOF *****
