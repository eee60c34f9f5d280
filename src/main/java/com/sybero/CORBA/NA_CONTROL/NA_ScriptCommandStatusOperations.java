package com.sybero.CORBA.NA_CONTROL;

/**
 * An interface for manually querying the status of script commands that are currently executing
 *
 */
public interface NA_ScriptCommandStatusOperations
    extends com.sybero.CORBA.NA_CONTROL.NA_CommandStatusOperations
{
    /* Return text output from the execution of this script */

    String GetScriptOutput()
    throws com.sybero.CORBA.NA_CORBA.NA_Exception;

} // interface NA_ScriptCommandStatusOperations
