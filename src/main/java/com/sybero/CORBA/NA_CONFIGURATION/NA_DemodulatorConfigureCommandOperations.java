package com.sybero.CORBA.NA_CONFIGURATION;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

/******************************************************************************
 *
 * The "operations" interface is a flat version of the interface so all ops
 * operate on the same level regardless of inheritance
 * .
 *
 * This is the Java OperationsInterface of the IDL interface
 * NA_CONFIGURATION/NA_DemodulatorConfigureCommand.
 * @see NA_DemodulatorConfigureCommand
 * @see _NA_DemodulatorConfigureCommandImplBase
 *
 *****************************************************************************/
public interface NA_DemodulatorConfigureCommandOperations extends NA_ConfigureCommandOperations

{
    /**
     * @return Demodulator lock status.
     */
    boolean GetInLock ()
    throws NA_Exception;

    /**
     * @return Demodulator signal presence.
     */
    boolean GetSignalPresent ()
    throws NA_Exception;

    /**
     * @return Demodulator signal strength.
     */
    double GetSignalStrength ()
    throws NA_Exception;

    /**
     * @return Demodulator loop stress.
     */
    double GetLoopStress ()
    throws NA_Exception;
} // interface NA_DemodulatorConfigureCommandOperations
