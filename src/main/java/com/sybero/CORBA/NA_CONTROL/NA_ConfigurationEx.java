/*
 * Remote reference type extending NA_Configuration with the extended configuration operations and
 * IDLEntity.
 */
package com.sybero.CORBA.NA_CONTROL;

public interface NA_ConfigurationEx extends NA_ConfigurationExOperations, 
                                            NA_Configuration, 
                                            org.omg.CORBA.portable.IDLEntity {
}


// ***** EOF *****
