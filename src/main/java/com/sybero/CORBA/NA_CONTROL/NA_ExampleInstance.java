/*
 * Joins NA_ExampleInstanceOperations and NA_Commanding into the single object type used for
 * references and stubs.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.portable.IDLEntity;

public interface NA_ExampleInstance
	extends NA_ExampleInstanceOperations, NA_Commanding, IDLEntity
{
}
