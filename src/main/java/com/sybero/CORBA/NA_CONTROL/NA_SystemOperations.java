package com.sybero.CORBA.NA_CONTROL;

/**
 * Methods an NA_System servant must implement, in addition to the inherited commanding operations.
 * Each method may fail with NA_Exception.
 */
public interface NA_SystemOperations  extends com.sybero.CORBA.NA_CONTROL.NA_CommandingOperations
{

  // Get a list of UNCs.
  com.sybero.CORBA.NA_CONTROL.NA_SystemPackage.NA_UNC [] GetUNCList () throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  // Import a TMATS file and return information about the import process.
  com.sybero.CORBA.NA_CONTROL.NA_ImportCommandStatus ImportTMATS (String FilePath, String Script) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  // Call to apply a Mode
  com.sybero.CORBA.NA_CONTROL.NA_ScriptCommandStatus ApplyMode (String Mode) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
} // interface NA_SystemOperations
