/*
 * Server-side tie for the Ch10 recorder interface. Calls arrive through the
 * _NA_Ch10RecorderImplBase superclass, and each method hands its arguments unchanged to a
 * separately written NA_Ch10RecorderOperations object, returning that object's result. No method
 * catches anything, so an NA_Exception or runtime exception from the delegate reaches the caller
 * as it is. The class holds no state besides the delegate reference.
 */
package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CONTROL.NA_RecorderPackage.NA_RecorderStatus;
import com.sybero.CORBA.NA_CORBA.NA_Exception;

public class NA_Ch10Recorder_Tie extends com.sybero.CORBA.NA_CONTROL._NA_Ch10RecorderImplBase {
  /**
   * Leaves _impl null, and every method below dereferences it, so a tie built this way has no
   * delegate to forward to.
   */
  public NA_Ch10Recorder_Tie () {
  }


  public NA_Ch10Recorder_Tie (NA_Ch10RecorderOperations delegate) {
    // Only the reference is kept, so several ties can share one operations object and, with it,
    // its state.
    _impl = delegate;
  }


  public String ProcessCommand (String arg1) throws NA_Exception {
    return _impl.ProcessCommand (arg1);
  }


  public NA_RecorderStatus GetState () throws NA_Exception {
    return _impl.GetState ();
  }


  public String[] GetSupportedCommands () throws NA_Exception {
    return _impl.GetSupportedCommands ();
  }


  public void CommandEntity (String arg1) throws NA_Exception {
    _impl.CommandEntity (arg1);
  }


  public String[] GetSupportedQueries () throws NA_Exception {
    return _impl.GetSupportedQueries ();
  }


  public String QueryEntity (String arg1) throws NA_Exception {
    return _impl.QueryEntity (arg1);
  }


  public String GetEntityState () throws NA_Exception {
    return _impl.GetEntityState ();
  }


  public String GetEntityReport () throws NA_Exception {
    return _impl.GetEntityReport ();
  }


  /**
   * The indices array is passed on as the same reference; choosing entities and handling bad
   * indices is left to the delegate.
   */
  public void CommandContainedEntities (String arg1, int[] arg2) throws NA_Exception {
    _impl.CommandContainedEntities (arg1, arg2);
  }


  public String[] QueryContainedEntities (String arg1, int[] arg2) throws NA_Exception {
    return _impl.QueryContainedEntities (arg1, arg2);
  }


  public String[] GetContainedEntityState (int[] arg1) throws NA_Exception {
    return _impl.GetContainedEntityState (arg1);
  }


  public String GetEntityName () throws NA_Exception {
    return _impl.GetEntityName ();
  }


  public String[] GetEntityPath () throws NA_Exception {
    return _impl.GetEntityPath ();
  }


  public int GetEntityIndex () throws NA_Exception {
    return _impl.GetEntityIndex ();
  }


  public String[] GetSupportedInterfaces () throws NA_Exception {
    return _impl.GetSupportedInterfaces ();
  }


  public org.omg.CORBA.Object GetInterface (String arg1) throws NA_Exception {
    return _impl.GetInterface (arg1);
  }


  /**
   * The holder is passed through untouched so the delegate can set its value as an out parameter.
   */
  public boolean IsContainer (NA_DynamicContainerHolder arg1) throws NA_Exception {
    return _impl.IsContainer (arg1);
  }


  public NA_EntityRecord[] GetContainedEntities () throws NA_Exception {
    return _impl.GetContainedEntities ();
  }


  public NA_EntityRecord GetEntityByName (String arg1) throws NA_Exception {
    return _impl.GetEntityByName (arg1);
  }


  public NA_EntityRecord GetEntityByPath (String[] arg1) throws NA_Exception {
    return _impl.GetEntityByPath (arg1);
  }


  private NA_Ch10RecorderOperations _impl;
}


// ***** EOF *****
