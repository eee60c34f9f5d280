/*
 * Adds a state query and a per-index channel lookup to the inherited commanding operations; both
 * calls may fail with NA_Exception.
 */
package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CONTROL.NA_ExampleInstancePackage.NA_InstanceStatus;
import com.sybero.CORBA.NA_CORBA.NA_Exception;

public interface NA_ExampleInstanceOperations
	extends NA_CommandingOperations
{
	NA_InstanceStatus	GetState ()
		throws NA_Exception;
	NA_ExampleSubInstance	GetChannel (int index)
		throws NA_Exception;
}
