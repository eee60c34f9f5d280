package com.sybero.CORBA.NA_CONTROL;

/**
 * An interface for manually querying the status of script commands that are currently executing
 *
 */
public interface NA_ScriptCommandStatus
    extends NA_ScriptCommandStatusOperations,
            com.sybero.CORBA.NA_CONTROL.NA_CommandStatus,
            org.omg.CORBA.portable.IDLEntity
{
} // interface NA_ScriptCommandStatus
