/*
 * Object reference type for serial input configuration, usable wherever an
 * NA_InputStreamConfigureCommand is expected.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public interface NA_InputSerialConfigureCommand
	extends NA_InputSerialConfigureCommandOperations,
			com.sybero.CORBA.NA_CONFIGURATION.NA_InputStreamConfigureCommand, org.omg.CORBA.portable.IDLEntity
{
} // interface NA_InputSerialConfigureCommand
