package com.sybero.CORBA.NA_CONTROL;

/**
 * Interface to the sub-instance of a specific class of sFPGA object.
 *
 */
public  interface  NA_SFPGASubInstance
    extends NA_SFPGASubInstanceOperations,
            com.sybero.CORBA.NA_CONTROL.NA_Commanding,
            org.omg.CORBA.portable.IDLEntity
{
} // interface NA_SFPGASubInstance
