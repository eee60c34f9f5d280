package com.sybero.CORBA.NA_CONTROL;

/**
 * Interface definition: NA_ImportCommandStatus.
 */
public interface NA_ImportCommandStatus
   extends NA_ImportCommandStatusOperations, NA_CommandStatus, org.omg.CORBA.portable.IDLEntity
{ 
} // interface NA_ImportCommandStatus
