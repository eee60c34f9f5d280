/*
 * CORBA interface type that joins the output stream operations with the general stream
 * configuration interface.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

import org.omg.CORBA.portable.IDLEntity;

public interface NA_OutputStreamConfigureCommand extends NA_OutputStreamConfigureCommandOperations, NA_StreamConfigureCommand, IDLEntity 
{
} // interface NA_OutputStreamConfigureCommand
