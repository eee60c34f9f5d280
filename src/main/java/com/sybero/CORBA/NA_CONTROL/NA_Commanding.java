/*
 * Remote reference type joining the commanding operations with NA_GenericEntity and IDLEntity.
 */
package com.sybero.CORBA.NA_CONTROL;

public interface NA_Commanding extends NA_CommandingOperations, 
                                       com.sybero.CORBA.NA_CONTROL.NA_GenericEntity, 
                                       org.omg.CORBA.portable.IDLEntity {
}


// ***** EOF *****
