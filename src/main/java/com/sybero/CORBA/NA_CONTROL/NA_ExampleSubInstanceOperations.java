/*
 * Adds a state query to the inherited commanding operations; the result is the sub-instance's own
 * status type.
 */
package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CONTROL.NA_ExampleSubInstancePackage.NA_SubInstanceStatus;
import com.sybero.CORBA.NA_CORBA.NA_Exception;

public interface NA_ExampleSubInstanceOperations
	extends NA_CommandingOperations
{
	NA_SubInstanceStatus	GetState ()
		throws NA_Exception;
}
