package com.sybero.CORBA.NA_CONTROL;

/**
 * Interface to the sub-instance of a specific class of sFPGA object.
 *
 */
public interface NA_SFPGASubInstanceOperations
    extends NA_CommandingOperations
{
    /**
     * Returns a string result for the given path. Failures surface as NA_Exception.
     */
    String XMLQuery(String path)
    throws com.sybero.CORBA.NA_CORBA.NA_Exception;
    
} // interface NA_SFPGASubInstanceOperations
