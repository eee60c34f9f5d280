/*
 * Exposes a configuration-with-entries object as a CORBA servant by delegation: the server
 * registers an instance of this class, which inherits the request-handling side from
 * _NA_ConfigurationExImplBase and hands every operation to the NA_ConfigurationExOperations object
 * given at construction. Each method passes its arguments and return value through unchanged, and
 * NA_Exception thrown by the delegate propagates out as-is. The calls fall into four groups:
 * entry-level config get/load, named snapshots, whole-config string and file save/load, and the
 * generic entity navigation calls (name, path, index, interfaces, contained entities). The only
 * state is the delegate reference.
 */
package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

import org.omg.CORBA.BooleanHolder;

/**
 * Tie servant: holds no state of its own besides the delegate, so whatever thread-safety or
 * ordering the operations need must come from the delegate.
 */
public class NA_ConfigurationEx_Tie extends _NA_ConfigurationExImplBase
{
    // Constructors
    public NA_ConfigurationEx_Tie(NA_ConfigurationExOperations delegate)
    {
        this._impl = delegate;
    }

    /**
     * _impl stays null here, and each method below dereferences it directly with no check.
     */
    public NA_ConfigurationEx_Tie()
    {
    }

    // Other methods
    public NA_EntryEx[] GetEntityConfigEx() throws NA_Exception
    {
        return _impl.GetEntityConfigEx();
    }
    /**
     * The same holder object is handed to the delegate, so whatever the delegate stores in
     * postLoadAction is what the caller of this method sees after it returns.
     */
    public void LoadEntityConfigEx(NA_EntryEx entries[], boolean isDryRun, NA_PostLoadActionHolder postLoadAction) throws NA_Exception
    {
        _impl.LoadEntityConfigEx(entries, isDryRun, postLoadAction);
    }
    public void SaveSnapshot(String snapshotName, String description) throws NA_Exception
    {
        _impl.SaveSnapshot(snapshotName, description);
    }
    public void SaveSnapshotSubset(String snapshotName, String entityPath, String itemName, String description) throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        _impl.SaveSnapshotSubset(snapshotName, entityPath, itemName, description);
    }
    /**
     * The status object comes straight from the delegate; isDryRun is forwarded unchanged, so
     * whether a dry run skips applying anything is up to the delegate.
     */
    public NA_LoadCommandStatus LoadSnapshot(String snapshotName, NA_LoadStrategy strategy, boolean isDryRun) throws NA_Exception
    {
        return _impl.LoadSnapshot(snapshotName, strategy, isDryRun);
    }
    public NA_LoadCommandStatus LoadSnapshotSubset(String snapshotName, String entityPath, NA_LoadStrategy strategy, boolean isDryRun) throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return _impl.LoadSnapshotSubset(snapshotName, entityPath, strategy, isDryRun);
    }
    public NA_SnapshotAttributes GetSnapshotAttributes(String snapshotName) throws NA_Exception
    {
        return _impl.GetSnapshotAttributes(snapshotName);
    }
    public void SetSnapshotDescription(String snapshotName, String description) throws NA_Exception
    {
        _impl.SetSnapshotDescription(snapshotName, description);
    }

    public java.lang.String GetCompleteConfigString() throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return _impl.GetCompleteConfigString();
    }

    /**
     * loggedOut is an out parameter; the delegate sets its value and this method adds nothing to
     * it.
     */
    public void LoadCompleteConfigString(String configString, NA_LoadStrategy strategy, boolean isDryRun, BooleanHolder loggedOut) throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        _impl.LoadCompleteConfigString(configString, strategy, isDryRun, loggedOut);
    }

    public com.sybero.CORBA.NA_CONTROL.NA_Entry[] GetConfig() throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return _impl.GetConfig();
    }

    public void LoadConfig(com.sybero.CORBA.NA_CONTROL.NA_Entry[] entryArray, boolean isDryRun, org.omg.CORBA.BooleanHolder loggedOut) throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        _impl.LoadConfig(entryArray, isDryRun, loggedOut);
    }

    /**
     * Same pattern as LoadEntityConfigEx, but takes the plain NA_Entry array; the disconnect
     * holder is filled in by the delegate.
     */
    public void LoadEntityConfig(com.sybero.CORBA.NA_CONTROL.NA_Entry[] entryArray, boolean isDryRun, com.sybero.CORBA.NA_CONTROL.NA_PostLoadActionHolder disconnect) throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        _impl.LoadEntityConfig(entryArray, isDryRun, disconnect);
    }

    public void SaveCompleteConfig(java.lang.String fileNameSuffix) throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        _impl.SaveCompleteConfig(fileNameSuffix);
    }

    public void LoadSavedConfig(java.lang.String fileNameSuffix, NA_LoadStrategy strategy, boolean isDryRun, org.omg.CORBA.BooleanHolder loggedOut) throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        _impl.LoadSavedConfig(fileNameSuffix, strategy, isDryRun, loggedOut);
    }

    public java.lang.String GetEntityName() throws NA_Exception
    {
        return _impl.GetEntityName();
    }

    public java.lang.String[] GetEntityPath() throws NA_Exception
    {
        return _impl.GetEntityPath();
    }

    public int GetEntityIndex() throws NA_Exception
    {
        return _impl.GetEntityIndex();
    }

    public java.lang.String[] GetSupportedInterfaces() throws NA_Exception
    {
        return _impl.GetSupportedInterfaces();
    }

    /**
     * Returns a generic CORBA reference; callers narrow it with the helper for the interface they
     * asked for.
     */
    public org.omg.CORBA.Object GetInterface(java.lang.String interfaceName) throws NA_Exception
    {
        return _impl.GetInterface(interfaceName);
    }

    /**
     * The holder is passed through so the delegate can return the container reference alongside
     * the boolean result.
     */
    public boolean IsContainer(com.sybero.CORBA.NA_CONTROL.NA_DynamicContainerHolder dynamicContainer) throws NA_Exception
    {
        return _impl.IsContainer(dynamicContainer);
    }

    public com.sybero.CORBA.NA_CONTROL.NA_EntityRecord[] GetContainedEntities() throws NA_Exception
    {
        return _impl.GetContainedEntities();
    }

    public com.sybero.CORBA.NA_CONTROL.NA_EntityRecord GetEntityByName(java.lang.String entityName) throws NA_Exception
    {
        return _impl.GetEntityByName(entityName);
    }

    public com.sybero.CORBA.NA_CONTROL.NA_EntityRecord GetEntityByPath(java.lang.String[] entityPath) throws NA_Exception
    {
        return _impl.GetEntityByPath(entityPath);
    }

    /**
     * Delegate that receives every call; set only by the one-argument constructor.
     */
    private NA_ConfigurationExOperations _impl;
}
