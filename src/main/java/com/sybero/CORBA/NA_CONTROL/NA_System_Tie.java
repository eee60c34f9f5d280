package com.sybero.CORBA.NA_CONTROL;

/**
 * Servant that forwards every call to a separate NA_SystemOperations object. This lets the
 * implementing class avoid extending the skeleton.
 */
public class NA_System_Tie extends com.sybero.CORBA.NA_CONTROL._NA_SystemImplBase
{

  // Constructors
  public NA_System_Tie (com.sybero.CORBA.NA_CONTROL.NA_SystemOperations delegate)
  {
    // Every forwarded call goes to this object. The constructor does not check it for null.
    this._impl = delegate;
  }

  /**
   * With this constructor _impl is never assigned, so every forwarded call throws
   * NullPointerException.
   */
  public NA_System_Tie ()
  {
  }

  // ------------ Delegate Methods ---------------

  // Get a list of UNCs.
  public com.sybero.CORBA.NA_CONTROL.NA_SystemPackage.NA_UNC [] GetUNCList () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    // Results and NA_Exception from the delegate pass back to the caller unchanged. The same holds
    // for every method below.
    return _impl.GetUNCList ();
  }

  // Import a TMATS file and return information about the import process.
  public com.sybero.CORBA.NA_CONTROL.NA_ImportCommandStatus ImportTMATS (String FilePath, String Script) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    // Both strings are passed through as they are; the delegate interprets the path and the
    // script.
    return _impl.ImportTMATS (FilePath, Script);
  }

  // Call to apply a Mode
  public com.sybero.CORBA.NA_CONTROL.NA_ScriptCommandStatus ApplyMode (String Mode) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.ApplyMode (Mode);
  }

  // Return an array of the commands that this entity supports.
  public String [] GetSupportedCommands () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetSupportedCommands ();
  }

  // Send a command to the entity.
  public void CommandEntity (String Text) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    _impl.CommandEntity (Text);
  }

  // Return an array of the queries that this entity supports.
  public String [] GetSupportedQueries () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetSupportedQueries ();
  }

  // Query the entity and return the result.
  public String QueryEntity (String Text) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.QueryEntity (Text);
  }

  // Get the current entity state
  public String GetEntityState () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetEntityState ();
  }

  // Get the current entity report
  public String GetEntityReport () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetEntityReport ();
  }

  // Send a command to the contained entities at the given indexes
  public void CommandContainedEntities (String Text, int [] Indexes) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    // The index array is not checked here. Empty arrays and out-of-range indexes are left to the
    // delegate.
    _impl.CommandContainedEntities (Text, Indexes);
  }

  // Query the contained entities at the given indexes
  public String [] QueryContainedEntities (String Text, int [] Indexes) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    // The result array comes straight from the delegate, so its length and order are whatever the
    // delegate returns.
    return _impl.QueryContainedEntities (Text, Indexes);
  }

  // Get the state of the contained entities at the given indexes
  public String [] GetContainedEntityState (int [] Indexes) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetContainedEntityState (Indexes);
  }

  // Get the name of this entity
  public String GetEntityName () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetEntityName ();
  }

  // Get the hierarchical name of this entity
  public String [] GetEntityPath () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetEntityPath ();
  }

  // Get the index of this entity
  public int GetEntityIndex () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetEntityIndex ();
  }

  // Return supported interfaces
  public String [] GetSupportedInterfaces () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetSupportedInterfaces ();
  }

  // Return a requested interface
  public org.omg.CORBA.Object GetInterface (String InterfaceName) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    // The returned reference is a plain CORBA object; callers narrow it with the matching helper.
    return _impl.GetInterface (InterfaceName);
  }

  // Return whether the entity is a container entity
  public boolean IsContainer (com.sybero.CORBA.NA_CONTROL.NA_DynamicContainerHolder DynamicContainer) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    // The holder is handed to the delegate as it is, so whatever the delegate stores in it goes
    // back to the caller.
    return _impl.IsContainer (DynamicContainer);
  }

  // Return a list of contained entities for a container entity.
  public com.sybero.CORBA.NA_CONTROL.NA_EntityRecord [] GetContainedEntities () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetContainedEntities ();
  }

  // Return the contained entity record by name.
  public com.sybero.CORBA.NA_CONTROL.NA_EntityRecord GetEntityByName (String EntityName) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetEntityByName (EntityName);
  }

  // Return the contained entity record by path.
  public com.sybero.CORBA.NA_CONTROL.NA_EntityRecord GetEntityByPath (String [] EntityPath) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    // The path array is passed through unchecked; an empty or null path is left to the delegate.
    return _impl.GetEntityByPath (EntityPath);
  }

  // Data
  private com.sybero.CORBA.NA_CONTROL.NA_SystemOperations _impl;

} // class NA_System_Tie
