package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

import org.omg.CORBA.DoubleHolder;
import org.omg.CORBA.StringHolder;

/**
 * Interface definition: NA_LoadCommandStatus.
 */
public class NA_LoadCommandStatus_Tie extends _NA_LoadCommandStatusImplBase
{
    /**
     * All operations, including the inherited status queries, forward to this delegate without
     * extra checks.
     */
    private NA_LoadCommandStatusOperations _impl;

    /**
     *  Construct a tie with a null implementation.
     */
    public NA_LoadCommandStatus_Tie() 
    {
        super();
        // Operations dereference _impl without a check, so a tie built this way must not receive
        // calls.
        _impl = null;
    }

    /**
     *  Construct a tie with the given implementation.
     */
    public NA_LoadCommandStatus_Tie(NA_LoadCommandStatusOperations impl)
    {
        super();
        // The reference is stored as given; a null impl is not rejected here.
        _impl = impl;
    }
  
    /**
     *  This operation indicates whether or not all requested changes have been applied.
     * 
     * @return <b>true</b> if all changes have been applied.
     * 
     */ 
    public boolean AllChangesApplied() 
            throws NA_Exception
    {
        return _impl.AllChangesApplied();
    }
  
    /**
     *  This operation provides a completion indicator and a percent-complete report of the command's progression.
     * 
     * @param report holder for the report of the command.
     * @param percentComplete holder for the completed portion of the command.
     * @return True if command is done.
     * 
     */ 
    public boolean AdvancedCommandIsComplete(StringHolder report, DoubleHolder percentComplete) 
            throws NA_Exception
    {
        // Both holders are out parameters set by the delegate; the tie does not check the range of
        // percentComplete.
        return _impl.AdvancedCommandIsComplete(report, percentComplete);
    }
  
    /**
     * This operation returns true if the command is done.
     * 
     * @param report holder for the report of the command.
     * @return True if command is done. 
     * 
     */ 
    public boolean CommandIsComplete(StringHolder report) 
            throws NA_Exception
    {
        return _impl.CommandIsComplete(report);
    }
  
    /**
     * Test for status objects that may provide advanced status information.
     * @param advancedInterface holder for the advanced status interface.
     * 
     * @return true if this status object can supply additional status information via an advanced interface.
     * 
     */ 
    public boolean SupportsAdvancedStatus(NA_AdvancedCommandStatusHolder advancedInterface) 
            throws NA_Exception
    {
        // The delegate decides whether to fill the holder; the tie passes it through untouched.
        return _impl.SupportsAdvancedStatus(advancedInterface);
    }
  
}
