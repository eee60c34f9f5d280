/*
 * Adds index-based creation and deletion of contained entities to the generic entity operations,
 * each call able to throw NA_Exception.
 */
package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

public interface NA_DynamicContainerOperations extends NA_GenericEntityOperations
{
	public int GetMaxSupportedIndex() throws NA_Exception;
	/**
	 * The NA_ConflictResolution argument picks what happens when the requested index is already
	 * taken.
	 */
	public NA_EntityRecord CreateContainedEntity(int index, NA_ConflictResolution conflictResolution) throws NA_Exception;
	public void DeleteContainedEntities(int[] list) throws NA_Exception;
}
