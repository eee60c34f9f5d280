/*
 * Remote reference type pairing NA_CommandStatusOperations with CORBA Object and IDLEntity.
 */
package com.sybero.CORBA.NA_CONTROL;

public interface NA_CommandStatus extends NA_CommandStatusOperations,
                                          org.omg.CORBA.Object,
                                          org.omg.CORBA.portable.IDLEntity {
}


// ***** EOF *****
