/*
 * Lets any NA_ExampleSubInstanceOperations object act as the servant by subclassing
 * _NA_ExampleSubInstanceImplBase and forwarding instead. Each method passes its arguments
 * unchanged to the wrapped implementation and returns that implementation's result, letting
 * NA_Exception through. The state call and the commanding, query and navigation calls all follow
 * this single pattern.
 */
package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CONTROL.NA_ExampleSubInstancePackage.NA_SubInstanceStatus;
import com.sybero.CORBA.NA_CORBA.NA_Exception;

public class NA_ExampleSubInstance_Tie extends _NA_ExampleSubInstanceImplBase
{
    /**
     * Receives every forwarded call and is set only through the constructor.
     */
    private NA_ExampleSubInstanceOperations _impl;

    /**
     * Leaves _impl null, so every forwarded call then throws NullPointerException.
     */
    public NA_ExampleSubInstance_Tie ()
    {
    }

    public NA_ExampleSubInstance_Tie (NA_ExampleSubInstanceOperations impl)
    {
        _impl = impl;
    }

	public NA_SubInstanceStatus GetState ()
			throws NA_Exception
	{
		return _impl.GetState ();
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
	 * Command and indices go through as the same objects, so the implementation sees the caller's
	 * array itself.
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
	 * The holder is passed through as the same object, so the implementation's stored value
	 * becomes the caller's out result.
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
