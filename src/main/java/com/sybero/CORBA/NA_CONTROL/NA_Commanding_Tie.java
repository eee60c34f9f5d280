/*
 * Servant tie that receives NA_Commanding calls through _NA_CommandingImplBase and forwards each
 * to an NA_CommandingOperations delegate, returning its result as is. The generic entity methods
 * inherited by the interface are forwarded too. NA_Exception and runtime exceptions from the
 * delegate propagate unchanged, since nothing is caught.
 */
package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

public class NA_Commanding_Tie extends com.sybero.CORBA.NA_CONTROL._NA_CommandingImplBase {
  /**
   * Leaves _impl null, and every forwarding method dereferences it.
   */
  public NA_Commanding_Tie () {
  }


  public NA_Commanding_Tie (NA_CommandingOperations delegate) {
    // The delegate reference is stored, not copied, so its state is shared with anyone else
    // holding it.
    _impl = delegate;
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
   * The command and indices go to the delegate unchanged; selecting entities and checking indices
   * happen there.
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
   * The holder passes straight through so the delegate can fill its value as an out parameter.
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


  private NA_CommandingOperations _impl;
}


// ***** EOF *****
