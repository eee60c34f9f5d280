/*
 * Serves NA_BERTManagerEx calls by passing each one to the NA_BERTManagerExOperations object held
 * in _impl. It covers the Ex operation, the inherited GetState, and all of the commanding and
 * contained-entity operations. Arguments, results and NA_Exception pass through unchanged; the tie
 * adds no state, locking or checks, so any thread safety rests with _impl.
 */
package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CONTROL.NA_BERTManagerExPackage.NA_BERTStatusEx;
import com.sybero.CORBA.NA_CONTROL.NA_BERTManagerPackage.NA_BERTStatus;

public class NA_BERTManagerEx_Tie extends _NA_BERTManagerExImplBase
{
	private NA_BERTManagerExOperations _impl;

	/**
	 * Leaves _impl null, and every method dereferences it without a check.
	 */
	public NA_BERTManagerEx_Tie()
	{
		// default constructor
	}

	public NA_BERTManagerEx_Tie(NA_BERTManagerExOperations impl)
	{
		_impl = impl;
	}

	/**
	 * This call and GetState both reach the same _impl, so whether their two status forms agree is
	 * up to the implementation.
	 */
	public NA_BERTStatusEx GetStateWithElapsedTime() throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetStateWithElapsedTime();
	}
	public NA_BERTStatus GetState() throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetState();
	}
	public String[] GetSupportedCommands() throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetSupportedCommands();
	}
	public void CommandEntity(String  command) throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.CommandEntity(command);
	}
	public String[] GetSupportedQueries() throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetSupportedQueries();
	}
	public String QueryEntity(String  query) throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.QueryEntity(query);
	}
	public String GetEntityState() throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetEntityState();
	}
	public String GetEntityReport() throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetEntityReport();
	}
	/**
	 * indices is passed on as it is; what an empty array or an out-of-range index does is decided
	 * by _impl.
	 */
	public void CommandContainedEntities(String  command,int[] indices) throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		_impl.CommandContainedEntities(command,indices);
	}
	public String[] QueryContainedEntities(String  query,int[] indices) throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.QueryContainedEntities(query,indices);
	}
	public String[] GetContainedEntityState(int[] indices) throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetContainedEntityState(indices);
	}
	public String GetEntityName() throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetEntityName();
	}
	public String[] GetEntityPath() throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetEntityPath();
	}
	public int GetEntityIndex() throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetEntityIndex();
	}
	public String[] GetSupportedInterfaces() throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetSupportedInterfaces();
	}
	/**
	 * The result is a plain CORBA reference, so it must be narrowed with the helper matching repID
	 * before typed calls can be made on it.
	 */
	public org.omg.CORBA.Object GetInterface(String  repID) throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetInterface(repID);
	}
	/**
	 * dynCont is a holder, so the implementation can set dynCont.value as an out result next to
	 * the boolean it returns.
	 */
	public boolean IsContainer(NA_DynamicContainerHolder dynCont) throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.IsContainer(dynCont);
	}
	public NA_EntityRecord[] GetContainedEntities() throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetContainedEntities();
	}
	public NA_EntityRecord GetEntityByName(String  entName) throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetEntityByName(entName);
	}
	public NA_EntityRecord GetEntityByPath(String[] entPath) throws com.sybero.CORBA.NA_CORBA.NA_Exception
	{
		return _impl.GetEntityByPath(entPath);
	}
}
