package com.sybero.CORBA.NA_CONFIGURATION;

/**
 * Joins the input and output serial command sets and adds no operations of its own.
 */
public interface NA_InputOutputSerialConfigureCommandOperations
	extends NA_InputSerialConfigureCommandOperations,
	NA_OutputSerialConfigureCommandOperations
{
}
