package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

/**
 * Interface definition: NA_ImportCommandStatus.
 */
public interface NA_ImportCommandStatusOperations
      extends NA_CommandStatusOperations
{

    /**
     *  This operation accesses the status report contents for a given command implementation.
     * 
     * @return A string containing command report contents.
     * 
     */ 
    String GetReport() 
            throws NA_Exception
    ;

}
