/*
 * Declares the entity navigation calls: an entity's own name, path and index, the interfaces it
 * offers, and its contained entities as NA_EntityRecord values, looked up by name or path.
 */
package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

public interface NA_GenericEntityOperations
{
	String	GetEntityName ()
		throws NA_Exception;
	String[]	GetEntityPath ()
		throws NA_Exception;
	int	GetEntityIndex ()
		throws NA_Exception;
	String[]	GetSupportedInterfaces ()
		throws NA_Exception;
	org.omg.CORBA.Object	GetInterface (String interface_type)
		throws NA_Exception;
	/**
	 * The holder carries an out value back beside the boolean result.
	 */
	boolean	IsContainer (NA_DynamicContainerHolder dch)
		throws NA_Exception;
	NA_EntityRecord[]	GetContainedEntities ()
		throws NA_Exception;
	NA_EntityRecord	GetEntityByName (String entity_name)
		throws NA_Exception;
	NA_EntityRecord	GetEntityByPath (String[] entity_path)
		throws NA_Exception;
}
