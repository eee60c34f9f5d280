package com.sybero.CORBA.NA_CONTROL;

/**
 * Servant that forwards every call to a separate NA_VersionedRecordingManagerOperations object,
 * including the inherited recording and entity operations.
 */
public class NA_VersionedRecordingManager_Tie extends com.sybero.CORBA.NA_CONTROL._NA_VersionedRecordingManagerImplBase
{

  // Constructors
  public NA_VersionedRecordingManager_Tie (com.sybero.CORBA.NA_CONTROL.NA_VersionedRecordingManagerOperations delegate)
  {
    // Every forwarded call goes to this object. The constructor does not check it for null.
    this._impl = delegate;
  }

  /**
   * With this constructor _impl is never assigned, so every forwarded call throws
   * NullPointerException.
   */
  public NA_VersionedRecordingManager_Tie ()
  {
  }

  // ------------ Delegate Methods ---------------

  // Get all the versions for a recording
  public String [] GetRecordingVersions (String Name) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    // Results and NA_Exception from the delegate pass back to the caller unchanged. The same holds
    // for every method below.
    return _impl.GetRecordingVersions (Name);
  }

  // Get all the recordings and their versions
  public com.sybero.CORBA.NA_CONTROL.NA_RecordingNameAndVersions [] GetRecordingsAndVersions () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetRecordingsAndVersions ();
  }

  // Get the Recording Info for a particular recording
  public com.sybero.CORBA.NA_CONTROL.NA_RecordingInfo GetRecordingInfo (String Name, String Version) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetRecordingInfo (Name, Version);
  }

  // Check if Version exists for a recording
  public boolean VersionExists (String Name, String Version) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.VersionExists (Name, Version);
  }

  // Delete the specified version of a recording
  public void DeleteRecordingVersion (String Name, String Version) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    // Name and version are forwarded as they are. Whether an unknown pair fails is left to the
    // delegate.
    _impl.DeleteRecordingVersion (Name, Version);
  }

  // Delete a recording and all the versions
  public void DeleteRecordingAndAllVersions (String Name) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    // The whole deletion is left to the delegate; nothing is checked or removed here first.
    _impl.DeleteRecordingAndAllVersions (Name);
  }

  // Get a recording for reading.
  public com.sybero.CORBA.NA_CONTROL.NA_Recording GetRecording (String Recording) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetRecording (Recording);
  }

  // Get the timing information of a recording
  public void GetRecordingTimes (String Recording, org.omg.CORBA.LongHolder startSeconds, org.omg.CORBA.LongHolder startMicroseconds) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    // The two holders go to the delegate unchanged, so on return they contain whatever the
    // delegate stored in them.
    _impl.GetRecordingTimes (Recording, startSeconds, startMicroseconds);
  }

  // Get a list of recordings
  public String [] GetRecordings () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.GetRecordings ();
  }

  // Does a given recording exist
  public boolean Exists (String Recording) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.Exists (Recording);
  }

  // Delete a given recording.
  public boolean DeleteRecording (String Recording) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    // Unlike the versioned delete calls, this one reports an outcome as a boolean chosen by the
    // delegate.
    return _impl.DeleteRecording (Recording);
  }

  // Returns true if the named recording is currently recording
  public boolean IsRecording (String Recording) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    return _impl.IsRecording (Recording);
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
    return _impl.GetEntityByPath (EntityPath);
  }

  // Data
  private com.sybero.CORBA.NA_CONTROL.NA_VersionedRecordingManagerOperations _impl;

} // class NA_VersionedRecordingManager_Tie
