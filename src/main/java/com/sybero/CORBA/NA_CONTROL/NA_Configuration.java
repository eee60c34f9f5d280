/*
 * Remote reference type joining the configuration operations with NA_GenericEntity and IDLEntity.
 */
package com.sybero.CORBA.NA_CONTROL;

public interface NA_Configuration extends NA_ConfigurationOperations, 
                                          com.sybero.CORBA.NA_CONTROL.NA_GenericEntity, 
                                          org.omg.CORBA.portable.IDLEntity {
}


// ***** EOF *****
