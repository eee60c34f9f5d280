package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

import org.omg.CORBA.StringHolder;

/**
 * Interface definition: NA_ImportCommandStatus.
 */
public class NA_ImportCommandStatus_Tie extends _NA_ImportCommandStatusImplBase
{
    /**
     * Every operation forwards to this delegate; return values and NA_Exception pass through
     * unchanged.
     */
    private NA_ImportCommandStatusOperations _impl;

    /**
     *  Construct a tie with a null implementation.
     */
    public NA_ImportCommandStatus_Tie() 
    {
        super();
        // Operations dereference _impl without a check, so a tie built this way must not receive
        // calls.
        _impl = null;
    }

    /**
     *  Construct a tie with the given implementation.
     */
    public NA_ImportCommandStatus_Tie(NA_ImportCommandStatusOperations impl)
    {
        super();
        _impl = impl;
    }
  
    /**
     *  This operation accesses the status report contents for a given command implementation.
     * 
     * @return A string containing command report contents.
     * 
     */ 
    public String GetReport() 
            throws NA_Exception
    {
        return _impl.GetReport();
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
        // The report holder is an out parameter filled by the delegate.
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
        // The delegate fills the holder; the tie only passes it through.
        return _impl.SupportsAdvancedStatus(advancedInterface);
    }
  
}
