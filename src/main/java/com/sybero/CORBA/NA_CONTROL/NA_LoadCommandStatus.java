package com.sybero.CORBA.NA_CONTROL;

/**
 * Interface definition: NA_LoadCommandStatus.
 */
public interface NA_LoadCommandStatus
   extends NA_LoadCommandStatusOperations, NA_AdvancedCommandStatus, org.omg.CORBA.portable.IDLEntity
{ 
} // interface NA_LoadCommandStatus
