/*
 * Remote NA_BERTManager type: NA_BERTManagerOperations plus everything NA_Commanding declares.
 */
package com.sybero.CORBA.NA_CONTROL;

public interface NA_BERTManager
	extends NA_BERTManagerOperations,
		com.sybero.CORBA.NA_CONTROL.NA_Commanding,
		org.omg.CORBA.portable.IDLEntity
{
}
