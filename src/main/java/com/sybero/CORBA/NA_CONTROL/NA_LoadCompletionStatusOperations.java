package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

/**
 * Interface definition: NA_LoadCompletionStatus.
 */
public interface NA_LoadCompletionStatusOperations
      extends NA_LoadCommandStatusOperations
{

    /**
     *  This operation returns the action to perform after the load has completed.
     * 
     * @return enumerated value of type <tt>NA_PostLoadAction</tt>.
     * 
     */ 
    NA_PostLoadAction PostLoadAction() 
            throws NA_Exception
    ;

}
