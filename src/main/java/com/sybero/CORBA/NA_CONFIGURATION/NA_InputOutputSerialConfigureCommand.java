package com.sybero.CORBA.NA_CONFIGURATION;

/******************************************************************************
 *
 *  IDL interface for configuration.
 *
 * The "traditional" binding class is used to define the Java mapping for
 * user-defined CORBA IDL interfaces.
 *
 *****************************************************************************/
public interface NA_InputOutputSerialConfigureCommand extends NA_InputOutputSerialConfigureCommandOperations,NA_InputSerialConfigureCommand,NA_OutputSerialConfigureCommand
{
} // interface NA_InputOutputSerialConfigureCommand
