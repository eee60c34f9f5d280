/*
 * Lets any NA_ExampleInstanceOperations object serve as the servant without extending
 * _NA_ExampleInstanceImplBase itself. Each method forwards its arguments unchanged to the wrapped
 * implementation, returns that implementation's result, and lets its NA_Exception propagate to the
 * caller. This covers the instance-specific calls as well as the commanding and entity-navigation
 * calls.
 */
package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CONTROL.NA_ExampleInstancePackage.NA_InstanceStatus;
import com.sybero.CORBA.NA_CORBA.NA_Exception;

public class NA_ExampleInstance_Tie extends _NA_ExampleInstanceImplBase
{
    /**
     * Target of every forwarded call; no setter exists, so only the constructor can set it.
     */
    private NA_ExampleInstanceOperations _impl;

    /**
     * Leaves _impl null, so any operation called on such a tie throws NullPointerException.
     */
    public NA_ExampleInstance_Tie ()
    {
    }

    public NA_ExampleInstance_Tie (NA_ExampleInstanceOperations impl)
    {
        _impl = impl;
    }

	public NA_InstanceStatus GetState ()
			throws NA_Exception
	{
		return _impl.GetState ();
	}
	/**
	 * The index is passed through without checks; the implementation decides what an out-of-range
	 * value does.
	 */
	public NA_ExampleSubInstance GetChannel (int index)
			throws NA_Exception
	{
		return _impl.GetChannel (index);
	}
	public String[] GetSupportedCommands ()
			throws NA_Exception
	{
		return _impl.GetSupportedCommands ();
	}
	public void CommandEntity (String command)
			throws NA_Exception
	{
		_impl.CommandEntity (command);
	}
	public String[] GetSupportedQueries ()
			throws NA_Exception
	{
		return _impl.GetSupportedQueries ();
	}
	public String QueryEntity (String query)
			throws NA_Exception
	{
		return _impl.QueryEntity (query);
	}
	public String GetEntityState ()
			throws NA_Exception
	{
		return _impl.GetEntityState ();
	}
	public String GetEntityReport ()
			throws NA_Exception
	{
		return _impl.GetEntityReport ();
	}
	/**
	 * The indices array is handed on as the same object; any change the implementation makes to it
	 * is visible to the caller of this method.
	 */
	public void CommandContainedEntities (String command, int[] indices)
			throws NA_Exception
	{
		_impl.CommandContainedEntities (command, indices);
	}
	public String[] QueryContainedEntities (String query, int[] indices)
			throws NA_Exception
	{
		return _impl.QueryContainedEntities (query, indices);
	}
	public String[] GetContainedEntityState (int[] indices)
			throws NA_Exception
	{
		return _impl.GetContainedEntityState (indices);
	}
	public String GetEntityName ()
			throws NA_Exception
	{
		return _impl.GetEntityName ();
	}
	public String[] GetEntityPath ()
			throws NA_Exception
	{
		return _impl.GetEntityPath ();
	}
	public int GetEntityIndex ()
			throws NA_Exception
	{
		return _impl.GetEntityIndex ();
	}
	public String[] GetSupportedInterfaces ()
			throws NA_Exception
	{
		return _impl.GetSupportedInterfaces ();
	}
	public org.omg.CORBA.Object GetInterface (String interface_type)
			throws NA_Exception
	{
		return _impl.GetInterface (interface_type);
	}
	/**
	 * The same holder object is passed on, so whatever the implementation stores in it becomes the
	 * caller's out value alongside the boolean.
	 */
	public boolean IsContainer (com.sybero.CORBA.NA_CONTROL.NA_DynamicContainerHolder dc)
			throws NA_Exception
	{
		return _impl.IsContainer (dc);
	}
	public com.sybero.CORBA.NA_CONTROL.NA_EntityRecord[] GetContainedEntities ()
			throws NA_Exception
	{
		return _impl.GetContainedEntities ();
	}
	public com.sybero.CORBA.NA_CONTROL.NA_EntityRecord GetEntityByName (String entity_name)
			throws NA_Exception
	{
		return _impl.GetEntityByName (entity_name);
	}
	public com.sybero.CORBA.NA_CONTROL.NA_EntityRecord GetEntityByPath (String[] entity_path)
			throws NA_Exception
	{
		return _impl.GetEntityByPath (entity_path);
	}
}
