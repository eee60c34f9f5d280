/*
 * Serves NA_AdvancedCommandStatus requests by forwarding each call unchanged to a separate
 * implementation object, so that object need not extend the skeleton base class. Holders and
 * NA_Exception pass straight through in both directions.
 */
package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

public class NA_AdvancedCommandStatus_Tie extends _NA_AdvancedCommandStatusImplBase
{
    private NA_AdvancedCommandStatusOperations _impl;

    /**
     * Leaves _impl null, so every forwarding method would throw NullPointerException.
     */
    public NA_AdvancedCommandStatus_Tie() {}

    public NA_AdvancedCommandStatus_Tie(NA_AdvancedCommandStatusOperations impl) {
        _impl = impl;
    }

    @Override
    public boolean AdvancedCommandIsComplete(org.omg.CORBA.StringHolder diagnosticDescription
,org.omg.CORBA.DoubleHolder percentComplete
    )
    throws NA_Exception
    {
        // The implementation fills the two holders, and their contents travel back to the caller
        // as out values.
        return _impl.AdvancedCommandIsComplete(diagnosticDescription
,percentComplete
        );
    } // AdvancedCommandIsComplete


    @Override
    public boolean CommandIsComplete(org.omg.CORBA.StringHolder diagnosticDescription
    )
    throws NA_Exception
    {
        return _impl.CommandIsComplete(diagnosticDescription
        );
    } // CommandIsComplete


    /* The SupportsAdvancedStatus method reports whether the
       advanced status operation is supported. */
    @Override
    public boolean SupportsAdvancedStatus(NA_AdvancedCommandStatusHolder supportsAdvanced
    )
    throws NA_Exception
    {
        return _impl.SupportsAdvancedStatus(supportsAdvanced
        );
    } // SupportsAdvancedStatus



}
