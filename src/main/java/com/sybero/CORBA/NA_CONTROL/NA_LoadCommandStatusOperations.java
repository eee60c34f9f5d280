package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

/**
 * Interface definition: NA_LoadCommandStatus.
 */
public interface NA_LoadCommandStatusOperations
      extends NA_AdvancedCommandStatusOperations
{

    /**
     *  This operation indicates whether or not all requested changes have been applied.
     * 
     * @return <b>true</b> if all changes have been applied.
     * 
     */ 
    boolean AllChangesApplied() 
            throws NA_Exception
    ;

}
