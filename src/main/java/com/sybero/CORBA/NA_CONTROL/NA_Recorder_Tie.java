/*
 * Serves NA_Recorder requests by inheriting _NA_RecorderImplBase and forwarding each recorder and
 * commanding operation to a separate NA_RecorderOperations object. Results, holders and arrays
 * pass through without copying or checks. Exceptions raised by the delegate propagate to the
 * caller as they are.
 */
package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CONTROL.NA_RecorderPackage.NA_RecorderStatus;

public class NA_Recorder_Tie extends _NA_RecorderImplBase
{
	
	/**
	 * No delegate is set here and there is no setter, so each forwarding method on an instance
	 * made this way throws NullPointerException.
	 */
	public NA_Recorder_Tie()
	{
		
	}
	
	public NA_Recorder_Tie( NA_RecorderOperations delegate )
	{
		// Keeps the delegate reference, and all later calls use this same object.
		_impl = delegate;
	}
	
	//NA_RecorderOperations methods
	public NA_RecorderStatus GetState () throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		// The recorder status object comes straight from the delegate.
		return _impl.GetState();
	} // GetState
		
	//NA_CommandingOperations methods
	public java.lang.String[] GetSupportedCommands() throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetSupportedCommands();
	} // GetSupportedCommands

	public void CommandEntity(java.lang.String aCommand) throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		// The command text is forwarded unchecked, and its meaning lives in the delegate.
		_impl.CommandEntity( aCommand );
	} // CommandEntity

	/**
	 * Gets a list of queries that this IDLEntity supports. 
	 *
	 * @return a vector of strings, each a supported query 
	 * @exception NA_Exception 
	 */
	public java.lang.String [] GetSupportedQueries() throws com.sybero.CORBA.NA_CORBA.NA_Exception 
	{
		return _impl.GetSupportedQueries();
	}

	/**
	 * Asks the control entity a query.
	 *
	 * @param queryStatement a String
	 * @return a String response
	 * @exception NA_Exception 
	 */
	public java.lang.String QueryEntity(java.lang.String queryStatement) throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		// Neither the query nor the answer is inspected, so the response format is entirely the
		// delegate's.
		return _impl.QueryEntity(queryStatement);
	} // QueryEntity

	public java.lang.String GetEntityState() throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetEntityState();
	} // GetEntityState

	public java.lang.String GetEntityReport() throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetEntityReport();
	} // GetEntityReport
	
	public void CommandContainedEntities(String aCommand, int[] indices) throws com.sybero.CORBA.NA_CORBA.NA_Exception 
	{
		// The same indices array reaches the delegate, so changes either side makes to it are
		// shared.
		_impl.CommandContainedEntities(aCommand, indices);
	} // CommandContainedEntities
	
	public String[] QueryContainedEntities(String query, int[] indices) throws com.sybero.CORBA.NA_CORBA.NA_Exception 
	{
		// Nothing here checks that the result length matches indices, so that rule is the
		// delegate's.
		return _impl.QueryContainedEntities(query, indices);
	} // QueryContainedEntities

	public java.lang.String[] GetContainedEntityState( int[] indices) throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetContainedEntityState(indices);
	} // GetContainedEntityState
	
	public java.lang.String GetEntityName() throws com.sybero.CORBA.NA_CORBA.NA_Exception 
	{
		return _impl.GetEntityName();
	}

	public java.lang.String[] GetEntityPath() throws com.sybero.CORBA.NA_CORBA.NA_Exception 
	{
		return _impl.GetEntityPath();
	}

	public int GetEntityIndex() throws com.sybero.CORBA.NA_CORBA.NA_Exception 
	{
		return _impl.GetEntityIndex();
	}
	
	public java.lang.String[] GetSupportedInterfaces() throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetSupportedInterfaces();
	}
	
	public org.omg.CORBA.Object GetInterface(String interfaceName) throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		// The interface reference is returned untouched and callers still narrow it themselves.
		return _impl.GetInterface(interfaceName);
	}

    public boolean IsContainer( NA_DynamicContainerHolder ptr_ce ) throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		// The holder object itself is forwarded, so a value the delegate puts in ptr_ce is visible
		// to the caller.
		return _impl.IsContainer(ptr_ce);
	}

    public NA_EntityRecord[] GetContainedEntities() throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetContainedEntities();
	}

	public NA_EntityRecord GetEntityByName( java.lang.String named ) throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetEntityByName(named);
	}

	public NA_EntityRecord GetEntityByPath( String[] path ) throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		// An empty or null path goes to the delegate as is.
		return _impl.GetEntityByPath(path);
	}
	
	/**
	 * Set only by the delegate constructor, and every method dereferences it.
	 */
	private NA_RecorderOperations _impl;
} // class NA_Recorder_Tie
