package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

import org.omg.CORBA.DoubleHolder;
import org.omg.CORBA.StringHolder;

/**
 * Interface definition: NA_LoadCompletionStatus.
 */
public class NA_LoadCompletionStatus_Tie extends _NA_LoadCompletionStatusImplBase
{
    /**
     * Every operation forwards to this delegate, covering this interface and all inherited status
     * operations.
     */
    private NA_LoadCompletionStatusOperations _impl;

    /**
     *  Construct a tie with a null implementation.
     */
    public NA_LoadCompletionStatus_Tie() 
    {
        super();
        // Operations dereference _impl without a check, so a tie built this way must not receive
        // calls.
        _impl = null;
    }

    /**
     *  Construct a tie with the given implementation.
     */
    public NA_LoadCompletionStatus_Tie(NA_LoadCompletionStatusOperations impl)
    {
        super();
        // The reference is kept as given, and null is not rejected here.
        _impl = impl;
    }
  
    /**
     *  This operation returns the action to perform after the load has completed.
     * 
     * @return The enumerated value of type <tt>NA_PostLoadAction</tt>.
     * 
     */ 
    public NA_PostLoadAction PostLoadAction() 
            throws NA_Exception
    {
        // Returns the delegate's enum instance unchanged; the tie does not validate it.
        return _impl.PostLoadAction();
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
        // The delegate fills both out holders; the tie does not check the range of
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
        // The report holder is filled by the delegate; the tie neither reads nor resets it.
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
        return _impl.SupportsAdvancedStatus(advancedInterface);
    }
  
}
