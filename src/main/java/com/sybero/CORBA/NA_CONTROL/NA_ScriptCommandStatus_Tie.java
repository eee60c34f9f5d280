package com.sybero.CORBA.NA_CONTROL;

/**
 * Delegation servant. Every status query goes unchanged to the NA_ScriptCommandStatusOperations
 * object.
 */
public class NA_ScriptCommandStatus_Tie
    extends _NA_ScriptCommandStatusImplBase
{
    // Constructors
    public NA_ScriptCommandStatus_Tie()
    {
    }

    public NA_ScriptCommandStatus_Tie(NA_ScriptCommandStatusOperations impl)
    {
        _impl = impl;
    }

    // Method to satisfy the NA_ScriptCommandStatusOperations interface by invoking
    // the same method on the contained implementation object
    /* Return text output from the execution of this script */

    public String GetScriptOutput()
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return _impl.GetScriptOutput();
    }

    // Methods to satisfy the NA_CommandStatusOperations interface by invoking
    // the same method on the contained implementation object

    public boolean CommandIsComplete(org.omg.CORBA.StringHolder text)
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        // The text holder is passed through for the implementation to fill.
        return _impl.CommandIsComplete(text);
    }
    
    public boolean SupportsAdvancedStatus(com.sybero.CORBA.NA_CONTROL.NA_AdvancedCommandStatusHolder status)
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        // The status holder is passed through so the implementation can fill it.
        return _impl.SupportsAdvancedStatus(status);
    }
    
    // Data members (implementation object)
    private NA_ScriptCommandStatusOperations _impl;
} // class NA_ScriptCommandStatus_Tie
