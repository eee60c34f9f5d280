/*
 * Joins receiver operations and the demodulator command interface into one IDL object type.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public interface NA_ReceiverConfigureCommand 
	extends NA_ReceiverConfigureCommandOperations, 
		    NA_DemodulatorConfigureCommand,
		    org.omg.CORBA.portable.IDLEntity 
{
} // interface NA_ReceiverConfigureCommand
