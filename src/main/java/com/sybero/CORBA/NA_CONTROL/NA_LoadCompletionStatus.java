package com.sybero.CORBA.NA_CONTROL;

/**
 * Interface definition: NA_LoadCompletionStatus.
 */
public interface NA_LoadCompletionStatus
   extends NA_LoadCompletionStatusOperations, NA_LoadCommandStatus, org.omg.CORBA.portable.IDLEntity
{ 
} // interface NA_LoadCompletionStatus
