/*
 * Exposes a dynamic container as a CORBA servant by forwarding each operation, unchanged, to the
 * NA_DynamicContainerOperations delegate given at construction. It inherits request handling from
 * _NA_DynamicContainerImplBase and propagates NA_Exception from the delegate.
 */
package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

public class NA_DynamicContainer_Tie extends _NA_DynamicContainerImplBase
{
    // Constructors
    public NA_DynamicContainer_Tie(NA_DynamicContainerOperations delegate)
    {
        this._impl = delegate;
    }

    /**
     * Leaves _impl null; the methods below dereference it without a check.
     */
    public NA_DynamicContainer_Tie()
    {
    }

    // Other methods
    public int GetMaxSupportedIndex() throws NA_Exception
    {
        return _impl.GetMaxSupportedIndex();
    }

    /**
     * Index and conflict choice are forwarded unchecked; range checks, if any, belong to the
     * delegate.
     */
    public NA_EntityRecord CreateContainedEntity(int index, NA_ConflictResolution conflictResolution) throws NA_Exception
    {
        return _impl.CreateContainedEntity(index, conflictResolution);
    }

    /**
     * The index array is handed over as given, with no check here for null or duplicates.
     */
    public void DeleteContainedEntities(int[] list) throws NA_Exception
    {
        _impl.DeleteContainedEntities(list);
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

    public org.omg.CORBA.Object GetInterface(java.lang.String interfaceName) throws NA_Exception
    {
        return _impl.GetInterface(interfaceName);
    }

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
     * Delegate for all calls, set only by the one-argument constructor.
     */
    private NA_DynamicContainerOperations _impl;
}
