/*
 * Plain CORBA object type carrying only the generic entity operations.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.portable.IDLEntity;

public interface NA_GenericEntity
	extends NA_GenericEntityOperations, org.omg.CORBA.Object, IDLEntity
{
}
