/*
 * CORBA interface type that joins the serial output operations with the output stream
 * configuration interface.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

import org.omg.CORBA.portable.IDLEntity;

public interface NA_OutputSerialConfigureCommand extends NA_OutputSerialConfigureCommandOperations, NA_OutputStreamConfigureCommand, IDLEntity 
{
} // interface NA_OutputSerialConfigureCommand
