/*
 * Remote type that adds NA_BERTManagerExOperations to everything NA_BERTManager offers.
 */
package com.sybero.CORBA.NA_CONTROL;

public interface NA_BERTManagerEx
	extends NA_BERTManagerExOperations,
		com.sybero.CORBA.NA_CONTROL.NA_BERTManager,
		org.omg.CORBA.portable.IDLEntity
{
}
