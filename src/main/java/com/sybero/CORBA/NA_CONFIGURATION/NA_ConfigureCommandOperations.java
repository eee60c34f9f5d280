package com.sybero.CORBA.NA_CONFIGURATION;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

/******************************************************************************
 *
 * The "operations" interface is a flat version of the interface so all ops
 * operate on the same level regardless of inheritance
 * .
 *
 * This is the Java OperationsInterface of the IDL interface
 * NA_CONFIGURATION/NA_ConfigureCommand.
 * @see NA_ConfigureCommand
 * @see _NA_ConfigureCommandImplBase
 *
 *****************************************************************************/
public interface NA_ConfigureCommandOperations
{
    /**
     * @param autoRun <tt>classNA_ConfigureCommandPackage::AutoRunEnum</tt> active module object.
     */
    void SetAutoRun (com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum autoRun)
    throws NA_Exception;

    /**
     * @return Active module selected for auto run.
     */
    com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum GetAutoRun ()
    throws NA_Exception;

    /**
     * NA_DemodulatorConfigureCommandOperations extends this interface, so an operation added here
     * must also be forwarded by both NA_ConfigureCommand_Tie and
     * NA_DemodulatorConfigureCommand_Tie.
     */
    void Reload ()
    throws NA_Exception;
} // interface NA_ConfigureCommandOperations
