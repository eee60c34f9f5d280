/*
 * Joins NA_ExampleSubInstanceOperations and NA_Commanding into one referenceable object type.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.portable.IDLEntity;

public interface NA_ExampleSubInstance
	extends NA_ExampleSubInstanceOperations, NA_Commanding, IDLEntity
{
}
